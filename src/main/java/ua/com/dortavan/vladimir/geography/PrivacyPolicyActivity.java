/*
 * Runs a consent screen that reports the user's choice to its caller as the activity result:
 * RESULT_OK from accept, RESULT_CANCELED from decline. onCreate and every return from the policy
 * view call showConsentScreen. It reinflates the layout, reloads Settings.instance, rebinds every
 * view field and listener, and leaves accept disabled until the checkbox is ticked. Tapping either
 * text swaps this same activity's content to the full policy WebView and sets viewingPolicy. The
 * close button or a tracked back press then rebuilds the consent screen and clears the flag.
 */
package ua.com.dortavan.vladimir.geography;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import unnamed.Settings;

/**
 * Класс приватной активности, обеспечивающей работу экрана Policy.
 */
public class PrivacyPolicyActivity extends Activity {

	public Button declineButton;
	public Button acceptButton;
	public Settings consent;
	public TextView policyTextView;
	public TextView summaryTextView;
	public CheckBox agreeCheckBox;
	/**
	 * True while the policy WebView replaces the consent layout. The key handlers read it to
	 * decide between returning to the consent screen and the default back handling.
	 */
	public boolean viewingPolicy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showConsentScreen();
	}
	
	/**
	 * Переключаемся на основной экран
	 */
	public static void restoreConsentScreen(PrivacyPolicyActivity activity){
		activity.showConsentScreen();
	}
	
	/**
	 * Reads the field at call time, so it returns the button bound by the most recent
	 * showConsentScreen.
	 */
	public static Button getAcceptButton(PrivacyPolicyActivity activity){
		return activity.acceptButton;
	}
	
	/**
	 * Отображение html текста
	 * */
	@SuppressLint("ObsoleteSdkInt")
	public final void applyHtmlText(){ 
		String htmlText, htmlSummaryText;
		htmlText = getString(R.string.policy_text);

		// checkButton 0 picks the plain summary and any other value picks the EU summary. consent
		// must already be loaded, which showConsentScreen does before calling this.
		htmlSummaryText = (consent.checkButton==0) ? (getString(R.string.summary_text)):(getString(R.string.summary_text_eu));

		// The flags overload of Html.fromHtml exists only from API 24. The flags make blockquotes,
		// divs, headings, lists, list items and paragraphs each separated by a single line break.
		if (Build.VERSION.SDK_INT >= 24) {
			policyTextView.setText(Html.fromHtml(htmlText, Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));	
			summaryTextView.setText(Html.fromHtml(htmlSummaryText, Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH)); 
		} else {
			// Below API 24 only the single-argument form is available, so the default block
			// spacing applies.
			policyTextView.setText(Html.fromHtml(htmlText));	
			summaryTextView.setText(Html.fromHtml(htmlSummaryText)); 
		}	
	}

	/**
	 * Отображение основного экрана
	 * */
	public final void showConsentScreen() {
		// Reinflating replaces every view, so all fields and listeners below are set again on each
		// call. The checkbox tick is not carried over from an earlier screen.
		setContentView(R.layout.activity_consent);
		consent = Settings.instance;
		consent.load();

		//кнопка выхода (decline)
		declineButton = (Button) findViewById(R.id.decline);
		declineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setBackgroundColor(Color.GRAY);
				Intent result = new Intent();
				// Decline returns RESULT_CANCELED with an empty intent.
				setResult(Activity.RESULT_CANCELED, result);
				finish();
			}
		});
		
		//текстовые метки
		policyTextView = (TextView) findViewById(R.id.policy_text_view);
		summaryTextView = (TextView) findViewById(R.id.summary_text_view);
		applyHtmlText();

		// One listener is shared by both text views, so tapping either opens the full policy.
		View.OnClickListener viewPolicyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewingPolicy = true;
				// Swaps layouts inside this activity instead of opening a new one. That is why the
				// back key is handled in onKeyDown and onKeyUp below.
				setContentView(R.layout.activity_ppread);
				WebView webView = (WebView) findViewById(R.id.viewWeb);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.loadUrl("file:///android_asset/Privacy_Policy.htm");

				Button closeButton = (Button) findViewById(R.id.close);
				closeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						v.setBackgroundColor(Color.GRAY);
						// Rebuilds the consent screen, so the checkbox is unticked and accept is
						// disabled again.
						restoreConsentScreen(PrivacyPolicyActivity.this);
						viewingPolicy = false;
					}
				});
			}
		};

		policyTextView.setOnClickListener(viewPolicyListener);
		summaryTextView.setOnClickListener(viewPolicyListener);

		//кнопка согласия (accept)
		acceptButton = (Button) findViewById(R.id.accept);
		// Accept starts disabled and dimmed to 20% opacity until the checkbox is ticked.
		acceptButton.setEnabled(false);
		acceptButton.setAlpha(0.2f);

		acceptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.setBackgroundColor(Color.CYAN);  
				Intent result = new Intent();
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});

		//чек-бокс согласия с условиями
		agreeCheckBox = (CheckBox) findViewById(R.id.acceptCheckbox);
		
		final float scale = getResources().getDisplayMetrics().density;
		// Adds 10dp of left padding converted to pixels and rounded by adding 0.5. At density 2.0
		// that is (int) 20.5 = 20 px. It does not pile up over repeated calls because the checkbox
		// is freshly inflated each time.
		agreeCheckBox.setPadding(agreeCheckBox.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
				agreeCheckBox.getPaddingTop(), agreeCheckBox.getPaddingRight(),
				agreeCheckBox.getPaddingBottom());
		
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Ticking enables accept at full opacity; unticking disables it and dims it back
				// to 0.2.
				if (isChecked) {
					getAcceptButton(PrivacyPolicyActivity.this).setEnabled(true);
					getAcceptButton(PrivacyPolicyActivity.this).setAlpha(1);
				} else {
					getAcceptButton(PrivacyPolicyActivity.this).setEnabled(false);
					getAcceptButton(PrivacyPolicyActivity.this).setAlpha(0.2f);
				}
			}
		});
	}
	
	/*
	The back key returns from the policy view to the consent screen
	instead of closing the activity.
	*/	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the first down event of back while the policy is shown, and starts
		// tracking it so onKeyUp sees isTracking. Key repeats and presses on the consent screen go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && viewingPolicy) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Acts only on the press tracked in onKeyDown. A canceled press, or one whose down event
		// went to super, falls through to the default.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled() && viewingPolicy) {
			showConsentScreen();
			viewingPolicy = false;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
