/*
 * Starts a headless libGDX application whose preferences live in a new temporary directory, so
 * stored ability data starts empty. It loads abilities.json into RemoteConfigReader once for the
 * class. The test treats each AbilityManager.initialize as a new launch, with the expiry times
 * kept in Storage between calls. Its steps run in order: equip, reload, force the expiry, reload,
 * then store an unknown name and reload.
 */
package com.taltavik.newgameproject.abilities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.platform.Storage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AbilityExpiryTest {
    static HeadlessApplication app;

    @BeforeClass
    public static void start() throws Exception {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A new directory each run, so no earlier run's stored expiries are read.
        config.preferencesDirectory = Files.createTempDirectory("abilities").toFile().getAbsolutePath() + File.separator;
        // An empty listener is enough: only the backend's files and preferences are used.
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        // Read through Gdx.files, so the application above must exist first.
        RemoteConfigReader.abilitiesInfo = new JsonReader().parse(Gdx.files.internal("Configs/jsonFiles/abilities.json"));
        RemoteConfigReader.abilitiesEnabled = RemoteConfigReader.abilitiesInfo.getBoolean("enabled");
    }

    @AfterClass
    public static void stop() {
        app.exit();
    }

    @Test
    public void anEquippedAbilityStaysActiveAcrossLaunchesUntilItsTimeIsUp() {
        AbilityManager.initialize();
        AbilityManager.equipAbility("rotatingShield");
        assertTrue(AbilityManager.isAbilityActive("rotatingShield"));

        // the next launch restores it from the stored expiry
        AbilityManager.initialize();
        assertTrue(AbilityManager.isAbilityActive("rotatingShield"));
        // Still more than 29 minutes away after the reload, so the stored time was restored, not
        // reset or ended.
        assertTrue((long) AbilityManager.expireTimes.get("rotatingShield") > System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(29));

        // once its time is up it ends, and stays ended on the next launch
        AbilityManager.expireTimes.put("rotatingShield", System.currentTimeMillis() - 1);
        // A time 1 ms in the past is enough for expireAbilities to end the ability.
        AbilityManager.expireAbilities();
        assertFalse(AbilityManager.isAbilityActive("rotatingShield"));
        AbilityManager.initialize();
        assertFalse(AbilityManager.isAbilityActive("rotatingShield"));

        // a stored ability that the config no longer has is not restored
        AbilityManager.expireTimes.put("noSuchAbility", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30));
        // Written in the map's toString form, so the next initialize reads the unknown name from
        // storage.
        Storage.saveData(AbilityManager.expireTimesKey, AbilityManager.expireTimes.toString());
        AbilityManager.initialize();
        // The unknown name must not come back as a null entry among the active abilities.
        assertFalse(AbilityManager.getActiveAbilities().contains(null));
    }
}
