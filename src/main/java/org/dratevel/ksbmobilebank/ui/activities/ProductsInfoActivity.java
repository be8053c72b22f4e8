/*
 * Shows a full-screen WebView that loads the URL from the no_products_url string, under an action
 * bar with a back button.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import org.dratevel.ksbmobilebank.R;

public class ProductsInfoActivity extends CustomActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActionBarWithBackButton();
		
		WebView webView=new WebView(this);
		webView.loadUrl(getString(R.string.no_products_url));
		setContentView(webView);
	}
}
