/*
 * Base of the player's states. The manager drives a state through enter, update, nextState and
 * exit, and subclasses override the on- hooks, move, updateAnimation and the damage and animation
 * callbacks, which do nothing here. A switch request travels from onUpdate into pendingState and
 * is taken out by nextState, so it is read at most once. enter and exit both clear the request, so
 * a state entered again starts with none.
 */
package com.taltavik.newgameproject.player;

/**
 * One node of the player's state machine. PlayerStateManager calls enter/exit on a switch, update
 * every frame and nextState after it; a state asks for a switch by returning the next state from
 * onUpdate.
 */
public class PlayerState {
    public int ID;
    public Player player;
    public PlayerStateManager stateManager;
    /**
     * Set only by update when onUpdate returns non-null. A null return leaves an earlier request
     * in place until nextState takes it.
     */
    public PlayerState pendingState;

    public PlayerState(Player player, PlayerStateManager stateManager) {
        this.player = player;
        this.stateManager = stateManager;
    }

    public void enter(PlayerState previousState) {
        pendingState = null;
        onEnter(previousState);
    }

    public void exit(PlayerState nextState) {
        pendingState = null;
        onExit(nextState);
    }

    /**
     * Runs the state's own logic, then moves and animates the player. The state returned by
     * onUpdate is kept for nextState.
     */
    public PlayerState update() {
        // The state's logic runs before move and updateAnimation, so this frame's movement and
        // animation already see any changes onUpdate made.
        PlayerState next = onUpdate();
        move();
        updateAnimation();
        if (next != null)
            pendingState = next;
        return next;
    }

    /** The state asked for by the last update, once. */
    public PlayerState nextState() {
        PlayerState next = pendingState;
        pendingState = null;
        return next;
    }

    public PlayerState onUpdate() {
        return null;
    }

    public void onEnter(PlayerState previousState) {
    }

    public void onExit(PlayerState nextState) {
    }

    public void move() {
    }

    public void updateAnimation() {
    }

    public void onDamage(int damage) {
    }

    public void onAnimationEvent(int eventType, float time, String eventName) {
    }

    public void animationEvent(int trackIndex, float trackTime, String eventName) {
    }

    public void animationStateComplete(int animationId) {
    }

    public void deallocate() {
        pendingState = null;
    }

    /**
     * Drops the links to the player and manager after clearing the request, so the state cannot be
     * used afterwards.
     */
    public void _deallocateClass() {
        deallocate();
        player = null;
        stateManager = null;
    }

    public static void resetStatic() {
    }

    public static void deallocateStatics() {
    }
}
