/*
 * Turns a cloud-supplied JSON array into a map from store product id to item-id/amount pairs. It
 * drops products the store reports without store info and saves the rest through
 * DynamicConfigManager.iapConfig. init replaces the static cloudData and instance, then calls
 * onCloudSyncComplete, which feeds each array element to addMapping and hands off to syncProducts.
 * syncProducts queries the store on a new thread. Null data, a parse error, and both the success
 * and failure paths of the background thread all end by calling
 * DynamicIAPManager.instance.onSyncFinished.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.gamemanager.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicIAPCloudSync
{
    public static JSONArray cloudData = null;
    public static DynamicIAPCloudSync instance = null;
    public DictionaryKeyValue mappings = new DictionaryKeyValue();

    public static void init(JSONArray json)
    {
        cloudData = null;
        instance = null;
        cloudData = json;
        instance = new DynamicIAPCloudSync();
        instance.log("init called");
        instance.onCloudSyncComplete();
    }

    public final void addMapping(JSONObject jsonObject)
    {
        try
        {
            // Objects missing either key are skipped without any log.
            if (jsonObject != null && jsonObject.has("iap_product_id") && jsonObject.has("output_ids"))
            {
                String productId = jsonObject.getString("iap_product_id");

                JSONArray output_ids = jsonObject.getJSONArray("output_ids");
                DictionaryKeyValue mapping = new DictionaryKeyValue();
                for (int i = 0; i < output_ids.length(); i++)
                {
                    String idAndAmount = output_ids.getString(i);
                    // For example, "coins|100" maps "coins" to "100", both kept as strings. An
                    // entry with no "|" throws before the product is stored, so that whole product
                    // is dropped.
                    String[] idAndAmountArray = idAndAmount.split("\\|");
                    mapping.put(idAndAmountArray[0], idAndAmountArray[1]);
                }
                // A product id that repeats in the array replaces its earlier mapping.
                mappings.put(productId, mapping);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void syncProducts()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    Object[] keys = mappings.keys();
                    String[] productIds = new String[keys.length];
                    //get array
                    for (int i = 0; i < keys.length; i++)
                    {
                        productIds[i] = (String) keys[i];
                    }

                    IAPProduct[] products = IAP.getProducts(productIds);

                    //clear products which are not available in billing
                    for (int i = 0; products != null && i < products.length; i++)
                    {
                        // Only products returned with a null storeInfo are removed. Ids that the
                        // store does not return at all stay in mappings.
                        if (products[i].storeInfo == null)
                        {
                            mappings.remove(products[i].productId);
                        }
                    }

                    //save the remaining products
                    if (!mappings.map.isEmpty())
                    {

                        // When every product was removed, nothing is saved here, but the
                        // completion flag below is still written.
                        DynamicConfigManager.iapConfig.saveProductMappings(mappings);
                    }

                    log("SaveData onCloudSyncComplete");
                    Utility.savePreference("DynamicIAPCloudSync", "true");
                    // Completion is reported from the background thread, after saving.
                    DynamicIAPManager.instance.onSyncFinished();
                }
                catch (Exception e)
                {
                    log("Exception onCloudSyncComplete");
                    DynamicIAPManager.instance.onSyncFinished();
                    e.printStackTrace();
                }

            }
        });

        thread.start();
    }

    public final void onCloudSyncComplete()
    {
        if (cloudData == null)
        {
            log("Json null onCloudSyncComplete");
            DynamicIAPManager.instance.onSyncFinished();
            return;
        }

        try
        {
            for (int i = 0; i < cloudData.length(); i++)
            {
                addMapping(cloudData.getJSONObject(i));
            }
            syncProducts();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log("Exception onCloudSyncComplete");
            DynamicIAPManager.instance.onSyncFinished();
        }
    }

    public final void log(String s)
    {
        Debug.log("<<IAPCloudSync>> " + s);
    }
}
