/*
 * Puts the game's class-level state back to a starting point between sessions by calling a fixed
 * series of static reset, clear, dispose and init methods. These cover managers, views, platform
 * wrappers, projectiles, weapons and player classes. resetStaticState is the full sequence.
 * Partway through, it calls initStoreAndCredits and initBulletsAndWeapons, which hold the store,
 * credit, projectile and weapon resets and are public, so each can also run alone. The class keeps
 * no fields of its own; its whole effect is on other classes' statics, applied in the order the
 * calls are written.
 */
package com.taltavik.gamemanager;

import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.customGuiOBjects.BlankGUIView;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.FormationBulletSpawner.FormationManager;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.abilities.BoostersSF2;
import com.taltavik.newgameproject.abilities.TargetedThunder;
import com.taltavik.newgameproject.abilities.TetherPowerUp;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles;
import com.taltavik.newgameproject.bullets.enemybullets.AriesBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BugBossRoofBomb;
import com.taltavik.newgameproject.bullets.enemybullets.CannonBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoAirBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoMissile;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MagneticBullets;
import com.taltavik.newgameproject.bullets.enemybullets.PistolBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RainingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SagitarriusBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AlienGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.dailyReward.DailyRewardManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicSubClient;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.events.GalaxyEventAnimation;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.newgameproject.events.PlayerStats;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelMap;
import com.taltavik.newgameproject.jsonGeneratedLevels.LevelSelectButton;
import com.taltavik.newgameproject.jsonGeneratedLevels.ViewLevelSelectDynamic;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ShotGun5;
import com.taltavik.newgameproject.player.guns.Smg4;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.sprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Holds no instance state: all three methods are static. ListsToDisposeLists,
 * ExtensionGameClientInterface, ScreenSaveYourProgress, GameManager, GameObject and PolygonMap
 * have no import here, so they resolve from this class's own package, com.taltavik.gamemanager.
 */
public class StaticInitializer
{
    /*
      Static fields keep their old values between sessions because nothing clears them.
      This class resets and re-initialises the static state of the game classes.
    */

    public static void resetStaticState()
    {
        // Runs the whole reset chain, starting with the disposal lists, before any other class is
        // reset. The disposing flag is cleared only after disposeAll returns, so the next session
        // starts with it off even if disposeAll left it set.
        ListsToDisposeLists.disposeAll();
        ListsToDisposeLists.disposing = false;

        // Galaxy events, their animation pool, the offline level wallet and the dynamic purchase
        // and subscription clients are each reset through their own static method.
        GalaxyEventsManager.resetState();
        GalaxyEventAnimation.resetLevelPool();
        OfflineLevelWallet.resetStatic();
        DynamicIAPClient.resetStatic();
        DynamicSubClient.resetStatic();
        BlankGUIView.resetStatic();
        // A new ExtensionGameClientInterface is assigned before ExtensionGDX.initialize() runs.
        // Anything initialize reads from gameClientInterface is therefore the fresh object, not
        // the previous session's.
        ExtensionGDX.gameClientInterface = new ExtensionGameClientInterface();
        ExtensionGDX.initialize();
        JSONLevelInfoReader.resetStatic();
        RemoteConfigReader.reset();
        // The manager is read into a local and disposed only when non-null, so a session that
        // never created one skips the dispose call. The field is nulled afterwards, so later code
        // reading CustomBulletManager.instance does not get the disposed manager.
        CustomBulletManager customBulletManager = CustomBulletManager.instance;
        if(customBulletManager != null)
            customBulletManager.dispose();
        CustomBulletManager.instance = null;
        FormationManager.resetStatic();
        // Dropping the sprite VFX pool reference leaves the pool empty until something assigns a
        // new one.
        SpriteVFX.pool = null;

        // The pending gameplay data and its flag are cleared together, so hasPendingData never
        // reports true while pendingData is null.
        ViewGameplay.pendingData = null;
        ViewGameplay.hasPendingData = false;
        LevelSelectButton.selectedButton = null;


        // Resets the level map, debug state, game data and the GDX wrapper before the platform
        // layer below.
        JSONLevelMap.reset();
        Debug.resetStatic();
        GameData.resetStatic();
        GameGDX.resetStatic();

        // Platform service, storage, gameplay recorder, bitmaps, daily rewards and the music
        // instance counter are reset next. Bitmap uses init rather than a reset method.
        PlatformService.resetState();
        Storage.resetStatic();
        RIGamePlayRecorder.resetState();
        Bitmap.init();
        DailyRewardManager.resetStatic();
        Music.resetInstanceCount();
        // The save-progress screen is marked inactive so it does not carry its active state into
        // the next session.
        ScreenSaveYourProgress.active = false;

        Sound.resetStatic();
        Storage.resetStatic();
        GameManager.resetStatic();
        GameObject.resetStatic();
        // The store, credit, bullet and weapon groups run here, after GameManager and GameObject
        // have been reset and before the polygon map, camera, GUI cache, particle and controller
        // resets.
        initStoreAndCredits();
        initBulletsAndWeapons();
        PolygonMap.resetStaticData();
        // The camera controller is deallocated and the GUI view asset cache disposed, rather than
        // reset in place like most other classes here.
        CameraController.deallocate();
        GuiViewAssetCacher.dispose();
        ParticleEffectManager.resetStatic();
        ParticleEffect.resetStatic();
        ControllerManager.resetStatic();

        // MusicManager is reset first so isMusicEnabled is read from its post-reset state. The
        // result is then copied into the player profile. Example: a true result sets the profile
        // flag to true and also calls ExtensionManager.onMusicStateChanged with null. A false
        // result only sets the profile flag to false, with no extension call.
        MusicManager.resetStatic();
        if(MusicManager.isMusicEnabled())
        {
            PlayerProfile.setMusicEnabled(true);
            ExtensionManager.onMusicStateChanged(null);
        }
        else
            PlayerProfile.setMusicEnabled(false);

        // Ability and power-up state is reset, including the targeted thunder, tether and booster
        // classes, along with the session part of the player stats.
        AbilityManager.resetStatic();
        TargetedThunder.resetStatic();
        TetherPowerUp.resetStatic();
        PlayerStats.resetSessionState();
        BoostersSF2.resetStatic();


        // The level-select and gameplay view singletons are nulled, so the next session's code
        // sees no view from the previous one through these fields.
        ViewLevelSelectDynamic.instance = null;
        ViewGameplay.instance = null;

        LevelSelectButton.selectedButton = null;

    }

    /**
     * Resets level info and the wallet first, then the store side (information center, item
     * builder, payment manager instance, store constants), then the three credit classes. No state
     * is shared between the calls here; each class clears its own statics.
     */
    public static void initStoreAndCredits()
    {
        LevelInfo.resetStatic();
        PlayerWallet.resetAll();
        InformationCenter.reset();
        ItemBuilder.reset();
        PaymentManager.clearInstance();
        StoreConstants.clear();

        CreditCategory.resetStatic();
        CreditContent.resetStatic();
        ViewCredits.resetStatic();
    }


    /**
     * Re-initialises additive objects and VFX and clears bitmap cache references. It then calls
     * _initStatic on each enemy and player projectile class, followed by VFX, sniper, HUD, laser,
     * spawner, gun, ride, screen, tutorial, wave, inventory and drone resets. Most projectile and
     * object classes use _initStatic, while guns, HUD and screens use resetStatic or clear
     * methods.
     */
    public static void initBulletsAndWeapons()
    {
        AdditiveObjectManager._initStatic();
        AdditiveVFX._initStatic();
        BitmapCacher.clearReferences();
        // Enemy projectile classes from the enemybullets package begin here, with the base Bullet
        // class initialised among them.
        AirTargetMissiles._initStatic();
        AriesBossBullet._initStatic();
        BazookaBullet._initStatic();
        BouncyBallBullet._initStatic();
        BugBossRoofBomb._initStatic();
        CannonBallBullet._initStatic();
        ChaserBullet._initStatic();
        CustomBullet._initStatic();
        EnergyWave._initStatic();
        HelicopterBombBullet._initStatic();
        KomodoAirBullet._initStatic();
        KomodoMissile._initStatic();
        LaserBullet._initStatic();
        Bullet._initStatic();
        MachineGunBullet._initStatic();
        MagneticBullets._initStatic();
        PistolBullet._initStatic();
        RainingBullet._initStatic();
        RifleBullet._initStatic();
        // The simple name PistolBullet is bound by the import to the enemybullets class. The
        // playerbullets PistolBullet therefore has to be named with its full package.
        com.taltavik.newgameproject.bullets.playerbullets.PistolBullet._initStatic();
        PistolBullet._initStatic();
        PlayerMachineGunBullet._initStatic();
        RoundingBullet._initStatic();
        SagitarriusBossBullet._initStatic();
        ScorpioBossBullet._initStatic();
        SideCollidingBullet._initStatic();
        SniperMarkerMissile._initStatic();
        WallMachineBossLaser._initStatic();
        // Player projectile classes from the playerbullets package follow, from aircraft missiles
        // through the wide gun bullet.
        AircraftMissile._initStatic();
        AirStrikeBomb._initStatic();
        AlienGunBullet._initStatic();
        BouncyBullet._initStatic();
        PlayerGrenadeBullet._initStatic();
        HammerBullet._initStatic();
        HomingBullet._initStatic();
        Laser._initStatic();
        PlasmaGunBullet._initStatic();
        NuclearBlasterBullet._initStatic();
        PlayerCustomBullet._initStatic();
        PlayerFireStreamBulletAnimation._initStatic();
        Bullet._initStatic();
        PlayerTankMachineGunBullet._initStatic();
        Rocket._initStatic();
        ShotGunBullet._initStatic();
        WeaponXBullet._initStatic();
        WideGunBullet._initStatic();
        // The combo manager, custom VFX, direction pointer, disposal and sniper marker classes are
        // reset after all projectile classes.
        ComboManager.reset();
        CustomVFX._initStatic();
        DirectionPointer._initStatic();
        Disposal.resetStatic();
        SniperMarker._initStatic();
        SniperMarkerCreator._initStatic();

        BombSite._initStatic();
        FireBurn._initStatic();
        FireVFX._initStatic();
        FormationAttack._initStatic();
        // HUD state is reset together with the HUD player info count.
        HUDManager.resetStatic();
        HUDPlayerInfo.resetInfoCount();

        LaserBeam._initStatic();
        LaserNode._initStatic();
        ObjectSpawner._initStatic();
        Parachute._initStatic();
        AirStrikePlane._initStatic();
        ExplosiveObject._initStatic();
        // Each player gun class, including the base Gun class, clears its statics through
        // resetStatic.
        FireGun.resetStatic();
        GrenadeLauncher.resetStatic();
        Gun.resetStatic();
        HammerGun.resetStatic();
        HomingGun.resetStatic();
        LaserGun.resetStatic();
        ThunderGun.resetStatic();
        MachineGun5.resetStatic();
        PlasmaGun.resetStatic();
        NuclearBlaster.resetStatic();
        RocketLauncher1.resetStatic();
        ShotGun5.resetStatic();
        Smg4.resetStatic();
        WeaponX.resetStatic();
        WideGun.resetStatic();
        PlayerState.resetStatic();
        PlayerState.resetStatic();
        PlayerState.resetStatic();
        PlayerState.resetStatic();

        // Aircraft, submarine and tank rides are initialised after the gun resets and the player
        // state reset.
        PlayerAircraft._initStatic();
        PlayerSubmarine._initStatic();
        PlayerTank._initStatic();
        PowerUps._initStatic();
        ScoreManager.resetStatic();
        DebugConfigView.resetStatic();
        // The boss-fight cinematic and tutorial lists are cleared and the pause screen reset, so
        // none of this screen state survives into the next session.
        ScreenBossFight.clearCinematic();
        ScreenPause.resetStaticState();
        ScreenTutorial.clearTutorials();
        SimpleObject._initStatic();
        SoundManager.resetStatic();
        TutorialPanel._initStatic();
        TutorialScene._initStatic();
        // Wave and its manager are initialised after spawners, power-ups and tutorials have been
        // reset.
        Wave._initStatic();
        WaveManager._initStatic();
        PlayerInventory.resetStatic();
        // The three drone classes are reset last, after the player inventory.
        HeavyDrone.resetStatic();
        ChaserDrone.resetStatic();
        MachineGunDrone.resetStatic();

    }

}
