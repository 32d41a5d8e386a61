/*
 * Activity that shows the URL passed in the "url" intent extra in a WebView with JavaScript
 * enabled. Navigations to the same host stay inside the WebView; targets on other hosts go to
 * Utility.openUrl and are not loaded. Page scripts reach MyJSInterface under the name "WebView" to
 * log analytics, show dialogs, open links or close the activity. The back key steps back through
 * the WebView history before it leaves the activity.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.platformUtilities.PlatformUtilities;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

public class WebViewActivity extends Activity {


    public WebView webView;
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        try{
            // If the extras bundle is missing, this throws and finish() is requested, but onCreate
            // keeps going through the setup below with url still null.
            this.url = this.getIntent().getExtras().getString("url");
        }catch (Exception x){x.printStackTrace();
            finish();
        }
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJSInterface(this), "WebView");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                // Returning false lets the WebView load the target itself. Returning true after
                // handing the target to Utility.openUrl stops the load. A target whose host
                // matches the loaded page's host, ignoring case, stays in the WebView.
                if (isSameHost(target)) {
                    return false;
                }
                Utility.openUrl(target);
                return true;
            }
        });
        webView.loadUrl(this.url);
    }

    /**
     * Compares hosts ignoring case. A null url, a null target, or a page URL with no host gives
     * false, so such targets leave the WebView.
     */
    private boolean isSameHost(String target) {
        if (this.url == null || target == null) {
            return false;
        }
        String host = Uri.parse(this.url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    /**
     * Bound into the page as "WebView"; its annotated methods are called from page JavaScript, and
     * it keeps the activity passed at construction.
     */
    public class MyJSInterface {
        public WebViewActivity activity;

        public MyJSInterface(WebViewActivity activity) {
            this.activity = activity;
        }



        /**
         * Same flattening as in PromoAdInterface: keys are trimmed and values are stored as their
         * string form. Malformed JSON is printed and swallowed, leaving any pairs added before the
         * failure.
         */
        public final void parseParams(String params, DictionaryKeyValue paramValue) {
            try {
                JSONObject obj = new JSONObject(params);
                Iterator<String> iter = obj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Debug.log("<ServerSideAdWebView> putting param key " + (key + "").trim());
                    Debug.log("<ServerSideAdWebView> putting param value " + obj.get(key));
                    paramValue.put((key + "").trim(), (obj.get(key) + ""));
                }
            } catch (Exception x) {
                x.printStackTrace();
            }


        }

        @android.webkit.JavascriptInterface
        public void showMessage(String title, String message, String[] buttonTitle) {

            try {
                PlatformUtilities.showDialog(1, title, message, buttonTitle);
            } catch (Exception x) {
                x.printStackTrace();
            }


        }
        /**
         * Handled exactly like openURL, so store links notify the listener before they are opened.
         */
        @android.webkit.JavascriptInterface
        public void videoClicked(String url){
            openURL(url);
        }

        @android.webkit.JavascriptInterface
        public void videoEnded(){

        }


        @android.webkit.JavascriptInterface
        public void setBackKeyStatus(boolean enabled) {

        }



        @android.webkit.JavascriptInterface
        public void logAnalyticsEvent(String category, String params) {
            Debug.log("<ServerSideAdWebView> " + category);
            Debug.log("<ServerSideAdWebView> " + params);

            DictionaryKeyValue paramValue = new DictionaryKeyValue();
            parseParams(params, paramValue);
            // Sent through logWebViewEvent rather than the promo-ad event, with the parsed map
            // even if parsing failed.
            AnalyticsManager.logWebViewEvent(category + "", paramValue, false);


        }

        @android.webkit.JavascriptInterface
        public void cancel() {
            // Calls the enclosing activity's finish(), which closes this screen.
            finish();
        }

        @android.webkit.JavascriptInterface
        public void openURLInWebView(final String url) {

            try {

                // Launches a separate ServerSideAdWebViewActivity from the host activity rather
                // than loading the URL in this WebView.
                Intent i = new Intent((Activity) ExtensionManager.activity, ServerSideAdWebViewActivity.class);
                i.putExtra("url", url);
                i.putExtra("timer", 99999);
                ((Activity) ExtensionManager.activity).startActivity(i);
            } catch (Exception x) {
                x.printStackTrace();
            }

        }

        @android.webkit.JavascriptInterface
        public void openURL(String url) {
            try {
                if (url != null && (url.contains("market://") || url.contains("amzn://"))) {
                    // Any exception from the listener, including a null storeLinkListener, is
                    // ignored, so the URL still opens below.
                    ExtensionManager.storeLinkListener.onStoreLinkOpened(url, "default", true);
                }
            } catch (Exception e) {

            }


            Utility.openUrl(url);


        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes BACK while the WebView has history, stepping back one page; otherwise the
        // default key handling runs and leads to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
