package com.taltavik.riextensions.ui.webView.implementations;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.gamemanager.Utility;

class PromoAdWebClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {


        try {
            // contains matches the scheme anywhere in the URL, not only at its start; a null url
            // throws, and the catch returns false.
            if (url.contains("market://") || url.contains("amzn://")) {

                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.openUrl(url);
                    }
                });
                return true;
            }
        } catch (Exception x) {
            x.printStackTrace();
            return false;
        }

        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

    }


}
