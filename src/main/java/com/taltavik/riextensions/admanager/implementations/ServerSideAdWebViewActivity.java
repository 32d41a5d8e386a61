/*
 * Shows the page named by the launching intent's url extra in a WebView that fills the activity,
 * with JavaScript enabled; without a url the activity closes at once.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen web view for a link opened from a promo or web ad; the "url" extra is the page.
 */
public class ServerSideAdWebViewActivity extends Activity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            // Returning right after finish leaves webView null and builds no view, and
            // onBackPressed checks for that null.
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this view instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only from the first
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
