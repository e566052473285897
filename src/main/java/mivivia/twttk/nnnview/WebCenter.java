/*
 * Full-screen WebView that loads the URL given as the OpenUrl intent extra, with JavaScript on.
 * MyViewPay and the settings page's links reuse it by supplying that extra.
 */
package mivivia.twttk.nnnview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebCenter extends Activity {
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in code and set as the whole content view, the WebView is the only child of the
		// content frame, which SettingsTest relies on to find it.
		WebView web = new WebView(this);
		setContentView(web);
		web.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("OpenUrl"));
	}
}
