/*
 * Decides whether a store purchase is accepted by checking its receipt with the cloud receipt
 * validation service. validatePurchase returns true without any check when the user is not logged
 * in. It shows a dialog and returns false when there is no network. Otherwise it looks up the
 * matching IAPProduct and builds a request from the product's currency, the parsed price and the
 * purchase's original JSON. It returns true only when the response has no error and lists at least
 * one item. An unknown product id or any exception gives false. parsePrice converts a display
 * price into a whole number of hundredths.
 */
package com.taltavik.riextensions.playfab.Economy;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;

import lib.store.billing.client.PurchaseInfo;
import lib.cloud.PlayFabApi;
import lib.cloud.ReceiptValidationRequest;
import lib.cloud.ReceiptValidationResult;
import lib.cloud.ApiResult;

public class PlayFabIapValidator
{

    public static boolean validatePurchase(PurchaseInfo purchase)
    {
        log("Validation started for product: " + purchase.getProductId());
        try
        {
            if (!PlayFabManager.isLoggedIn())
            {
                log("Validation failed for product: " + purchase.getProductId() + ", Reason: PlayFab not logged in");
                // When the user is not logged in, the purchase counts as accepted.
                return true;
            }

            // A null product means the id is unknown to the IAP layer. The code then skips the
            // branch below and reaches the final return false.
            IAPProduct product = findProduct(purchase.getProductId());

            if (!Utility.isNetworkAvailable())
            {
                DialogboxManager.showDialog(-1, "Error", "Please check your internet connection", new String[]{"OK"}, null, null);
                log("Validation failed for product: " + purchase.getProductId() + ", Reason: Internet not connected");
                return false;
            }
            else if (product != null)
            {
                ReceiptValidationRequest validationRequest = new ReceiptValidationRequest();
                validationRequest.catalogVersion = null;
                validationRequest.currencyCode = product.currency;
                // An unparsable price throws NumberFormatException, which the catch turns into a
                // false result.
                validationRequest.purchasePrice = parsePrice(product.price);
                validationRequest.receiptJson = purchase.getOriginalJson();

                purchase.getSignature();
                logValidationRequest(validationRequest);
                ApiResult receiptResult = PlayFabApi.validateReceipt(validationRequest);
                if (receiptResult.error == null)
                {
                    if (receiptResult.result != null)
                    {
                        if (((ReceiptValidationResult) receiptResult.result).items != null)
                        {
                            if (((ReceiptValidationResult) receiptResult.result).items.size() > 0)
                            {
                                return true;
                            }
                        }
                    }
                }

                log("Validation Failed for product: " + purchase.getProductId() + ", Reason: " + ((receiptResult.error != null) ? receiptResult.error.message : receiptResult.error.code));
                return false;
            }
        }
        catch (Exception e)
        {
            log("Validation failed for product: " + purchase.getProductId() + ", Reason: Exception - " + e.getMessage());
            return false;
        }

        return false;
    }

    public static long parsePrice(String price)
    {

        // keep digits and separators only; a comma is read as the decimal point
        String resultStr = price.replaceAll("[^\\d,.]+", "");
        // For example, "$2.50" becomes "2.50" and "€1,50" becomes "1,50".
        resultStr = resultStr.trim();

        log("Parsing productPrice: " + resultStr);
        if (resultStr.contains(","))
        {
            // Continuing the example, "1,50" becomes "1.50", which gives 150 below. "2.50" gives
            // 250.
            resultStr = resultStr.replace(",", ".");
        }
        // The int cast truncates toward zero rather than rounding, so any float error just below a
        // whole number loses one unit.
        int result = (int) (Float.parseFloat(resultStr) * 100);
        return result;
    }

    public static void log(String text)
    {

        Debug.log("<<PlayFab - PlayFabIapValidator>> " + text);

    }

    public static IAPProduct findProduct(String id)
    {
        // The query asks only for this id. The loop still requires an exact productId match before
        // returning a product.
        IAPProduct[] products = IAP.getProducts(new String[]{id});
        if (products != null && products.length > 0)
        {
            for (IAPProduct p : products)
            {
                if (p.productId.equals(id))
                {
                    return p;
                }
            }
        }
        return null;
    }

    public static void logValidationRequest(ReceiptValidationRequest receiptRequest)
    {
        log("|---- validationRequest - receiptRequest.CatalogVersion: " + receiptRequest.catalogVersion);
        log("|---- validationRequest - receiptRequest.CurrencyCode: " + receiptRequest.currencyCode);
        log("|---- validationRequest - receiptRequest.PurchasePrice: " + receiptRequest.purchasePrice);
        log("|---- validationRequest - receiptRequest.ReceiptJson: " + receiptRequest.receiptJson);
        log("|---- validationRequest - receiptRequest.CatalogVersion: " + receiptRequest.catalogVersion);
    }
}
