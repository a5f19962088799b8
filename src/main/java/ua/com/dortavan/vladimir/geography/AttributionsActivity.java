/*
 * Shows a bundled HTML page from the asset htm folder in a WebView. The page is chosen by the
 * "file_name" extra, and the WebView's text zoom scales with screen density. A button closes the
 * screen.
 */
package ua.com.dortavan.vladimir.geography;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class AttributionsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attributions);

		WebView webView = (WebView) findViewById(R.id.viewWeb);
    	webView.getSettings().setJavaScriptEnabled(true);		
		
    	Bundle bundle = getIntent().getExtras();
    	// The starting intent must carry a file_name extra, or this line throws. Its value is the
    	// page name without the .htm suffix.
    	String file = bundle.get("file_name").toString();
    	
    	webView.loadUrl("file:///android_asset/htm/"+file+".htm");

    	//density related adjustment of the text size in the WebView for the attributions window
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int densityDpi = (int)(metrics.density * 160f);
		// The zoom works out to densityDpi × 0.15625 percent. For example, density 2.0 gives 320
		// dpi, and 0.025 / (16 / 320) × 100 = 50%.
		int zoomPerc = (int)(0.025f/(16f/densityDpi)*100);
    	webView.getSettings().setTextZoom(zoomPerc);
    	
    	final Button closeButton = (Button) findViewById(R.id.attributionsClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

}
