/*
 * Tracks, in static state driven by a JSON config, how many offline levels the player has earned,
 * and checks for an ad blocker. initWallet must run first, because it creates the adBlockerTimer
 * that parseConfig adjusts. loadRemoteOrSavedConfig picks the remote config or the stored copy and
 * passes it to parseConfig, which sets the limits and starts an ad-blocker check. The wallet count
 * is saved to Storage on every change. checkAdBlockerIfDue repeats the check on the timer until a
 * blocker is reported.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdBlockerStatusListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineLevelWallet {
	public static boolean enabled;
	public static int maxCount;
	public static int incrementPerLevel;
	public static int walletCount;
	public static String removeAdsSku = "";
	public static int showAfterLevel = 2;
	public static JSONArray adBlockerDomains;
	public static boolean adBlockerDetected;
	public static Timer adBlockerTimer;

	public static boolean isAdBlockerDetected() {
		return adBlockerDetected;
	}

	public static void setAdBlockerDetected(boolean adBlockerDetected) {
		OfflineLevelWallet.adBlockerDetected = adBlockerDetected;
	}

	public static void checkAdBlocker() {
		if (OfflineLevelWallet.enabled && OfflineLevelWallet.adBlockerDomains != null) {
			// Cleared before the asynchronous result arrives, so the flag reads false until the
			// listener reports.
			adBlockerDetected = false;
			AdManager.detectAdBlocker(OfflineLevelWallet.adBlockerDomains, new String[] { "middle" }, new AdBlockerStatusListener() {
				@Override
				public void onAdBlockerStatus(boolean isAdBlocked) {
					OfflineLevelWallet.setAdBlockerDetected(isAdBlocked);
					// The two ads are cached only when no blocker is reported.
					if (!OfflineLevelWallet.isAdBlockerDetected()) {
						AdManager.cacheAd("middle");
						AdManager.cacheAd("video1");
					}
				}
			});
		}
	}

	public static boolean isAdBlockerActive() {
		return adBlockerDetected;
	}

	public static void initWallet() {
		adBlockerDetected = false;
		OfflineLevelWallet.enabled = false;
		adBlockerTimer = new Timer(999999);
	}

	public static int getWalletCount() {
		return walletCount;
	}

	public static void loadWalletCount() {

		walletCount = Integer.parseInt(Storage.getValue("numberOfOfflineLevelsInWallet", "0"));
	}

	public static void addWalletLevels() {
		if (!enabled)
			return;
		// Levels below showAfterLevel add nothing.
		if (LevelInfo.getCurrentLevel().getLevelNumber() < showAfterLevel)
			return;
		walletCount += incrementPerLevel;
		// Capped at maxCount; for example, a count of 4, an increment of 2 and a maximum of 5 give
		// 5.
		if (walletCount >= maxCount) {
			walletCount = maxCount;
		}
		Storage.saveValue("numberOfOfflineLevelsInWallet", walletCount + "");
		System.out.println("offlineLevels: " + walletCount);
	}

	public static void removeWalletLevel() {
		if (!enabled)
			return;
		// Uses <=, so playing exactly level showAfterLevel can add to the wallet but never takes
		// from it.
		if (LevelInfo.getCurrentLevel().getLevelNumber() <= showAfterLevel)
			return;
		walletCount--;
		// Never goes below 0.
		if (walletCount <= 0) {
			walletCount = 0;
		}
		Storage.saveValue("numberOfOfflineLevelsInWallet", walletCount + "");
		System.out.println("offlineLevels: " + walletCount);
	}

	public static void paint(PolygonSpriteBatch g) {
	}

	public static void parseConfig(String data) throws JSONException {
		JSONObject obj = new JSONObject(data);
		// "enabled" is required: getString throws JSONException when it is missing, and the
		// remaining keys are then not read.
		OfflineLevelWallet.enabled = Boolean.parseBoolean(obj.getString("enabled"));
		if (obj.has("maxOfflineLevelCount"))
			OfflineLevelWallet.maxCount = Integer.parseInt(obj.getString("maxOfflineLevelCount"));
		if (obj.has("OfflineLevelCountIncrementPerOnlinePlayedLevel"))
			OfflineLevelWallet.incrementPerLevel = Integer
					.parseInt(obj.getString("OfflineLevelCountIncrementPerOnlinePlayedLevel"));
		if (obj.has("remove_ads_sku"))
			removeAdsSku = obj.getString("remove_ads_sku");
		if (obj.has("show_after_level"))
			showAfterLevel = Integer.parseInt(obj.getString("show_after_level"));
		if (obj.has("domainsToCheckForAdBlocker")) {
			OfflineLevelWallet.adBlockerDomains = obj.getJSONArray("domainsToCheckForAdBlocker");
		}
		if (obj.has("adblockerDetectionDurationInSeconds")) {
			int duration = obj.getInt("adblockerDetectionDurationInSeconds");
			// The value is divided by 1000 before it is passed to setDuration; for example, 5000
			// gives 5.
			adBlockerTimer.setDuration(duration / 1000f);
			adBlockerTimer.startIfSet();
		}
		OfflineLevelWallet.checkAdBlocker();

	}

	public static void loadRemoteOrSavedConfig(boolean fromStoredData) {
		try {
			// A non-empty remote value wins and is also saved, so it becomes the stored fallback
			// for later loads.
			if (RemoteConfigManager.getString(ExtensionConstants.offlineLevelWalletKey, null) != null
					&& !RemoteConfigManager.getString(ExtensionConstants.offlineLevelWalletKey, null).equalsIgnoreCase("")) {
				OfflineLevelWallet.parseConfig(RemoteConfigManager.getString(ExtensionConstants.offlineLevelWalletKey, null));
				Storage.saveValue(ExtensionConstants.offlineLevelWalletKey,
						RemoteConfigManager.getString(ExtensionConstants.offlineLevelWalletKey, null));
			} else if (fromStoredData) {
				if (!Storage.getValue(ExtensionConstants.offlineLevelWalletKey, "").equals("")) {
					OfflineLevelWallet.parseConfig(Storage.getValue(ExtensionConstants.offlineLevelWalletKey, ""));
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public static void checkAdBlockerIfDue() {
		if (OfflineLevelWallet.enabled) {
			// Checks again only while no blocker has been reported.
			if (adBlockerTimer.tick() && !adBlockerDetected) {
				OfflineLevelWallet.checkAdBlocker();
			}
		}

	}

	public static void resetStatic() {
		enabled = false;
		maxCount = 0;
		incrementPerLevel = 0;
		walletCount = 0;
		removeAdsSku = "";
		showAfterLevel = 2;
		adBlockerDomains = null;
		adBlockerDetected = false;
		// A new timer, so the reset does not carry over any earlier timer state.
		adBlockerTimer = new Timer(999999);
	}
}
