/*
 * Plays a story sequence on a Spine skeleton, stepping through the animation ids in steps with
 * Next and Skip buttons. Animation events enable those buttons and move keyboard selection to
 * them; releasing over Next starts the following step, and Next on the last step or Skip calls
 * finishStory, which picks the next view by whether the current level is the first one. Key code
 * 118 is replayed as pointer calls at the selected button's position. disposeResources frees the
 * skeleton, bitmaps, buttons and sounds and nulls them, with a flag guarding re-entry.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class ViewStory extends GameView implements AnimationEventListener {
    public Bitmap backgroundBitmap;
    public Bitmap overlayBitmap;
    public SpineSkeleton spine;
    public GUIObject nextButton;
    public GUIObject skipButton;
    public ButtonSelector buttonSelector;

    public SkeletonResources skeletonResources;
    public DictionaryKeyValue<String, Sound> sounds;
    public int[] steps;
    public int stepIndex;
    public boolean disposing = false;

    public static void initStatic() {
    }

    /**
     * The first call with the prologue unplayed marks it played and sets stamina to 10, saving
     * both as strings; every call returns a new gameplay view.
     */
    public static GameView startGameplay() {
        LevelInfo.getCurrentLevel().getIndex();
        LevelInfo.getCurrentLevel().updateProgress();
        if (!PlayerProfile.prologuePlayed) {
            PlayerProfile.prologuePlayed = true;
            Storage.save("prologuePlayed", "" + PlayerProfile.prologuePlayed);

            PlayerProfile.stamina = 10;
            Storage.save("storageStamina", "" + PlayerProfile.stamina);
        }
        return new ViewGameplay();
    }


    @Override
    public void paint(PolygonSpriteBatch graphics) {
        // Drawn in order skeleton, Next, Skip, then the selector on top.
        SpineSkeleton.paint(graphics, spine.skeleton);
        nextButton.draw(graphics);
        skipButton.draw(graphics);
        buttonSelector.paint(graphics);
    }

    @Override
    public void keyPressed(int key, int button) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(key);
            // This forwards to pointerPressed, which is empty here, so key 118 acts only through
            // keyReleased.
            if (key == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }


    @Override
    public void keyReleased(int key, int button) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(key);
            // Releasing key 118 runs the Next/Skip logic at the selected button's position.
            if (key == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }

    @Override
    public void pointerReleased(int button, int x, int y) {
        if (nextButton.isInside(x, y)) {
            Game.playClickSound();
            // With three steps, indices 0 and 1 advance to 1 and 2, and a tap at index 2 finishes
            // the story.
            if (stepIndex >= steps.length - 1) { // last step reached
                finishStory();
                return;
            }
            // Next stays disabled until animation event 19 enables it again, and selection moves
            // to Skip meanwhile.
            nextButton.enabled = false;
            spine.setAnimation(steps[++stepIndex], 1);
            buttonSelector.select(skipButton);
        } else if (skipButton.isInside(x, y)) {
            Game.playClickSound();
            finishStory();
        }
    }

    @Override
    public void update() {
        buttonSelector.update();
        spine.update();
        // While the selection rests on a disabled Next, it is re-applied to nextButton every
        // update.
        if (buttonSelector.getSelectedButton() == nextButton && !nextButton.enabled) {
            buttonSelector.select(nextButton);
        }

    }

    public final void finishStory() {
        int currentLevel = LevelInfo.getCurrentLevel().getIndex();
        LevelInfo.getCurrentLevel().updateProgress();
        // The first level also starts level music and goes to view 502; any other level goes to
        // view 500.
        if (currentLevel != LevelInfo.getFirstLevelId()) {
            Game.setView(500);
        } else {
            MusicManager.playMusic(1.0f, "audio/music/levels/music1.ogg", -1);
            Game.setView(502);
        }
    }

    @Override
    public void deallocate() {
        // The skeleton is deallocated before disposeResources, which then disposes it and nulls
        // the field.
        spine.deallocate();
        disposeResources();
        DeallocateStatic.deallocateAll();
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void disposeResources() {
        // A nested call during disposal returns at once.
        if (disposing) {
            return;
        }
        disposing = true;

        if (spine != null) {
            spine.dispose();
        }
        spine = null;
        steps = null;

        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;


        if (backgroundBitmap != null) {
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;

        if (overlayBitmap != null) {
            overlayBitmap.dispose();
        }
        overlayBitmap = null;
        if (skipButton != null) {
            skipButton.deallocate();
        }
        skipButton = null;
        if (nextButton != null) {
            nextButton.deallocate();
        }
        nextButton = null;

        if (sounds != null) {
            Iterator<String> itr = sounds.keyIterator();
            while (itr.hasNext()) {
                // next() is called once per pass, so the checked key and the disposed key are the
                // same entry.
                Sound sound = sounds.get(itr.next());
                if (sound != null) {
                    sound.dispose();
                }
            }
            // The map is emptied only after every sound has been disposed.
            sounds.clear();
        }
        sounds = null;

        // Cleared so a later call can dispose newly loaded resources.
        disposing = false;

    }

    @Override
    public void onAnimationEvent(int eventId, float time, String eventName) {
        //animations with events
        if (eventId == 19) {
            // Event 19 enables and selects Next; event 2 does the same for Skip.
            nextButton.enabled = true;
            buttonSelector.select(nextButton);
        } else if (eventId == 2) {
            skipButton.enabled = true;
            buttonSelector.select(skipButton);
        }
    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void paintShapes(ModelBatch renderer) {

    }

    @Override
    public void pauseView() {
    }

    @Override
    public void pointerDragged(int keyCode, int x, int y) {
    }

    @Override
    public void pointerPressed(int keyCode, int x, int y) {
    }

    @Override
    public void resumeView() {
    }

    @Override
    public void onMessage(int source, String param) {
    }

    @Override
    public void onCommand(int type, int numArgs, String[] args) {
    }

    @Override
    public void onAnimationComplete(int id, int combatModeCode) {
    }

    @Override
    public void onAnimationStart(int id) {
    }

    @Override
    public void onInputText(String eventName) {
    }

    @Override
    public void onExternalEvent(String eventName) {
    }

    @Override
    public void keyStateChanged(int keys, int changedKey) {
    }

    @Override
    public void paintInterpolated(PolygonSpriteBatch g, float dt) {
    }
}
