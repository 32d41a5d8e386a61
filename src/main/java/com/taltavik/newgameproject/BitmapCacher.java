/*
 * Holds the game's shared skeletons, bitmaps, sprite frames, fonts and per-object scale values in
 * public static fields, so every screen and game object reads the same instances. Most loaders
 * build a resource only while its field is null, and many pass one of the scale fields as it
 * stands at that moment, so loadScales has to run before them or they build at scale 0. Several
 * loaders ask the current level for a manifest and asset bundle and use the bundle's copy of a
 * folder when it exists, falling back to a default folder otherwise. disposeAll disposes what is
 * loaded and nulls the fields so the guarded loaders rebuild on next use. clearReferences and
 * deallocate mostly drop references and reset scales without disposing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.events.GalaxyEventsManager;
import com.taltavik.newgameproject.jsonGeneratedLevels.JSONLevelInfoReader;
import com.taltavik.newgameproject.jsonGeneratedLevels.ManifestReader;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * Loads, caches and releases shared skeletons, bitmaps, sprite frames and scale values.
 */
public class BitmapCacher {

    /**
     * Named skeleton slots. Each loader's null check on its field is the only "already loaded"
     * flag, so nulling a field, as disposeAll and clearReferences do, is what makes the next load
     * call build it again.
     */
    public static SkeletonResources patternsSkeleton, shootAnimsSkeleton, redScreenSkeleton, warningScreenSkeleton;
    public static SkeletonResources playerSkeleton, gunSkeleton;
    public static SkeletonResources tank1Skeleton, tank3Skeleton, tank4Skeleton, helicopterSkeleton;
    public static SkeletonResources submarine2Skeleton, submarine3Skeleton, machineGunSkeleton, enemyBulletsSkeleton;
    public static SkeletonResources additiveVfxSkeleton, vfxSkeleton, powerUpSkeleton, motherBotSkeleton, switchSkeleton;
    public static SkeletonResources heavyDroneSkeleton, chaserDroneSkeleton, droneMgSkeleton, droneMgAlternateSkeleton;
    public static SkeletonResources entryPathSkeleton, bombSiteSkeleton, parachuteSkeleton;
    public static SkeletonResources tutorialPanelSkeleton, tutorialSceneSkeleton;
    public static SkeletonResources armyTruckSkeleton, directionSkeleton, pauseScreenSkeleton, palletteSkeleton;
    public static SkeletonResources shakeSkeleton, viewLevelSelectSkeleton;
    public static SkeletonResources skinRewardsSkeleton, streakRewardPanelSkeleton, quitPopUpSkeleton, coinRewardPanelSkeleton;
    public static SkeletonResources victoryDefeatedSkeleton, trailSkeleton, formationSkeleton, abilityPowerUpsSkeleton;
    public static SkeletonResources rewardPopUpSmallSkeleton, markerMissileSkeleton, collectiblesSkeleton;
    public static SkeletonResources dailyEventsSkeleton, rewardsPopUpBigSkeleton, cloudSyncSkeleton;

    /**
     * Numbered skeleton slots. Within these methods they are only disposed or set to null, and the
     * release order does not follow their numbers.
     */
    public static SkeletonResources cachedSkeleton1, cachedSkeleton2, cachedSkeleton3, cachedSkeleton4, cachedSkeleton5,
            cachedSkeleton6, cachedSkeleton7, cachedSkeleton8, cachedSkeleton9, cachedSkeleton10;
    public static SkeletonResources cachedSkeleton11, cachedSkeleton12, cachedSkeleton13, cachedSkeleton14, cachedSkeleton15,
            cachedSkeleton16, cachedSkeleton17, cachedSkeleton18, cachedSkeleton19, cachedSkeleton20;
    public static SkeletonResources cachedSkeleton21, cachedSkeleton22, cachedSkeleton23, cachedSkeleton24, cachedSkeleton25,
            cachedSkeleton26, cachedSkeleton27, cachedSkeleton28, cachedSkeleton29, cachedSkeleton30;
    public static SkeletonResources cachedSkeleton31, cachedSkeleton32, cachedSkeleton33, cachedSkeleton34, cachedSkeleton35,
            cachedSkeleton36, cachedSkeleton37, cachedSkeleton38, cachedSkeleton39, cachedSkeleton40;
    public static SkeletonResources cachedSkeleton41, cachedSkeleton42, cachedSkeleton43, cachedSkeleton44, cachedSkeleton45,
            cachedSkeleton46, cachedSkeleton47, cachedSkeleton48, cachedSkeleton49, cachedSkeleton50;
    public static SkeletonResources cachedSkeleton51, cachedSkeleton52, cachedSkeleton53, cachedSkeleton54, cachedSkeleton55,
            cachedSkeleton56, cachedSkeleton57, cachedSkeleton58, cachedSkeleton59, cachedSkeleton60;
    public static SkeletonResources cachedSkeleton61, cachedSkeleton62, cachedSkeleton63, cachedSkeleton64, cachedSkeleton65,
            cachedSkeleton66, cachedSkeleton67, cachedSkeleton68, cachedSkeleton69, cachedSkeleton70;
    public static SkeletonResources cachedSkeleton71, cachedSkeleton72, cachedSkeleton73, cachedSkeleton74, cachedSkeleton75,
            cachedSkeleton76, cachedSkeleton77, cachedSkeleton78, cachedSkeleton79, cachedSkeleton80;
    public static SkeletonResources cachedSkeleton81, cachedSkeleton82, cachedSkeleton83, cachedSkeleton84, cachedSkeleton85,
            cachedSkeleton86, cachedSkeleton87, cachedSkeleton88, cachedSkeleton89, cachedSkeleton90;
    public static SkeletonResources cachedSkeleton91, cachedSkeleton92, cachedSkeleton93, cachedSkeleton94, cachedSkeleton95,
            cachedSkeleton96, cachedSkeleton97;

    /**
     * Bitmaps read from single image files. The small health bar and the rate-us submit pair load
     * in groups behind one field's null check, so fields in a group are non-null together.
     */
    public static Bitmap bubblesBitmap, healthBarBitmap, smallBarBitmap, smallFillBitmap, smallBarOutlineBitmap;
    public static Bitmap submitBitmap, submitPressedBitmap, rateUsBaseBitmap, reviewFullBitmap, reviewEmptyBitmap;
    /**
     * Numbered bitmap slots. 53 to 67 and 68 to 81 are released as groups by disposeBitmapGroup
     * and disposeOtherBitmapGroup. disposeAll releases the others one by one.
     */
    public static Bitmap cachedBitmap1, cachedBitmap2, cachedBitmap3, cachedBitmap4, cachedBitmap5, cachedBitmap6,
            cachedBitmap7, cachedBitmap8, cachedBitmap9, cachedBitmap10;
    public static Bitmap cachedBitmap11, cachedBitmap12, cachedBitmap13, cachedBitmap14, cachedBitmap15, cachedBitmap16,
            cachedBitmap17, cachedBitmap18, cachedBitmap19, cachedBitmap20;
    public static Bitmap cachedBitmap21, cachedBitmap22, cachedBitmap23, cachedBitmap24, cachedBitmap25, cachedBitmap26,
            cachedBitmap27, cachedBitmap28, cachedBitmap29, cachedBitmap30;
    public static Bitmap cachedBitmap31, cachedBitmap32, cachedBitmap33, cachedBitmap34, cachedBitmap35, cachedBitmap36,
            cachedBitmap37, cachedBitmap38, cachedBitmap39, cachedBitmap40;
    public static Bitmap cachedBitmap41, cachedBitmap42, cachedBitmap43, cachedBitmap44, cachedBitmap45, cachedBitmap46,
            cachedBitmap47, cachedBitmap48, cachedBitmap49, cachedBitmap50;
    public static Bitmap cachedBitmap51, cachedBitmap52, cachedBitmap53, cachedBitmap54, cachedBitmap55, cachedBitmap56,
            cachedBitmap57, cachedBitmap58, cachedBitmap59, cachedBitmap60;
    public static Bitmap cachedBitmap61, cachedBitmap62, cachedBitmap63, cachedBitmap64, cachedBitmap65, cachedBitmap66,
            cachedBitmap67, cachedBitmap68, cachedBitmap69, cachedBitmap70;
    public static Bitmap cachedBitmap71, cachedBitmap72, cachedBitmap73, cachedBitmap74, cachedBitmap75, cachedBitmap76,
            cachedBitmap77, cachedBitmap78, cachedBitmap79, cachedBitmap80;
    public static Bitmap cachedBitmap81, cachedBitmap82, cachedBitmap83, cachedBitmap84, cachedBitmap85, cachedBitmap86,
            cachedBitmap87;

    /**
     * Frame arrays produced by SpriteFrame.loadFrames. disposeAll releases them through a
     * frame-disposal helper before nulling each field, so a load method that finds null reads the
     * frames again.
     */
    public static SpriteFrame[] fireTrailFrames, coinFrames;
    public static SpriteFrame[] confettiFrames1, confettiFrames2, confettiFrames3;
    public static SpriteFrame[] cachedFrames1, cachedFrames2, cachedFrames3, cachedFrames4, cachedFrames5;
    public static SpriteFrame[] cachedFrames6, cachedFrames7, cachedFrames8, cachedFrames9, cachedFrames10;

    /**
     * Key/value map last read by loadScales. The quit pop-up, small reward pop-up, streak panel
     * and ability power-up loaders call getOrDefault on it, so it must be non-null when they run.
     * disposeAll sets it to null, while clearReferences leaves it as an empty map.
     */
    public static DictionaryKeyValue configMap;
    /**
     * FrameAnimations built by loadLaserAnimations. Each is keyed by the last segment of its frame
     * path, and each is deallocated before this map is cleared in disposeAll and clearReferences.
     */
    public static DictionaryKeyValue laserAnimations;
    /**
     * Bitmaps stored by name. disposeAll casts every value to Bitmap, disposes it and empties the
     * map.
     */
    public static DictionaryKeyValue bitmapDictionary;
    /**
     * Booster settings from Booster.csv. loadBoosterConfig replaces this on every call.
     */
    public static ConfigrationAttributes boosterConfig;
    public static GameFont whiteFont;
    /**
     * Copy of Game.defaultFont's reference, made by assignGameFont. No method here loads or
     * disposes it.
     */
    public static GameFont gameFont;

    /**
     * Per-object scales. Each is 0 until loadScales finds its key. A skeleton built while its
     * scale is 0 keeps that size until it is disposed and loaded again, and this includes a build
     * just after clearReferences zeroes these fields.
     */
    public static float powerUpGUIScale, shotGunBulletScale, bulletsScale, vfxScale, flyingBot1Scale, flyingBot2Scale;
    public static float helicopterScale, bigGuyScale, fatGuyScale, smallGuyScale, humanTurretScale, bombThrowerPlaneScale;
    public static float smasherPlaneScale, policeJeepScale, truckScale, waveCompleteScale, bugBossScale, jumBossScale;
    public static float jumBossWaveScale, motherSpawnerBossScale, smallBugBotScale, robotWithShieldScale;
    public static float tank1Scale, tank2Scale, tank3Scale, tank4Scale, tank5Scale, jellyFishScale;
    public static float submarine1Scale, submarine2Scale, submarine3Scale, parachuteScale, powerUpScale, playerScale;
    public static float ninjaRoboScale, aerialAIScale, mothertankBossScale, smasherScale, dancingBotScale, crawlerScale;
    public static float switchScale, giantRoboBossScale, wallTurretScale, waterMineScale, sensorBombScale, motherbotScale;
    public static float runningBombScale, antBossScale, airStrikePlaneScale, explosiveObjectScale, armyTruckScale;
    public static float playerDroneScale, directionScale, laserNodeScale, platformScale, collapsingPlatformScale;
    public static float raftPlatformScale, machineGunScale, crawlerBotScale, directionPointerScale, wallCrawlerBossScale;
    public static float formationAttackScale, ariesBossScale, scorpioBossScale, sagittariusBossScale, geminiBossScale;
    public static float zodiacBossScale, wallMachineBossScale, wallMachineBossSpawnerScale, wallMachineBossWeakSpotScale;
    public static float komodoBossScale, dropPodScale, bombSiteScale, formationBlastScale;
    public static float tutorialSceneScale, tutorialPanelScale, watchScale, bulletsGUIScale, vfxScaleGUI;
    /**
     * The only scale here with a non-zero default. loadScales never reads it, and clearReferences
     * puts it back to 1 while it zeroes the others.
     */
    public static float defaultScale = 1.0F;

    /**
     * Copies the reference once. If Game.defaultFont is still null at that moment, gameFont stays
     * null, and a later reassignment of Game.defaultFont is not followed until this runs again.
     */
    public static void assignGameFont() {
        gameFont = Game.defaultFont;
    }

    /**
     * Loads the art used throughout gameplay. loadScales must run first, because the bullet and
     * both VFX loaders read bulletsScale and vfxScale. The current level must also be set, because
     * the bullet and additive VFX loaders look up its manifest and bundle. The non-GUI flag is
     * passed, so a later loadVfxSkeleton(true) keeps the instance built here at vfxScale.
     */
    public static void loadCommonResources() {
        loadBoosterConfig();
        loadConfettiFrames();
        loadEnemyBullets(false);
        loadVfxSkeleton(false);
        loadAdditiveVfxSkeleton(false);
        // Built with no null check, so every call assigns a fresh Bitmap to bubblesBitmap.
        bubblesBitmap = new Bitmap("Images/bubbles.png");
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.clearPacking();
    }

    /**
     * Loads whiteFont once. An IOException is printed and leaves whiteFont null, so the next call
     * tries again. Packing is set to NONE for the load and cleared afterwards, and the clear runs
     * on failure too because the catch handles the exception first.
     */
    public static void loadFonts() {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            if (whiteFont == null) whiteFont = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap.clearPacking();
    }

    /**
     * The three small-bar images share the smallBarBitmap guard, so they load or skip together.
     * loadBossHealthBar is called every time and has its own guard.
     */
    public static void loadSmallHealthBar() {
        if (smallBarBitmap == null) {
            smallBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
        loadBossHealthBar();
    }

    /**
     * Passes playerDroneScale as it is at call time. loadScales fills it from the "playerDrone"
     * key, and a call before that builds the drone at 0.
     */
    public static void loadHeavyDroneSkeleton() {
        if (heavyDroneSkeleton == null) {
            heavyDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Heavy", playerDroneScale);
        }
    }

    /**
     * Builds laserAnimations once per load cycle, while loadLaserBitmaps runs on every call and
     * guards itself. Speeds come from the level bundle's laserAnimSpeeds.csv when the level
     * qualifies for a bundle and the file exists. Otherwise they come from the default config
     * file.
     */
    public static void loadLaserAnimations() {
        loadLaserBitmaps();
        if (laserAnimations == null) {
            laserAnimations = new DictionaryKeyValue();
            DictionaryKeyValue animationSpeeds;
            // By Java precedence this reads (has a manifest and no boss bundle) or (bossMapFolders
            // contains the index). For example, a manifest level that has a boss bundle and an
            // index outside bossMapFolders takes the else branch and reads the default speeds
            // file.
            if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex()) && JSONLevelInfoReader.getBossBundleName(LevelInfo.getCurrentLevel().getIndex()) == null || JSONLevelInfoReader.bossMapFolders.contains(LevelInfo.getCurrentLevel().getIndex())) {
                String path = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/laserAnimSpeeds.csv";
                // This test checks the level's name, while the outer test checks its index. When
                // the name is listed, the bundle name is replaced by the map path's first folder.
                if (JSONLevelInfoReader.bossMapFolders.contains(LevelInfo.getCurrentLevel().getName())) {
                    path = LevelInfo.getCurrentLevel().getMapPath();
                    // Keeps the text before the first slash, so a map path of "bossA/map.json"
                    // gives "bossA/laserAnimSpeeds.csv". A map path without a slash makes indexOf
                    // return -1, and substring then throws.
                    path = path.substring(0, path.indexOf("/")) + "/laserAnimSpeeds.csv";
                }
                // A bundle can ship its own speed file or not. Without one, the default file is
                // used, so the bundle's frames run at the default speeds.
                if (AssetsBundleManager.resolveFileHandle(path).exists()) {
                    animationSpeeds = LoadResources.loadKeyValueFile(path);
                } else {
                    animationSpeeds = LoadResources.loadKeyValueFile("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
                }
            } else {
                animationSpeeds = LoadResources.loadKeyValueFile("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            }
            ArrayList list = new ArrayList();
            String path = "Images/lasers/animated";
            // Applies the same level test and folder choice as for the speeds file, this time to
            // the frame folder. The bundle's lasers/animated folder replaces the default only when
            // it exists.
            if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex()) && JSONLevelInfoReader.getBossBundleName(LevelInfo.getCurrentLevel().getIndex()) == null || JSONLevelInfoReader.bossMapFolders.contains(LevelInfo.getCurrentLevel().getIndex())) {
                String bundlePath = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/lasers/animated";
                if (JSONLevelInfoReader.bossMapFolders.contains(LevelInfo.getCurrentLevel().getName())) {
                    String levelPath = LevelInfo.getCurrentLevel().getMapPath();
                    bundlePath = levelPath.substring(0, levelPath.indexOf("/")) + "/lasers/animated";
                }
                if (AssetsBundleManager.resolveFileHandle(bundlePath).exists()) {
                    path = bundlePath;
                }
            }
            // true makes collectPngPaths store each path without its .png extension, which is the
            // form SpriteFrame.loadFrames receives below. Paths come from the extracted bundle
            // copy when that exists locally.
            collectAssetPaths(path, list, true);
            for (int i = 0; i < list.size(); i++) {
                FrameAnimation frameAnimation = new FrameAnimation(null);
                try {
                    String path3 = (String) list.get(i);
                    // Local results carry the extracted-bundle prefix. Removing it gives the
                    // relative form used for internal assets, so
                    // "assets_bundles_extracted/Images/lasers/animated/beam" becomes
                    // "Images/lasers/animated/beam".
                    path3 = path3.replace("assets_bundles_extracted/", "");

                    SpriteFrame[] spriteFrames = SpriteFrame.loadFrames(path3);
                    for (int j = 0; j < spriteFrames.length; j++) {
                        // Every frame's bitmap receives the same filter setting, so all frames of
                        // one animation are filtered alike.
                        spriteFrames[j].bitmap.setMinMagFilter(1, 0);
                    }
                    String[] nameParts = path3.split("/");
                    // Frame speed comes from the speeds file, keyed by the animation's folder name
                    frameAnimation.setFrames(spriteFrames, animationSpeeds.get(nameParts[nameParts.length - 1]) != null ? Integer.parseInt((String) animationSpeeds.get(nameParts[nameParts.length - 1])) : 150);
                    // The same last path segment that picked the speed becomes the map key. For
                    // "Images/lasers/animated/beam", a speeds entry "beam" of "90" gives 90, and a
                    // missing entry gives 150. A non-numeric entry throws in parseInt before
                    // setFrames, so that animation is never put.
                    laserAnimations.put(nameParts[nameParts.length - 1], frameAnimation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both skeletons here are built on every call with no guard. The rate-us bitmaps load once
     * each: the review images and base are guarded field by field, and the submit pair shares one
     * guard.
     */
    public static void loadLevelClearResources() {
        skinRewardsSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/skinRewards", 1);
        victoryDefeatedSkeleton = new SkeletonResources("Images/GUI/VictoryDefeatedAnim/", 0.3f);

        if (reviewEmptyBitmap == null)
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");

        if (reviewFullBitmap == null)
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");

        if (rateUsBaseBitmap == null)
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");

        // submitPressedBitmap shares the submitBitmap guard, so clearing only submitBitmap makes
        // the next call load both again.
        if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    public static void loadPalletteSkeleton() {
        palletteSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/pallette", 1);
    }

    /**
     * palletteSkeleton is loaded here as well as in loadPalletteSkeleton. Only this method checks
     * for null.
     */
    public static void loadViewLevelSelectSkeletons() {
        // Each skeleton has its own guard, so when only one field has been cleared, only that one
        // is built again. Both use scale 1.
        if (viewLevelSelectSkeleton == null)
            viewLevelSelectSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect", 1);
        if (palletteSkeleton == null)
            palletteSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/pallette", 1);
    }

    /**
     * The alternate MG skeleton shares droneMgSkeleton's guard. Both are built at the
     * playerDroneScale current at the time of the call.
     */
    public static void loadMgDroneSkeletons() {
        if (droneMgSkeleton == null) {
            droneMgSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG", playerDroneScale);
            droneMgAlternateSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG/alternate", playerDroneScale);
        }
    }

    /**
     * machineGunScale is read at call time, and loadScales sets it from the "machineGunScale" key.
     */
    public static void loadMachineGunSkeleton() {
        if (machineGunSkeleton == null) {
            machineGunSkeleton = new SkeletonResources("Images/GameObjects/Player/MachineGun", machineGunScale);
        }
    }

    /**
     * Uses a fixed scale of 1, so loadScales has no effect on this skeleton.
     */
    public static void loadMarkerMissileSkeleton() {
        if (markerMissileSkeleton == null) {
            markerMissileSkeleton = new SkeletonResources("Images/GameObjects/markerMissile", 1);
        }
    }

    /**
     * A level with a manifest and no boss bundle uses its bundle's formation folder when it
     * exists. Every other case, including boss-bundle levels, uses "formation_new". All paths
     * build at a fixed 1.6.
     */
    public static void loadFormationSkeleton() {
        if (formationSkeleton == null) {
            if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex()) && JSONLevelInfoReader.getBossBundleName(LevelInfo.getCurrentLevel().getIndex()) == null) {
                String path = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/formation";
                if (AssetsBundleManager.resolveFileHandle(path).exists()) {
                    formationSkeleton = new SkeletonResources(path, 1.6f);
                } else {
                    formationSkeleton = new SkeletonResources("formation_new", 1.6f);
                }
            } else {
                formationSkeleton = new SkeletonResources("formation_new", 1.6f);
            }
        }
    }

    /**
     * parachuteScale is read at call time. disposeAll also drops Parachute.cachedResources, which
     * this method does not set.
     */
    public static void loadParachuteSkeleton() {
        if (parachuteSkeleton == null)
            parachuteSkeleton = new SkeletonResources("Images/GameObjects/Parachute/", parachuteScale);
    }

    /**
     * Uses the same bundle rule as loadFormationSkeleton. Any level that does not qualify, or
     * whose bundle lacks the folder, gets "Images/patterns/".
     */
    public static void loadPatternsSkeleton() {
        if (patternsSkeleton == null) {
            if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex()) && JSONLevelInfoReader.getBossBundleName(LevelInfo.getCurrentLevel().getIndex()) == null) {
                String path = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/patterns";
                if (AssetsBundleManager.resolveFileHandle(path).exists()) {
                    patternsSkeleton = new SkeletonResources(path, 1.0f);
                } else {
                    patternsSkeleton = new SkeletonResources("Images/patterns/", 1.0f);
                }
            } else {
                patternsSkeleton = new SkeletonResources("Images/patterns/", 1.0f);
            }
        }
    }

    public static void loadPauseScreenSkeleton() {
        if (pauseScreenSkeleton == null)
            pauseScreenSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/", 1f);
    }

    /**
     * Loads the skin atlas, then reads the binary skeleton from the skin's max_air folder at
     * playerScale. If the .skel asset is unavailable, the method returns at once, leaving
     * playerSkeleton null and skipping the gun skeleton below. It shares playerSkeleton with the
     * water and formatted loaders, so whichever runs first while the field is null decides the
     * variant until disposePlayerSkeleton.
     */
    public static void loadPlayerAirSkeleton() {
        if (playerSkeleton == null) {
            Debug.logInfo("Loading loadPlayerSkeleton");
            float scale = playerScale;
            // The folder comes from the profile's player id. An id of "P5" gives
            // "Images/GameObjects/Player/Skin/P5/skeleton.atlas".
            String atlasPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getPlayerId() + "/skeleton.atlas";
            TextureAtlas atlas = Bitmap.loadScaledAtlas(atlasPath);
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            // Spine applies the scale while it reads skeleton data, so the scale must be set
            // before readSkeletonData. Changing playerScale afterwards does not resize a skeleton
            // that is already loaded.
            skeletonBinary.setScale(scale);
            String jsonPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getPlayerId() + "/skel/max_air/";
            // The atlas above has already been loaded by the time this availability check can
            // return early.
            if (AssetsBundleManager.isAssetUnavailable(jsonPath + "/skeleton.skel")) {
                return;
            }
            SkeletonData data = skeletonBinary.readSkeletonData(AssetsBundleManager.resolveFileHandle(jsonPath + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, data);
        }
        // The gun has its own guard and a fixed 0.1 scale, so it loads here even when
        // playerSkeleton was already present.
        if (gunSkeleton == null) {
            gunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    /**
     * Follows the same steps as loadPlayerAirSkeleton, but the folder comes from formatSkinPath
     * and skeleton.skel is read from that folder's root. It never loads gunSkeleton, and it also
     * returns early with playerSkeleton null when the .skel asset is unavailable.
     */
    public static void loadFormattedPlayerSkeleton() {
        if (playerSkeleton == null) {
            Debug.logInfo("Loading loadPlayerSkeleton");
            String formattedPath = BitmapCacher.formatSkinPath(PlayerProfile.getPlayerId());
            float scale = playerScale;
            String atlasPath = formattedPath + "/skeleton.atlas";
            TextureAtlas atlas = Bitmap.loadScaledAtlas(atlasPath);
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            skeletonBinary.setScale(scale);
            String jsonPath = formattedPath + "/skeleton.skel";
            if (AssetsBundleManager.isAssetUnavailable(jsonPath)) {
                return;
            }
            SkeletonData data = skeletonBinary.readSkeletonData(AssetsBundleManager.resolveFileHandle(jsonPath));
            playerSkeleton = new SkeletonResources(atlas, data);
        }
    }

    /**
     * The water variant reads skel/max_water from the plain skin folder. Its early return and its
     * gun loading work as in the air variant.
     */
    public static void loadPlayerWaterSkeleton() {
        if (playerSkeleton == null) {
            Debug.logInfo("Loading loadPlayerSkeleton");
            float scale = playerScale;
            String atlasPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getPlayerId() + "/skeleton.atlas";
            TextureAtlas atlas = Bitmap.loadScaledAtlas(atlasPath);
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            skeletonBinary.setScale(scale);
            String jsonPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getPlayerId() + "/skel/max_water/";
            if (AssetsBundleManager.isAssetUnavailable(jsonPath + "/skeleton.skel")) {
                return;
            }
            SkeletonData data = skeletonBinary.readSkeletonData(AssetsBundleManager.resolveFileHandle(jsonPath + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, data);
        }
        if (gunSkeleton == null) {
            gunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    /**
     * powerUpScale is read at call time. cacheEnemyBitmaps also calls this, and a menu call made
     * before loadScales builds the power-ups at 0.
     */
    public static void loadPowerUpSkeleton() {
        if (powerUpSkeleton == null) {
            powerUpSkeleton = new SkeletonResources("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    /**
     * The scale text comes from configMap's "quitPopUpScale" key, with "0.85" as the default, so a
     * missing key gives 0.85f. configMap must be non-null and the value numeric, or the call
     * throws.
     */
    public static void loadQuitPopUpSkeleton() {
        if (quitPopUpSkeleton == null) {
            quitPopUpSkeleton = new SkeletonResources("Images/GUI/quitPopUp", Float.parseFloat((String) configMap.getOrDefault("quitPopUpScale", "0.85")));
        }
    }

    /**
     * Has no guard, so each call assigns a new skeleton at 0.67.
     */
    public static void loadRedScreenSkeleton() {
        redScreenSkeleton = new SkeletonResources("Images/GUI/Red_screen_image/redScreen/", 0.67f);
    }

    /**
     * The folder is taken from the current galaxy event bundle when the skeleton is first built. A
     * later bundle change has no effect until disposeEventSkeletons or disposeAll nulls the field.
     */
    public static void loadRewardsPopUpBigSkeleton() {
        if (BitmapCacher.rewardsPopUpBigSkeleton == null) {
            BitmapCacher.rewardsPopUpBigSkeleton = new SkeletonResources(GalaxyEventsManager.getCurrentBundle() + "/rewardsPopUpBig", 0.5f);
        }
    }

    /**
     * Reads configMap's "rewardPopUpSmallScale" key, with "0.85" as the default. As with the quit
     * pop-up, configMap must not be null.
     */
    public static void loadRewardPopUpSmallSkeleton() {
        if (rewardPopUpSmallSkeleton == null) {
            rewardPopUpSmallSkeleton = new SkeletonResources("Images/GUI/rewardPopUpSmall", Float.parseFloat((String) configMap.getOrDefault("rewardPopUpSmallScale", "0.85")));
        }
    }

    /**
     * Uses a fixed 0.5 scale. clearReferences and deallocate release this skeleton with
     * deallocate(), and disposeAll does not touch it.
     */
    public static void loadCloudSyncSkeleton() {
        if (cloudSyncSkeleton == null) {
            cloudSyncSkeleton = new SkeletonResources("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton", 0.5f);
        }
    }

    /**
     * Reads the scale values from a key/value config; scales whose key is missing keep their current value.
     */
    public static void loadScales(String path) {
        // configMap is replaced outright. Keys that appeared only in an earlier file are gone for
        // the getOrDefault loaders, even though the scale fields read from them keep their values.
        configMap = LoadResources.loadKeyValueFile(path);
        // Each key's text is cast to String and parsed. A tank1Scale entry of "0.45" sets
        // tank1Scale to 0.45f. A non-numeric value throws NumberFormatException, and every scale
        // after it stays unread.
        if (configMap.containsKey("tutorialSceneScale")) tutorialSceneScale = Float.parseFloat((String) configMap.get("tutorialSceneScale"));
        if (configMap.containsKey("tutorialPanelScale")) tutorialPanelScale = Float.parseFloat((String) configMap.get("tutorialPanelScale"));
        if (configMap.containsKey("watchScale")) watchScale = Float.parseFloat((String) configMap.get("watchScale"));
        if (configMap.containsKey("bigGuyScale")) bigGuyScale = Float.parseFloat((String) configMap.get("bigGuyScale"));
        if (configMap.containsKey("fatGuyScale")) fatGuyScale = Float.parseFloat((String) configMap.get("fatGuyScale"));
        if (configMap.containsKey("smallGuyScale")) smallGuyScale = Float.parseFloat((String) configMap.get("smallGuyScale"));
        if (configMap.containsKey("humanTurretScale")) humanTurretScale = Float.parseFloat((String) configMap.get("humanTurretScale"));
        // Here the key is not the field name: "bombThrowerPlane" feeds bombThrowerPlaneScale.
        // "smasherPlane", "aerialAI" and "playerDrone" below follow the same pattern for their
        // fields.
        if (configMap.containsKey("bombThrowerPlane")) bombThrowerPlaneScale = Float.parseFloat((String) configMap.get("bombThrowerPlane"));
        if (configMap.containsKey("smasherPlane")) smasherPlaneScale = Float.parseFloat((String) configMap.get("smasherPlane"));
        if (configMap.containsKey("flyingBot1Scale")) flyingBot1Scale = Float.parseFloat((String) configMap.get("flyingBot1Scale"));
        if (configMap.containsKey("flyingBot2Scale")) flyingBot2Scale = Float.parseFloat((String) configMap.get("flyingBot2Scale"));
        if (configMap.containsKey("wallTurretScale")) wallTurretScale = Float.parseFloat((String) configMap.get("wallTurretScale"));
        if (configMap.containsKey("tank1Scale")) tank1Scale = Float.parseFloat((String) configMap.get("tank1Scale"));
        if (configMap.containsKey("tank2Scale")) tank2Scale = Float.parseFloat((String) configMap.get("tank2Scale"));
        if (configMap.containsKey("tank3Scale")) tank3Scale = Float.parseFloat((String) configMap.get("tank3Scale"));
        if (configMap.containsKey("tank4Scale")) tank4Scale = Float.parseFloat((String) configMap.get("tank4Scale"));
        if (configMap.containsKey("tank5Scale")) tank5Scale = Float.parseFloat((String) configMap.get("tank5Scale"));
        if (configMap.containsKey("bulletsScale")) bulletsScale = Float.parseFloat((String) configMap.get("bulletsScale"));
        if (configMap.containsKey("powerUpGUIScale")) powerUpGUIScale = Float.parseFloat((String) configMap.get("powerUpGUIScale"));
        if (configMap.containsKey("shotGunBulletScale")) shotGunBulletScale = Float.parseFloat((String) configMap.get("shotGunBulletScale"));
        if (configMap.containsKey("bulletsGUIScale")) bulletsGUIScale = Float.parseFloat((String) configMap.get("bulletsGUIScale"));
        if (configMap.containsKey("vfxScaleGUI")) vfxScaleGUI = Float.parseFloat((String) configMap.get("vfxScaleGUI"));
        if (configMap.containsKey("formationBlastScale")) formationBlastScale = Float.parseFloat((String) configMap.get("formationBlastScale"));
        if (configMap.containsKey("policeJeepScale")) policeJeepScale = Float.parseFloat((String) configMap.get("policeJeepScale"));
        if (configMap.containsKey("truckScale")) truckScale = Float.parseFloat((String) configMap.get("truckScale"));
        if (configMap.containsKey("waveCompleteScale")) waveCompleteScale = Float.parseFloat((String) configMap.get("waveCompleteScale"));
        if (configMap.containsKey("armyTruckScale")) armyTruckScale = Float.parseFloat((String) configMap.get("armyTruckScale"));
        if (configMap.containsKey("helicopterScale")) helicopterScale = Float.parseFloat((String) configMap.get("helicopterScale"));
        if (configMap.containsKey("smallBugBotScale")) smallBugBotScale = Float.parseFloat((String) configMap.get("smallBugBotScale"));
        if (configMap.containsKey("robotWithShieldScale")) robotWithShieldScale = Float.parseFloat((String) configMap.get("robotWithShieldScale"));
        if (configMap.containsKey("jellyFishScale")) jellyFishScale = Float.parseFloat((String) configMap.get("jellyFishScale"));
        if (configMap.containsKey("submarine1Scale")) submarine1Scale = Float.parseFloat((String) configMap.get("submarine1Scale"));
        if (configMap.containsKey("submarine2Scale")) submarine2Scale = Float.parseFloat((String) configMap.get("submarine2Scale"));
        if (configMap.containsKey("submarine3Scale")) submarine3Scale = Float.parseFloat((String) configMap.get("submarine3Scale"));
        if (configMap.containsKey("vfxScale")) vfxScale = Float.parseFloat((String) configMap.get("vfxScale"));
        if (configMap.containsKey("waterMineScale")) waterMineScale = Float.parseFloat((String) configMap.get("waterMineScale"));
        if (configMap.containsKey("sensorBombScale")) sensorBombScale = Float.parseFloat((String) configMap.get("sensorBombScale"));
        if (configMap.containsKey("bugBossScale")) bugBossScale = Float.parseFloat((String) configMap.get("bugBossScale"));
        if (configMap.containsKey("jumBossScale")) jumBossScale = Float.parseFloat((String) configMap.get("jumBossScale"));
        if (configMap.containsKey("jumBossWaveScale")) jumBossWaveScale = Float.parseFloat((String) configMap.get("jumBossWaveScale"));
        if (configMap.containsKey("ninjaRoboScale")) ninjaRoboScale = Float.parseFloat((String) configMap.get("ninjaRoboScale"));
        if (configMap.containsKey("motherSpawnerBossScale")) motherSpawnerBossScale = Float.parseFloat((String) configMap.get("motherSpawnerBossScale"));
        if (configMap.containsKey("parachuteScale")) parachuteScale = Float.parseFloat((String) configMap.get("parachuteScale"));
        // playerScale reaches the three player-skeleton loaders through SkeletonBinary.setScale,
        // so it has to be read before any of them runs.
        if (configMap.containsKey("playerScale")) playerScale = Float.parseFloat((String) configMap.get("playerScale"));
        if (configMap.containsKey("powerUpScale")) powerUpScale = Float.parseFloat((String) configMap.get("powerUpScale"));
        if (configMap.containsKey("mothertankBossScale")) mothertankBossScale = Float.parseFloat((String) configMap.get("mothertankBossScale"));
        if (configMap.containsKey("aerialAI")) aerialAIScale = Float.parseFloat((String) configMap.get("aerialAI"));
        if (configMap.containsKey("motherbotScale")) motherbotScale = Float.parseFloat((String) configMap.get("motherbotScale"));
        if (configMap.containsKey("runningBombScale")) runningBombScale = Float.parseFloat((String) configMap.get("runningBombScale"));
        if (configMap.containsKey("runningBombScale")) runningBombScale = Float.parseFloat((String) configMap.get("runningBombScale"));
        if (configMap.containsKey("antBossScale")) antBossScale = Float.parseFloat((String) configMap.get("antBossScale"));
        if (configMap.containsKey("smasherScale")) smasherScale = Float.parseFloat((String) configMap.get("smasherScale"));
        if (configMap.containsKey("airStrikePlaneScale")) airStrikePlaneScale = Float.parseFloat((String) configMap.get("airStrikePlaneScale"));
        if (configMap.containsKey("explosiveObjectScale")) explosiveObjectScale = Float.parseFloat((String) configMap.get("explosiveObjectScale"));
        if (configMap.containsKey("formationAttackScale")) formationAttackScale = Float.parseFloat((String) configMap.get("formationAttackScale"));
        if (configMap.containsKey("playerDrone")) playerDroneScale = Float.parseFloat((String) configMap.get("playerDrone"));
        if (configMap.containsKey("dancingBotScale")) dancingBotScale = Float.parseFloat((String) configMap.get("dancingBotScale"));
        if (configMap.containsKey("switchScale")) switchScale = Float.parseFloat((String) configMap.get("switchScale"));
        if (configMap.containsKey("crawlerScale")) crawlerScale = Float.parseFloat((String) configMap.get("crawlerScale"));
        if (configMap.containsKey("directionScale")) directionScale = Float.parseFloat((String) configMap.get("directionScale"));
        if (configMap.containsKey("wallCrawlerBossScale")) wallCrawlerBossScale = Float.parseFloat((String) configMap.get("wallCrawlerBossScale"));
        if (configMap.containsKey("ariesBossScale")) ariesBossScale = Float.parseFloat((String) configMap.get("ariesBossScale"));
        if (configMap.containsKey("scorpioBossScale")) scorpioBossScale = Float.parseFloat((String) configMap.get("scorpioBossScale"));
        if (configMap.containsKey("sagittariusBossScale")) sagittariusBossScale = Float.parseFloat((String) configMap.get("sagittariusBossScale"));
        if (configMap.containsKey("geminiBossScale")) geminiBossScale = Float.parseFloat((String) configMap.get("geminiBossScale"));
        if (configMap.containsKey("zodiacBossScale")) zodiacBossScale = Float.parseFloat((String) configMap.get("zodiacBossScale"));
        if (configMap.containsKey("wallMachineBossScale")) wallMachineBossScale = Float.parseFloat((String) configMap.get("wallMachineBossScale"));
        if (configMap.containsKey("wallMachineBossSpawnerScale")) wallMachineBossSpawnerScale = Float.parseFloat((String) configMap.get("wallMachineBossSpawnerScale"));
        if (configMap.containsKey("wallMachineBossWeakSpotScale")) wallMachineBossWeakSpotScale = Float.parseFloat((String) configMap.get("wallMachineBossWeakSpotScale"));
        if (configMap.containsKey("komodoBossScale")) komodoBossScale = Float.parseFloat((String) configMap.get("komodoBossScale"));
        if (configMap.containsKey("komodoBossScale")) komodoBossScale = Float.parseFloat((String) configMap.get("komodoBossScale"));
        if (configMap.containsKey("giantRoboBossScale")) giantRoboBossScale = Float.parseFloat((String) configMap.get("giantRoboBossScale"));
        if (configMap.containsKey("laserNodeScale")) laserNodeScale = Float.parseFloat((String) configMap.get("laserNodeScale"));
        if (configMap.containsKey("platformScale")) platformScale = Float.parseFloat((String) configMap.get("platformScale"));
        if (configMap.containsKey("collapsingPlatformScale")) collapsingPlatformScale = Float.parseFloat((String) configMap.get("collapsingPlatformScale"));
        if (configMap.containsKey("raftPlatformScale")) raftPlatformScale = Float.parseFloat((String) configMap.get("raftPlatformScale"));
        if (configMap.containsKey("machineGunScale")) machineGunScale = Float.parseFloat((String) configMap.get("machineGunScale"));
        if (configMap.containsKey("crawlerBotScale")) crawlerBotScale = Float.parseFloat((String) configMap.get("crawlerBotScale"));
        if (configMap.containsKey("directionPointerScale")) directionPointerScale = Float.parseFloat((String) configMap.get("directionPointerScale"));
        if (configMap.containsKey("dropPodScale")) dropPodScale = Float.parseFloat((String) configMap.get("dropPodScale"));
        if (configMap.containsKey("bombSiteScale")) bombSiteScale = Float.parseFloat((String) configMap.get("bombSiteScale"));
    }

    /**
     * Disposes each loaded resource and nulls its field, so the guarded loaders build them again
     * on next use. Scale fields keep their values. configMap becomes null, so the getOrDefault
     * loaders need loadScales or clearReferences before they run again. laserBitmaps and the menu
     * art declared at the end of the class are not released here.
     */
    public static void disposeAll() {
        if (rewardsPopUpBigSkeleton != null) rewardsPopUpBigSkeleton.dispose();
        rewardsPopUpBigSkeleton = null;
        if (dailyEventsSkeleton != null) dailyEventsSkeleton.dispose();
        dailyEventsSkeleton = null;
        if (collectiblesSkeleton != null) collectiblesSkeleton.dispose();
        collectiblesSkeleton = null;
        if (palletteSkeleton != null) palletteSkeleton.dispose();
        palletteSkeleton = null;
        if (markerMissileSkeleton != null) markerMissileSkeleton.dispose();
        markerMissileSkeleton = null;
        if (coinRewardPanelSkeleton != null) coinRewardPanelSkeleton.dispose();
        coinRewardPanelSkeleton = null;
        if (rewardPopUpSmallSkeleton != null) rewardPopUpSmallSkeleton.dispose();
        rewardPopUpSmallSkeleton = null;
        if (quitPopUpSkeleton != null) quitPopUpSkeleton.dispose();
        quitPopUpSkeleton = null;
        if (streakRewardPanelSkeleton != null) streakRewardPanelSkeleton.dispose();
        streakRewardPanelSkeleton = null;
        if (abilityPowerUpsSkeleton != null) abilityPowerUpsSkeleton.dispose();
        abilityPowerUpsSkeleton = null;
        if (confettiFrames1 != null) SpriteFrame.disposeFrames(confettiFrames1);
        confettiFrames1 = null;
        if (confettiFrames2 != null) SpriteFrame.disposeFrames(confettiFrames2);
        confettiFrames2 = null;
        if (confettiFrames3 != null) SpriteFrame.disposeFrames(confettiFrames3);
        confettiFrames3 = null;
        if (coinFrames != null) SpriteFrame.disposeFrames(coinFrames);
        coinFrames = null;
        if (formationSkeleton != null) formationSkeleton.dispose();
        formationSkeleton = null;
        // From here, each dispose is wrapped so that an exception is printed and the rest of the
        // release still runs.
        try {
            if (viewLevelSelectSkeleton != null) viewLevelSelectSkeleton.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (palletteSkeleton != null) palletteSkeleton.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cachedSkeleton97 != null) cachedSkeleton97.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        cachedSkeleton97 = null;
        try {
            if (cachedSkeleton72 != null) cachedSkeleton72.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cachedSkeleton76 != null) cachedSkeleton76.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cachedSkeleton74 != null) cachedSkeleton74.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cachedSkeleton75 != null) cachedSkeleton75.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cachedSkeleton73 != null) cachedSkeleton73.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (skinRewardsSkeleton != null) skinRewardsSkeleton.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (victoryDefeatedSkeleton != null) victoryDefeatedSkeleton.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        victoryDefeatedSkeleton = null;
        skinRewardsSkeleton = null;
        cachedSkeleton73 = null;
        cachedSkeleton75 = null;
        cachedSkeleton74 = null;
        cachedSkeleton76 = null;
        cachedSkeleton72 = null;
        viewLevelSelectSkeleton = null;
        // Only Parachute's static reference is dropped here. parachuteSkeleton itself is disposed
        // further down.
        Parachute.cachedResources = null;
        // Releases the two numbered bitmap groups. Each helper disposes only when its group's
        // first member is non-null, and nulls the whole group either way.
        disposeOtherBitmapGroup();
        disposeBitmapGroup();

        if (patternsSkeleton != null) patternsSkeleton.dispose();
        patternsSkeleton = null;
        if (fireTrailFrames != null) SpriteFrame.disposeFrames(fireTrailFrames);
        fireTrailFrames = null;
        if (trailSkeleton != null) trailSkeleton.dispose();
        trailSkeleton = null;
        if (cachedFrames10 != null) SpriteFrame.disposeFrames(cachedFrames10);
        cachedFrames10 = null;
        if (cachedFrames1 != null) SpriteFrame.disposeFrames(cachedFrames1);
        cachedFrames1 = null;
        if (cachedFrames2 != null) SpriteFrame.disposeFrames(cachedFrames2);
        cachedFrames2 = null;
        if (cachedFrames3 != null) SpriteFrame.disposeFrames(cachedFrames3);
        cachedFrames3 = null;
        if (cachedFrames9 != null) Disposal.disposeFrames(cachedFrames9);
        cachedFrames9 = null;
        if (cachedFrames8 != null) Disposal.disposeFrames(cachedFrames8);
        cachedFrames8 = null;
        if (cachedFrames4 != null) SpriteFrame.disposeFrames(cachedFrames4);
        cachedFrames4 = null;
        if (cachedFrames5 != null) SpriteFrame.disposeFrames(cachedFrames5);
        cachedFrames5 = null;
        if (cachedFrames6 != null) SpriteFrame.disposeFrames(cachedFrames6);
        cachedFrames6 = null;
        if (cachedFrames7 != null) SpriteFrame.disposeFrames(cachedFrames7);
        cachedFrames7 = null;

        // playerSkeleton is disposed here, while gunSkeleton is disposed later. The player loaders
        // check the two fields separately, so each one is rebuilt independently.
        if (playerSkeleton != null) playerSkeleton.dispose();
        playerSkeleton = null;
        if (cachedSkeleton1 != null) cachedSkeleton1.dispose();
        cachedSkeleton1 = null;
        if (cachedSkeleton2 != null) cachedSkeleton2.dispose();
        cachedSkeleton2 = null;
        if (cachedSkeleton3 != null) cachedSkeleton3.dispose();
        cachedSkeleton3 = null;
        if (cachedSkeleton4 != null) cachedSkeleton4.dispose();
        cachedSkeleton4 = null;
        if (cachedSkeleton5 != null) cachedSkeleton5.dispose();
        cachedSkeleton5 = null;
        if (shakeSkeleton != null) shakeSkeleton.dispose();
        shakeSkeleton = null;
        if (cachedSkeleton6 != null) cachedSkeleton6.dispose();
        cachedSkeleton6 = null;
        if (cachedSkeleton7 != null) cachedSkeleton7.dispose();
        cachedSkeleton7 = null;
        if (cachedSkeleton8 != null) cachedSkeleton8.dispose();
        cachedSkeleton8 = null;
        if (cachedSkeleton9 != null) cachedSkeleton9.dispose();
        cachedSkeleton9 = null;
        if (cachedSkeleton10 != null) cachedSkeleton10.dispose();
        cachedSkeleton10 = null;
        if (cachedSkeleton11 != null) cachedSkeleton11.dispose();
        cachedSkeleton11 = null;
        if (cachedSkeleton12 != null) cachedSkeleton12.dispose();
        cachedSkeleton12 = null;
        if (cachedSkeleton13 != null) cachedSkeleton13.dispose();
        cachedSkeleton13 = null;
        if (cachedSkeleton14 != null) cachedSkeleton14.dispose();
        cachedSkeleton14 = null;
        if (tank1Skeleton != null) tank1Skeleton.dispose();
        tank1Skeleton = null;
        if (cachedSkeleton15 != null) cachedSkeleton15.dispose();
        cachedSkeleton15 = null;
        if (tank3Skeleton != null) tank3Skeleton.dispose();
        tank3Skeleton = null;
        if (tank4Skeleton != null) tank4Skeleton.dispose();
        tank4Skeleton = null;
        if (cachedSkeleton16 != null) cachedSkeleton16.dispose();
        cachedSkeleton16 = null;
        if (cachedSkeleton17 != null) cachedSkeleton17.dispose();
        cachedSkeleton17 = null;
        if (cachedSkeleton18 != null) cachedSkeleton18.dispose();
        cachedSkeleton18 = null;
        if (cachedSkeleton19 != null) cachedSkeleton19.dispose();
        cachedSkeleton19 = null;
        if (helicopterSkeleton != null) helicopterSkeleton.dispose();
        helicopterSkeleton = null;
        if (cachedSkeleton20 != null) cachedSkeleton20.dispose();
        cachedSkeleton20 = null;
        if (cachedSkeleton21 != null) cachedSkeleton21.dispose();
        cachedSkeleton21 = null;
        if (cachedSkeleton22 != null) cachedSkeleton22.dispose();
        cachedSkeleton22 = null;
        if (cachedSkeleton23 != null) cachedSkeleton23.dispose();
        cachedSkeleton23 = null;
        if (cachedSkeleton24 != null) cachedSkeleton24.dispose();
        cachedSkeleton24 = null;
        if (cachedSkeleton25 != null) cachedSkeleton25.dispose();
        cachedSkeleton25 = null;
        if (submarine2Skeleton != null) submarine2Skeleton.dispose();
        submarine2Skeleton = null;
        if (submarine3Skeleton != null) submarine3Skeleton.dispose();
        submarine3Skeleton = null;
        if (cachedSkeleton26 != null) cachedSkeleton26.dispose();
        cachedSkeleton26 = null;
        if (cachedSkeleton27 != null) cachedSkeleton27.dispose();
        cachedSkeleton27 = null;
        if (cachedSkeleton28 != null) cachedSkeleton28.dispose();
        cachedSkeleton28 = null;
        if (cachedSkeleton29 != null) cachedSkeleton29.dispose();
        cachedSkeleton29 = null;
        if (machineGunSkeleton != null) machineGunSkeleton.dispose();
        machineGunSkeleton = null;
        if (enemyBulletsSkeleton != null) enemyBulletsSkeleton.dispose();
        enemyBulletsSkeleton = null;
        if (cachedSkeleton30 != null) cachedSkeleton30.dispose();
        cachedSkeleton30 = null;
        if (cachedSkeleton31 != null) cachedSkeleton31.dispose();
        cachedSkeleton31 = null;
        if (cachedSkeleton32 != null) cachedSkeleton32.dispose();
        cachedSkeleton32 = null;
        if (additiveVfxSkeleton != null) additiveVfxSkeleton.dispose();
        additiveVfxSkeleton = null;
        if (vfxSkeleton != null) vfxSkeleton.dispose();
        vfxSkeleton = null;
        if (cachedSkeleton33 != null) cachedSkeleton33.dispose();
        cachedSkeleton33 = null;
        if (cachedSkeleton34 != null) cachedSkeleton34.dispose();
        cachedSkeleton34 = null;
        if (warningScreenSkeleton != null) warningScreenSkeleton.dispose();
        warningScreenSkeleton = null;
        if (redScreenSkeleton != null) redScreenSkeleton.dispose();
        redScreenSkeleton = null;
        if (shootAnimsSkeleton != null) shootAnimsSkeleton.dispose();
        shootAnimsSkeleton = null;
        if (powerUpSkeleton != null) powerUpSkeleton.dispose();
        powerUpSkeleton = null;
        if (cachedSkeleton35 != null) cachedSkeleton35.dispose();
        cachedSkeleton35 = null;
        if (cachedSkeleton36 != null) cachedSkeleton36.dispose();
        cachedSkeleton36 = null;
        if (cachedSkeleton37 != null) cachedSkeleton37.dispose();
        cachedSkeleton37 = null;
        if (cachedSkeleton39 != null) cachedSkeleton39.dispose();
        cachedSkeleton39 = null;
        if (cachedSkeleton38 != null) cachedSkeleton38.dispose();
        cachedSkeleton38 = null;
        if (cachedSkeleton67 != null) cachedSkeleton67.dispose();
        cachedSkeleton67 = null;
        if (cachedSkeleton40 != null) cachedSkeleton40.dispose();
        cachedSkeleton40 = null;
        if (cachedSkeleton41 != null) cachedSkeleton41.dispose();
        cachedSkeleton41 = null;
        if (cachedSkeleton42 != null) cachedSkeleton42.dispose();
        cachedSkeleton42 = null;
        if (cachedSkeleton43 != null) cachedSkeleton43.dispose();
        cachedSkeleton43 = null;
        if (cachedSkeleton44 != null) cachedSkeleton44.dispose();
        cachedSkeleton44 = null;
        if (motherBotSkeleton != null) motherBotSkeleton.dispose();
        motherBotSkeleton = null;
        if (cachedSkeleton45 != null) cachedSkeleton45.dispose();
        cachedSkeleton45 = null;
        if (cachedSkeleton46 != null) cachedSkeleton46.dispose();
        cachedSkeleton46 = null;
        if (cachedSkeleton47 != null) cachedSkeleton47.dispose();
        cachedSkeleton47 = null;
        if (switchSkeleton != null) switchSkeleton.dispose();
        switchSkeleton = null;
        if (cachedBitmap3 != null) cachedBitmap3.dispose();
        cachedBitmap3 = null;
        if (cachedBitmap4 != null) cachedBitmap4.dispose();
        cachedBitmap4 = null;
        if (cachedBitmap5 != null) cachedBitmap5.dispose();
        cachedBitmap5 = null;
        if (cachedBitmap6 != null) cachedBitmap6.dispose();
        cachedBitmap6 = null;
        if (cachedBitmap7 != null) cachedBitmap7.dispose();
        cachedBitmap7 = null;
        if (heavyDroneSkeleton != null) heavyDroneSkeleton.dispose();
        heavyDroneSkeleton = null;
        if (chaserDroneSkeleton != null) chaserDroneSkeleton.dispose();
        chaserDroneSkeleton = null;
        if (droneMgSkeleton != null) droneMgSkeleton.dispose();
        droneMgSkeleton = null;
        if (droneMgAlternateSkeleton != null) droneMgAlternateSkeleton.dispose();
        droneMgAlternateSkeleton = null;
        if (cachedSkeleton48 != null) cachedSkeleton48.dispose();
        cachedSkeleton48 = null;
        if (entryPathSkeleton != null) entryPathSkeleton.dispose();
        entryPathSkeleton = null;
        if (cachedSkeleton49 != null) cachedSkeleton49.dispose();
        cachedSkeleton49 = null;
        if (cachedSkeleton50 != null) cachedSkeleton50.dispose();
        cachedSkeleton50 = null;
        if (cachedSkeleton51 != null) cachedSkeleton51.dispose();
        cachedSkeleton51 = null;
        if (cachedSkeleton52 != null) cachedSkeleton52.dispose();
        cachedSkeleton52 = null;
        if (cachedSkeleton53 != null) cachedSkeleton53.dispose();
        cachedSkeleton53 = null;
        if (cachedSkeleton54 != null) cachedSkeleton54.dispose();
        cachedSkeleton54 = null;
        if (cachedSkeleton55 != null) cachedSkeleton55.dispose();
        cachedSkeleton55 = null;
        if (cachedSkeleton56 != null) cachedSkeleton56.dispose();
        cachedSkeleton56 = null;
        if (cachedSkeleton57 != null) cachedSkeleton57.dispose();
        cachedSkeleton57 = null;
        if (cachedSkeleton58 != null) cachedSkeleton58.dispose();
        cachedSkeleton58 = null;
        if (cachedSkeleton59 != null) cachedSkeleton59.dispose();
        cachedSkeleton59 = null;
        if (cachedSkeleton60 != null) cachedSkeleton60.dispose();
        cachedSkeleton60 = null;
        if (cachedSkeleton61 != null) cachedSkeleton61.dispose();
        cachedSkeleton61 = null;
        if (cachedSkeleton62 != null) cachedSkeleton62.dispose();
        cachedSkeleton62 = null;
        if (cachedSkeleton63 != null) cachedSkeleton63.dispose();
        cachedSkeleton63 = null;
        if (cachedSkeleton64 != null) cachedSkeleton64.dispose();
        cachedSkeleton64 = null;
        if (cachedSkeleton65 != null) cachedSkeleton65.dispose();
        cachedSkeleton65 = null;
        if (bombSiteSkeleton != null) bombSiteSkeleton.dispose();
        bombSiteSkeleton = null;
        if (cachedSkeleton66 != null) cachedSkeleton66.dispose();
        cachedSkeleton66 = null;
        if (parachuteSkeleton != null) parachuteSkeleton.dispose();
        parachuteSkeleton = null;
        if (cachedSkeleton68 != null) cachedSkeleton68.dispose();
        cachedSkeleton68 = null;
        if (cachedSkeleton69 != null) cachedSkeleton69.dispose();
        cachedSkeleton69 = null;
        if (tutorialPanelSkeleton != null) tutorialPanelSkeleton.dispose();
        tutorialPanelSkeleton = null;
        if (tutorialSceneSkeleton != null) tutorialSceneSkeleton.dispose();
        tutorialSceneSkeleton = null;
        // configMap is nulled in the middle of the releases. Nothing after this point reads it.
        configMap = null;
        if (armyTruckSkeleton != null) armyTruckSkeleton.dispose();
        armyTruckSkeleton = null;
        if (directionSkeleton != null) directionSkeleton.dispose();
        directionSkeleton = null;
        if (cachedBitmap8 != null) cachedBitmap8.dispose();
        cachedBitmap8 = null;
        if (cachedBitmap9 != null) cachedBitmap9.dispose();
        cachedBitmap9 = null;
        if (cachedBitmap10 != null) cachedBitmap10.dispose();
        cachedBitmap10 = null;
        if (cachedBitmap11 != null) cachedBitmap11.dispose();
        cachedBitmap11 = null;
        if (cachedBitmap12 != null) cachedBitmap12.dispose();
        cachedBitmap12 = null;
        if (cachedBitmap13 != null) cachedBitmap13.dispose();
        cachedBitmap13 = null;
        if (bubblesBitmap != null) bubblesBitmap.dispose();
        bubblesBitmap = null;
        if (cachedBitmap14 != null) cachedBitmap14.dispose();
        cachedBitmap14 = null;
        if (cachedBitmap15 != null) cachedBitmap15.dispose();
        cachedBitmap15 = null;
        if (cachedBitmap16 != null) cachedBitmap16.dispose();
        cachedBitmap16 = null;
        if (cachedSkeleton70 != null) cachedSkeleton70.dispose();
        cachedSkeleton70 = null;
        if (cachedBitmap17 != null) cachedBitmap17.dispose();
        cachedBitmap17 = null;
        // whiteFont is disposed and nulled, so the next loadFonts call loads it again.
        if (whiteFont != null) whiteFont.dispose();
        whiteFont = null;
        if (shakeSkeleton != null) shakeSkeleton.dispose();
        shakeSkeleton = null;
        if (cachedSkeleton77 != null) cachedSkeleton77.dispose();
        cachedSkeleton77 = null;
        if (cachedSkeleton78 != null) cachedSkeleton78.dispose();
        cachedSkeleton78 = null;
        if (cachedSkeleton79 != null) cachedSkeleton79.dispose();
        cachedSkeleton79 = null;
        if (cachedSkeleton80 != null) cachedSkeleton80.dispose();
        cachedSkeleton80 = null;
        if (cachedSkeleton81 != null) cachedSkeleton81.dispose();
        cachedSkeleton81 = null;
        if (cachedSkeleton82 != null) cachedSkeleton82.dispose();
        cachedSkeleton82 = null;
        if (cachedSkeleton83 != null) cachedSkeleton83.dispose();
        cachedSkeleton83 = null;
        if (cachedSkeleton84 != null) cachedSkeleton84.dispose();
        cachedSkeleton84 = null;
        if (cachedSkeleton85 != null) cachedSkeleton85.dispose();
        cachedSkeleton85 = null;
        if (cachedSkeleton86 != null) cachedSkeleton86.dispose();
        cachedSkeleton86 = null;
        if (cachedSkeleton87 != null) cachedSkeleton87.dispose();
        cachedSkeleton87 = null;
        if (cachedSkeleton88 != null) cachedSkeleton88.dispose();
        cachedSkeleton88 = null;
        if (cachedSkeleton89 != null) cachedSkeleton89.dispose();
        cachedSkeleton89 = null;
        if (cachedSkeleton90 != null) cachedSkeleton90.dispose();
        cachedSkeleton90 = null;
        if (cachedSkeleton91 != null) cachedSkeleton91.dispose();
        cachedSkeleton91 = null;
        if (cachedSkeleton92 != null) cachedSkeleton92.dispose();
        cachedSkeleton92 = null;
        if (cachedSkeleton93 != null) cachedSkeleton93.dispose();
        cachedSkeleton93 = null;
        if (cachedSkeleton94 != null) cachedSkeleton94.dispose();
        cachedSkeleton94 = null;
        if (cachedSkeleton95 != null) cachedSkeleton95.dispose();
        cachedSkeleton95 = null;
        if (cachedSkeleton96 != null) cachedSkeleton96.dispose();
        cachedSkeleton96 = null;
        if (cachedSkeleton71 != null) cachedSkeleton71.dispose();
        cachedSkeleton71 = null;
        if (cachedBitmap18 != null) cachedBitmap18.dispose();
        cachedBitmap18 = null;
        if (cachedBitmap19 != null) cachedBitmap19.dispose();
        cachedBitmap19 = null;
        if (cachedBitmap20 != null) cachedBitmap20.dispose();
        cachedBitmap20 = null;
        if (cachedBitmap21 != null) cachedBitmap21.dispose();
        cachedBitmap21 = null;
        if (cachedBitmap22 != null) cachedBitmap22.dispose();
        cachedBitmap22 = null;
        if (cachedBitmap23 != null) cachedBitmap23.dispose();
        cachedBitmap23 = null;
        if (cachedBitmap24 != null) cachedBitmap24.dispose();
        cachedBitmap24 = null;
        if (cachedBitmap25 != null) cachedBitmap25.dispose();
        cachedBitmap25 = null;
        if (cachedBitmap26 != null) cachedBitmap26.dispose();
        cachedBitmap26 = null;
        if (pauseScreenSkeleton != null) pauseScreenSkeleton.dispose();
        pauseScreenSkeleton = null;
        if (submitBitmap != null) submitBitmap.dispose();
        submitBitmap = null;
        if (submitPressedBitmap != null) submitPressedBitmap.dispose();
        submitPressedBitmap = null;
        if (rateUsBaseBitmap != null) rateUsBaseBitmap.dispose();
        rateUsBaseBitmap = null;
        if (reviewFullBitmap != null) reviewFullBitmap.dispose();
        reviewFullBitmap = null;
        if (reviewEmptyBitmap != null) reviewEmptyBitmap.dispose();
        reviewEmptyBitmap = null;
        if (cachedBitmap27 != null) cachedBitmap27.dispose();
        cachedBitmap27 = null;
        if (cachedBitmap28 != null) cachedBitmap28.dispose();
        cachedBitmap28 = null;
        if (cachedBitmap29 != null) cachedBitmap29.dispose();
        cachedBitmap29 = null;
        if (cachedBitmap30 != null) cachedBitmap30.dispose();
        cachedBitmap30 = null;
        if (cachedBitmap31 != null) cachedBitmap31.dispose();
        cachedBitmap31 = null;
        if (cachedBitmap32 != null) cachedBitmap32.dispose();
        cachedBitmap32 = null;
        if (gunSkeleton != null) gunSkeleton.dispose();
        gunSkeleton = null;
        if (cachedBitmap33 != null) cachedBitmap33.dispose();
        cachedBitmap33 = null;
        if (cachedBitmap34 != null) cachedBitmap34.dispose();
        cachedBitmap34 = null;
        if (cachedBitmap35 != null) cachedBitmap35.dispose();
        cachedBitmap35 = null;
        if (cachedBitmap36 != null) cachedBitmap36.dispose();
        cachedBitmap36 = null;
        if (cachedBitmap37 != null) cachedBitmap37.dispose();
        cachedBitmap37 = null;
        if (cachedBitmap38 != null) cachedBitmap38.dispose();
        cachedBitmap38 = null;
        if (cachedBitmap39 != null) cachedBitmap39.dispose();
        cachedBitmap39 = null;
        if (cachedBitmap40 != null) cachedBitmap40.dispose();
        cachedBitmap40 = null;
        if (cachedBitmap41 != null) cachedBitmap41.dispose();
        cachedBitmap41 = null;
        if (cachedBitmap42 != null) cachedBitmap42.dispose();
        cachedBitmap42 = null;
        if (cachedBitmap43 != null) cachedBitmap43.dispose();
        cachedBitmap43 = null;
        if (cachedBitmap44 != null) cachedBitmap44.dispose();
        cachedBitmap44 = null;
        if (cachedBitmap45 != null) cachedBitmap45.dispose();
        cachedBitmap45 = null;
        if (cachedBitmap46 != null) cachedBitmap46.dispose();
        cachedBitmap46 = null;
        if (cachedBitmap47 != null) cachedBitmap47.dispose();
        cachedBitmap47 = null;
        if (cachedBitmap48 != null) cachedBitmap48.dispose();
        cachedBitmap48 = null;
        if (healthBarBitmap != null) healthBarBitmap.dispose();
        healthBarBitmap = null;
        if (cachedBitmap82 != null) cachedBitmap82.dispose();
        cachedBitmap82 = null;
        if (cachedBitmap83 != null) cachedBitmap83.dispose();
        cachedBitmap83 = null;
        if (cachedBitmap84 != null) cachedBitmap84.dispose();
        cachedBitmap84 = null;
        if (cachedBitmap87 != null) cachedBitmap87.dispose();
        cachedBitmap87 = null;
        if (cachedBitmap85 != null) cachedBitmap85.dispose();
        cachedBitmap85 = null;
        if (cachedBitmap86 != null) cachedBitmap86.dispose();
        cachedBitmap86 = null;
        if (smallBarBitmap != null) smallBarBitmap.dispose();
        smallBarBitmap = null;
        if (smallFillBitmap != null) smallFillBitmap.dispose();
        smallFillBitmap = null;
        if (smallBarOutlineBitmap != null) smallBarOutlineBitmap.dispose();
        if (cachedBitmap49 != null) cachedBitmap49.dispose();
        cachedBitmap49 = null;
        if (cachedBitmap50 != null) cachedBitmap50.dispose();
        cachedBitmap50 = null;
        if (cachedBitmap51 != null) cachedBitmap51.dispose();
        if (cachedBitmap52 != null) cachedBitmap52.dispose();
        smallBarOutlineBitmap = null;
        cachedBitmap52 = null;
        cachedBitmap51 = null;
        cachedBitmap50 = null;
        cachedBitmap49 = null;
        // Each FrameAnimation is deallocated before the map is cleared and nulled, so
        // loadLaserAnimations rebuilds the whole set on its next call.
        if (laserAnimations != null) {
            Object[] keys = laserAnimations.keys();
            for (int index = 0; index < keys.length; index++) {
                ((FrameAnimation) laserAnimations.get((String) keys[index])).deallocate();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }
        // Every value is cast to Bitmap and disposed, and then the map is emptied.
        if (bitmapDictionary != null) {
            Object[] keys = bitmapDictionary.keys();
            for (int index = 0; index < keys.length; index++) {
                ((Bitmap) bitmapDictionary.get((String) keys[index])).dispose();
            }
            bitmapDictionary.clear();
            laserAnimations = null;
        }
    }

    /**
     * Uses a fixed scale of 1. Both disposeAll and clearReferences release this field.
     */
    public static void loadShakeSkeleton() {
        if (shakeSkeleton == null) {
            shakeSkeleton = new SkeletonResources("Images/GameObjects/enemies/shakeSkeleton", 1.0f);
        }
    }

    /**
     * Drops cached references and resets the scale values without disposing anything.
     */
    public static void clearReferences() {
        // Works through the fields in several passes. The final state has every scale listed here
        // at 0, defaultScale at 1, configMap as an empty map, and the listed references null. Only
        // laser animations, cloudSyncSkeleton and BloodSplatter's images are actually released
        // along the way.
        rewardsPopUpBigSkeleton = null;
        dailyEventsSkeleton = null;
        collectiblesSkeleton = null;
        markerMissileSkeleton = null;
        coinRewardPanelSkeleton = null;
        rewardPopUpSmallSkeleton = null;
        quitPopUpSkeleton = null;
        streakRewardPanelSkeleton = null;
        abilityPowerUpsSkeleton = null;
        confettiFrames1 = null;
        confettiFrames2 = null;
        confettiFrames3 = null;
        coinFrames = null;
        formationSkeleton = null;
        shootAnimsSkeleton = null;
        cachedFrames9 = null;
        cachedFrames8 = null;
        cachedSkeleton34 = null;
        cachedBitmap39 = null;
        cachedFrames10 = null;
        cachedFrames4 = null;
        cachedFrames5 = null;
        cachedFrames6 = null;
        cachedFrames7 = null;
        cachedBitmap32 = null;
        cachedSkeleton6 = null;
        cachedSkeleton30 = null;
        cachedSkeleton33 = null;
        // configMap is set to null here, but a later assignment of an empty map is what remains
        // when the method returns.
        configMap = null;
        // Once these scales are 0, any guarded loader that runs before the next loadScales builds
        // its skeleton at scale 0.
        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScale = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlaneScale = 0;
        smasherPlaneScale = 0;
        policeJeepScale = 0;
        truckScale = 0;
        bugBossScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        waveCompleteScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAIScale = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDroneScale = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cachedBitmap8 = null;
        cachedBitmap9 = null;
        cachedBitmap10 = null;
        cachedBitmap11 = null;
        cachedBitmap12 = null;
        cachedBitmap13 = null;
        bubblesBitmap = null;
        cachedBitmap14 = null;
        cachedBitmap15 = null;
        cachedBitmap16 = null;
        cachedSkeleton70 = null;
        cachedBitmap17 = null;
        whiteFont = null;
        cachedBitmap18 = null;
        cachedBitmap19 = null;
        cachedBitmap20 = null;
        cachedBitmap21 = null;
        cachedBitmap22 = null;
        cachedBitmap23 = null;
        cachedBitmap24 = null;
        cachedBitmap25 = null;
        cachedBitmap26 = null;
        pauseScreenSkeleton = null;
        // The tutorial scales are zeroed as well, so calling initialize right after this builds
        // both tutorial skeletons at 0.
        tutorialSceneScale = 0;
        tutorialPanelScale = 0;
        defaultScale = 1;
        fireTrailFrames = null;
        cachedFrames1 = null;
        playerSkeleton = null;
        cachedSkeleton2 = null;
        cachedSkeleton3 = null;
        cachedSkeleton4 = null;
        cachedSkeleton5 = null;
        cachedSkeleton7 = null;
        cachedSkeleton8 = null;
        cachedSkeleton9 = null;
        cachedSkeleton10 = null;
        cachedSkeleton11 = null;
        cachedSkeleton12 = null;
        cachedSkeleton13 = null;
        cachedSkeleton14 = null;
        tank1Skeleton = null;
        cachedSkeleton15 = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        cachedSkeleton16 = null;
        cachedSkeleton17 = null;
        cachedSkeleton18 = null;
        cachedSkeleton19 = null;
        helicopterSkeleton = null;
        cachedSkeleton20 = null;
        cachedSkeleton21 = null;
        cachedSkeleton22 = null;
        cachedSkeleton23 = null;
        cachedSkeleton24 = null;
        cachedSkeleton25 = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        cachedSkeleton26 = null;
        cachedSkeleton27 = null;
        cachedSkeleton28 = null;
        cachedSkeleton29 = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        cachedSkeleton31 = null;
        cachedSkeleton32 = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        cachedSkeleton35 = null;
        cachedSkeleton36 = null;
        cachedSkeleton37 = null;
        cachedSkeleton39 = null;
        cachedSkeleton38 = null;
        cachedSkeleton40 = null;
        cachedSkeleton41 = null;
        cachedSkeleton42 = null;
        cachedSkeleton43 = null;
        cachedSkeleton44 = null;
        motherBotSkeleton = null;
        cachedSkeleton45 = null;
        cachedSkeleton46 = null;
        cachedSkeleton47 = null;
        switchSkeleton = null;
        cachedBitmap3 = null;
        cachedBitmap4 = null;
        cachedBitmap5 = null;
        cachedBitmap6 = null;
        cachedBitmap7 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        droneMgSkeleton = null;
        droneMgAlternateSkeleton = null;
        cachedSkeleton48 = null;
        entryPathSkeleton = null;
        cachedSkeleton49 = null;
        cachedSkeleton50 = null;
        cachedSkeleton51 = null;
        cachedSkeleton52 = null;
        cachedSkeleton53 = null;
        cachedSkeleton54 = null;
        cachedSkeleton55 = null;
        cachedSkeleton56 = null;
        cachedSkeleton57 = null;
        cachedSkeleton58 = null;
        cachedSkeleton59 = null;
        cachedSkeleton60 = null;
        cachedSkeleton61 = null;
        cachedSkeleton62 = null;
        cachedSkeleton63 = null;
        cachedSkeleton64 = null;
        cachedSkeleton65 = null;
        BitmapCacher.cachedFrames2 = null;
        cachedFrames3 = null;
        parachuteSkeleton = null;
        cachedSkeleton68 = null;
        cachedSkeleton69 = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        configMap = new DictionaryKeyValue();
        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScale = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlaneScale = 0;
        smasherPlaneScale = 0;
        policeJeepScale = 0;
        bugBossScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAIScale = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDroneScale = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cachedBitmap8 = null;
        cachedBitmap9 = null;
        cachedBitmap10 = null;
        cachedBitmap11 = null;
        cachedBitmap12 = null;
        cachedBitmap13 = null;
        bubblesBitmap = null;
        cachedBitmap14 = null;
        cachedBitmap15 = null;
        cachedBitmap16 = null;
        cachedSkeleton70 = null;
        cachedBitmap17 = null;
        whiteFont = null;
        cachedBitmap18 = null;
        cachedBitmap19 = null;
        cachedBitmap20 = null;
        cachedBitmap21 = null;
        cachedBitmap22 = null;
        cachedBitmap23 = null;
        cachedBitmap24 = null;
        cachedBitmap25 = null;
        cachedBitmap26 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0;
        tutorialPanelScale = 0;
        defaultScale = 1;
        fireTrailFrames = null;
        cachedFrames1 = null;
        playerSkeleton = null;
        cachedSkeleton2 = null;
        cachedSkeleton3 = null;
        cachedSkeleton4 = null;
        cachedSkeleton5 = null;
        cachedSkeleton7 = null;
        cachedSkeleton8 = null;
        cachedSkeleton9 = null;
        cachedSkeleton10 = null;
        cachedSkeleton11 = null;
        cachedSkeleton12 = null;
        cachedSkeleton13 = null;
        cachedSkeleton14 = null;
        tank1Skeleton = null;
        cachedSkeleton15 = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        cachedSkeleton16 = null;
        cachedSkeleton17 = null;
        cachedSkeleton18 = null;
        cachedSkeleton19 = null;
        helicopterSkeleton = null;
        cachedSkeleton20 = null;
        cachedSkeleton21 = null;
        cachedSkeleton22 = null;
        cachedSkeleton23 = null;
        cachedSkeleton24 = null;
        cachedSkeleton25 = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        cachedSkeleton26 = null;
        cachedSkeleton27 = null;
        cachedSkeleton28 = null;
        cachedSkeleton29 = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        cachedSkeleton31 = null;
        cachedSkeleton32 = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        cachedSkeleton35 = null;
        cachedSkeleton36 = null;
        cachedSkeleton37 = null;
        cachedSkeleton39 = null;
        cachedSkeleton38 = null;
        cachedSkeleton40 = null;
        cachedSkeleton41 = null;
        cachedSkeleton42 = null;
        cachedSkeleton43 = null;
        cachedSkeleton44 = null;
        motherBotSkeleton = null;
        cachedSkeleton45 = null;
        cachedSkeleton46 = null;
        cachedSkeleton47 = null;
        switchSkeleton = null;
        cachedBitmap3 = null;
        cachedBitmap4 = null;
        cachedBitmap5 = null;
        cachedBitmap6 = null;
        cachedBitmap7 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        droneMgSkeleton = null;
        droneMgAlternateSkeleton = null;
        cachedSkeleton48 = null;
        cachedSkeleton49 = null;
        cachedSkeleton50 = null;
        cachedSkeleton51 = null;
        cachedSkeleton52 = null;
        cachedSkeleton53 = null;
        cachedSkeleton54 = null;
        cachedSkeleton55 = null;
        cachedSkeleton56 = null;
        cachedSkeleton57 = null;
        cachedSkeleton58 = null;
        cachedSkeleton59 = null;
        cachedSkeleton60 = null;
        cachedSkeleton61 = null;
        cachedSkeleton62 = null;
        cachedSkeleton63 = null;
        cachedSkeleton64 = null;
        cachedSkeleton65 = null;
        BitmapCacher.cachedFrames2 = null;
        cachedFrames3 = null;
        parachuteSkeleton = null;
        cachedSkeleton68 = null;
        cachedSkeleton69 = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        configMap = new DictionaryKeyValue();
        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScale = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlaneScale = 0;
        smasherPlaneScale = 0;
        policeJeepScale = 0;
        bugBossScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAIScale = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDroneScale = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cachedBitmap8 = null;
        cachedBitmap9 = null;
        cachedBitmap10 = null;
        cachedBitmap11 = null;
        cachedBitmap12 = null;
        cachedBitmap13 = null;
        bubblesBitmap = null;
        cachedBitmap14 = null;
        cachedBitmap15 = null;
        cachedBitmap16 = null;
        cachedSkeleton70 = null;
        cachedBitmap17 = null;
        whiteFont = null;
        cachedBitmap18 = null;
        cachedBitmap19 = null;
        cachedBitmap20 = null;
        cachedBitmap21 = null;
        cachedBitmap22 = null;
        cachedBitmap23 = null;
        cachedBitmap24 = null;
        // BloodSplatter releases its own images through this call. The fields around it are only
        // nulled.
        BloodSplatter.unloadImages();
        cachedBitmap25 = null;
        cachedBitmap26 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0;
        tutorialPanelScale = 0;
        defaultScale = 1;
        fireTrailFrames = null;
        cachedFrames1 = null;
        playerSkeleton = null;
        cachedSkeleton2 = null;
        cachedSkeleton3 = null;
        cachedSkeleton4 = null;
        cachedSkeleton7 = null;
        cachedSkeleton8 = null;
        cachedSkeleton5 = null;
        tank1Skeleton = null;
        cachedSkeleton15 = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        cachedSkeleton16 = null;
        cachedSkeleton17 = null;
        cachedSkeleton18 = null;
        cachedSkeleton19 = null;
        helicopterSkeleton = null;
        cachedSkeleton20 = null;
        cachedSkeleton21 = null;
        cachedSkeleton22 = null;
        cachedSkeleton23 = null;
        cachedSkeleton24 = null;
        cachedSkeleton25 = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        cachedSkeleton26 = null;
        cachedSkeleton27 = null;
        cachedSkeleton28 = null;
        cachedSkeleton29 = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        cachedSkeleton31 = null;
        cachedSkeleton32 = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        cachedSkeleton35 = null;
        cachedSkeleton36 = null;
        cachedSkeleton37 = null;
        cachedSkeleton39 = null;
        cachedSkeleton38 = null;
        cachedSkeleton40 = null;
        cachedSkeleton41 = null;
        cachedSkeleton42 = null;
        cachedSkeleton43 = null;
        cachedSkeleton44 = null;
        motherBotSkeleton = null;
        cachedSkeleton45 = null;
        cachedSkeleton46 = null;
        cachedSkeleton47 = null;
        switchSkeleton = null;
        cachedBitmap3 = null;
        cachedBitmap4 = null;
        cachedBitmap5 = null;
        cachedBitmap6 = null;
        cachedBitmap7 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        droneMgSkeleton = null;
        droneMgAlternateSkeleton = null;
        cachedSkeleton48 = null;
        cachedSkeleton49 = null;
        cachedSkeleton50 = null;
        cachedSkeleton51 = null;
        cachedSkeleton52 = null;
        cachedSkeleton53 = null;
        cachedSkeleton54 = null;
        cachedSkeleton55 = null;
        cachedSkeleton71 = null;
        cachedSkeleton56 = null;
        cachedSkeleton57 = null;
        cachedSkeleton58 = null;
        cachedSkeleton59 = null;
        cachedSkeleton60 = null;
        cachedSkeleton61 = null;
        cachedSkeleton62 = null;
        cachedSkeleton63 = null;
        cachedSkeleton64 = null;
        cachedSkeleton65 = null;
        BitmapCacher.cachedFrames2 = null;
        cachedFrames3 = null;
        parachuteSkeleton = null;
        cachedSkeleton68 = null;
        cachedSkeleton69 = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        // This is the last configMap assignment in the method. After it, the getOrDefault loaders
        // fall back to their default strings: 0.85 for both pop-ups, 1.0 for the streak panel and
        // 0.2 for ability power-ups.
        configMap = new DictionaryKeyValue();
        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScale = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlaneScale = 0;
        smasherPlaneScale = 0;
        policeJeepScale = 0;
        bugBossScale = 0;
        waveCompleteScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAIScale = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDroneScale = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cachedBitmap8 = null;
        cachedBitmap9 = null;
        cachedBitmap10 = null;
        cachedBitmap11 = null;
        cachedBitmap12 = null;
        cachedBitmap13 = null;
        bubblesBitmap = null;
        cachedBitmap14 = null;
        cachedBitmap15 = null;
        cachedBitmap16 = null;
        cachedSkeleton70 = null;
        cachedBitmap17 = null;
        whiteFont = null;
        cachedBitmap18 = null;
        cachedBitmap19 = null;
        cachedBitmap20 = null;
        cachedBitmap21 = null;
        cachedBitmap22 = null;
        cachedBitmap23 = null;
        tutorialSceneScale = 0;
        tutorialPanelScale = 0;
        cachedBitmap24 = null;
        cachedBitmap25 = null;
        cachedBitmap26 = null;
        pauseScreenSkeleton = null;
        // Laser animations are deallocated here, not just dropped. Each FrameAnimation is handled
        // before the map is cleared.
        if (laserAnimations != null) {
            Object[] keys = laserAnimations.keys();
            for (int index = 0; index < keys.length; index++) {
                ((FrameAnimation) laserAnimations.get((String) keys[index])).deallocate();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }
        laserAnimations = null;
        victoryDefeatedSkeleton = null;
        // Released with deallocate(), the same call deallocate() uses for this field.
        if (cloudSyncSkeleton != null) {
            cloudSyncSkeleton.deallocate();
        }
        cloudSyncSkeleton = null;
        skinRewardsSkeleton = null;
        // The rate-us bitmaps are dropped without being disposed. submitPressedBitmap is not
        // nulled here, but the shared submit guard in loadLevelClearResources reloads both images
        // anyway.
        reviewEmptyBitmap = null;
        reviewFullBitmap = null;
        rateUsBaseBitmap = null;
        submitBitmap = null;
    }

    /**
     * Uses a fixed scale of 1. clearReferences drops this field without disposing it, and
     * disposeAll disposes it.
     */
    public static void loadShootAnimsSkeleton() {
        if (shootAnimsSkeleton == null) shootAnimsSkeleton = new SkeletonResources("Images/shootAnims/", 1f);
    }

    /**
     * Releasing these two lets the next rewards-pop-up and daily-events loads read folders from
     * the event bundle current at that time.
     */
    public static void disposeEventSkeletons() {
        if (rewardsPopUpBigSkeleton != null) rewardsPopUpBigSkeleton.dispose();
        rewardsPopUpBigSkeleton = null;
        if (dailyEventsSkeleton != null) dailyEventsSkeleton.dispose();
        dailyEventsSkeleton = null;
    }

    /**
     * Reads configMap's "streakRewardPanelScale" key, with "1.0" as the default. configMap must
     * not be null.
     */
    public static void loadStreakRewardPanelSkeleton() {
        if (streakRewardPanelSkeleton == null) {
            streakRewardPanelSkeleton = new SkeletonResources("Images/GUI/streakRewardPanel", Float.parseFloat((String) configMap.getOrDefault("streakRewardPanelScale", "1.0")));
        }
    }

    /**
     * Walks the folder depth first, recursing into each subfolder before it moves to the next
     * entry, in the order FileHandle.list() returns. With fullPath true, "a/b/red.png" is added as
     * "a/b/red". With fullPath false, it is added as "a/b/red.png". Uppercase "PNG" extensions are
     * skipped because contains is case-sensitive.
     */
    public static void collectPngPaths(FileHandle fileHandler, ArrayList paths, boolean fullPath) {
        FileHandle[] filesPngImages = fileHandler.list();
        for (int index = 0; index < filesPngImages.length; index++) {
            FileHandle file = filesPngImages[index];
            if (file.isDirectory()) {
                collectPngPaths(file, paths, fullPath);
            } else if (file.extension().contains("png")) {
                if (fullPath) {
                    paths.add(file.pathWithoutExtension());
                } else {
                    paths.add(file.path());
                }
            }
        }
    }

    /**
     * switchScale is read at call time, and loadScales sets it from "switchScale".
     */
    public static void loadSwitchSkeleton() {
        if (switchSkeleton == null) {
            switchSkeleton = new SkeletonResources("Images/GameObjects/Switch/", switchScale);
        }
    }

    /**
     * First clears the VFX, numbered skeleton 32, cloud sync and enemy bullet references. Only
     * cloud sync is deallocated rather than just dropped. Then the class is handed to
     * Deallocator.deallocateStatics for its sweep of static fields.
     */
    public static void deallocate() {
        clearVfxRef();
        clearCachedSkeleton32();
        if (cloudSyncSkeleton != null) {
            cloudSyncSkeleton.deallocate();
        }
        cloudSyncSkeleton = null;
        clearEnemyBulletRefs();
        Deallocator.deallocateStatics(BitmapCacher.class, null, true);
    }

    /**
     * Maps a skin name to its folder, grouping numbered skins into ranges.
     */
    public static String formatSkinPath(String name) {
        // "P7" maps to ".../formattedSkin/P1ToP20/P7", "P25" to P21ToP40, "P50" to P41ToP60 and
        // "P78" to P61ToP78. "P79" and "P0" keep the plain Skin path. "eventSkin3" maps to
        // ".../formattedSkin/eventSkin/eventSkin3", and any other name is returned unchanged.
        String formattedPath = "Images/GameObjects/Player/Skin/" + name;
        if (formattedPath.contains("Images/GameObjects/Player/Skin/eventSkin")) {
            formattedPath = formattedPath.replace("Images/GameObjects/Player/Skin/", "Images/GameObjects/Player/formattedSkin/eventSkin/");
        } else if (formattedPath.contains("Images/GameObjects/Player/Skin/P")) {
            String playerId = formattedPath.replace("Images/GameObjects/Player/Skin/P", "");
            // Everything after the "P" must be digits. A name such as "Pro" passes the contains
            // test above and then throws NumberFormatException here.
            int playerIdInt = Integer.parseInt(playerId);
            if (playerIdInt >= 1 && playerIdInt <= 20) {
                formattedPath = formattedPath.replace("Images/GameObjects/Player/Skin/", "Images/GameObjects/Player/formattedSkin/P1ToP20/");
            } else if (playerIdInt >= 21 && playerIdInt <= 40) {
                formattedPath = formattedPath.replace("Images/GameObjects/Player/Skin/", "Images/GameObjects/Player/formattedSkin/P21ToP40/");
            } else if (playerIdInt >= 41 && playerIdInt <= 60) {
                formattedPath = formattedPath.replace("Images/GameObjects/Player/Skin/", "Images/GameObjects/Player/formattedSkin/P41ToP60/");
            } else if (playerIdInt >= 61 && playerIdInt <= 78) {
                formattedPath = formattedPath.replace("Images/GameObjects/Player/Skin/", "Images/GameObjects/Player/formattedSkin/P61ToP78/");
            }
        }
        return formattedPath;
    }

    /**
     * Uses a fixed scale of 1. disposeAll disposes this field, while clearReferences leaves it
     * set.
     */
    public static void loadTrailSkeleton() {
        if (trailSkeleton == null) {
            trailSkeleton = new SkeletonResources("Images/GameObjects/Trail/", 1);
        }
    }

    /**
     * Reads configMap's "abilityScale" key, with "0.2" as the default. configMap must not be null.
     */
    public static void loadAbilityPowerUpsSkeleton() {
        if (abilityPowerUpsSkeleton == null) {
            abilityPowerUpsSkeleton = new SkeletonResources("Images/GameObjects/abilityPowerUps", Float.parseFloat((String) configMap.getOrDefault("abilityScale", "0.2")));
        }
    }

    /**
     * tutorialPanelScale is read at call time, from the "tutorialPanelScale" key in loadScales.
     */
    public static void loadTutorialPanelSkeleton() {
        if (tutorialPanelSkeleton == null) {
            tutorialPanelSkeleton = new SkeletonResources("Images/GUI/Tutorial/Panel/", tutorialPanelScale);
        }
    }

    /**
     * gui picks vfxScaleGUI over vfxScale, but the choice only matters when the skeleton is not
     * loaded yet. An existing instance keeps whatever scale it was built with.
     */
    public static void loadAdditiveVfxSkeleton(boolean gui) {
        float scale = BitmapCacher.vfxScale;
        if (gui) scale = vfxScaleGUI;

        if (additiveVfxSkeleton == null) {
            // Uses the same level test and boss-folder rule as loadLaserAnimations. It takes the
            // bundle's AdditiveVFX folder when that folder exists, and the default folder
            // otherwise.
            if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex()) && JSONLevelInfoReader.getBossBundleName(LevelInfo.getCurrentLevel().getIndex()) == null || JSONLevelInfoReader.bossMapFolders.contains(LevelInfo.getCurrentLevel().getIndex())) {
                String path = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/AdditiveVFX/";
                if (JSONLevelInfoReader.bossMapFolders.contains(LevelInfo.getCurrentLevel().getName())) {
                    String levelPath = LevelInfo.getCurrentLevel().getMapPath();
                    path = levelPath.substring(0, levelPath.indexOf("/")) + "/AdditiveVFX/";
                }
                if (AssetsBundleManager.resolveFileHandle(path).exists()) {
                    additiveVfxSkeleton = new SkeletonResources(path, scale);
                } else {
                    additiveVfxSkeleton = new SkeletonResources("Images/GameObjects/AdditiveVFX/", scale);
                }
            } else {
                additiveVfxSkeleton = new SkeletonResources("Images/GameObjects/AdditiveVFX/", scale);
            }
        }
    }

    /**
     * tutorialSceneScale is read at call time. initialize calls this together with the panel
     * loader.
     */
    public static void loadTutorialSceneSkeleton() {
        if (tutorialSceneSkeleton == null) {
            tutorialSceneSkeleton = new SkeletonResources("Images/GUI/Tutorial/Scene/", tutorialSceneScale);
        }
    }

    /**
     * bombSiteScale is read at call time, from the "bombSiteScale" key in loadScales.
     */
    public static void loadBombSiteSkeleton() {
        if (bombSiteSkeleton == null) {
            bombSiteSkeleton = new SkeletonResources("Images/GameObjects/BombSite", bombSiteScale);
        }
    }

    /**
     * Uses the same scale rule as the additive loader: the gui flag has no effect once vfxSkeleton
     * exists. The packing reset runs on every call, loaded or not.
     */
    public static void loadVfxSkeleton(boolean gui) {
        float scale = BitmapCacher.vfxScale;
        if (gui) scale = vfxScaleGUI;
        if (vfxSkeleton == null) {
            vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/", scale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.clearPacking();
    }

    /**
     * Rebuilt from Booster.csv on every call, with no guard.
     */
    public static void loadBoosterConfig() {
        boosterConfig = new ConfigrationAttributes("Configs/GameObjects/Booster.csv");
    }

    /**
     * Has no guard, so each call assigns a new warning-screen skeleton at scale 1.
     */
    public static void loadWarningScreenSkeleton() {
        warningScreenSkeleton = new SkeletonResources("Images/GUI/GamePlayView/warningScreen", 1);
    }

    /**
     * enemyBulletsSkeleton is built anew on every call at bulletsScale. Unlike the laser and
     * additive VFX loaders, this level test does not consult the boss map folders. A qualifying
     * level uses its bundle's enemyBullets folder when it exists.
     */
    public static void loadEnemyBullets(boolean gui) {
        if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex()) && JSONLevelInfoReader.getBossBundleName(LevelInfo.getCurrentLevel().getIndex()) == null) {
            String path = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/enemyBullets";
            if (AssetsBundleManager.resolveFileHandle(path).exists()) {
                enemyBulletsSkeleton = new SkeletonResources(path, bulletsScale);
            } else {
                enemyBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/enemyBullets", bulletsScale);
            }
        } else {
            enemyBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/enemyBullets", bulletsScale);
        }
        // The block runs whenever either field is null, but it assigns fireTrailFrames only.
        if (fireTrailFrames == null || cachedFrames2 == null) {
            try {
                Bitmap.setPacking(Bitmap.Packing.NONE);
                // The trails atlas is loaded before the fire-trail frames are read. An exception
                // anywhere in the block is printed, and fireTrailFrames keeps its previous value.
                Bitmap.loadAtlas("Images/trails/package");
                fireTrailFrames = SpriteFrame.loadFrames("Images\\trails\\animated\\fireTrail\\fireTrail");
                Bitmap.clearPacking();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects png paths under the folder, preferring the extracted asset bundle copy when it exists.
     */
    public static boolean collectAssetPaths(String folderTobeSearched, ArrayList paths, boolean fullPath) {
        // A local extracted copy, when present, is searched instead of the internal folder, never
        // merged with it. The method returns false on both paths, so callers read the result from
        // the list they passed in.
        FileHandle fileHandler;
        if (Gdx.files.local("assets_bundles_extracted/" + folderTobeSearched).exists()) {
            fileHandler = Gdx.files.local("assets_bundles_extracted/" + folderTobeSearched);
            collectPngPaths(fileHandler, paths, fullPath);
        } else {
            fileHandler = Gdx.files.internal(folderTobeSearched);
            collectPngPaths(fileHandler, paths, fullPath);
        }
        return false;
    }

    /**
     * playerDroneScale is read at call time, as for the heavy and MG drones.
     */
    public static void loadChaserDroneSkeleton() {
        if (chaserDroneSkeleton == null) {
            chaserDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Chaser", playerDroneScale);
        }
    }

    /**
     * Drops both references without disposing, as deallocate does before its static sweep.
     */
    public static void clearEnemyBulletRefs() {
        enemyBulletsSkeleton = null;
        cachedSkeleton31 = null;
    }

    /**
     * Uses a fixed scale of 0.65. disposeAll disposes this field, and clearReferences only nulls
     * it.
     */
    public static void loadCoinRewardPanelSkeleton() {
        if (coinRewardPanelSkeleton == null) {
            coinRewardPanelSkeleton = new SkeletonResources("Images/GUI/coinReward/coinRewardPanel_skeleton", .65f);
        }
    }

    /**
     * The group is treated as loaded together. Only cachedBitmap53 is tested, and 54 to 67 are
     * disposed without their own checks, so all of them must be non-null whenever 53 is. All
     * fifteen fields are nulled either way.
     */
    public static void disposeBitmapGroup() {
        if (cachedBitmap53 != null) {
            cachedBitmap53.dispose();
            cachedBitmap54.dispose();
            cachedBitmap55.dispose();
            cachedBitmap56.dispose();
            cachedBitmap57.dispose();
            cachedBitmap58.dispose();
            cachedBitmap59.dispose();
            cachedBitmap60.dispose();
            cachedBitmap61.dispose();
            cachedBitmap62.dispose();
            cachedBitmap63.dispose();
            cachedBitmap64.dispose();
            cachedBitmap65.dispose();
            cachedBitmap66.dispose();
            cachedBitmap67.dispose();
        }
        cachedBitmap53 = null;
        cachedBitmap54 = null;
        cachedBitmap55 = null;
        cachedBitmap56 = null;
        cachedBitmap57 = null;
        cachedBitmap58 = null;
        cachedBitmap59 = null;
        cachedBitmap60 = null;
        cachedBitmap61 = null;
        cachedBitmap62 = null;
        cachedBitmap63 = null;
        cachedBitmap64 = null;
        cachedBitmap65 = null;
        cachedBitmap66 = null;
        cachedBitmap67 = null;
    }

    /**
     * Loaded once. On failure, coinFrames stays null and the next call tries again.
     */
    public static void loadCoinFrames() {
        if (coinFrames == null) {
            try {
                coinFrames = SpriteFrame.loadFrames("Images/GameObjects/coinSprites/coin");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the reference is dropped here. disposeAll is the method that disposes this skeleton.
     */
    public static void clearCachedSkeleton32() {
        cachedSkeleton32 = null;
    }

    /**
     * folderPath is used only on the first load. A later call with another folder keeps the first
     * skeleton until disposeAll nulls it.
     */
    public static void loadCollectiblesSkeleton(String folderPath) {
        if (collectiblesSkeleton == null)
            collectiblesSkeleton = new SkeletonResources(folderPath + "/collectibles_skeleton", .35f);
    }

    /**
     * Releases the player skeleton so the next player loader can read another skin or switch
     * between the air, water and formatted variants.
     */
    public static void disposePlayerSkeleton() {
        if (playerSkeleton != null) playerSkeleton.dispose();
        playerSkeleton = null;
    }

    /**
     * Only confettiFrames1 is checked. If the second or third load throws, confettiFrames1 is
     * already set, so later calls do not retry the others. The stack trace is printed only when
     * Game.analyticsEnabled is false.
     */
    public static void loadConfettiFrames() {
        if (confettiFrames1 == null) {
            try {
                confettiFrames1 = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/1");
                confettiFrames2 = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/2");
                confettiFrames3 = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/3");
            } catch (Exception e) {
                if (!Game.analyticsEnabled)
                    e.printStackTrace();
            }
        }
    }

    /**
     * Only the reference is dropped. disposeAll is the method that disposes vfxSkeleton.
     */
    public static void clearVfxRef() {
        vfxSkeleton = null;
    }

    /**
     * The folder comes from the event bundle current at first load, at a fixed 0.68 scale.
     * disposeEventSkeletons releases it so a new bundle can be picked up.
     */
    public static void loadDailyEventsSkeleton() {
        if (dailyEventsSkeleton == null)
            dailyEventsSkeleton = new SkeletonResources(GalaxyEventsManager.getCurrentBundle() + "/dailyEvents_skeleton", 0.68f);
    }

    /**
     * 69 to 78 are assumed loaded whenever 68 is and are disposed without checks. 79 to 81 are
     * checked one by one, so they can be absent from the group. All fourteen fields are nulled
     * either way.
     */
    public static void disposeOtherBitmapGroup() {
        if (cachedBitmap68 != null) {
            cachedBitmap68.dispose();
            cachedBitmap69.dispose();
            cachedBitmap70.dispose();
            cachedBitmap71.dispose();
            cachedBitmap72.dispose();
            cachedBitmap73.dispose();
            cachedBitmap74.dispose();
            cachedBitmap75.dispose();
            cachedBitmap76.dispose();
            cachedBitmap77.dispose();
            cachedBitmap78.dispose();

            if (cachedBitmap79 != null)
                cachedBitmap79.dispose();
            if (cachedBitmap80 != null)
                cachedBitmap80.dispose();
            if (cachedBitmap81 != null)
                cachedBitmap81.dispose();
        }
        cachedBitmap68 = null;
        cachedBitmap69 = null;
        cachedBitmap70 = null;
        cachedBitmap71 = null;
        cachedBitmap72 = null;
        cachedBitmap73 = null;
        cachedBitmap74 = null;
        cachedBitmap75 = null;
        cachedBitmap76 = null;
        cachedBitmap77 = null;
        cachedBitmap78 = null;
        cachedBitmap79 = null;
        cachedBitmap80 = null;
        cachedBitmap81 = null;
    }

    /**
     * directionScale is read at call time, from the "directionScale" key in loadScales.
     */
    public static void loadDirectionSkeleton() {
        if (directionSkeleton == null) {
            directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/", directionScale);
        }
    }

    /**
     * armyTruckScale is read at call time, so it must be loaded before the truck skeleton is
     * built.
     */
    public static void loadArmyTruckSkeleton() {
        if (armyTruckSkeleton == null) {
            armyTruckSkeleton = new SkeletonResources("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    /**
     * helicopterScale is read at call time, from the "helicopterScale" key.
     */
    public static void loadHelicopterSkeleton() {
        if (helicopterSkeleton == null) {
            helicopterSkeleton = new SkeletonResources("Images/GameObjects/enemies/helicopter/", helicopterScale);
        }
    }

    /**
     * motherbotScale is read at call time, from the "motherbotScale" key in loadScales.
     */
    public static void loadMotherBotSkeleton() {
        if (motherBotSkeleton == null) {
            motherBotSkeleton = new SkeletonResources("Images/GameObjects/enemies/motherBot/", motherbotScale);
        }
    }

    /**
     * The tank loaders each read their own tankNScale at call time. No loader here builds tanks 2
     * and 5.
     */
    public static void loadTank1Skeleton() {
        if (tank1Skeleton == null) {
            tank1Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t1/", tank1Scale);
        }
    }

    public static void loadTank3Skeleton() {
        if (tank3Skeleton == null) {
            tank3Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t3/", tank3Scale);
        }
    }

    public static void loadTank4Skeleton() {
        if (tank4Skeleton == null) {
            tank4Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t4/", tank4Scale);
        }
    }

    /**
     * submarine2Scale is read at call time. The submarine 3 loader below follows the same pattern
     * with its own scale.
     */
    public static void loadSubmarine2Skeleton() {
        if (submarine2Skeleton == null) {
            submarine2Skeleton = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine2/", submarine2Scale);
        }
    }

    public static void loadSubmarine3Skeleton() {
        if (submarine3Skeleton == null) {
            submarine3Skeleton = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine3/", submarine3Scale);
        }
    }

    /**
     * A qualifying bundle level that lacks its own entryPath folder gets "entryPath_new", while
     * other levels get "entryPath", so the two fallbacks differ. Both build at scale 1.
     */
    public static void loadEntryPathSkeleton() {
        if (entryPathSkeleton == null) {
            if (ManifestReader.hasManifest(LevelInfo.getCurrentLevel().getIndex()) && JSONLevelInfoReader.getBossBundleName(LevelInfo.getCurrentLevel().getIndex()) == null) {
                String path = JSONLevelInfoReader.getBundleName(LevelInfo.getCurrentLevel().getIndex()) + "/entryPath";
                if (AssetsBundleManager.resolveFileHandle(path).exists()) {
                    entryPathSkeleton = new SkeletonResources(path, 1.0f);
                } else {
                    entryPathSkeleton = new SkeletonResources("Images/GameObjects/enemies/entryPath_new", 1.0f);
                }
            } else {
                entryPathSkeleton = new SkeletonResources("Images/GameObjects/enemies/entryPath", 1.0f);
            }
        }
    }

    // Menu, level-clear and skin-select art of the older screens
    public static SkeletonResources adjustControlsSkeleton, levelClearSkeleton, planeCardSkeleton, skinSelectSkeleton;
    public static SkeletonResources skinSelectResources, skinSlotResources, missionSpotResources, sideMissionSpotResources;
    /**
     * Loaded together by loadBossHealthBar behind the bossBarBitmap guard. disposeAll and
     * clearReferences leave these fields as they are.
     */
    public static Bitmap bossBarBitmap, bossBarFillBitmap, bossBarIconBitmap, bossBarOutlineBitmap;
    /**
     * Filled by cacheGUIBitmaps. dimOverlay holds the same Bitmap object as popupBackground, not a
     * copy.
     */
    public static Bitmap backButtonBitmap, toggleButtonBitmap, selectedIndicator, menuBackground, popupBackground, dimOverlay;
    public static Bitmap continueButtonNormal, continueButtonPressed, missionCompletePanel, missionPanel, statRow, statRowBackground;
    public static Bitmap levelClearBackground, levelClearPanel, ratePanel, rateStarEmpty, rateStarFilled, rateButton, rateButtonPressed;
    public static Bitmap screenBackground, skinSelectBackground, transparentScreen, staminaIcon, badgeIcon, priceIcon, rankPriceIcon;
    // Beam images of the lasers, by file name
    public static DictionaryKeyValue laserBitmaps;

    /**
     * loadSmallHealthBar calls this every time. The guard keeps the four boss-bar images from
     * loading more than once while bossBarBitmap is set.
     */
    public static void loadBossHealthBar() {
        if (bossBarBitmap == null) {
            bossBarBitmap = new Bitmap("Images/GUI/HealthBar/Boss/bossBar.png");
            bossBarFillBitmap = new Bitmap("Images/GUI/HealthBar/Boss/bossFill.png");
            bossBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/Boss/bossBar_outline.png");
            bossBarIconBitmap = new Bitmap("Images/GUI/HealthBar/Boss/bossIcon.png");
        }
    }

    /**
     * No method here resets laserBitmaps, so it loads once and stays. Paths come without extension
     * from collectAssetPaths with fullPath true. "Images/lasers/static/red" is stored under "red",
     * and the ".png" replace leaves such a path unchanged.
     */
    public static void loadLaserBitmaps() {
        if (laserBitmaps == null) {
            laserBitmaps = new DictionaryKeyValue();
            ArrayList paths = new ArrayList();
            collectAssetPaths("Images/lasers/static", paths, true);
            for (int i = 0; i < paths.size(); i++) {
                String path = ((String) paths.get(i)).replace("assets_bundles_extracted/", "");
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
                laserBitmaps.put(name, new Bitmap(path));
            }
        }
    }

    /**
     * Enemy art for the menu views that show gameplay: bullets, effects and power-ups.
     */
    public static void cacheEnemyBitmaps() {
        // Only the bullet skeleton gets a fallback scale: a bulletsScale of 0, such as before
        // loadScales or after clearReferences, becomes 1. VFX is built at vfxScaleGUI and
        // power-ups at powerUpScale, and either can be 0 at that time.
        if (enemyBulletsSkeleton == null) {
            enemyBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/enemyBullets", bulletsScale == 0 ? 1 : bulletsScale);
        }
        loadVfxSkeleton(true);
        loadPowerUpSkeleton();
    }

    /**
     * Buttons and panels shared by the menu views.
     */
    public static void cacheGUIBitmaps() {
        // backButtonBitmap guards the whole set, so every field below is loaded in one pass or not
        // at all.
        if (backButtonBitmap == null) {
            backButtonBitmap = new Bitmap("Images/GUI/Help/back");
            toggleButtonBitmap = new Bitmap("Images/GUI/toggle");
            selectedIndicator = new Bitmap("Images/GUI/selected");
            menuBackground = new Bitmap("Images/GUI/background.png");
            popupBackground = new Bitmap("Images/GUI/overlay.png");
            dimOverlay = popupBackground;
            continueButtonNormal = new Bitmap("Images/GUI/continue");
            continueButtonPressed = new Bitmap("Images/GUI/continuePressed");
            missionPanel = new Bitmap("Images/GUI/LevelClearScreen/missionPanel");
            missionCompletePanel = new Bitmap("Images/GUI/LevelClearScreen/missionCompletePanel");
            statRow = new Bitmap("Images/GUI/LevelClearScreen/statRow");
            statRowBackground = new Bitmap("Images/GUI/LevelClearScreen/statRowBackground");
            // Reuses the level-clear rate-us bitmaps when they are loaded, so the same object then
            // sits under both names. disposeAll disposing rateUsBaseBitmap therefore disposes the
            // object ratePanel points to.
            ratePanel = rateUsBaseBitmap != null ? rateUsBaseBitmap : new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
            rateStarEmpty = reviewEmptyBitmap != null ? reviewEmptyBitmap : new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
            rateStarFilled = reviewFullBitmap != null ? reviewFullBitmap : new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
            rateButton = submitBitmap != null ? submitBitmap : new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            rateButtonPressed = submitPressedBitmap != null ? submitPressedBitmap : new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
            levelClearPanel = new Bitmap("Images/GUI/LevelClearScreen/panel");
            staminaIcon = new Bitmap("Images/GUI/stamina");
            badgeIcon = new Bitmap("Images/GUI/badge");
        }
    }

    /**
     * The art the help view draws besides its own images.
     */
    public static void initialize() {
        // Both tutorial loaders read tutorialPanelScale and tutorialSceneScale as they stand. Both
        // are 0 until loadScales finds their keys.
        loadTutorialPanelSkeleton();
        loadTutorialSceneSkeleton();
    }

    /**
     * Also loads the shared GUI bitmaps, which cacheGUIBitmaps guards behind backButtonBitmap.
     */
    public static void loadAdjustControlsAssets() {
        if (adjustControlsSkeleton == null) {
            adjustControlsSkeleton = new SkeletonResources("Images/GUI/AdjustControls", 1);
        }
        cacheGUIBitmaps();
    }

    /**
     * loadViewLevelSelectSkeletons brings in the level-select and pallette skeletons. Mission
     * spots and the level-clear skeleton each have their own guard.
     */
    public static void loadLevelSelectAssets() {
        loadViewLevelSelectSkeletons();
        if (missionSpotResources == null) {
            missionSpotResources = new SkeletonResources("Images/GUI/LevelSelect/missionSpot", 1);
        }
        if (levelClearSkeleton == null) {
            levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/SCREEN", 1);
        }
    }

    /**
     * Uses a fixed scale of 1. No method here releases this skeleton.
     */
    public static void loadSideMissionSpotResources() {
        if (sideMissionSpotResources == null) {
            sideMissionSpotResources = new SkeletonResources("Images/GUI/LevelSelect/sideMissionSpot", 1);
        }
    }

    /**
     * planeCardSkeleton shares the skinSelectSkeleton guard, so the two load together.
     */
    public static void loadSkinSelect() {
        if (skinSelectSkeleton == null) {
            skinSelectSkeleton = new SkeletonResources("Images/GUI/SkinSelect", 1);
            planeCardSkeleton = new SkeletonResources("Images/GUI/SkinSelect/planeCard", 1);
        }
    }

    /**
     * skinSlotResources shares the skinSelectResources guard, so the screen and slot skeletons
     * load together.
     */
    public static void loadSkinSelectScreen() {
        if (skinSelectResources == null) {
            skinSelectResources = new SkeletonResources("Images/GUI/SkinSelect/screen", 1);
            skinSlotResources = new SkeletonResources("Images/GUI/SkinSelect/slot", 1);
        }
    }
}
