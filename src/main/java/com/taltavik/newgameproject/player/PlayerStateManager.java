/*
 * Owns one instance of each player state, keyed by numeric ID, and forwards damage, animation
 * events and per-frame updates to currentState. The constructor registers the die, empty,
 * plane-fly, hurt and victory states, then enters plane-fly with the empty state as its
 * predecessor, so currentState is set once construction finishes. die() is the way into the death
 * state. It ignores calls during victory or when already dead, sends analytics, deactivates
 * running bullet spawners among the player's children, then switches to PlayerStateDie.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class PlayerStateManager {

    public PlayerState currentState;
    public Player player;

    /**
     * Keys match each state's own ID field: 8 for die and 15 for hurt, as their constructors set.
     */
    public DictionaryKeyValue<Integer, PlayerState> states;

    public boolean isExiting = false;
    public PlayerStateManager(Player player) {
        this.player = player;

        states = new DictionaryKeyValue<>();

        states.put(8, new PlayerStateDie(player, this));
        states.put(-1, new PlayerStateEmpty(player, this));
        states.put(121, new PlayerStatePlaneFly(player, this));
        states.put(15, new PlayerStateHurt(player, this));

        states.put(24, new PlayerStateVictory(player, this));

        initPlaceholder();

        initState();
    }

    public final void initPlaceholder() {
    }

    public void deallocate() {
        // Only currentState is deallocated, and forwarding calls need it non-null afterwards.
        if(isExiting) return;
        isExiting = true;
        if(currentState != null) currentState.deallocate();
        currentState = null;
        isExiting = false;
    }

    public void onDamage(int damage) {
        currentState.onDamage(damage);
    }

    public void onEvent(int eventType, float periodicMultiplier, String playerId) {
        currentState.onAnimationEvent(eventType, periodicMultiplier, playerId);
    }

    public void changeState(PlayerState newState) {
        // currentState is reassigned before exit runs, so the old state's exit code already sees
        // the new state as current. oldState must be non-null.
        PlayerState oldState = currentState;

        currentState = newState;
        oldState.exit(newState);
        newState.enter(oldState);

    }

    public final void sendDieAnalytics() {
        // Wrapped in a catch-all so a failing lookup, such as the current level, is only logged
        // and never stops the death.
        try {
            com.taltavik.platform.DictionaryKeyValue obj = new com.taltavik.platform.DictionaryKeyValue<>();
            obj.put("lives", "NA");
            obj.put("playerPosition", "(" + player.position.x + " , " + player.position.y + ")");
            obj.put("currency", "" + ScoreManager.getCoinsEarned());
            obj.put("level", "" + LevelInfo.getCurrentLevel().getIndex());
            obj.put("unlockedLevel", LevelInfo.getMaxUnlockableLevel());
            obj.put("attempt", ViewGameplay.restartCount);
            obj.put("checksum", LevelInfo.getBundleName());

            AnalyticsManager.logEvent("PlayerDie", obj, false);
        } catch (Exception e) {
            Debug.logInfo("Error While Creating Analytics View gamePlay Event");
        }
    }

    public final PlayerState getDieState(int cause) {
        // The cause is ignored and the same instance is reused on every death, so setDeathInfo
        // overwrites the previous death's data.
        return getState(8);
    }

    public final PlayerState getPlaneFlyState() {
        return getState(121);
    }

    public PlayerState getState(int id) {
        return states.get(id);
    }

    public void onEntityHit(Entity entity) {

    }

    public void onEntityEvent(int eventType, Entity entity) {

    }

    public void onUpdate() {

    }

    public void onReset() {

    }

    public boolean canTransition() {
        return true;
    }

    public boolean isDead() {
        return currentState.ID == 8;
    }

    public boolean canFly() {
        return false;
    }

    public void updateCurrentState() {
        currentState.update();
    }

    public void updateStateFromNext() {
        // A null next state means stay in the current state.
        PlayerState nextState = currentState.nextState();
        if (nextState != null) {
            changeState(nextState);
        }
    }

    public void initState() {
        // On the first call there is no current state, so the empty state acts as the predecessor
        // and no exit is called. Later calls exit the current state, even if it is plane-fly
        // itself, and re-enter plane-fly.
        PlayerState prevState = currentState;
        if(prevState == null)
            prevState = getState(-1);

        if (currentState != null)
            currentState.exit(getPlaneFlyState());

        currentState = getPlaneFlyState();
        currentState.enter(prevState);
    }

    public void die(Entity killer, int deathCause, boolean shakeCamera) {
        if (currentState.ID == 24) { //player is in victory state
            return;
        }

        // Repeated hits while dead are ignored, so analytics and death setup run once per death.
        if(isDead()) return;
        if(player.linkedEntity != null)
            player.linkedEntity.setRemove(true);

            PlayerState state = getDieState(deathCause);
            ((PlayerStateDie)state).setDeathInfo(killer, deathCause, shakeCamera);

            // The player's skeleton is switched to the "die" animation by hashed name before the
            // state changes; the die state then picks its own animation on entry.
            ViewGameplay.playerQuery.getPlayer().animation.spineSkeleton.setAnimation(PlatformService.hashString("die"), false);

            sendDieAnalytics();

            //make spawners inactive before die
            ArrayList<Entity> children = ViewGameplay.playerQuery.getPlayer().childrenList;
            if(children != null){
                Iterator<Entity> i =  children.iterator();
                while (i.hasNext()){
                    Entity child = i.next();
                    if(child == null) continue;
                    // Only children with ID 353 are treated as bullet spawners, and only those
                    // whose timer is still running are deactivated.
                    if(child.ID == 353 ){
                        BulletSpawner spawner = (BulletSpawner)child;
                        if(spawner.spawnTimer.isRunning())
                            spawner.deactivate(false);
                    }
                }
            }

            // Switching last means the death info is set and spawners are stopped before
            // PlayerStateDie.onEnter runs.
            changeState(state);

    }
}
