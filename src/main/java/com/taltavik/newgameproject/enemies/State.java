/*
 * Base node of an enemy state machine; every hook is an empty default that subclasses override as
 * needed.
 */
package com.taltavik.newgameproject.enemies;

/**
 * A node of an enemy's state machine, known by its id. The owner calls onEnter when it switches
 * to the state and onExit when it leaves.
 */
public abstract class State {
    public int id;

    public void onEnter() {
    }

    public void onExit() {
    }

    public void deallocate() {
    }
}
