package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;

public class DynamicIAPManagerTest {

    @Test
    public void offerFromTheBackendConfigReachesTheListenerWithItsRewardsAndSpot() throws Exception {
        final LinkedBlockingQueue<DynamicIAPProduct> received = new LinkedBlockingQueue<>();
        // The offers are handed out on the running app's render thread.
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
        });
        DynamicConfigManager.init(true);
        DynamicConfigManager.setListener(new DynamicConfigManager.DynamicConfigListener() {
            public void onConfigReceived(JSONObject data) {
            }

            public void onProductUpdated(DynamicIAPProduct product, boolean listFetched) {
                received.add(product);
            }

            public void onMessage(String message) {
            }

            public void onPurchaseSuccess(DynamicIAPProduct product, String productId) {
            }

            public boolean onPurchaseReceived(DynamicIAPProduct product, IAPPurchase purchase) {
                return false;
            }

            public void onRestoreCompleted() {
            }

            public void onPurchaseFailed(DynamicIAPProduct product) {
            }
        });
        DynamicConfigManager.parseConfig(new JSONObject("{\"iap_pack\":{\"spots\":{\"500\":\"levelSelect\"},"
                + "\"products\":[{\"key\":\"starter_pack\",\"displayType\":\"POPUP\",\"rewards\":{\"coins\":500},\"spots\":[\"levelSelect\"]}]}}"));

        DynamicIAPProduct offer = received.poll(5, TimeUnit.SECONDS);
        assertNotNull(offer);
        assertEquals("starter_pack", offer.key);
        assertEquals(DynamicIAPProduct.DisplayType.POPUP, offer.displayType);
        assertEquals("500", offer.getRewardMessage("starter_pack").get("coins"));
        assertEquals("levelSelect", DynamicConfigManager.getSpotForView(500));
        app.exit();
    }
}
