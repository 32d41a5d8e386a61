/*
 * Loads, plays and controls game sounds by integer id, with all state held in static maps.
 * loadSound maps each id to a hash of its normalized file name and loads each file once into
 * soundsById, so several ids can share one Sound. The play methods check that sounds are loaded,
 * that the current screen id is not 400 and that sound effects are on. Most then post the real
 * playback through GameGDX.postRunnable and report the handle through a SoundCallBack. stop, seek,
 * pause and resume act at once on the calling thread.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundManager
{
    /**
     * Pairs a sound id with an end time; toString formats both for logging.
     */
    public static class SoundTime
    {
        public int soundId;
        public double endTime;

        @Override
        public String toString()
        {
            return " ID = " + soundId + " endTime " + endTime;
        }
    }

    /**
     * Keyed by the hash of a file name, not by sound id; each value is a loaded Sound.
     */
    public static DictionaryKeyValue soundsById;

    /**
     * Maps each sound id to the file-name hash used as the key in soundsById.
     */
    public static DictionaryKeyValue soundIdMap;

    public static void seekSound(int id,long position)
    {
        if (soundsById == null) return;
        Sound sound = findSound(id);
        if(sound!=null)
            sound.seek(position);
    }

    public static void stopAllSounds() {
        if (soundsById == null) return;
        // Stops each loaded file once, which also stops every id that shares that file.
        Object[] sounds = soundsById.values();
        for (int i = 0; i < sounds.length; i++) {
            Sound sound = (Sound)sounds[i];
            sound.stop();
        }
    }

    public static DictionaryKeyValue getSounds()
    {
        return soundsById;
    }

    public static void initialize()
    {
        // Replaces both maps with empty ones.
        soundsById = new DictionaryKeyValue();
        soundIdMap = new DictionaryKeyValue();
    }
    public static void loadNoSounds() {
    }

    public static void loadSound(int id, String name) {
        loadSoundWithCount(id, name, 1);
    }

    /**
     * Creates either map lazily, so sounds can be loaded after resetStatic without calling
     * initialize.
     */
    public static void loadSoundWithCount(int id, String name, int sameSoundCount) {

        if (soundsById == null) {
            soundsById = new DictionaryKeyValue();
        }
        if (soundIdMap == null) {
            soundIdMap = new DictionaryKeyValue();
        }

        // Normalizes the path so that equal names hash the same; a name like /audio/gui/popUp/
        // becomes audio/gui/popUp.ogg. Only one leading and one trailing slash are removed.
        name = name.replace('\\','/');
        if (name.startsWith("/"))
        {
            name = name.substring(1);
        }
        if (name.endsWith("/"))
        {
            name = name.substring(0,name.length()-1);
        }
        // A name that already contains .ogg anywhere is left as it is.
        if (!name.contains(".ogg"))
        {
            name = name +".ogg";
        }
        int hashedFileName = PlatformService.hashString(name);
        // The id is mapped before loading, and mapping an id again replaces its earlier file. If
        // loading fails, the mapping stays but soundsById has no entry for that file.
        soundIdMap.put(id,hashedFileName);

        // A file already loaded under another id is reused, and sameSoundCount counts only on the
        // first load. A GdxRuntimeException is dropped without a log; other exceptions print a
        // stack trace.
        if(!soundsById.containsKey(hashedFileName)) {
            try {
                soundsById.put(hashedFileName, new Sound(name, sameSoundCount));
            }catch(GdxRuntimeException e){
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Sound getSound(int id)
    {
        return findSound(id);
    }

    public static Sound findSound(int id)
    {
        // Two lookups: id to file hash, then file hash to Sound.
        Integer fileId = (Integer) soundIdMap.get(id);
        return (Sound)soundsById.get(fileId);
    }

    public static boolean isSoundPlaying(int id, long tag)
    {
        if(soundsById == null) return false;

        Sound sound = findSound(id);
        if(sound!=null)
            return sound.isPlaying(tag);
        return false;
    }

    public static void loadGameOverSound() {
        loadSound(151, "audio/gui/gameover.ogg");
    }

    public static void loadGuiSounds() {
        loadSound(152, "audio/gui/insufficient.ogg");
        loadSound(153, "audio/gui/rewardCollected.ogg");
        loadSound(156, "audio/gui/buttonBackward.ogg");
        loadSound(157, "audio/gui/buttonForward.ogg");
        loadSound(380, "audio/gui/popUp.ogg");
    }

    public static void loadPlaceholderSounds() {

    }

    public static void loadScoreSounds() {
        loadSound(367, "audio/gui/incrementing.ogg");
        loadSound(385, "audio/gui/letterImpact.ogg");
        loadSound(Constants.SOUND.VICTORY, "audio/victory.ogg");

    }


    public static void playSound(int chosenSound, float volume, boolean shouldLoop) {
        SoundManager.playSoundWithCallback(chosenSound, volume, shouldLoop, null, null);
    }

    public static void playSoundNotify(final int chosenSound, final float volume, final boolean shouldLoop, final SoundCallBack callback)
    {
        // Unlike playSoundWithCallback, every early return here, including a missing sound, skips
        // the callback, so callers cannot count on being notified.
        if (volume == 0) {
            return;
        }

        boolean isVideoRunning = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400;

        if (soundsById == null || isVideoRunning) {


            return;
        }

        if (!PlayerProfile.isSfxOn()) {

            return;
        }
        final Sound sound = SoundManager.findSound(chosenSound);

        if(sound!=null)
        {
            // Playback runs later through postRunnable, not within this call.
            GameGDX.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    long soundTag = sound.play(volume, shouldLoop);

                    if(callback != null)
                    {
                        // Only looping sounds report their handle; one-shot plays report -1.
                        long soundID =(volume == 0 || !shouldLoop)?-1:soundTag;

                        if(callback!=null)
                            callback.onSoundPlayed(chosenSound,soundID, -1);
                    }
                }
            });
        }
    }

    public static void playSoundWithCallback(final int chosenSound, final float volume, final boolean shouldLoop, final String soundArea, final SoundCallBack callback) {
        boolean isVideoRunning = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400;

        if (soundsById == null || isVideoRunning) {
            // The callback runs exactly once when given. It runs at once with -1 when playback is
            // blocked; otherwise it runs inside the posted runnable with the handle, or with -1 if
            // no Sound was found.
            if (callback != null) {
                callback.onSoundPlayed(chosenSound, -1, -1);
            }
            return;
        }

        if (!PlayerProfile.isSfxOn()) {
            if (callback != null) {
                callback.onSoundPlayed(chosenSound, -1, -1);
            }
            return;
        }
        // Looked up now, so the posted runnable plays the object found at call time.
        final Sound sound = SoundManager.findSound(chosenSound);

        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                long soundTag = -1;
                if (sound != null)
                {
                    soundTag = sound.playWithArea(volume, shouldLoop, soundArea);
                }
                if(callback!=null)
                    callback.onSoundPlayed(chosenSound, soundTag, -1);
            }
        });
    }
    public static void getPlayingSoundId(final int chosenSound, final boolean shouldLoop , final SoundCallBack callback)
    {
        // All checks run inside the posted runnable, so they reflect state when it runs. The
        // callback receives setLooping's return value, or -1.
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                long soundTag = -1;
                boolean isVideoRunning = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400;
                if (SoundManager.getSounds() != null && !isVideoRunning && PlayerProfile.isSfxOn()) {
                    final Sound sound = SoundManager.findSound(chosenSound);
                    if(sound!=null)
                    {
                        soundTag = sound.setLooping(shouldLoop);
                    }
                }
                if(callback!=null)
                    callback.onSoundPlayed(chosenSound, soundTag, -1);
            }
        });
    }

    public static void setSoundLooping(final int chosenSound, final boolean shouldLoop)
    {
        boolean isVideoRunning = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400;

        if (soundsById == null || isVideoRunning) {
            return;
        }

        if (!PlayerProfile.isSfxOn()) {
            return;
        }
        // Only a found sound is posted; an unknown or failed id does nothing.
        final Sound sound = SoundManager.findSound(chosenSound);

        if(sound==null) return;

        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                sound.setLooping(shouldLoop);
            }
        });
    }

    public static void stopSound(int id)
    {
        if (soundsById == null) return;

        // Acts at once, while plays are posted, so a stop issued right after a play in the same
        // frame runs before that play starts.
        Sound sound = findSound(id);
        if(sound!=null)
            sound.stop();
    }

    public static void releaseAllSounds() {

        if (soundsById == null) return;
        // Disposes each loaded file and clears both maps. The maps stay non-null, so later
        // loadSound calls load the files again.
        Object[] sounds = soundsById.values();
        for (int i = 0; i < sounds.length; i++) {
            Sound sound = (Sound)sounds[i];
            sound.dispose();
        }

        soundsById.clear();
        soundIdMap.clear();
    }

    public static void pauseAllSounds()
    {
        if (soundsById == null) return;

        Object[] sounds = soundsById.values();

        // Pauses every loaded file; resumeAllSounds continues them.
        for (Object sound : sounds)
        {
            ((Sound)sound).pause();
        }

    }

    public static void resumeAllSounds()
    {
        if (soundsById == null) return;

        Object[] sounds = soundsById.values();

        for (Object sound : sounds)
        {
            ((Sound)sound).resume();
        }
    }



    public static void loadBulletSounds()
    {
        loadSound(229, "audio/surrounding/bulletHit.ogg");
    }

    public static void loadPowerUpSounds() {
        loadSound(222, "audio/player/powerUp/powerUp.ogg");
    }

    public static void loadExplosionSounds() {
        // Two ids share smallExplosion.ogg, so both resolve to the same Sound object.
        loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.LAUNCHER_EXPLOSION, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.GROUND_EXPLOSION, "audio/explosion/bigExplosion.ogg");
    }

    public static void playSoundTagged(final int chosenSound, final float volume, final boolean shouldLoop, final String soundName, final SoundCallBack callback) {
        // Forwards to playSoundNotify, so its checks and callback rules apply.
        SoundManager.playSoundNotify(chosenSound,volume,shouldLoop, callback);
    }

    /**
     * Same checks and looping-only handle as playSoundNotify, but the callback's third argument is
     * SoundVolume instead of -1.
     */
    public static void playSoundWithVolume(final int chosenSound, final float volume, final boolean shouldLoop, final String soundArea, final SoundCallBack callback,final float SoundVolume) {
        if (volume == 0) {
            return;
        }

        boolean isVideoRunning = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400;

        if (soundsById == null || isVideoRunning) {

            return;
        }

        if (!PlayerProfile.isSfxOn()) {

            return;
        }
        final Sound sound = SoundManager.findSound(chosenSound);

        if(sound!=null)
        {
            GameGDX.postRunnable(new Runnable() {
                @Override
                public void run()
                {
                    long soundTag = sound.play(volume, shouldLoop);

                    if(callback != null)
                    {
                        long soundID =(volume == 0 || !shouldLoop)?-1:soundTag;

                        if(callback!=null)
                            callback.onSoundPlayed(chosenSound,soundID, SoundVolume);
                    }
                }
            });
        }
    }

    public static void playSound(int chosenSound, boolean shouldLoop) {
        // Plays at volume 1 through playSoundWithCallback, with no callback.
        playSound(chosenSound, 1f, shouldLoop);
    }

    /** Stops one playing instance of the sound, the one whose handle play returned. */
    public static void stopSound(int id, long handle) {
        if (soundsById == null) return;
        Sound sound = findSound(id);
        if (sound != null)
            sound.stop(handle);
    }

    /**
     * Plays the sound at once on the calling (render) thread and returns its handle, for callers
     * that later test it with isSoundPlaying or stop it with stopSound(int,long). Returns -1 when
     * the sound is muted, missing or not loaded.
     */
    public static long playAndGetHandle(int chosenSound, boolean shouldLoop) {
        boolean isVideoRunning = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.id == 400;
        if (soundsById == null || isVideoRunning || !PlayerProfile.isSfxOn()) {
            return -1;
        }
        Sound sound = findSound(chosenSound);
        return sound == null ? -1 : sound.play(1f, shouldLoop);
    }

    public static void resetStatic() {
        // Afterwards the play and stop methods return early because soundsById is null, until
        // loadSound or initialize creates the maps again.
        soundsById = null;
        soundIdMap = null;
    }
}
