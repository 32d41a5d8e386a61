/*
 * Routes a payment by currency. Real money (currency 2) goes to IAPManager.startPurchase, which
 * reports back on its own. Other currencies are checked against PlayerWallet and answered at once
 * through the listener: 101 on success, or 105 when the player can't afford it.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.IAPManager;

public class PaymentManager {
    public static PaymentManager instance;


    public boolean disposed ;

    public static void dispose() {
        if (instance != null) {
            instance.release();
        }
        clearInstance();
    }


    public static void clearInstance() {
        instance = null;
    }


    public static void pay(PaymentInformation paymentInformation) {
        int currencyType = paymentInformation.currencyType;
        if (currencyType == 2) {
            IAPManager.startPurchase(paymentInformation, "");

            return;
        }
        if (PlayerWallet.canAfford(paymentInformation.price, currencyType)) {
            PlayerWallet.spend((int) paymentInformation.price, paymentInformation.currencyType);
            // The listener hears the result before pay returns, so the item can already be queued
            // when purchase reads its result.
            notifyListener(paymentInformation, 101);
        } else {
            notifyListener(paymentInformation, 105);
        }
    }

    public static void notifyListener(PaymentInformation paymentInformation, int paymentType) {
        paymentInformation.listener.onPaymentEvent(paymentInformation, paymentType);
    }

    public void release(){
        if(disposed){
            return;
        }
        disposed = false;
    }

}
