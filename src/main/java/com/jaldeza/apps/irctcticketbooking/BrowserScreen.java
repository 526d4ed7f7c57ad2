/*
 * Shows a web page inside the app: the intent's "title" extra, when given, labels the screen, and
 * the "url" extra is loaded into the web view.
 */
package com.jaldeza.apps.irctcticketbooking;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/** Shows the page of the extra "url", under the extra "title" when that is not empty. */
public class BrowserScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_screen);
		String title = getIntent().getStringExtra("title");
		// A null or empty title leaves the title view as the layout defines it.
		if (title != null && !title.equals("")) {
			TextView title_txt = (TextView) findViewById(R.id.browser_title_txt);
			title_txt.setText(title);
			title_txt.setVisibility(View.VISIBLE);
		}
		WebView web = (WebView) findViewById(R.id.browser_webview);
		// Scripts are on so that pages which need them work in the view.
		web.getSettings().setJavaScriptEnabled(true);
		// Links open in this view instead of an outside browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
