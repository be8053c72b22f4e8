/*
 * Shows the about page as a bundled HTML asset in a WebView, picking the page by the app's
 * language setting.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.utils.Language;
import org.dratevel.ksbmobilebank.utils.Settings;

public class AboutAppActivity extends CustomActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_app);
		
		initActionBarWithBackButton();
		WebView webView=(WebView)findViewById(R.id.about_webview);
		// Only Language.EN gets the _en page. Every other language value falls back to the _ka
		// page.
		if(Settings.getLanguage()==Language.EN){
			webView.loadUrl("file:///android_asset/rules/about_page_en.html");
		}else{
			webView.loadUrl("file:///android_asset/rules/about_page_ka.html");	
		}
		
	}

}
