/*
 * Player state for the win sequence. onEnter starts a Timer built with 2f, plays a one-shot
 * victory clip and queues the music to stop. When that clip completes, a victory loop chosen by
 * playerForm follows. When the timer ticks true, update pauses the level end screen and moves
 * gameplay on to the results. update always returns null, so this state never hands off by itself.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateVictory extends PlayerState {
    public Timer victoryTimer = new Timer(2f);
    public boolean isExiting = false;


    public PlayerStateVictory(Player player, PlayerStateManager playerStateManager) {
        super(player, playerStateManager);
        ID = 24;


    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: the timer is cleared and dropped once, before the base deallocation
        // runs.
        if (isExiting) return;
        isExiting = true;
        if (victoryTimer != null) {
            victoryTimer.clearFinished();
        }
        victoryTimer = null;
        super._deallocateClass();
        isExiting = false;
    }

    @Override
    public void animationStateComplete(int previousStateState) {
        // Form 2 uses the alternate clips and every other form the regular ones; loop count -1
        // here, against 1 in playVictoryAnimation, makes this follow-up clip the looping one.
        if (player.playerForm == 2) {
            player.animation.setAnimation(player.anims.victoryLoopAlternate, false, -1);
        } else {
            player.animation.setAnimation(player.anims.victoryLoop, false, -1);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {
        // Event track 46 adds the victory effect; all other events are ignored.
        if (trackIndex == 46) {
            player.addVictoryEffect();
        }
    }

    @Override
    public void onEnter(PlayerState previousState) {
        playVictoryAnimation();
        MusicManager.queueStop();
    }


    @Override
    public void onExit(PlayerState nextState) {

    }

    @Override
    public PlayerState update() {
        if (victoryTimer.tick()) {
            ViewGameplay.levelEndScreen.onPause();
            ViewGameplay.getInstance().proceedToResults();
            victoryTimer.stop();
        }

        return null;
    }

    private void playVictoryAnimation() {
        // The timer is started through startIfSet, then the one-shot clip is chosen by form, as in
        // animationStateComplete.
        victoryTimer.startIfSet();
        if (player.playerForm == 2)
            player.animation.setAnimation(player.anims.victoryAlternate, false, 1);
        else
            player.animation.setAnimation(player.anims.victory, false, 1);
    }
}
