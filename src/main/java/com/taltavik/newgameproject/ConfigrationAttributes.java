/*
 * Loads a key-value configuration file once and copies the keys it recognises into typed public
 * fields for game objects to read. Each numeric key and most boolean keys are parsed only when
 * present, so an absent key leaves its field at its default: 0, false, null, or 100 for
 * rangeCenterOffset. The raw map stays in attributeMap for keys the constructor does not parse,
 * until release drops it along with offsets. Fields such as count, radius, spawnDelay, angle,
 * offsets and scale are never filled by the constructor.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

public class ConfigrationAttributes {
    public boolean isFlipped;
    public DictionaryKeyValue attributeMap;
    public float health;
    public float shootSpeed;
    public float damage;
    public float damageMultiplier;
    public long destroyTime;
    public float speed;

    public float explosionScale;
    public float gravity;
    public int count;
    public float radius;
    /**
     * This default is kept when the file has no "rangeCenterOffset" key.
     */
    public float rangeCenterOffset = 100;
    public boolean released = false;
    public float maxDownwardVelocity;
    public float spawnDelay;
    public float angle;
    public float dieBlinkTime;
    public float angularVelocity;
    public float playerChaserAngularVelocity;
    public boolean isLoop;
    public boolean isSequence;
    public String intervalBetweenTwoObjects;
    public String intervalBetweenTwoWaves;
    public boolean isBlinking;
    public float[] offsets;
    public float removeTimer;
    public float acidicBodyDamage;
    public float bulletDamage;
    public boolean isDestroyable;
    public float bulletLifeTimer;
    public float lifeTime;
    /**
     * This holds the hash of the "bulletImpact" name, not the name itself; 0 means the key was
     * absent.
     */
    public int bulletImpact = 0;
    public float scale;
    public String randomBlasts;
    public String bigBlast;
    public float dieBlastTime;
    /** Comma-separated VFX names played when the object dies ("explosionVFX"), or null. */
    public String explosionVFX;
    /** VFX name played when the dying object hits the ground ("fallVFX"), or null. */
    public String fallVFX;
    /** Chance of each extra particle blast on death ("particleEffectBlastsChance"); 0 when absent. */
    public float particleEffectBlastsChance;
    /** Whether the enemy picks a random spawn side ("isRandomSpawn"). */
    public boolean isRandomSpawn;



    /*
     * Assigns each attribute from the key values of the configuration file,
     * which is read by LoadResources.
     */
    public ConfigrationAttributes(String filePath) {
        // Every later lookup reads this map, and each value is cast to String before parsing. A
        // value that is not a valid number makes the parse throw NumberFormatException, so the
        // constructor fails.
        attributeMap = LoadResources.loadKeyValueFile(filePath);
        explosionVFX = (String) attributeMap.get("explosionVFX");
        fallVFX = (String) attributeMap.get("fallVFX");
        // The presence check is needed because Float.parseFloat(null) throws.
        if (attributeMap.containsKey("particleEffectBlastsChance"))
            particleEffectBlastsChance = Float.parseFloat((String) attributeMap.get("particleEffectBlastsChance"));
        // No presence check is needed here, because Boolean.parseBoolean(null) returns false. A
        // missing key therefore gives false, as does any text other than "true" in any letter
        // case.
        isRandomSpawn = Boolean.parseBoolean((String) attributeMap.get("isRandomSpawn"));
        if (attributeMap.containsKey("HP"))
            health = Float.parseFloat((String) attributeMap.get("HP"));
        if (attributeMap.containsKey("shootSpeed"))
            shootSpeed = Float.parseFloat((String) attributeMap.get("shootSpeed"));
        if (attributeMap.containsKey("damage"))
            damage = Float.parseFloat((String) attributeMap.get("damage"));
        if (attributeMap.containsKey("damageMultiplier"))
            damageMultiplier = Float.parseFloat((String) attributeMap.get("damageMultiplier"));
        if (attributeMap.containsKey("explosionScale"))
            explosionScale = Float.parseFloat((String) attributeMap.get("explosionScale"));
        // This value is parsed as a long, so a value such as "2.5" fails here.
        if (attributeMap.containsKey("destroyTime"))
            destroyTime = Long.parseLong((String) attributeMap.get("destroyTime"));
        if (attributeMap.containsKey("speed"))
            speed = Float.parseFloat((String) attributeMap.get("speed"));
        if (attributeMap.containsKey("gravity"))
            gravity = Float.parseFloat((String) attributeMap.get("gravity"));
        if (attributeMap.containsKey("maxDownwardVelocity"))
            maxDownwardVelocity = Float.parseFloat((String) attributeMap.get("maxDownwardVelocity"));
        if (attributeMap.containsKey("rangeCenterOffset"))
            rangeCenterOffset = Float.parseFloat((String) attributeMap.get("rangeCenterOffset"));

        if (attributeMap.containsKey("dieBlinkTime"))
            dieBlinkTime = Float.parseFloat((String) attributeMap.get("dieBlinkTime"));

        if (attributeMap.containsKey("angularVelocity"))
            angularVelocity = Float.parseFloat((String) attributeMap.get("angularVelocity"));
        if (attributeMap.containsKey("playerChaserAngularVelocity"))
            playerChaserAngularVelocity = Float.parseFloat((String) attributeMap.get("playerChaserAngularVelocity"));
        if (attributeMap.containsKey("isLoop"))
            isLoop = Boolean.parseBoolean((String) attributeMap.get("isLoop"));
        if (attributeMap.containsKey("isSequence"))
            isSequence = Boolean.parseBoolean((String) attributeMap.get("isSequence"));
        // Interval values are kept as raw strings, and their format is left to the code that reads
        // them.
        if (attributeMap.containsKey("intervalBetweenTwoObjects"))
            intervalBetweenTwoObjects = (String) attributeMap.get("intervalBetweenTwoObjects");
        if (attributeMap.containsKey("intervalBetweenTwoWaves"))
            intervalBetweenTwoWaves = (String) attributeMap.get("intervalBetweenTwoWaves");
        if (attributeMap.containsKey("removeTimer"))
            removeTimer = Float.parseFloat((String) attributeMap.get("removeTimer"));
        // This value and bulletDamage are parsed as int and then widened to float, so "12" gives
        // 12.0 but "12.5" throws.
        if (attributeMap.containsKey("acidicBodyDamage"))
            acidicBodyDamage = Integer.parseInt((String) attributeMap.get("acidicBodyDamage"));
        if (attributeMap.containsKey("bulletDamage"))
            bulletDamage = Integer.parseInt((String) attributeMap.get("bulletDamage"));
        if (attributeMap.containsKey("isDestroyable"))
            isDestroyable = Boolean.parseBoolean((String) attributeMap.get("isDestroyable"));
        if (attributeMap.containsKey("bulletLifeTimer"))
            bulletLifeTimer = Float.parseFloat((String) attributeMap.get("bulletLifeTimer"));
        // The name is reduced to an int with PlatformService.hashString, the same way Coin forms
        // its animation ids.
        if (attributeMap.containsKey("bulletImpact"))
            bulletImpact = PlatformService.hashString((String) attributeMap.get("bulletImpact"));
        // randomBlasts and bigBlast are also stored as raw strings without parsing.
        if (attributeMap.containsKey("randomBlasts"))
            randomBlasts = (String) attributeMap.get("randomBlasts");
        if (attributeMap.containsKey("bigBlast"))
            bigBlast = (String) attributeMap.get("bigBlast");
        if (attributeMap.containsKey("dieBlastTime"))
            dieBlastTime = Float.parseFloat((String) attributeMap.get("dieBlastTime"));

    }

    /**
     * If released is already set, the method returns early. Otherwise it nulls the map and
     * offsets, after which any reader of attributeMap sees null.
     */
    public void release() {
        if (released) {
            return;
        }

        attributeMap = null;
        offsets = null;
        released = false;
    }
}
