/*
 * Pays for an item in coins through PaymentManager and checks the payment type the listener gets
 * and the balance after. With 50 coins a price of 120 gives 105 and spends nothing; with 200 coins
 * it gives 101 and leaves 200 - 120 = 80. One headless app for the class provides preferences in a
 * temporary folder, and each test sets the static PlayerWallet.coins itself.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.taltavik.newgameproject.player.PlayerWallet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class PaymentManagerTest {
    static HeadlessApplication app;

    @BeforeClass
    public static void start() throws Exception {
        File prefs = Files.createTempDirectory("shop").toFile();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = prefs.getAbsolutePath() + "/";
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
    }

    @AfterClass
    public static void stop() {
        app.exit();
    }

    static class Listener implements PaymentManagerListener {
        int result;

        @Override
        public void onPaymentEvent(PaymentInformation paymentInformation, int paymentType) {
            // Keeps the last type; pay() reads it right after PaymentManager.pay() returns, so the
            // tests rely on the answer arriving before that.
            result = paymentType;
        }
    }

    static int pay(float price) {
        Listener listener = new Listener();
        PaymentInformation payment = new PaymentInformation(0);
        payment.populate("smg1", 100, 0, 0, listener, price);
        PaymentManager.pay(payment);
        return listener.result;
    }

    @Test
    public void buyingWithTooFewCoinsIsRefusedAndSpendsNothing() {
        PlayerWallet.coins = 50;
        assertEquals(105, pay(120));
        // Balance unchanged at 50 after the refusal.
        assertEquals(50f, PlayerWallet.getBalance(0), 0);
    }

    @Test
    public void buyingWithEnoughCoinsSpendsThePrice() {
        PlayerWallet.coins = 200;
        assertEquals(101, pay(120));
        assertEquals(80f, PlayerWallet.getBalance(0), 0);
    }
}
