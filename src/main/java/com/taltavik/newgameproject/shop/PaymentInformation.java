/*
 * Carries one payment from InformationCenter.purchase through PaymentManager back to its listener.
 * populate fills the fields. itemIndex holds the amount, or 100 for buying the item and 101 for
 * unlocking it. paymentType selects how processPayment delivers the item. tier is fixed at
 * construction. pendingInfo and purchase apply only to store payments.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;

public class PaymentInformation{

    public int paymentType;
    public int itemIndex;
    public int currencyType;
    public String itemName;
    public IAPPurchase purchase;
    public boolean consumed = false;
    public PaymentManagerListener listener;
    public float price;
    public PendingIAPInfo pendingInfo;
    public int tier;

    public PaymentInformation(int tier) {
        this.tier = tier;
    }

    public IAPPurchase getPurchase() {
        return purchase;
    }

    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
    }

    public void populate(String name, int amount, int paymentType, int currencyType, PaymentManagerListener listener, float price){
        itemName = name;
        itemIndex = amount;
        this.paymentType = paymentType;
        this.currencyType = currencyType;
        this.listener = listener;
        this.price = price;
    }

}
