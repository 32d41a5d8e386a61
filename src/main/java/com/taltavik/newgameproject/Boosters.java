/*
 * Turns a booster name into a BoosterParent placed at the player. boosterInfo builds fresh map
 * info with a randomised name, the current map path, and a position offset from the player one
 * draw order above it. drone adds the offset as attributes, builds the DroneBooster, records it as
 * BoostersSF2.currentBooster, then sets up its bullet spawner from the BoostersSF2 params. An
 * unknown name gives null.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.abilities.BoostersSF2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Makes a booster by name at the player: "Magnet", "Shield", "Laser" (a laser drone),
 * "Drone1"/"Drone2" (machine-gun drones left and right) and "AirStrike" (a drone that fires a
 * nova of bullets). The caller adds it to the level.
 */
public class Boosters {
    public static final int MAGNET_ID = 505;
    public static final int SHIELD_ID = 506;
    public static final int LEFT_DRONE_ID = 505050;
    public static final int RIGHT_DRONE_ID = 606060;

    public static BoosterParent create(String name) {
        BitmapCacher.loadBoosterConfig();
        switch (name) {
            case "Magnet":
                return new MagnetBooster(MAGNET_ID, boosterInfo(name, 0, 0));
            case "Shield":
                return new ShieldBooster(SHIELD_ID, boosterInfo(name, 0, 0));
            case "Laser":
                return drone(LEFT_DRONE_ID, "laserDroneLeft", "LeftOffset", 0, -80);
            case "Drone1":
                return drone(LEFT_DRONE_ID, "machineGunDroneLeft", "LeftOffset", -80, 40);
            case "Drone2":
                return drone(RIGHT_DRONE_ID, "machineGunDroneRight", "RightOffset", 80, 40);
            case "AirStrike":
                return drone(RIGHT_DRONE_ID, "deathNova", "RightOffset", 0, -120);
            default:
                return null;
        }
    }

    public static EntityMapInfo boosterInfo(String name, float dx, float dy) {
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        // The random suffix makes it unlikely that repeat boosters of one kind share a name.
        info.name = "Booster_" + name + "_" + PlatformService.randomInt();
        info.mapPath = EntityMapInfo.currentMapPath;
        // The third entry is the draw order: e.g. a player at (200, 300) with draw order 5 and
        // Drone1 offsets (-80, 40) gives (120, 340, 6).
        info.position = new float[]{ViewGameplay.playerQuery.getPlayer().position.x + dx, ViewGameplay.playerQuery.getPlayer().position.y + dy, ViewGameplay.playerQuery.getPlayer().drawOrder + 1};
        return info;
    }

    public static DroneBooster drone(int id, String boosterName, String offsetKey, float dx, float dy) {
        EntityMapInfo info = boosterInfo(boosterName, dx, dy);
        // Keys are built from offsetKey, e.g. LeftOffsetX and LeftOffsetY holding "-80.0" and
        // "40.0", since the floats are concatenated as text.
        info.attributes.put(offsetKey + "X", "" + dx);
        info.attributes.put(offsetKey + "Y", "" + dy);
        DroneBooster drone = new DroneBooster(id, info, boosterName);
        BoostersSF2.currentBooster = drone;
        DictionaryKeyValue params = BoostersSF2.getBoosterParams(boosterName);
        drone.setupBulletSpawner(drone, params);
        if (boosterName.startsWith("laser")) {
            drone.setLaserScale(1);
        }
        return drone;
    }
}
