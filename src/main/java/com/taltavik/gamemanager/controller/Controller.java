/*
 * Holds one player's pressed actions and passes each press and release to the targeted Player
 * exactly once. Changing the target releases every hold first, so the old target sees all its
 * releases before the new one gets any press.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * The controls of one player: the actions it holds and whether it takes input at all. Input goes
 * to whatever it drives now (the player, or the ride the player sits in).
 */
public class Controller {
    /**
     * Counts the controllers made since the last deallocateStatics; each new one takes the current
     * count as its index, so the first one gets 0.
     */
    public static int controllerCount;

    public int index;
    public Entity target;
    public boolean enabled = true;
    public ArrayList<AG2Action> pressedActions = new ArrayList<AG2Action>();

    public Controller(Entity target) {
        this.index = controllerCount++;
        setTarget(target);
    }

    /**
     * The held actions are released on the old target before the new one takes them.
     */
    public void setTarget(Entity newTarget) {
        releaseAll();
        target = newTarget;
        if (newTarget instanceof Player) ((Player) newTarget).controller = this;
    }

    public boolean acceptsInput() {
        return enabled && target instanceof Player;
    }

    public void press(AG2Action action) {
        // A null action (a key with no mapping), refused input or an action already held is
        // dropped, so the target gets one press per hold.
        if (action == null || !acceptsInput() || pressedActions.contains(action)) return;
        pressedActions.add(action);
        ((Player) target).onActionPressed(action);
    }

    public void release(AG2Action action) {
        // Releases are taken even while input is refused, so a hold never sticks; only actions
        // that are held reach the target.
        if (action == null || !pressedActions.remove(action)) return;
        if (target instanceof Player) ((Player) target).onActionReleased(action);
    }

    public void releaseAll() {
        while (pressedActions.size() > 0) release(pressedActions.get(pressedActions.size() - 1));
    }

    public static void deallocateStatics() {
        controllerCount = 0;
    }
}
