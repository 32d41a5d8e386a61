/*
 * On a headless app that reports the Desktop type, sends one purchase verification and one pending
 * coin-pack purchase through IAPManager and checks that only a failure for the coin pack arrives.
 * Answers may come from other threads, so they go into a blocking queue. The test waits up to 10 s
 * for the failure, then 200 ms more to see that no other answer, such as a payment, follows.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.taltavik.newgameproject.IAPPurchaseListener;
import com.taltavik.riextensions.iap.PendingIAPInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class IAPManagerTest {

    @Test
    public void onTheDesktopACoinPackPurchaseAnswersUnpaid() throws Exception {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = java.nio.file.Files.createTempDirectory("iap").toString() + "/";
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
        }, config) {
            @Override
            public Application.ApplicationType getType() {
                return Application.ApplicationType.Desktop;
            }
        };
        final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
        IAPPurchaseListener listener = new IAPPurchaseListener() {
            public void onPurchaseFailed(String productId) {
                answers.add("failed " + productId);
            }

            public void onPurchaseSuccessful(String productId) {
                answers.add("paid " + productId);
            }
        };
        try {
            // This verification gives no answer at all: the first answer must be the coin pack's
            // and the queue is empty afterwards.
            IAPManager.verifyPurchase("remove_ads", listener, false);
            // A pending purchase with no rewards.
            IAPManager.processPendingPurchase(new PendingIAPInfo("coinpack1", true, new DictionaryKeyValue()), listener);

            assertEquals("failed coinpack1", answers.poll(10, TimeUnit.SECONDS));
            Thread.sleep(200);
            // Anything left in the queue is shown in the failure message.
            assertTrue("nothing is paid: " + answers, answers.isEmpty());
        } finally {
            app.exit();
        }
    }
}
