/*
 * A state that overrides no behaviour; it only sets ID to -1 after the base constructor stores the
 * player and manager.
 */
package com.taltavik.newgameproject.player;

/**
 * The no-op state (ID -1): the previous state handed to the first real state.
 */
public class PlayerStateEmpty extends PlayerState {

    public PlayerStateEmpty(Player player, PlayerStateManager stateManager) {
        super(player, stateManager);
        ID = -1;
    }

    public static void deallocateStatics() {
    }
}
