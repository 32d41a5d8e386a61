/*
 * Serves an offer config from a local server, feeds the backend response into DynamicConfigManager
 * and checks that the offer's atlas and the page image the atlas lists are downloaded, that the
 * offer reaches the listener, and that buying it fails and clears its purchase. The server's
 * folder holds iap_pack.json naming the atlas under /bundles/, plus the atlas and a three-byte
 * image. The order init(), setListener(), parseConfig() puts the listener in place before offers
 * are announced. The finally block stops the server and deletes the downloaded folder so a later
 * run fetches the files again.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;

public class DynamicIAPManagerTest {

    // Records the offers handed out and the purchases that failed.
    static class Listener implements DynamicConfigManager.DynamicConfigListener {
        /**
         * Blocking queues so the test can wait, with a timeout, for callbacks that may come from
         * other threads.
         */
        LinkedBlockingQueue<DynamicIAPProduct> received = new LinkedBlockingQueue<>();
        LinkedBlockingQueue<DynamicIAPProduct> failed = new LinkedBlockingQueue<>();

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
            failed.add(product);
        }
    }

    @Test
    public void anOfferFromTheLocalServerHasItsFilesFetchedAndBuyingItAnswersUnpaid() throws Exception {
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
        });
        File folder = Files.createTempDirectory("server").toFile();
        new File(folder, "testOffer").mkdirs();
        // The offer's atlas path is relative to the "url" prefix given here.
        Files.writeString(new File(folder, "iap_pack.json").toPath(), "{\"url\":\"/bundles/\",\"products\":[{\"key\":\"coinpack1\",\"atlasFile\":\"testOffer/skeleton.atlas\"}]}");
        // The atlas's first page line names skeleton.png, so the download must follow it to the
        // image.
        Files.writeString(new File(folder, "testOffer/skeleton.atlas").toPath(), "\nskeleton.png\nsize: 4,4\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n");
        // Only its length is checked, so any three bytes will do.
        Files.write(new File(folder, "testOffer/skeleton.png").toPath(), new byte[]{1, 2, 3});
        // The same folder serves bundles and uploads.
        LocalServer server = LocalServer.start(0, folder, folder);
        Listener listener = new Listener();
        try {
            // Asks the local backend for its config, as the game does, by posting an
            // installation_id.
            HttpURLConnection request = (HttpURLConnection) new URL(server.url + "/BackendManager/BackendManager.php").openConnection();
            request.setDoOutput(true);
            try (OutputStream out = request.getOutputStream()) {
                out.write("installation_id=1".getBytes(StandardCharsets.UTF_8));
            }
            JSONObject response = new JSONObject(new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            DynamicConfigManager.init(true);
            DynamicConfigManager.setListener(listener);
            DynamicConfigManager.parseConfig(response);

            // the atlas the offer names and the page image the atlas names
            assertTrue(DynamicIAPManager.assetFile("testOffer/skeleton.atlas").isFile());
            assertEquals(3, DynamicIAPManager.assetFile("testOffer/skeleton.png").length());
            // Set once the offer's files are all fetched.
            assertTrue(DynamicIAPManager.downloadComplete);
            DynamicIAPProduct offer = listener.received.poll(5, TimeUnit.SECONDS);
            // On this setup the purchase can only fail, and the failure comes back through the
            // listener.
            offer.purchase(true);
            // The failed product is the same offer object that was bought.
            assertEquals(offer, listener.failed.poll(10, TimeUnit.SECONDS));
            // A failed purchase leaves no purchase on the offer.
            assertEquals(null, offer.purchase);
        } finally {
            server.stop();
            // The downloaded files live outside the server folder, so they are removed separately.
            new FileHandle(DynamicIAPManager.assetFile("testOffer")).deleteDirectory();
            app.exit();
        }
    }
}
