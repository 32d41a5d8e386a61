/*
 * Callback for the end of a payment, given its information and a result code.
 */
package com.taltavik.newgameproject.shop;

/**
 * Told how a payment ended: 101 paid, 103 restored, 105 refused.
 */
public interface PaymentManagerListener {

    void onPaymentEvent(PaymentInformation paymentInformation, int paymentType);
}
