/*
 * Saves a pending purchase with its rewards, delivers a completed purchase for it and checks that
 * the listener gets the saved info with the rewards and the purchase's transaction id. The saved
 * record stays after delivery and goes only when clearPendingPurchase() is called with that id.
 * The headless app supplies preferences and is created only if no other test has left one running.
 */
package com.taltavik.riextensions.iap;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import org.junit.BeforeClass;
import org.junit.Test;

public class IAPTest {

    @BeforeClass
    public static void startGdx() {
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {
        });
    }

    @Test
    public void pendingPurchaseIsKeptUntilTheGameClearsIt() {
        DictionaryKeyValue rewards = new DictionaryKeyValue();
        rewards.put("coins", 100);
        IAP.savePendingInfo(new PendingIAPInfo("coinpack1", true, rewards));
        final DictionaryKeyValueTyped[] delivered = {null};
        IAP.pendingPurchasesListener = new IAP.PendingPurchases() {
            public void onPendingPurchases(DictionaryKeyValueTyped pendingIAPInfo) {
                delivered[0] = pendingIAPInfo;
            }
        };

        IAP.deliverPendingPurchase("coinpack1", new IAPPurchase("GPA.1", "coinpack1", 0, 1, null, "token", "{}", null, null, null));

        PendingIAPInfo info = (PendingIAPInfo) delivered[0].get("coinpack1");
        // The reward saved as the number 100 is read back as the string "100".
        assertEquals("100", info.rewards.get("coins"));
        assertEquals("GPA.1", info.purchase.transactionId);
        // Delivery alone leaves the saved record in place.
        assertEquals(1, IAP.loadPendingInfos().size());
        IAP.clearPendingPurchase("GPA.1");
        assertEquals(0, IAP.loadPendingInfos().size());
    }
}
