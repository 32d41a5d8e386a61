/*
 * Controls a single music track through static state: loading, playing, pausing and releasing it,
 * plus volume fades that end in a queued follow-up action. The queue methods set a target volume
 * in playPosition, a pendingAction code and the fading flag. update must then be called repeatedly
 * to step the volume. When the volume reaches the target exactly, handleNextAction runs the
 * pending action and clears it to -999. Most calls that touch the Music object are deferred
 * through GameGDX.postRunnable, while the flags they set change at once.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.Storage;

public class MusicManager {

    public static final int PLAY = 1004;
    public static final int FADE_OUT = 1000;
    public static final int PAUSE = 1002;
    public static final int FADE_IN = 1003;
    public static Music currentMusic;
    public static float playPosition;
    public static String currentPath;
    public static boolean fading;
    public static float pendingVolume;
    public static String pendingPath;
    public static int pendingLoops;
    public static float fadeStep = 0.01f;
    public static float volume;
    public static int pendingAction;
    public static boolean transitioning;

    public static boolean isMusicEnabled() {
        // A missing key counts as "1", so music is enabled; "0" and "0.0" both disable it, and a
        // non-numeric value throws NumberFormatException.
        if (Float.parseFloat(Storage.getValue("storageMusicMultiplier", "1")) == 0)
            return false;
        else
            return true;

    }

    public static void setFadeStep(float fadeStep) {
        MusicManager.fadeStep = fadeStep;
    }

    public static void setCurrentPath(String currentPath) {
        MusicManager.currentPath = currentPath;
    }

    public static void setFading(boolean fading) {
        MusicManager.fading = fading;
    }

    public static void setPendingLoops(int pendingLoops) {
        MusicManager.pendingLoops = pendingLoops;
    }

    public static void deallocate() {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                // -999 matches none of the action codes, so handleNextAction does nothing with it.
                pendingAction = -999; //setting default
                MusicManager.releaseMusic();
                playPosition = 1.0f;
                setCurrentPath(null);
                setFading(false);
                setPendingVolume(1.0f);
                setPendingPath(null);
                setPendingLoops(-1);
                setFadeStep(0.01f);
            }
        });

    }

    public static void setPendingVolume(float pendingVolume) {
        MusicManager.pendingVolume = pendingVolume;
    }

    public static void setPendingPath(String pendingPath) {
        MusicManager.pendingPath = pendingPath;
    }

    public static void resetState() {
        transitioning = false;

        pendingAction = 0;
        playPosition = 0.0f;
        fading = false;
        pendingVolume = 0.0f;
        pendingPath = null;
        pendingLoops = 0;
        fadeStep = 0.01f;

        currentMusic = null;
        currentPath = null;
    }

    public static boolean isPlaying() {
        if (currentMusic != null) {
            return currentMusic.isPlaying();
        }
        return false;
    }

    public static boolean isTransitioning() {
        return transitioning;
    }

    public static void releaseMusic() {
        if (currentMusic == null)
            return;

        try {
            // If stop or dispose throws, the trace is printed and currentMusic stays set, because
            // the null assignment is skipped.
            currentMusic.stop();
            currentMusic.dispose();
            currentMusic = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void restartMusic(int mode) {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Mode 1 loads the menu track without starting it; every other mode only releases
                // the current track.
                transitioning = false;
                releaseMusic();
                if (mode == 1) {
                    currentMusic = createMenuMusic();
                }
            }
        });
    }

    public static void playMusic(float volume, String path, int loops) {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                releaseMusic();
                currentMusic = createMusic(volume, path, loops);
                startPlayback();
            }
        });
    }

    public static void playMusicFadeIn(float volume, String path, int loops) {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                releaseMusic();
                currentMusic = createMusic(volume, path, loops);
                startFadeIn();
            }
        });
    }

    public static Music createMusic(float volume, String path, int loops) {
        // Records the requested volume in the static field before the track is built.
        MusicManager.volume = volume;
        Music m = new Music(volume, path, loops);
        return m;
    }

    public static Music createMenuMusic() {
        volume = 0.6f;
        Music m = new Music(volume, "audio/music/menuMusic/menuMusic.ogg", -1);
        return m;
    }

    public static void update() {

        if (fading) {
            if (currentMusic != null) {
                // playPosition is the target volume here: each call moves the volume toward it by
                // fadeStep through Utility.moveTowards.
                currentMusic.setVolume(Utility.moveTowards(currentMusic.getVolume(), playPosition, fadeStep));
                // The fade ends only when the volume equals the target exactly; with no track
                // loaded it never ends, so a queued action stays pending.
                if (currentMusic.getVolume() == playPosition) {
                    fading = false;
                    handleNextAction();
                }
            }

        }

    }

    public static void handleNextAction() {
        switch (pendingAction) {
            case FADE_OUT:
                stopMusic();
                break;
            case PAUSE:
                pauseMusic();
                break;

            case PLAY:
                // The arguments are passed by value before the pending fields are cleared, so
                // clearing them does not change the track that starts.
                playMusicFadeIn(pendingVolume, pendingPath, pendingLoops);
                pendingVolume = -1.0f;
                pendingPath = null;
                pendingLoops = -1;
                break;
        }
        // Whatever action ran, the next fade falls back to the default step, so a custom step from
        // queueStopFade applies to one fade only.
        fadeStep = 0.01f;
        pendingAction = -999;
    }

    public static void pauseMusic() {
        // Set at once, before the posted pause runs.
        transitioning = true;
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (currentMusic != null) {
                    currentMusic.pause();
                }
            }
        });

    }

    public static void queuePause() {
        transitioning = true;
        // A target of 0 fades the track to silence, after which handleNextAction calls pauseMusic.
        playPosition = 0.0f;
        pendingAction = PAUSE;
        fading = true;
    }

    public static void startPlayback() {
        transitioning = false;
        if (currentMusic != null && !isPlaying()) {
            currentMusic.play();
        }
    }

    public static void startFadeIn() {
        transitioning = false;

        // The volume starts at 0, and the fade target is then read back from getCurrentVolume().
        currentMusic.setVolume(0.0f);
        MusicManager.playPosition = currentMusic.getCurrentVolume();

        pendingAction = FADE_IN;

        currentMusic.play();
        MusicManager.fading = true;

    }

    public static void resumeMusic() {
        transitioning = false;
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (currentMusic != null) {
                    currentMusic.resume();
                }
            }
        });
    }

    public static void queueFadeOut() {

        // Returns without changing any state when no track is loaded.
        if (currentMusic == null) return;
        pendingAction = 1001;
        fading = true;

        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs when the posted runnable executes, while fading is already true from the
                // lines above.
                currentMusic.setVolume(0.0f);
                playPosition = currentMusic.getCurrentVolume();
                startPlayback();
            }
        });

    }

    public static void setVolume(float volume) {
        if (currentMusic != null) {
            currentMusic.setVolume(volume);
        }
    }

    public static void queuePlayMusic(float volume, String path, int loops) {
        // The current track fades to 0 first; handleNextAction then starts the pending track with
        // a fade-in.
        MusicManager.playPosition = 0.0f;

        pendingAction = PLAY;
        MusicManager.fading = true;

        MusicManager.pendingVolume = volume;
        MusicManager.pendingPath = path;
        pendingLoops = loops;
    }

    public static void stopMusic() {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (currentMusic != null) {
                    currentMusic.stop();
                }
            }
        });

        // Cleared at once, not when the posted stop runs.
        transitioning = false;
    }

    public static void queueStop() {
        queueStopFade(0.01f);
    }

    public static void queueStopFade(float fadeStep) {
        playPosition = 0.0f;
        pendingAction = FADE_OUT;
        fading = true;
        // A larger step ends the fade sooner; for example, a volume of 0.6 at 0.01 per step takes
        // 60 steps, and at 0.05 it takes 12.
        MusicManager.fadeStep = fadeStep;
    }

    /** Starts the track restartMusic loaded; posted, so it runs after a restartMusic call made just before. */
    public static void play() {
        GameGDX.postRunnable(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        });
    }

    /** Fades the level music out and plays the victory sting once. */
    public static void playLevelClearMusic() {
        queueStop();
        SoundManager.playSound(Constants.SOUND.VICTORY, 1f, false);
    }

    public static void resetStatic() {
        deallocate();
        // These writes happen right after deallocate posts its own reset runnable.
        playPosition = 0;
        fading = false;
        pendingVolume = 0;
        pendingPath = null;
        volume = 0;
        pendingAction = 0;
        transitioning = false;
    }
}
