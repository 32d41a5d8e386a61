/*
 * Wraps a libGDX Music stream with a volume, loop setting and a wall-clock timer for music events.
 * Construction loads the stream at once, and instanceCount tracks how many instances have been
 * loaded and not yet disposed. play, pause and resume turn elapsedTime back and forth between a
 * start time and a played duration when events is set.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Music implements com.badlogic.gdx.audio.Music.OnCompletionListener {

    public com.badlogic.gdx.audio.Music player;
    public float volume;
    public static int instanceCount = 0;
    public String path;
    public MusicEventListener listener;
    public ArrayList events;
    public long elapsedTime = 0L;
    public float currentVolume;
    public int loops;

    /**
     * A leading "/" is stripped from the path before it is stored and loaded.
     */
    public Music(float volume, String path, int loops) {
        if(path.startsWith("/")) path=path.substring(1);

        this.volume = volume;
        this.currentVolume = volume;
        this.path = path;
        this.loops = loops;
        load(volume, path, loops);
    }

    /**
     * When the file is missing from the internal files and the path contains "bossMusic", a fixed
     * boss track is used instead; any other missing path is returned unchanged.
     */
    public static String resolveTrack(String path) {
        if (!Gdx.files.internal(path).exists()){
            if (path.contains("bossMusic")) {
                return "audio/music/bossMusic2.ogg";
            }
        }
        return path;
    }

    public static void resetInstanceCount() {
        instanceCount = 0;
    }

    @Override
    public void onCompletion(com.badlogic.gdx.audio.Music music) {
        if (listener != null) {
            listener.onMusicComplete();
        }
    }

    public float getCurrentVolume() {
        return currentVolume;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isPlaying() {
        if (player == null) return false;
        return player.isPlaying();
    }

    public boolean load(float volume, String sourcePath, int loops) {
        sourcePath = resolveTrack(sourcePath);
        short ss = 64;
        Debug.log("Loading..." + sourcePath, ss);
        try {
            FileHandle file = AssetsBundleManager.resolveFileHandle(sourcePath);
            // If creating the stream throws, the error is only printed, player is left as it was,
            // and the count is still raised and true returned.
            player = Gdx.audio.newMusic(file);
            player.setOnCompletionListener(this);
            // Only loops == -1 turns looping on; any other value plays once.
            player.setLooping((loops == -1));
            // The stored volume is scaled by Game.timeScale and the player's music multiplier when
            // it is applied.
            player.setVolume(volume * Game.timeScale * PlayerProfile.getMusicMultiplier());
        }
        catch (Exception e) {e.printStackTrace();}

        instanceCount++;
        return true;
    }

    public void pause() {
        if (player != null) player.pause();
        // Turns the start time into the time played so far; for example, started at 10000 ms and
        // paused at 13000 ms gives 3000.
        if(events != null)
            elapsedTime = PlatformService.getEpochMillis() - elapsedTime;
    }

    /**
     * Does nothing when already playing or when music is switched off; otherwise it records the
     * start time and re-arms every event.
     */
    public void play() {
        if(isPlaying()) return;
        if(!PlayerProfile.isMusicOn()) return;
        if (player != null) player.play();
        if(events != null) {
            elapsedTime = PlatformService.getEpochMillis();
            for(int i = 0; i < events.size(); i++) {
                Event event = (Event)events.get(i);
                event.triggered = false;
            }
        }
    }

    public void resume() {
        if(!PlayerProfile.isMusicOn()) return;
        if(player != null) player.play();
        // Turns the played time back into a shifted start time; resuming at 20000 ms after 3000 ms
        // played gives 17000, so the current time minus elapsedTime is again 3000.
        if(events != null)
            elapsedTime = PlatformService.getEpochMillis() - elapsedTime;
    }

    public void setVolume(float volume) {
        // Unlike load, the applied volume also includes Game.scaleFactor, while volume keeps the
        // unscaled value that was passed in.
        if (player != null) player.setVolume(volume * Game.timeScale * Game.scaleFactor * PlayerProfile.getMusicMultiplier());
        this.volume = volume;
    }

    public void stop() {
        if (player != null) player.stop();
        elapsedTime = 0L;
    }

    /**
     * Stops and releases the stream and lowers instanceCount; calling it twice lowers the count
     * twice.
     */
    public boolean dispose() {
        stop();
        if (player != null) player.dispose();
        player = null;
        instanceCount--;
        return true;
    }
}
