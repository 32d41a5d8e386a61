/*
 * Resets static state across the engine, game and platform layers by calling each class's static
 * release, reset or init hook in one fixed order. The single method keeps no state of its own and
 * only sequences the calls, so what each call frees or resets is decided inside the class that
 * owns it. The calls are grouped roughly by package: engine core first, then bullets, VFX and HUD,
 * guns, player states and rides, screens, waves and platform helpers, and finally pools and shield
 * instances. Each hook is static, so the sequence runs without any instance of this class.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.permanence.PlayerBulletShell;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.EnemyDamagingObject;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.abilities.RotatingBouncyShield;
import com.taltavik.newgameproject.abilities.RotatingLaserShield;
import com.taltavik.newgameproject.abilities.RotatingShield;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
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
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossLaser;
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
import com.taltavik.newgameproject.bullets.playerbullets.PlayerHandGrenade;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.hud.HUDSlots;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.patterns.BulletPatternGenerator;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateEmpty;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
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
import com.taltavik.newgameproject.playerUnlockRewards.SkinRewardPanelPooled;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageRotate;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AtlasPacker;
import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.KeyboardMapping;

/**
 * Has no fields; all work goes through the static method below.
 */
public class DeallocateStatic {
    /**
     * Runs the hooks strictly in the written order and catches nothing, so an exception thrown by
     * any hook ends the method and skips every call after it.
     */
    public static void deallocateAll() {
        // The null check lets this run when defaultGroups was never built or was already released
        // by an earlier call; without it, calling deallocate on a missing group would throw a
        // NullPointerException.
        if (BulletSpawnerPowerUpVariants.defaultGroups != null) {
            BulletSpawnerPowerUpVariants.defaultGroups.deallocate();
        }
        // Clearing the field after releasing it means a second deallocateAll finds null and skips
        // the deallocate call above, rather than releasing the same groups again.
        BulletSpawnerPowerUpVariants.defaultGroups = null;

        SpriteVFX._deallocateStatic();
        BulletPatternGenerator.deallocateStatics();

        // Player bullet shells, the bullet trail pool and the lightning bolt pool are released
        // before the camera and entity statics below.
        PlayerBulletShell.deallocateList();
        BulletTrailPool.dispose();
        lightningBoltPool._deallocateStatic();

        // Engine-level statics from com.taltavik.gamemanager and its subpackages follow: camera,
        // cinematics, collisions, controller, entities, polygon maps and respawn points.
        CameraController.destroy();
        CamNode.deallocateStatics();
        Camera2D.deallocateStatics();
        ChildParentManager.deallocateStatics();
        CinematicManager.deallocateStatics();
        EntityTimeLineManager.deallocateStatics();
        Collision.deallocateStatics();
        Controller.deallocateStatics();
        Entity._deallocateStatic();
        GameObject.resetStatic();
        InvalidEntity._deallocateStatic();
        PolygonMap.releaseStaticData();
        Respawner.deallocateStatics();

        // Game-level statics from com.taltavik.newgameproject start here with additive VFX, the
        // bitmap cache, bomb sites and the base bullet and spawner classes.
        AdditiveVFX._deallocateStatic();
        BitmapCacher.disposeAll();
        BombSite._deallocateStatic();
        Bullet._deallocateStatic();
        BulletSpawner._deallocateStatic();

        // Projectile classes, mostly from bullets.enemybullets, each released through its own
        // _deallocateStatic hook.
        AirTargetMissiles._deallocateStatic();
        AriesBossBullet._deallocateStatic();
        BazookaBullet._deallocateStatic();
        BouncyBallBullet._deallocateStatic();
        BugBossRoofBomb._deallocateStatic();
        CannonBallBullet._deallocateStatic();
        ChaserBullet._deallocateStatic();
        CustomBullet._deallocateStatic();
        EnergyWave._deallocateStatic();
        HelicopterBombBullet._deallocateStatic();
        PlayerHandGrenade._deallocateStatic();
        KomodoAirBullet._deallocateStatic();
        KomodoMissile._deallocateStatic();
        LaserBullet._deallocateStatic();
        MachineGunBullet._deallocateStatic();
        MagneticBullets._deallocateStatic();
        PistolBullet._deallocateStatic();
        RainingBullet._deallocateStatic();
        RifleBullet._deallocateStatic();
        RoundingBullet._deallocateStatic();
        SagitarriusBossBullet._deallocateStatic();
        ScorpioBossBullet._deallocateStatic();
        ScorpioBossLaser._deallocateStatic();
        SideCollidingBullet._deallocateStatic();
        SniperMarkerMissile._deallocateStatic();
        WallMachineBossLaser._deallocateStatic();

        // Player projectile classes from bullets.playerbullets, each with its own hook.
        AircraftMissile._deallocateStatic();
        AirStrikeBomb._deallocateStatic();
        AlienGunBullet._deallocateStatic();
        BouncyBullet._deallocateStatic();
        PlayerGrenadeBullet._deallocateStatic();
        PlayerHandGrenade._deallocateStatic();
        HammerBullet._deallocateStatic();
        HomingBullet._deallocateStatic();
        Laser._deallocateStatic();
        NuclearBlasterBullet._deallocateStatic();

        PlasmaGunBullet._deallocateStatic();
        PlayerCustomBullet._deallocateStatic();
        PlayerFireStreamBulletAnimation._deallocateStatic();

        Bullet._deallocateStatic();
        PlayerMachineGunBullet._deallocateStatic();
        PlayerTankMachineGunBullet._deallocateStatic();
        Rocket._deallocateStatic();
        ShotGunBullet._deallocateStatic();
        WeaponXBullet._deallocateStatic();
        WideGunBullet._deallocateStatic();

        SmokeTrailVFX._deallocateStatic();
        ComboManager.tick();

        // Miscellaneous gameplay statics: custom VFX, rewards, pointers, sniper markers, fire
        // effects and the HUD; the HUD classes are handled through release and init calls rather
        // than a deallocate hook.
        CustomVFX._deallocateStatic();
        DailyRewards.deallocateStatics();
        DirectionPointer._deallocateStatic();
        Disposal.deallocateStatics();
        SniperMarker._deallocateStatic();
        SniperMarkerCreator._deallocateStatic();
        EnemyDamagingObject._deallocateStatic();
        FireBurn._deallocateStatic();
        FireVFX._deallocateStatic();
        HUDHelpPrompts.releaseImages();
        HUDManager.releaseHudObjects();
        HUDPlayerInfo.init();
        HUDSlots.init();

        // Laser beams and nodes, the menu button selector, object spawners and parachutes.
        LaserBeam._deallocateStatic();
        LaserNode._deallocateStatic();
        ButtonSelector.deallocateStatics();
        ObjectSpawner._deallocateStatic();
        Parachute._deallocateStatic();

        // Player-side support objects: the air strike plane, the three drone types and explosive
        // objects.
        AirStrikePlane._deallocateStatic();
        ChaserDrone._deallocateStatic();
        HeavyDrone._deallocateStatic();
        MachineGunDrone._deallocateStatic();
        ExplosiveObject._deallocateStatic();

        // Each gun class from player.guns has its own deallocateStatics call, the base Gun class
        // among them.
        FireGun.deallocateStatics();
        GrenadeLauncher.deallocateStatics();
        Gun.deallocateStatics();
        HammerGun.deallocateStatics();
        HomingGun.deallocateStatics();
        LaserGun.deallocateStatics();
        MachineGun5.deallocateStatics();
        NuclearBlaster.deallocateStatics();
        PlasmaGun.deallocateStatics();
        RocketLauncher1.deallocateStatics();
        ShotGun5.deallocateStatics();
        Smg4.deallocateStatics();
        ThunderGun.deallocateStatics();
        WeaponX.deallocateStatics();
        WideGun.deallocateStatics();

        // The player, its state classes and its wallet; the wallet goes through initialize rather
        // than a release hook.
        Player._deallocateStatic();
        PlayerState.deallocateStatics();
        PlayerStateMoveAbstract.placeholderStatic();
        PlayerStateEmpty.deallocateStatics();
        PlayerState.deallocateStatics();
        PlayerWallet.initialize();

        // Rideable vehicles, power-ups and the quick shop, then screen and debug-view statics.
        PlayerAircraft._deallocateStatic();
        PlayerSubmarine._deallocateStatic();
        PlayerTank._deallocateStatic();
        PowerUps._deallocateStatic();
        QuickShop.deallocateStatics();
        ScreenAnimImageRotate.doNothing();
        DebugConfigView.onInit();
        ScreenBossFight.disposeCinematic();

        // Screen classes reset their own statics here: game over, loading, pause, save-me and
        // tutorial.
        ScreenGameOver.resetState();
        ScreenLoading.resetStatics();
        ScreenPause.resetHeldGun();
        ScreenSaveME.doNothing();
        ScreenTutorial.deallocateTutorials();

        // The payment manager is disposed along with the screens, before the remaining views.
        PaymentManager.dispose();

        // Simple objects, tutorial scenes, base VFX, the credits views and the gameplay view.
        SimpleObject._deallocateStatic();
        TutorialScene._deallocateStatic();
        VFX._deallocateStatic();
        CreditCategory.deallocateStatics();
        CreditContent.deallocateStatics();
        ViewCredits.reserveResources();
        ViewGameplay.deallocateStatics();

        // Waves and the wave manager, then particle effects and platform-layer statics from
        // com.taltavik.platform.
        Wave._deallocateStatic();
        WaveManager._deallocateStatic();
        AtlasPacker.deallocateStatics();
        ParticleEffectManager.deallocateStatics();
        ParticleEffect.deallocateStatics();
        KeyboardMapping.noOp();


        // Model3D's temporary vector and the Spine skeleton statics are the last platform-layer
        // calls.
        Model3D.releaseTempVector();
        SpineSkeleton.deallocateStatics();

        // The pool field is set to null directly after SpriteVFX's own hook ran at the start of
        // the method, so any read of SpriteVFX.pool after this point finds null.
        SpriteVFX.pool = null;
        // Written fully qualified because the simple name PistolBullet is already bound by the
        // import of the enemybullets class; this line reaches the player-bullet class of the same
        // name.
        com.taltavik.newgameproject.bullets.playerbullets.PistolBullet._deallocateStatic();
        // Dereferences the instance field with no null check, so AdditiveObjectManager.instance
        // must be non-null here or a NullPointerException ends the method before the calls below
        // run.
        AdditiveObjectManager.instance.deallocate();
        // BitmapCacher is reached twice through different methods: disposeAll ran earlier with the
        // VFX group, and deallocate runs here near the end.
        BitmapCacher.deallocate();

        // The final calls release the pooled skin reward panel and run the clearInstance hook of
        // each of the three rotating shield types.
        SkinRewardPanelPooled.releasePool();
        RotatingBouncyShield.clearInstance();
        RotatingLaserShield.clearInstance();
        RotatingShield.clearInstance();
    }
}
