/*
 * Keeps the session-wide booster state in static fields: a kill-streak counter with a stepped
 * bonus threshold, a persisted best streak, the current stage, the collected booster names and
 * per-weapon stat histories. spawnBooster builds a map entity at the player's position, wraps it
 * in a DroneBooster and configures its bullet spawner from getBoosterParams. The drone entries
 * there read the latest recorded stats through getLatestStat. initialize must run before reset,
 * addStat or the stat getters, because those use bulletStats without a null check. resetStatic
 * zeroes the counters and then calls initialize again.
 */
package com.taltavik.newgameproject.abilities;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.DroneBooster;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class BoostersSF2
{
    /**
     * Booster being built by spawnBooster; getBoosterParams reads its name for the "parent" entry,
     * so it must be set before that call for any drone name.
     */
    public static BoosterParent currentBooster;
    public static ArrayList boosterNames;
    public static int streak;
    /**
     * Streak value that must be exceeded before the next bonus is granted; it starts at 10 and
     * rises by 10 with each grant.
     */
    public static int streakThreshold = 10;
    public static int bonusPoints;
    /**
     * Best streak seen. initialize loads it from Storage and saveMaxStreak writes it back; reset
     * leaves it unchanged.
     */
    public static int maxStreak;
    /**
     * Stat history keyed first by weapon tag, then by stat name, holding every added value in
     * insertion order; the last entry of each list is the one getBoosterParams uses.
     */
    public static DictionaryKeyValue<String, DictionaryKeyValue<String, ArrayList<Float>>> bulletStats;
    public static int stage;



    /**
     * Starts a new run by clearing counters, stats and names while keeping maxStreak and
     * currentBooster. initialize must have run first, or the clear calls meet null collections.
     */
    public static void reset()
    {
        bonusPoints = 0;
        streakThreshold = 10;
        bulletStats.clear();
        streak = 0;
        stage = 0;
        boosterNames.clear();
    }

    public static void incrementStreak()
    {
        streak++;
    }

    public static void saveMaxStreak()
    {
        // Keeps the larger of the stored best and the current streak, then persists it as text,
        // which initialize parses back with a default of "0".
        maxStreak = Math.max(maxStreak, streak);
        Storage.saveValue("maxStreak", maxStreak+"");
    }

    public static int getStreak()
    {
        return streak;
    }

    public static void raiseBonusThreshold()
    {
        // The comparison is strict: with threshold 10, a streak of 10 gives nothing, and 11 gives
        // 10 bonus points and moves the threshold to 20. Each call grants at most one step, so a
        // streak of 35 against a threshold of 10 needs three calls to reach threshold 40.
        if(streak > streakThreshold)
        {
            bonusPoints += 10;
            streakThreshold += 10;
        }
    }

    public static int getBonus()
    {
        return bonusPoints;
    }

    public static int getStreakThreshold() {
        return streakThreshold;
    }

    /**
     * Appends a value to the list for tag and key, creating the inner map or the list when
     * missing. For example, addStat("chaserDrones","bulletDamage",6) followed by 7 leaves [6.0,
     * 7.0].
     */
    public static void addStat(String tag, String key, float value)
    {
         DictionaryKeyValue<String, ArrayList<Float>> dict = bulletStats.get(tag);

         if(dict != null)
         {
             // getOrDefault hands back a fresh list when the key is absent, so the put below is
             // what stores it; for an existing list the put rewrites the same reference.
             ArrayList<Float> list = dict.getOrDefault(key, new ArrayList<>());
             list.add(value);
             dict.put(key, list);
         }
         else
         {
             dict = new DictionaryKeyValue<>();
             ArrayList<Float> list = new ArrayList<>();
             list.add(value);
             dict.put(key, list);
             bulletStats.put(tag, dict);
         }
    }

    /**
     * Returns the last recorded value as text, or tail when the weapon or stat is absent or the
     * list is empty, since each of those throws inside the try. Converting a float to text makes a
     * fallback of 3 come back as "3.0".
     */
    public static String getLatestStat(String weapon, String stat, float tail)
    {
        try
        {
            DictionaryKeyValue<String, ArrayList<Float>> dict = bulletStats.get(weapon);

            return String.valueOf(dict.get(stat).get(dict.get(stat).size() - 1));
        }
        catch (Exception e)
        {
            return tail+"";
        }
    }

    public static int getStatCount(String weapon, String stat)
    {
        if(bulletStats.get(weapon) != null)
        {
            DictionaryKeyValue<String, ArrayList<Float>> dict = bulletStats.get(weapon);

            if(dict.get(stat) != null)
            {
                // Returns one less than the number of stored values, so a single entry gives 0,
                // the same result as an absent stat.
                return dict.get(stat).size()-1;
            }
        }

        return 0;
    }

    public static ArrayList getBoosterNames() {
        return boosterNames;
    }

    //All possible boosters and their params
    public static DictionaryKeyValue getBoosterParams(String name)
    {
        // Builds a fresh map of text settings on every call; a name matched by no case falls
        // through to null.
        DictionaryKeyValue<String, String> params = new DictionaryKeyValue<>();
        switch (name)
        {
            case "targetingDroneRight":
            case "targetingDroneLeft":
                                        // The parent comes from currentBooster, which spawnBooster
                                        // assigns before asking for these params.
                                        params.put("parent",currentBooster.name);
                                        params.put("activate", "true");
                                        params.put("activationDelayTimer", "2");
                                        params.put("activationTimer", 1.5f+"");
                                        params.put("angleRange", "90");
                                        params.put("animation", "missileTargetingDrone");
                                        // Damage, speed and spawn interval use the newest values
                                        // recorded through addStat under "targetingDrones",
                                        // falling back to 3, 20 and 0.15 when nothing is recorded.
                                        params.put("bulletDamage", getLatestStat("targetingDrones", "bulletDamage", 3) +"");
                                        params.put("bulletSpeedRange", getLatestStat("targetingDrones", "bulletSpeed", 20)+"");
                                        params.put("spawnInterval", getLatestStat("targetingDrones", "bulletSpawnRate", 0.15f)+"");
                                        params.put("isAdditiveAnim","false");
                                        params.put("parentBone", "shoot");
                                        params.put("playerBullets", "true");
                                        params.put("simultaneousBullets", 1+"");
                                        params.put("targetNearestEnemy", "true");
                                        params.put("maxNoOfBullets", "3");


                                        return params;
            case "machineGunDroneRight":
            case "machineGunDroneLeft":
                                        params.put("parent", currentBooster.name);
                                        params.put("activate", "true");
                                        params.put("angleRange", "90");
                                        params.put("animation", "playerBulletMGDrone");
                                        // Same stat lookup under "machineGunDrones", with
                                        // fallbacks of 0.3, 30 and 0.2.
                                        params.put("bulletDamage", getLatestStat("machineGunDrones", "bulletDamage", 0.3f) +"");
                                        params.put("bulletSpeedRange", getLatestStat("machineGunDrones", "bulletSpeed", 30f)+"");
                                        params.put("spawnInterval", getLatestStat("machineGunDrones", "bulletSpawnRate", 0.2f)+"");
                                        params.put("isAdditiveAnim","false");
                                        params.put("parentBone", "shoot");
                                        params.put("playerBullets", "true");
                                        params.put("simultaneousBullets", 2+"");
                                        params.put("offsetXGap", "30");
                                        params.put("offsetXNoOfBullets", "2");
                                        return params;


            case "chaserDroneLeft":
            case "chaserDroneRight":
                                        params.put("parent", currentBooster.name);
                                        params.put("activate", "true");
                                        params.put("activationDelayTimer", 1+"");
                                        params.put("angleRange", "80,100");
                                        params.put("animation", "missileChaserDrone");
                                        // Stats come from "chaserDrones"; with nothing recorded
                                        // the values become "5.0", "10.0" and "2.0".
                                        params.put("bulletDamage", getLatestStat("chaserDrones", "bulletDamage", 5)+"");
                                        params.put("bulletSpeedRange", getLatestStat("chaserDrones", "bulletSpeed", 10f) + "");
                                        params.put("spawnInterval", getLatestStat("chaserDrones", "bulletSpawnRate", 2f)+"");
                                        params.put("isAdditiveAnim","false");
                                        params.put("parentBone", "shoot");
                                        params.put("playerBullets", "true");
                                        params.put("simultaneousBullets", 2+"");
                                        params.put("isChaser", "true");
                                        return params;

            // The tether entries, and the laser and nova entries below, use fixed values only and
            // never read bulletStats.
            case "tetherDroneX1":   params.put("parent",currentBooster.name);
                                    params.put("activate","true");
                                    params.put("angleRange", "90");
                                    params.put("animation","tether_playerBullet1");
                                    params.put("bulletDamage","5");
                                    params.put("bulletSpeedRange", "20");
                                    params.put("isAdditiveAnim","false");
                                    params.put("parentBone","shoot");
                                    params.put("playerBullets","true");
                                    params.put("spawnInterval","0");
                                    params.put("simultaneousBullets","0");
                                    params.put("spawnTetherPowerUp","true");
                                    params.put("tetherAnim","tether");
                                    params.put("tetherBulletAnim","tether_playerBullet1");
                                    params.put("tetherCooldown","1");
                                    params.put("tetherDamagePerSecond","20");
                                    params.put("tetherPowerUpType","uniqueTarget");
                                    params.put("tetherTargetRadius","4000");

                                    return params;


            case "tetherDroneX2Left":
            case "tetherDroneX2Right":

                            params.put("parent",currentBooster.name);
                            params.put("activate","true");
                            params.put("angleRange", "90");
                            params.put("animation","tether_playerBullet1");
                            params.put("bulletDamage","5");
                            params.put("bulletSpeedRange", "20");
                            params.put("isAdditiveAnim","false");
                            params.put("parentBone","shoot");
                            params.put("playerBullets","true");
                            params.put("spawnInterval","0");
                            params.put("simultaneousBullets","0");
                            params.put("spawnTetherPowerUp","true");
                            params.put("tetherAnim","tether");
                            params.put("tetherBulletAnim","tether_playerBullet2");
                            params.put("tetherCooldown","2");
                            params.put("tetherDamagePerSecond","10");
                            params.put("tetherPowerUpType","uniqueTarget");
                            params.put("tetherTargetRadius","4000");

                            return params;
            case "laserDroneLeft":
            case "laserDroneRight":
                            params.put("parent",currentBooster.name);
                            params.put("angleRange", "90");
                            params.put("animation","laserBeam");
                            params.put("bulletDamage","0.05");
                            params.put("bulletSpeedRange", "30");
                            params.put("isAdditiveAnim","false");
                            params.put("parentBone","shoot");
                            params.put("playerBullets","true");
                            params.put("spawnInterval","0.1");
                            params.put("simultaneousBullets","0");
                            params.put("spawnLaser","true");
                            params.put("laserLenght","2200");
                            params.put("dontRotateWithParentBone","true");
                            return params;

            // The only entry without a "parent" key, so it does not read currentBooster.
            case "deathNova":

                             params.put("activate","true");
                             params.put("activationTimer","5");
                             params.put("angularVelocity","2");
                             params.put("addSelfRotationToAngleRange","true");
                             params.put("dontRotateWithParentBone","true");
                             params.put("angleRange", "90");
                             params.put("animation","newPlayerDeathNova");
                             params.put("bulletDamage","10");
                             params.put("bulletHP","999");
                             params.put("bulletSpeedRange", "20");
                             params.put("isAdditiveAnim","false");
                             params.put("parentBone","shoot");
                             params.put("playerBullets","true");
                             params.put("spawnInterval","0.05");
                             params.put("simultaneousBullets","9");
                             params.put("omnidirectionalShoot","true");
                             params.put("maxNoOfBullets","30");

                             return params;

        }

        // Reached only for names that no case above matches.
        return null;
    }

    /**
     * Creates empty collections and reloads the best streak from Storage; calling it again
     * discards all recorded stats and names.
     */
    public static void initialize()
    {
        bulletStats = new DictionaryKeyValue<>();
        boosterNames = new ArrayList<>();
        maxStreak = Integer.parseInt(Storage.getValue("maxStreak","0"));
    }

    public static void setStage(int i)
    {
        stage = i;
    }



    public static int getStage() {
        return stage;
    }

    /**
     * Recreates the list if initialize has not run and ignores duplicates, so each name appears
     * once, in the order it was first added.
     */
    public static void addBoosterName(String name)
    {
        if(boosterNames == null)
        {
            boosterNames = new ArrayList<>();
        }
        if(!boosterNames.contains(name))
        {
            boosterNames.add(name);
        }
    }

    /**
     * Builds a booster at the player's position with offsets dx and dy and returns it, or returns
     * null for a name with no case. The offsets go into attributes before the DroneBooster is
     * constructed.
     */
    public static DroneBooster spawnBooster(String name, float dx, float dy)
    {
        // Cleared first so that an unknown name returns null instead of the previous booster.
        currentBooster = null;
        EntityMapInfo e = new EntityMapInfo();
        float playerX = ViewGameplay.playerQuery.getPlayer().position.x;
        float playerY = ViewGameplay.playerQuery.getPlayer().position.y;

        DictionaryKeyValue<String, String> spawnData = new DictionaryKeyValue<>();

        // The random suffix keeps entity names distinct when the same booster is spawned more than
        // once.
        spawnData.put("name","BoosterVariant_" + name+"_"+ PlatformService.randomInt());
        // Position is written as a text triple with z fixed at 9.0, in the same text format as the
        // scale and rotation entries.
        spawnData.put("position","("+playerX+", "+playerY+" , 9.0)");
        spawnData.put("type","gameObject");
        spawnData.put("mapPath", EntityMapInfo.currentMapPath);
        spawnData.put("scale","("+1.0f+", "+1.0f+", "+1.0f+")");
        spawnData.put("rotation","(0, 0, "+270+")");

        e.init(PolygonMap.getInstance(), spawnData);
        // Replaces whatever attributes init produced, so only the offset pair written below is
        // present.
        e.attributes = new DictionaryKeyValue<>();
        switch (name)
        {
            case "laserDroneLeft":

                                    e.attributes.put("LeftOffsetX", dx+"");
                                    e.attributes.put("LeftOffsetY", dy+"");
                                    // Cases that write Left offset keys pass ID 505050 and those
                                    // that write Right keys pass 606060. currentBooster must be
                                    // assigned before getBoosterParams, which reads its name.
                                    currentBooster = new DroneBooster(505050, e, "laserDroneLeft");
                                    ((DroneBooster)currentBooster).setLaserScale(1);
                                    ((DroneBooster)currentBooster).setupBulletSpawner(currentBooster, BoostersSF2.getBoosterParams("laserDroneLeft"));
                                    ((DroneBooster)currentBooster).activate();


                                    break;
            case "laserDroneRight":
                                    e.attributes.put("RightOffsetX", dx+"");
                                    e.attributes.put("RightOffsetY", dy+"");
                                    currentBooster = new DroneBooster(606060, e, "laserDroneRight");
                                    ((DroneBooster)currentBooster).setLaserScale(1);
                                    ((DroneBooster)currentBooster).setupBulletSpawner(currentBooster, BoostersSF2.getBoosterParams("laserDroneRight"));
                                    ((DroneBooster)currentBooster).activate();


                                    break;

            case "chaserDroneLeft":
                                    e.attributes.put("LeftOffsetX", dx+"");
                                    e.attributes.put("LeftOffsetY", dy+"");
                                    currentBooster = new DroneBooster(505050, e, "chaserDroneLeft");

                                    ((DroneBooster)currentBooster).setupBulletSpawner(currentBooster, BoostersSF2.getBoosterParams("chaserDroneLeft"));
                                    ((DroneBooster)currentBooster).activate();

                                    break;
            case "chaserDroneRight":
                                    e.attributes.put("RightOffsetX", dx+"");
                                    e.attributes.put("RightOffsetY", dy+"");
                                    currentBooster = new DroneBooster(606060, e, "chaserDroneRight");

                                    ((DroneBooster)currentBooster).setupBulletSpawner(currentBooster, BoostersSF2.getBoosterParams("chaserDroneRight"));
                                    ((DroneBooster)currentBooster).activate();

                                    break;


            case "machineGunDroneLeft":
                                        e.attributes.put("LeftOffsetX", dx+"");
                                        e.attributes.put("LeftOffsetY", dy+"");
                                        currentBooster = new DroneBooster(505050, e, "machineGunDroneLeft");
                                        ((DroneBooster)currentBooster).setupBulletSpawner(currentBooster, BoostersSF2.getBoosterParams("machineGunDroneLeft"));
                                        ((DroneBooster)currentBooster).activate();

                                        break;
            case "machineGunDroneRight":
                                        e.attributes.put("RightOffsetX", dx+"");
                                        e.attributes.put("RightOffsetY", dy+"");
                                        currentBooster = new DroneBooster(606060, e, "machineGunDroneRight");
                                        ((DroneBooster)currentBooster).setupBulletSpawner(currentBooster, BoostersSF2.getBoosterParams("machineGunDroneRight"));
                                        ((DroneBooster)currentBooster).activate();

                                        break;

            case "targetingDroneLeft":
                                        e.attributes.put("LeftOffsetX", dx+"");
                                        e.attributes.put("LeftOffsetY", dy+"");
                                        currentBooster = new DroneBooster(505050, e, "targetingDroneLeft");
                                        ((DroneBooster)currentBooster).setupBulletSpawner(currentBooster, BoostersSF2.getBoosterParams("targetingDroneLeft"));
                                        ((DroneBooster)currentBooster).activate();

                                        break;
            case "targetingDroneRight":
                                        e.attributes.put("RightOffsetX", dx+"");
                                        e.attributes.put("RightOffsetY", dy+"");
                                        currentBooster = new DroneBooster(606060, e, "targetingDroneRight");
                                        ((DroneBooster)currentBooster).setupBulletSpawner(currentBooster, BoostersSF2.getBoosterParams("targetingDroneRight"));
                                        ((DroneBooster)currentBooster).activate();

                                        break;
            // Offset keys here follow the same ID pairing, so this Right-named case writes the
            // Left keys and tetherDroneX2Left writes the Right keys.
            case "tetherDroneX2Right":
                                        e.attributes.put("LeftOffsetX", dx+"");
                                        e.attributes.put("LeftOffsetY", dy+"");
                                        currentBooster = new DroneBooster(505050, e, "tetherDroneX2Right");
                                        ((DroneBooster)currentBooster).setupBulletSpawner(currentBooster, BoostersSF2.getBoosterParams("tetherDroneX2Right"));
                                        ((DroneBooster)currentBooster).activate();

                                        break;

            case "tetherDroneX2Left":
                                        e.attributes.put("RightOffsetX", dx+"");
                                        e.attributes.put("RightOffsetY", dy+"");
                                        currentBooster = new DroneBooster(606060, e, "tetherDroneX2Left");
                                        ((DroneBooster)currentBooster).setupBulletSpawner(currentBooster, BoostersSF2.getBoosterParams("tetherDroneX2Left"));
                                        ((DroneBooster)currentBooster).activate();

                                        break;

            case "tetherDroneX1":
                                        e.attributes.put("RightOffsetX", dx+"");
                                        e.attributes.put("RightOffsetY", dy+"");
                                        currentBooster = new DroneBooster(606060, e, "tetherDroneX1");
                                        ((DroneBooster)currentBooster).setupBulletSpawner(currentBooster, BoostersSF2.getBoosterParams("tetherDroneX1"));
                                        ((DroneBooster)currentBooster).activate();

                                        break;

        }

        // Casting a null reference is legal, so an unknown name returns null without an exception.
        return ((DroneBooster)(currentBooster));
    }

    /** Clears everything and creates the collections again, so reset() can run at any time after. */
    public static void resetStatic() {
        // Unlike reset, this also re-reads maxStreak from Storage through initialize.
        currentBooster = null;
        streak = 0;
        streakThreshold = 10;
        bonusPoints = 0;
        stage = 0;
        initialize();
    }
}
