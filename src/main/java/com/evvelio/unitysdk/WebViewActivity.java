package com.evvelio.unitysdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the ad's url, given in the extra "url", in a WebView. MainActivity.click clears
 * NotificationHelper.isPause before starting it; closing it sets the flag back to true.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Pages the ad links to stay in this view instead of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// The page comes only from the "url" extra that MainActivity.click puts in the intent.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		// While the flag is false, setNotification starts no service. Setting it here lets
		// notifications run again once this view closes.
		MainActivity.NotificationHelper.isPause = true;
		super.onDestroy();
	}
}
