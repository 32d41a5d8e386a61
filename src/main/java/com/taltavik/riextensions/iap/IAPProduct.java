/*
 * Holds one store product's display texts, price and currency as strings, together with its cached
 * purchase and the store's raw details. All fields are public and are set only by the constructor
 * here.
 */
package com.taltavik.riextensions.iap;

/**
 * A store product with its localised texts; purchase is the cached purchase of it, or null when
 * it is not owned.
 */
public class IAPProduct {
    public String title;
    public String productId;
    public String description;
    public String price;
    public String currency;
    public IAPPurchase purchase;
    // the store's raw product details
    public Object storeInfo;

    public IAPProduct(String title, String productId, String description, String price, String currency, IAPPurchase purchase, Object storeInfo) {
        this.title = title;
        this.productId = productId;
        this.description = description;
        this.price = price;
        this.currency = currency;
        this.purchase = purchase;
        this.storeInfo = storeInfo;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Prints the id, the title, then price and currency joined by a space, e.g.
        // IAPProduct{gems_100, Gems, 0.99 USD}.
        return "IAPProduct{" + productId + ", " + title + ", " + price + " " + currency + "}";
    }
}
