/*
 * A lazily created singleton that caches prototype effects by "folder/name" and hands out
 * ParticleEffect copies of them. createEffect loads a missing prototype on demand, copies it, sets
 * position, scale and listener, and registers the copy in effects. update and renderAll then drive
 * only effects with no owner; owned effects are only dropped once their owner is to be removed.
 * deallocateStatics disposes every prototype and drops the instance, so the next getInstance
 * starts empty.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * Loads particle effect files and keeps the effects made from them. An effect file is a folder
 * ("timelineFX/blood") holding one libGDX particle file per effect ("sideBlood_fatGuy.p") and the
 * images they use. Effects made for an entity are updated and drawn by that entity's animation;
 * the others are advanced by update() and drawn by renderAll().
 */
public class ParticleEffectManager {
    public static ParticleEffectManager instance;

    /**
     * Prototypes keyed by folder + "/" + file name without ".p". Effects in play are copies of
     * these.
     */
    public DictionaryKeyValue<String, com.badlogic.gdx.graphics.g2d.ParticleEffect> loadedEffects = new DictionaryKeyValue<>();
    /**
     * Folders already asked for. A folder is recorded before loading, so a missing folder is not
     * retried either.
     */
    public ArrayList<String> loadedFiles = new ArrayList<>();
    public ArrayList<ParticleEffect> effects = new ArrayList<>();

    public static ParticleEffectManager getInstance() {
        if (instance == null) instance = new ParticleEffectManager();
        return instance;
    }

    /**
     * Loads every effect of the folder once.
     */
    public void load(String file) {
        if (loadedFiles.contains(file)) return;
        loadedFiles.add(file);
        FileHandle folder = Gdx.files.internal(file);
        if (!folder.isDirectory()) {
            Debug.log("ParticleEffectManager: no effect folder " + file, (short) 2);
            return;
        }
        // Only files ending in .p are taken.
        FileHandle[] files = folder.list(".p");
        for (int i = 0; i < files.length; i++) {
            loadEffect(file, files[i]);
        }
    }

    public final com.badlogic.gdx.graphics.g2d.ParticleEffect loadEffect(String file, FileHandle effectFile) {
        // Example: folder "timelineFX/blood" and file sideBlood_fatGuy.p give the key
        // "timelineFX/blood/sideBlood_fatGuy", the same key createEffect looks up.
        String key = file + "/" + effectFile.nameWithoutExtension();
        com.badlogic.gdx.graphics.g2d.ParticleEffect effect = loadedEffects.get(key);
        if (effect != null) return effect;
        try {
            effect = new com.badlogic.gdx.graphics.g2d.ParticleEffect();
            // Images are looked up in the folder of the effect file.
            effect.load(effectFile, effectFile.parent());
            loadedEffects.put(key, effect);
        } catch (Exception e) {
            Debug.logException("ParticleEffectManager " + key, e);
            effect = null;
        }
        return effect;
    }

    /**
     * A new effect of the named file and effect at (x, y). layer and loops are kept by the effect
     * file itself; with autoStart it starts at once, otherwise on start(). An unknown effect gives
     * an effect that does nothing.
     */
    public static ParticleEffect createEffect(String file, String name, float x, float y, int layer, int loops, float scaleX, float scaleY, Object listener, boolean autoStart, Entity owner) {
        ParticleEffectManager manager = getInstance();
        // The cache is checked first; a miss loads just this one file, not the whole folder.
        com.badlogic.gdx.graphics.g2d.ParticleEffect prototype = manager.loadedEffects.get(file + "/" + name);
        if (prototype == null) {
            FileHandle effectFile = Gdx.files.internal(file + "/" + name + ".p");
            if (effectFile.exists()) prototype = manager.loadEffect(file, effectFile);
            else Debug.log("ParticleEffectManager: no effect " + file + "/" + name, (short) 2);
        }
        // Each effect gets its own copy, so its position, angle and scale never touch the
        // prototype or other effects.
        ParticleEffect effect = new ParticleEffect(prototype == null ? null : new com.badlogic.gdx.graphics.g2d.ParticleEffect(prototype), name);
        effect.owner = owner;
        // listener is typed Object, and anything that is not a ParticleEffectEventListener is
        // ignored.
        if (listener instanceof ParticleEffectEventListener) effect.listener = (ParticleEffectEventListener) listener;
        effect.setPosition(x, y);
        // One uniform scale from the larger absolute axis: scaleX -0.5 and scaleY 0.8 give 0.8.
        effect.setScale(Math.max(Math.abs(scaleX), Math.abs(scaleY)));
        // Registered even without a prototype. Such an effect counts as complete and is dropped
        // once it runs.
        manager.effects.add(effect);
        if (autoStart) effect.start();
        return effect;
    }

    /**
     * Advances the effects nobody owns and forgets the finished ones and those whose owner is gone.
     */
    public static void update() {
        if (instance == null) return;
        ArrayList<ParticleEffect> effects = instance.effects;
        // Walks backwards so that removing index i does not skip the next element.
        for (int i = effects.size() - 1; i >= 0; i--) {
            ParticleEffect effect = effects.get(i);
            if (effect.owner == null) effect.update();
            // An effect not yet started is kept. Owned effects are never advanced here, only
            // removed.
            if ((effect.running && effect.isComplete()) || (effect.owner != null && effect.owner.shouldRemove())) {
                effects.remove(i);
            }
        }
    }

    public static void updateAll() {
        update();
    }

    public static void renderAll(PolygonSpriteBatch batch, Point offset) {
        if (instance == null) return;
        for (int i = 0; i < instance.effects.size(); i++) {
            // Owned effects are skipped, since their owner's animation draws them.
            if (instance.effects.get(i).owner == null) instance.effects.get(i).render(batch, offset);
        }
    }

    public static void resetStatic() {
        deallocateStatics();
    }

    public static void deallocateStatics() {
        if (instance != null) {
            Iterator keys = instance.loadedEffects.keyIterator();
            while (keys.hasNext()) instance.loadedEffects.get((String) keys.next()).dispose();
            instance.loadedEffects.clear();
            instance.effects.clear();
        }
        // Dropping the instance also forgets loadedFiles, so folders load again later.
        instance = null;
    }
}
