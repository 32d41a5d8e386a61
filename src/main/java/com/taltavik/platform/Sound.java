/*
 * Plays one sound file through libGDX and tracks its instances itself. play drops ended or excess
 * instances, starts a new one and records its id with a computed end time. The stop methods remove
 * ids from both instanceEnds and instanceOrder, so the two stay in step. The static loadedSounds
 * cache is filled by load and emptied by resetStatic.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.player.PlayerProfile;

/**
 * One sound effect file. Each play gives an instance id (the tag callers keep); libGDX cannot tell
 * whether an instance still plays, so the end of each one is computed from the file's duration,
 * which the platform reads (PlatformUtilities.getSoundDurationMillis gives it in ms).
 */
public class Sound {
    public static int lastPlayTime;
    /**
     * Sounds loaded through load(path), by the id load returned.
     */
    public static DictionaryKeyValue<Integer, Sound> loadedSounds = new DictionaryKeyValue<>();

    public com.badlogic.gdx.audio.Sound sound;
    public String path;
    public int maxInstances;
    public long durationMillis;
    /**
     * Instance id to the time it ends, Long.MAX_VALUE while it loops.
     */
    public DictionaryKeyValue<Long, Long> instanceEnds = new DictionaryKeyValue<>();
    /**
     * Ids in start order, oldest first; play stops entries from the front when the limit is
     * reached.
     */
    public java.util.ArrayList<Long> instanceOrder = new java.util.ArrayList<>();
    public long lastInstance = -1;

    /**
     * sameSoundCount is how many instances of this file may sound at once; a further play stops
     * the oldest.
     */
    public Sound(String path, int sameSoundCount) {
        if (path.startsWith("/")) path = path.substring(1);
        this.path = path;
        // At least 1, since a limit of 0 would keep play's eviction loop calling get(0) on an
        // empty list.
        this.maxInstances = Math.max(1, sameSoundCount);
        sound = Gdx.audio.newSound(AssetsBundleManager.resolveFileHandle(path));
        // Without a GameGDX instance the duration is 0, so each non-looping instance counts as
        // ended at once.
        durationMillis = GameGDX.instance != null ? GameGDX.instance.platform.getSoundDurationMillis(path) : 0;
    }

    /**
     * Loads the file once and returns its id, the PlatformService.hashString of the path.
     */
    public static int load(String path) {
        if (path.startsWith("/")) path = path.substring(1);
        int id = PlatformService.hashString(path);
        // Each path loads once, and it hashes the same with or without a leading slash. A failed
        // load is logged, and the id is returned with no entry behind it.
        if (!loadedSounds.containsKey(id)) {
            try {
                loadedSounds.put(id, new Sound(path, 1));
            } catch (Exception e) {
                Debug.log("Sound not loaded: " + path + " " + e);
            }
        }
        return id;
    }

    public static void resetStatic() {
        Object[] sounds = loadedSounds.values();
        for (int i = 0; i < sounds.length; i++) {
            ((Sound) sounds[i]).dispose();
        }
        loadedSounds = new DictionaryKeyValue<>();
        lastPlayTime = 0;
    }

    public long play(float volume, boolean loop) {
        long now = System.currentTimeMillis();
        removeEnded(now);
        // Example with a limit of 2 and two instances still sounding: the older one is stopped,
        // then the new one starts.
        while (instanceOrder.size() >= maxInstances) {
            stop(instanceOrder.get(0));
        }
        volume = volume * PlayerProfile.getSfxMultiplier();
        long id = loop ? sound.loop(volume) : sound.play(volume);
        // An id of -1 means libGDX could not start the sound, so it is not tracked.
        if (id == -1) return -1;
        instanceEnds.put(id, loop ? Long.MAX_VALUE : now + durationMillis);
        instanceOrder.add(id);
        lastInstance = id;
        // Wrapped below Integer.MAX_VALUE so that it fits an int.
        lastPlayTime = (int) (now % Integer.MAX_VALUE);
        return id;
    }

    /**
     * area names the place the sound belongs to; a null area plays it like play.
     */
    public long playWithArea(float volume, boolean loop, String area) {
        if (area != null) Debug.log("Sound " + path + " in area " + area, (short) 64);
        return play(volume, loop);
    }

    public boolean isPlaying(long id) {
        Long end = instanceEnds.get(id);
        return end != null && System.currentTimeMillis() < end;
    }

    /**
     * Changes the looping of the latest instance and returns its id, or -1 when none was played.
     */
    public long setLooping(boolean loop) {
        if (lastInstance == -1 || !instanceEnds.containsKey(lastInstance)) return -1;
        sound.setLooping(lastInstance, loop);
        // Turning looping off restarts the end time from now with the full duration.
        instanceEnds.put(lastInstance, loop ? Long.MAX_VALUE : System.currentTimeMillis() + durationMillis);
        return lastInstance;
    }

    public void setVolume(Long id, float volume) {
        sound.setVolume(id, volume * PlayerProfile.getSfxMultiplier());
    }

    /**
     * Stops the instance id, the tag play returned.
     */
    public void seek(long id) {
        stop(id);
    }

    public void stop(long id) {
        sound.stop(id);
        instanceEnds.remove(id);
        // The cast picks remove(Object), which removes the id rather than the element at that
        // index.
        instanceOrder.remove((Long) id);
    }

    public void stop() {
        sound.stop();
        instanceEnds.clear();
        instanceOrder.clear();
    }

    public void pause() {
        sound.pause();
    }

    public void resume() {
        sound.resume();
    }

    public void dispose() {
        stop();
        sound.dispose();
    }

    public final void removeEnded(long now) {
        // Runs backwards so that removing by index skips nothing; every id here has an end time,
        // because play and stop change both collections together.
        for (int i = instanceOrder.size() - 1; i >= 0; i--) {
            Long id = instanceOrder.get(i);
            if (instanceEnds.get(id) <= now) {
                instanceEnds.remove(id);
                instanceOrder.remove(i);
            }
        }
    }
}
