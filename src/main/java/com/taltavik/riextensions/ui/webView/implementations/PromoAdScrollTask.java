/*
 * Runnable that scrolls the promo page one step. It first tells PromoAnimationManager's listener
 * whether left or right was pressed, then calls the page's scroll function with "a" for left or
 * "d" for right. It does nothing when there is no PromoAdView or no web view.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import com.taltavik.ext_gamemanager.PromoAdEventListener;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;

class PromoAdScrollTask implements Runnable {
    public boolean goLeft;


    @Override
    public void run() {

        try {
            if (PromoAdView.instance != null && PromoAdView.getWebView(PromoAdView.instance) != null) {
                String code = "";
                if (this.goLeft)
                    code = "a";
                else
                    code = "d";

                PromoAdEventListener listener = PromoAnimationManager.promoAdEventListener;
                if (listener!=null){
                    if (goLeft){
                        listener.onWebViewAction(PromoAnimationManager.PromoWebViewAction.LEFT_PRESSED, null);
                    }else{
                        listener.onWebViewAction(PromoAnimationManager.PromoWebViewAction.RIGHT_PRESSED, null);

                    }

                }


                // A javascript: URL runs scroll in the page that is already loaded; the listener
                // has been notified before this request is made.
                PromoAdView.getWebView(PromoAdView.instance).loadUrl("javascript:scroll(\"" + code + "\")");
            }

        } catch (Exception x) {
            x.printStackTrace();
        }
    }
}
