/*
 * Holds the promo ad's WebView and its container in the root layout, published as one static
 * instance that the JS bridge and the scroll task reach. Lifecycle callbacks only pause and resume
 * the WebView. dismiss moves SHOWING to DISMISSED on the UI thread: it removes the container,
 * clears the animation listener, destroys the WebView and drops the overlay reference. The static
 * accessors take the view as an argument and read or write its fields.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.gamemanager.Utility;

public class PromoAdView implements LifeCycleEventListener {

    public RelativeLayout adContainer;


    /**
     * dismiss acts only when this is SHOWING and leaves it at DISMISSED.
     */
    public State state;
    public WebView webView;
    /**
     * Read by PromoAdInterface.closeAd and PromoAdScrollTask; only PromoAdScrollTask checks it for
     * null.
     */
    public static PromoAdView instance = null;
    public RelativeLayout overlayLayout;


    public class WebChromeClientCustomPoster extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns a blank 10x10 ARGB bitmap, so video elements get a transparent placeholder
            // as their poster.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    public static void destroyWebViewOf(final PromoAdView view) {
        view.destroyWebView();
    }
    public static RelativeLayout setOverlayLayout(final PromoAdView view, RelativeLayout layout) {
        view.overlayLayout=layout;
        return view.overlayLayout;
    }
    public static WebView getWebView(final PromoAdView view) {
        return view.webView;
    }

    public static RelativeLayout getAdContainer(final PromoAdView view) {
        return view.adContainer;
    }

    @Override
    public void onCreate(Object data) {

    }

    @Override
    public void onFocusChanged(boolean hasFocus, String timeStamp) {

    }

    @Override
    public void onDestroy(Object data) {

    }


    @Override
    public void onResume(Object data) {
        if (this.webView != null) {
            this.webView.onResume();
            // Reapplied on every resume, so page media can start playing without a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    public void onPause(Object data) {
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }


    public enum State {
        INITIALIZED,
        SHOWING,
        HIDDEN,
        DISMISSED,
        LOADED;

        public static State[] allStates() {
            return new State[]{
                    State.INITIALIZED,
                    State.SHOWING,
                    State.HIDDEN,
                    State.DISMISSED,
                    State.LOADED
            };
        }
    }

    /**
     * Removes the container from the root layout, then releases the WebView and nulls the field;
     * the null check makes repeated calls do nothing. rootLayout is assumed to be a
     * RelativeLayout.
     */
    public final void destroyWebView() {
        if (this.webView != null) {
            ((RelativeLayout) ExtensionManager.rootLayout).removeView(adContainer);
            this.webView.removeAllViews();
            this.webView.clearCache(false);
            this.webView.destroyDrawingCache();
            this.webView.destroy();
            this.webView = null;
        }

    }

    public void dismiss() {
        // Exits early on the calling thread so no work is posted when nothing is showing; the
        // state is checked again inside the runnable, because it can change before the UI thread
        // runs it.
        if (state != State.SHOWING || adContainer == null) {
            return;
        }
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (PromoAdView.this.state != State.SHOWING)
                        return;
                    // If the container or the root layout is missing, state stays SHOWING and
                    // nothing is torn down.
                    if (adContainer != null && ExtensionManager.rootLayout != null) {
                        ((RelativeLayout) ExtensionManager.rootLayout).removeView(adContainer);
                        PromoAdView.this.state = State.DISMISSED;
                        PromoAnimationManager.promoAdEventListener = null;
                        // destroyWebView also calls removeView on the container that was already
                        // removed just above.
                        PromoAdView.destroyWebViewOf(PromoAdView.this);
                        PromoAdView.setOverlayLayout(PromoAdView.this, null);
                    }


                } catch (Throwable x) {
                    x.printStackTrace();
                }
            }
        });
    }


}
