/*
 * Fixed pool of ten LightningBolt objects: initStatics fills it once, createLightningBolt takes a
 * bolt from the end and aims it, and reclaimObject puts it back. Nothing new is allocated when the
 * pool runs dry.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.ArrayList;

/**
 * Reusable lightning bolts for the chain lightning ability. A bolt is taken for one jump and
 * handed back when it fades.
 */
public class lightningBoltPool {
    public static final int POOL_SIZE = 10;
    public static float boltLife = 0.5f;
    public static ArrayList freeBolts;

    public static void initStatics() {
        // Repeat calls keep the existing pool, so bolts are never doubled.
        if (freeBolts != null) return;
        freeBolts = new ArrayList();
        for (int i = 0; i < POOL_SIZE; i++) {
            freeBolts.add(new LightningBolt());
        }
    }

    /**
     * A bolt from source to target; null when every bolt is in use.
     */
    public static LightningBolt createLightningBolt(GameObject source, GameObject target, String animName, VFXData impactVFX, float damage, int bounce) {
        if (freeBolts == null || freeBolts.size() == 0) {
            return null;
        }
        LightningBolt bolt = (LightningBolt) freeBolts.remove(freeBolts.size() - 1);
        bolt.damage = damage;
        bolt.setLightiningboltEndPoint(source, target, animName, impactVFX, boltLife, bounce);
        return bolt;
    }

    public static void reclaimObject(LightningBolt bolt) {
        // A bolt already in the pool, or one returned after _deallocateStatic, is ignored, so one
        // bolt is never handed out twice.
        if (freeBolts != null && bolt != null && !freeBolts.contains(bolt)) {
            freeBolts.add(bolt);
        }
    }

    public static void _deallocateStatic() {
        if (freeBolts != null) {
            for (int i = 0; i < freeBolts.size(); i++) {
                ((LightningBolt) freeBolts.get(i))._deallocateClass();
            }
            freeBolts.clear();
        }
        // Null afterwards, so createLightningBolt returns null until initStatics runs again.
        freeBolts = null;
    }
}
