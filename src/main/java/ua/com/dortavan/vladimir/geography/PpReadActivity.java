/*
 * Shows the bundled privacy policy page in a WebView with density-scaled text, and closes when its
 * button is pressed.
 */
package ua.com.dortavan.vladimir.geography;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class PpReadActivity extends Activity {

	public Button closeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppread);
		
		WebView webView = (WebView) findViewById(R.id.viewWeb);
    	webView.getSettings().setJavaScriptEnabled(true);
    	
    	webView.loadUrl("file:///android_asset/Privacy_Policy.htm");

    	//density related adjustment of the text size in the WebView for the privacy policy window
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int densityDpi = (int)(metrics.density * 160f);
		// Uses the same scaling as the attributions view but with 14 instead of 16, about
		// densityDpi × 0.179 percent. Density 2.0 gives 320 dpi and (int) 57.1 = 57%.
		int zoomPerc = (int)(0.025f/(14f/densityDpi)*100);
    	webView.getSettings().setTextZoom(zoomPerc);
    	
    	closeButton = (Button) findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Greys the pressed button before finish() closes the activity. No result is set.
				v.setBackgroundColor(Color.GRAY);
				finish();
			}
		});
	}
}
