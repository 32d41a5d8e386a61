/*
 * Map-placed switch that, when triggered, pushes attribute values to named target entities through
 * entitySwitchEvent: each rule's max value on activation and its min value on deactivation. Rules
 * come from the "actorAttributes" property and settings from the other properties (activation and
 * deactivation modes, HP, random rule choice, gravity, animation); onCreatedAllObjects resolves
 * rule actor names and builds the random index pool. Triggers include collisions, player action,
 * buttons, timers, bullet damage, cinematic and external events, switch events, and AND/OR
 * combination of linked switches checked in update. The triggered and touching flags carry contact
 * state from collision callbacks into the next update, and chosenRules remembers which random
 * rules fired so deactivate reverses only those.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.RewardBasket;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class Switch_v2 extends GameObject {

    /**
     * Combination mode for linked switches in otherSwitches, checked in update; NA, the default,
     * skips the check.
     */
    public enum logicConditions {
        AND, OR,
        NA;

        /**
         * Builds a new array on each call, holding the three constants in declaration order.
         */
        public static logicConditions[] all() {
            return new logicConditions[]{
                    AND, OR, NA
            };
        }
    }

    /**
     * One rule per "|"-separated entry of actorAttributes, rebuilt each time initialize runs.
     */
    public SwitchRule_v2[] rules;
    /**
     * Set by triggerCollision and cleared by handlePendingDeactivate once no contact has been seen
     * since the last update, so activation runs once per contact rather than once per frame.
     */
    public boolean triggered;
    /**
     * Set true on each contact and reset in update, either by updateCheckCollision or, with no
     * check entity, unconditionally, so it stays true across an update only if a new contact
     * arrived.
     */
    public boolean touching;
    public boolean activated;
    /**
     * Blocks collision-driven activation and deactivation, player action and bullet damage; set by
     * the "lastWave" activation type and by cinematic and switch events.
     */
    public boolean ignoreCollisions;
    public float startX, startY, startZ;
    public Timer activateTimer;
    public Timer deactivateTimer;

    /**
     * Chooses the "switch_with_enemy" collision layer when the activation type is "enemies".
     */
    public boolean enemyActivation;
    /**
     * Number of rules drawn from randomPool per activation when randomRules is set.
     */
    public int randomActorCount;
    public boolean randomRules;
    /**
     * Indices into rules drawn by the latest random activation, read back by deactivate.
     */
    public ArrayList chosenRules;
    public NumberPool randomPool;

    /**
     * 1 for lights, 3 for lever, and 2 (the default) for no spine skeleton, a blender outline
     * collision and no gravity.
     */
    public int animationType;
    public boolean useGravity;
    public boolean skipSound;
    public Entity checkEntity;
    public String checkCollisionName;
    public ArrayList otherSwitches;
    public logicConditions logicCondition = logicConditions.NA;

    private static final int ANIMATION_TYPE_TUBE_LIGHT = 1;

    /**
     * Codes: 1 collisionEnter (default, also used for "lastWave" and "enemies"), 9 collisionStay,
     * 2 playerAction, 3 rewardBasket, 6 otherSwitch, 7 automatic, 8 button, 10 timer.
     */
    public int activationType;
    /**
     * Codes: 4 collisionExit (default), 1 collisionEnter, 5 never, 2 playerAction, 3 timer, 6
     * otherSwitch, 7 automatic, 8 button.
     */
    public int deactivationType;
    public DictionaryKeyValue properties;
    public float[] blenderPoints;
    /**
     * When true, activate and deactivate return at once.
     */
    public boolean disabled = false;
    public int activationCount;
    /**
     * -1 means unlimited; otherwise activate stops once activationCount reaches it, until
     * resetGameObject zeroes the count.
     */
    public int maxActivation;
    /**
     * Set for the duration of _deallocateClass so a nested call returns instead of running twice.
     */
    public boolean deallocated = false;

    /**
     * Only stores the map data; parsing and collision setup wait for initialize, which onCreate
     * calls.
     */
    public Switch_v2(EntityMapInfo eme) {
        super(9992, eme);
        setInitialState(eme.position[0], eme.position[1], eme.transform[2], eme.properties, eme.points);
    }

    /**
     * Order matters: chosenRules is sized from rules, so parseRules must come first, and
     * createCollision reads animationType, enemyActivation and maxHP, which parseSettings sets.
     */
    public void initialize() {
        ID = 9992;

        // Start position applies only when the parent has ID -1; otherwise the existing position
        // is kept.
        if (parent.ID == -1) {
            position = new Point(startX, startY);
        }
        velocity = new Point();
        triggered = false;
        touching = false;
        isOnGround = false;
        parseRules(properties);
        parseSettings(properties, startZ);
        createCollision(properties, blenderPoints);

        gameObject = this;
        chosenRules = new ArrayList(rules.length);

    }


    /**
     * Velocity grows by 0.5 per update and is capped at 8, then scaled by deltaTime; from rest it
     * reaches the cap after 16 updates.
     */
    private void applyGravity() {
        if (isOnGround) {
            return;
        }
        velocity.y += 0.5F;
        if (velocity.y > 8.0F) {
            velocity.y = 8.0F;
        }
        position.y += velocity.y * deltaTime;
    }

    /**
     * Probes just below the bottom edge (centre plus half height plus one), using the last poly
     * found below as a hint. On a solid poly it takes the intersection nearest the current y and
     * places the centre half a height above it. isOnGround is cleared first, so with nothing solid
     * below, the switch falls on the next update.
     */
    public final void snapToGround() {
        isOnGround = false;
        CollisionPoly poly = PolygonMap.getInstance().getPolyAtHint(position.x, position.y + collision.getHeight() / 2 + 1, belowCollisionPoly);
        if (poly != null) {
            belowCollisionPoly = poly;
        }
        if (poly != null && !poly.passThrough) {
            float[] yVals = poly.getYIntersections(position.x);
            float y = yVals[Utility.nearestIndex(yVals, position.y)];
            position.y = y - collision.getHeight() / 2;
            isOnGround = true;
        }
    }

    public final void setInitialState(float x, float y, float z, DictionaryKeyValue data, float[] blenderPoints) {
        this.startX = x;
        this.startY = y;
        this.startZ = z;
        this.properties = data;
        this.blenderPoints = blenderPoints;
    }

    /**
     * Must run after parseSettings. Enemy activation wins the layer choice; otherwise a switch
     * without "hp" (maxHP 0) uses "switch" and one with HP uses "switch_with_bullet" so bullets
     * can reach it.
     */
    public final void createCollision(DictionaryKeyValue data, float[] blenderPoints) {
        // animation type 2 has no spine animation and uses the blender outline
        if (animationType != 2) {

            BitmapCacher.loadSwitchSkeleton();
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, BitmapCacher.switchSkeleton, true));

            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

            playIdleAnim();
            applyTint(data);

        } else {

            collision = new CollisionBlender(this, blenderPoints);
        }

        if (enemyActivation) {
            collision.setLayer("switch_with_enemy");
        } else if (maxHP == 0) {
            collision.setLayer("switch");
        } else {
            collision.setLayer("switch_with_bullet");
        }
        collision.update();
    }

    /**
     * Without "tintColor" the tint is opaque white; a given tuple must have at least four
     * components, or indexing cols fails.
     */
    public final void applyTint(DictionaryKeyValue data) {
        float[] cols;
        if (data == null || data.get("tintColor") == null) {
            cols = new float[]{1, 1, 1, 1};
        } else {
            String s = (String) data.get("tintColor");
            cols = Utility.parseFloatTuple(s);
        }
        tintColor = new Color(cols[0], cols[1], cols[2], cols[3]);
        animation.spineSkeleton.skeleton.setColor(tintColor);
    }

    /**
     * String-to-code mapping for both modes, plus HP, random, gravity and activation-limit
     * settings; a non-numeric timer or limit value makes the parse calls throw
     * NumberFormatException.
     */
    public final void parseSettings(DictionaryKeyValue data, float camZ) {
        String activateOn = (String) data.getOrDefault("activationType", "collisionEnter");
        activationType = 1;
        if (activateOn.equals("collisionStay")) {
            activationType = 9;
        } else if (activateOn.equals("playerAction")) {
            activationType = 2;
        } else if (activateOn.equals("rewardBasket")) {
            activationType = 3;
        } else if (activateOn.equals("otherSwitch")) {
            activationType = 6;
        } else if (activateOn.equals("automatic")) {
            activationType = 7;
        } else if (activateOn.equals("button")) {
            activationType = 8;
        } else if (activateOn.equals("timer")) {
            activationType = 10;
            // Seconds before activation, default 1; the timer is started later by
            // updateActivateTimer, not here.
            String timerVal = (String) data.getOrDefault("timerSec", "1");
            float time = Float.parseFloat(timerVal);
            activateTimer = new Timer(time);
        } else if (activateOn.equals("lastWave")) {
            ignoreCollisions = true;
        }

        activateOn = (String) data.getOrDefault("deactivationType", "collisionExit");
        deactivationType = 4;
        if (activateOn.equals("collisionEnter")) {
            deactivationType = 1;
        } else if (activateOn.equals("never")) {
            deactivationType = 5;
        } else if (activateOn.equals("playerAction")) {
            deactivationType = 2;
        } else if (activateOn.equals("timer")) {
            deactivationType = 3;
            String timerVal = (String) data.getOrDefault("deactivationTimerSec", "1");
            float time = Float.parseFloat(timerVal);
            deactivateTimer = new Timer(time);
        } else if (activateOn.equals("otherSwitch")) {
            deactivationType = 6;
        } else if (activateOn.equals("automatic")) {
            deactivationType = 7;
        } else if (activateOn.equals("button")) {
            deactivationType = 8;
        }


        // HP is read from entityMapInfo rather than the data parameter, and the switch starts at
        // full HP.
        if (entityMapInfo.properties.containsKey("hp")) {
            String hp = entityMapInfo.properties.get("hp");
            maxHP = Float.parseFloat(hp);
            currentHP = maxHP;
        }

        // The key's presence alone turns on random rules, whatever its value.
        if (entityMapInfo.properties.containsKey("isRandom")) {
            randomRules = true;
        }
        randomActorCount = 1;
        if (entityMapInfo.properties.containsKey("randomActors")) {
            String val = entityMapInfo.properties.get("randomActors");
            randomActorCount = Integer.parseInt(val);
        }

        // "enemies" is not matched above, so such a switch keeps activationType 1 and is told
        // apart only by this flag.
        activateOn = (String) data.getOrDefault("activationType", "collisionEnter");
        if (activateOn.equals("enemies")) {
            enemyActivation = true;
        }

        // The default "false" matches neither branch, so animationType stays 2.
        activateOn = (String) data.getOrDefault("animationType", "false");
        animationType = 2;
        if (activateOn.equals("lights")) {
            animationType = ANIMATION_TYPE_TUBE_LIGHT;
        } else if (activateOn.equals("lever")) {
            animationType = 3;
        }

        activateOn = (String) data.getOrDefault("applyGravity", "true");
        if (activateOn.equals("true")) {
            useGravity = true;
        }
        // A switch with no skeleton never uses gravity, even with applyGravity "true".
        if (animationType == 2) {
            useGravity = false;
        }

        // For example "2" permits two activations; a third call to activate returns without
        // effect.
        String maxAct = (String) data.getOrDefault("maxActivation", "-1");
        maxActivation = Integer.parseInt(maxAct);

        setParentName(data);
    }

    /**
     * Boolean.parseBoolean treats anything but "true" (any case) as false; only a kept-alive
     * switch is registered by name with PolygonMap.
     */
    @Override
    public void setKeepAlive() {
        String keepAliveString = entityMapInfo.properties.getOrDefault("keepAlive", "true");
        keepAlive = Boolean.parseBoolean(keepAliveString);
        if (keepAlive) {
            PolygonMap.getInstance().registerEntityName(this);
        }
    }

    /**
     * Light animations play with -1 and sound the switch; lever animations play with 1 and are
     * moved to their idle loops by animationStateComplete.
     */
    public final void playIdleAnim() {
        if (animationType == ANIMATION_TYPE_TUBE_LIGHT) {
            animation.setAnimation(Constants.SWITCH_LIGHT_OFF, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(Constants.SWITCH_LEVER_OFF, false, 1);
        }
    }

    public final void playActiveAnim() {
        if (animationType == ANIMATION_TYPE_TUBE_LIGHT) {
            animation.setAnimation(Constants.SWITCH_LIGHT_ON, false, -1);
            playSwitchSound();
        } else {
            animation.setAnimation(Constants.SWITCH_LEVER_ON, false, 1);
        }
    }


    /**
     * activationCount rises before any rule is sent, so a switch whose rules all skip still uses
     * up its limit. Each activation restarts the deactivate timer. In random mode, randomPool
     * (built in onCreatedAllObjects) supplies randomActorCount indices, and chosenRules is cleared
     * first so deactivate reverses only this draw.
     */
    public void activate() {
        if (disabled) {
            return;
        }
        if (maxActivation != -1 && activationCount >= maxActivation) {
            return;
        }
        activationCount++;
        if (animation != null) {
            playActiveAnim();
        }
        if (deactivateTimer != null) {
            deactivateTimer.startIfSet();
        }
        if (!randomRules) {
            for (int i = 0; i < rules.length; i++) {
                activateRule(rules[i]);
            }
        } else {

            chosenRules.clear();
            for (int i = randomActorCount; i > 0; i--) {
                Integer index = (Integer) randomPool.getNext();
                activateRule(rules[index]);
                chosenRules.add(index);
            }
        }
        activated = true;
    }

    /**
     * Used when both modes are collisionEnter, so each new contact flips the state.
     */
    public final void toggle() {
        if (activated) {
            deactivate();
        } else {
            activate();
        }
    }

    public void deactivate() {
        deactivate(false);
    }

    /**
     * Does not check activated, so resolveRules can call it at load to push every min value.
     * gameStartCheck, true only from resolveRules, skips WaveManager actors. HP is restored so a
     * switch fired by damage can be shot again.
     */
    public void deactivate(boolean gameStartCheck) {
        if (disabled) {
            return;
        }
        Debug.logInfo("Switch Dectivate: " + this);
        if (animation != null) {
            playIdleAnim();
        }
        if (!randomRules) {

            for (int i = 0; i < rules.length; i++) {
                deactivateRule(rules[i], gameStartCheck);
            }
        } else {
            for (int i = 0; i < chosenRules.size(); i++) {
                Integer index = (Integer) chosenRules.get(i);
                deactivateRule(rules[index], gameStartCheck);
            }
        }
        if (maxHP != 0) {
            currentHP = maxHP;
        }
        activated = false;
    }

    /**
     * Draws two segments per rule, switch to midpoint and midpoint to target, in different
     * colours; a GlobalObject target ends drawing for all remaining rules.
     */
    public void drawConnections(PolygonSpriteBatch g, Point cam) {
        if (rules == null) return;
        for (int i = 0; i < rules.length; i++) {
            Entity entity = rules[i].getEntity();
            if (entity instanceof GlobalObject) return;
            if (entity != null) {
                float centerX = (entity.position.x + position.x) / 2;
                float centerY = (entity.position.y + position.y) / 2;

                Bitmap.drawLine(g, position.x - cam.x, position.y - cam.y, centerX - cam.x, centerY - cam.y, 3, 0, 255, 255, 255);
                Bitmap.drawLine(g, centerX - cam.x, centerY - cam.y, entity.position.x - cam.x, entity.position.y - cam.y, 3, 0, 153, 255, 255);
            }
        }
    }

    /**
     * A min of -999 marks DONT_CARE or "---" and sends nothing; an actor with ID 100 fans the
     * event out to every player in playerQuery.
     */
    public final void deactivateRule(SwitchRule_v2 switch_v2, boolean gameStartCheck) {
        float min = switch_v2.getMinValue();
        // -999 marks a "don't care" value
        if (min == -999.0F) {
            return;
        }
        Entity actor = switch_v2.getEntity();
        if (gameStartCheck && actor instanceof WaveManager) {
            return;
        }
        if (actor.ID == 100) {
            Iterator query = ViewGameplay.playerQuery.getPlayers().iterator();
            while (query.hasNext()) {
                Player p = (Player) query.next();
                sendDeactivateEvent(switch_v2, p);
            }
        } else {
            sendDeactivateEvent(switch_v2, actor);
        }
    }

    /**
     * A null min string means the numeric path; a min string of "---" sends nothing.
     */
    public final void sendDeactivateEvent(SwitchRule_v2 switch_v2, Entity actor) {
        if (switch_v2.getMinString() == null) {
            actor.entitySwitchEvent(this, switch_v2.getAttribute(), switch_v2.getMinValue());
        } else {
            if (!switch_v2.getMinString().equalsIgnoreCase("---")) {
                actor.entitySwitchEvent(this, switch_v2.getAttribute(), switch_v2.getMinString());
            }
        }
    }

    /**
     * Mirror of deactivateRule using the max value: -999 skips, ID 100 fans out to all players.
     */
    public final void activateRule(SwitchRule_v2 rule) {
        float max = rule.getMaxValue();
        if (max == -999.0F) {
            return;
        }
        Entity actor = rule.getEntity();
        if (actor.ID == 100) {
            Iterator query = ViewGameplay.playerQuery.getPlayers().iterator();
            while (query.hasNext()) {
                Player p = (Player) query.next();
                sendActivateEvent(rule, p);
            }
        } else {
            sendActivateEvent(rule, actor);
        }
    }

    /**
     * Same choice as sendDeactivateEvent, on the max string and value.
     */
    public final void sendActivateEvent(SwitchRule_v2 rule, Entity actor) {
        if (rule.getMaxString() == null) {
            actor.entitySwitchEvent(this, rule.getAttribute(), rule.getMaxValue());
        } else {
            if (!rule.getMaxString().equalsIgnoreCase("---")) {
                actor.entitySwitchEvent(this, rule.getAttribute(), rule.getMaxString());
            }
        }
    }

    /**
     * Looks up decorations by name; a name containing "currentCam" with no matching decoration
     * falls back to the GlobalObject singleton. Other misses return null.
     */
    public final Entity findActor(String name) {
        Entity e = (Entity) PolygonMap.decorationsByName.get(name);
        if (e == null && name.contains("currentCam")) {
            return GlobalObject.getInstance(null);
        }


        return e;
    }

    /**
     * Expects lowercase input, which parseLinks supplies; any other text gives NA.
     */
    public final logicConditions parseLogic(String conditionString) {
        switch (conditionString) {
            case "and":
                return logicConditions.AND;

            case "or":
                return logicConditions.OR;

            default:
                return logicConditions.NA;

        }
    }



    /**
     * method to parse rules
     *
     * @param data dictionaryKey containing actor attributes
     */
    public final void parseRules(DictionaryKeyValue data) {
        String switch_v2Details = (String) data.get("actorAttributes");
        String[] actors = Utility.splitToArray(switch_v2Details.trim(), "|");
        rules = new SwitchRule_v2[actors.length];

        for (int a = 0; a < actors.length; a++) {
            String[] temp = Utility.splitString(actors[a], ",");
            for (int b = 0; b < temp.length; b++) {
                rules[a] = new SwitchRule_v2();

                rules[a].setActorName(temp[0].trim());
                rules[a].setAttribute(temp[1].trim());

                String minTemp = temp[2].trim();
                String maxTemp = temp[3].trim();
                try {
                    if (minTemp.equalsIgnoreCase("DONT_CARE") || minTemp.equalsIgnoreCase("---")) {
                        rules[a].setMinValue(-999.0F);
                    } else {
                        rules[a].setMinValue(Float.parseFloat(minTemp));
                    }
                    if (maxTemp.equalsIgnoreCase("DONT_CARE") || maxTemp.equalsIgnoreCase("---")) {
                        rules[a].setMaxValue(-999.0F);
                    } else {

                        rules[a].setMaxValue(Float.parseFloat(maxTemp));
                    }
                } catch (NumberFormatException e) {
                    // non-numeric values are passed on as strings
                    if (minTemp.equalsIgnoreCase("DONT_CARE") || minTemp.equalsIgnoreCase("---")) {
                        rules[a].setMinString("---");
                    } else {
                        rules[a].setMinString(minTemp);
                    }
                    if (maxTemp.equalsIgnoreCase("DONT_CARE") || maxTemp.equalsIgnoreCase("---")) {
                        rules[a].setMaxString("---");
                    } else {
                        rules[a].setMaxString(maxTemp);
                    }
                }
            }
        }
    }

    /**
     * Used to run the activation timer only while the switch overlaps PolygonMap's paint
     * rectangle.
     */
    public final boolean isInPaintRect() {
        return Utility.overlaps(this, PolygonMap.paintRect);
    }

    public void updateCollision() {
        collision.update();
    }

    /**
     * External event 603 counts as contact only when no check entity was configured.
     */
    public void handleNoCheckEntity() {
        if (checkEntity == null) {
            triggerCollision();
        }
    }

    /**
     * The check entity's collisions are cleared before the test so the result reflects the current
     * overlap; no overlap clears touching, and the next update's handlePendingDeactivate then
     * treats that as collision exit.
     */
    public final void updateCheckCollision() {
        this.checkEntity.clearCollisions();
        if (checkEntity.isCollisionWith(this.collision)) {
            triggerCollision();
        } else {
            touching = false;
        }
    }

    /**
     * True when the next player action would activate or deactivate, following the same conditions
     * as handlePlayerAction.
     */
    public boolean isPlayerActionReady() {
        return ((activationType == 2 && !activated) || (deactivationType == 2 && activated));
    }

    public final void handlePlayerAction() {
        if (ignoreCollisions) {
            return;
        }
        if (!activated && activationType == 2) {
            activate();
        } else if (activated && deactivationType == 2) {
            deactivate();
        }
    }

    /**
     * skipSound is consumed by the next call, which stays silent; sound 379 plays only while a
     * light animation is current.
     */
    public final void playSwitchSound() {
        if (skipSound) {
            skipSound = false;
            return;
        }
        if (animation != null && (animation.currentAnimation == Constants.SWITCH_LIGHT_ON || animation.currentAnimation == Constants.SWITCH_LIGHT_OFF)) {
            SoundManager.setSoundLooping(379, false);
        }
    }

    /**
     * Called once per new contact by triggerCollision; when both modes are collisionEnter, toggle
     * replaces the separate checks, which would otherwise activate and then immediately
     * deactivate.
     */
    public final void checkActivationRules() {
        if (activationType == 1 && deactivationType == 1) {
            toggle();
            return;
        }
        if (activationType == 1 && !this.activated) {
            activate();
        }
        if (deactivationType == 1 && this.activated) {
            deactivate();
        }
    }

    public final void handleButtonEvent() {
        if (!activated && activationType == 8) {
            activate();
        } else if (activated && deactivationType == 8) {
            deactivate();
        }
    }

    /**
     * A string activationTimer value builds a timer without starting it; updateActivateTimer
     * starts it later.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sender, String id, String value) {
        if (id.contains("ignoreCollisions")) {
            ignoreCollisions = Boolean.parseBoolean(value);
        } else if (id.contains("activationTimer")) {
            float time = Float.parseFloat(value);
            activateTimer = new Timer(time);
        }
    }

    /**
     * Only type-1 bullets count, and only while HP is above zero. With maxHP 30 and two hits of
     * 20, HP goes to 10, then -10, which is clamped to 0 and activates once; further hits are
     * ignored until deactivate restores HP.
     */
    @Override
    public void takeDamage(Entity bullet, float damage) {
        if (!ignoreCollisions && bullet.type == 1) {
            if (currentHP > 0) {
                currentHP -= damage;
                if (currentHP <= 0) {
                    currentHP = 0;
                    activate();
                }
            }
        }
    }

    /**
     * Reached only from handlePendingDeactivate, after contact has ended.
     */
    public final void deactivateOnCollisionExit() {
        if (deactivationType == 4) {
            deactivate();
        }
    }

    /**
     * Automatic switches activate when awakened, unless already on.
     */
    @Override
    public void onAwake() {
        if (activationType == 7 && !activated) {
            activate();
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        if (deactivationType == 7) {
            deactivate();
        }

    }

    /**
     * For ignoreCollisions, params[1] equal to "1" enables it and any other value disables it.
     */
    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {
        if (event.equalsIgnoreCase("activate")) {
            activate();
        } else if (event.equalsIgnoreCase("deactivate")) {
            deactivate();
        } else if (event.equalsIgnoreCase("ignoreCollisions")) {
            ignoreCollisions = params[1].equals("1");
        }
    }

    /**
     * Event codes: 608 button, 604 direct activation, 605 player action, 10 damage from parent,
     * 603 contact when no check entity exists.
     */
    @Override
    public void onExternalEvent(int event, Entity parent) {
        if (event == 608) {
            handleButtonEvent();
        } else if (event == 604) {
            activate();
        } else if (event == 605) {
            handlePlayerAction();
        } else if (event == 10) {
            takeDamage(parent);
        } else if (event == 603) {
            handleNoCheckEntity();
        }
    }

    /**
     * While the switch is off and the timer is idle, the timer restarts, so a timer switch that
     * gets deactivated counts down and fires again. On expiry it stops the timer and activates.
     */
    public final void updateActivateTimer() {
        if (activateTimer == null) {
            return;//if no timer set, leave
        }

        if (!activateTimer.isEnabled() && !activated) {///timer isnt on, and is not activated by some other method
            activateTimer.startIfSet();//start timer
        }

        if (activateTimer.tick()) {//if ticking is finished and returns true
            activateTimer.stop();//stop ticking
            activate();
        }

    }

    /**
     * Advanced by deltaTime only while enabled; activate starts it, and expiry stops it and
     * deactivates.
     */
    public final void updateDeactivateTimer() {
        if (deactivateTimer != null && deactivateTimer.isEnabled() && deactivateTimer.advance(deltaTime)) {
            deactivateTimer.stop();
            deactivate();
        }
    }

    /**
     * Runs at the start of update, before touching is reset, so a contact made since the previous
     * update keeps triggered set; the first update with no new contact handles collision exit and
     * rearms triggered.
     */
    public final void handlePendingDeactivate() {
        if (triggered && !touching) {//deactivate on collision exit if previously triggered
            if (!ignoreCollisions) {
                deactivateOnCollisionExit();
            }
            triggered = false;
        }
    }

    /**
     * Debug text shows HP and the seconds left on each timer, at fixed vertical offsets.
     */
    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPosition) {
        if (animation != null) SpineSkeleton.draw(g, animation.spineSkeleton.skeleton, cameraPosition);
        if (Debug.topLevelDebug && maxHP > 0) {
            drawString(g, "Switch HP: " + currentHP, 0, cameraPosition);
        }
        if (Debug.topLevelDebug && activateTimer != null) {
            drawString(g, "Activate in :- " + ((activateTimer.getDuration() - activateTimer.getElapsedTime())), 10, cameraPosition);
        }
        if (Debug.topLevelDebug && deactivateTimer != null) {
            drawString(g, "Deactivate in :- " + ((deactivateTimer.getDuration() - deactivateTimer.getElapsedTime())), 30, cameraPosition);
        }
    }

    /**
     * Timer time is shown cut to two decimals: 1.237 becomes 123, then 1.23.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cam) {
        super.paintDebug(g, cam);
        drawBounds(g, cam);
        collision.paint(g, cam);
        drawString(g, activated ? "on " : "off ", -50, cam);
        if (activateTimer != null) {
            drawString(g, "" + ((int) ((activateTimer.getCurrentTime()) * 100)) / 100.0F, -100, cam);
        }
    }

    public SwitchRule_v2[] getRules() {
        return rules;
    }


    /**
     * Non-pole colliders, and all colliders for a switch with no skeleton, only matter when they
     * are enemies. A lever whose bottom is below a pole's top is attached as the pole's child and
     * placed 3 units below flush with the pole top. The method returns false on every path.
     */
    @Override
    public boolean onCollision(GameObject collider) {
        if (!Constants.isPole(collider.ID) || animationType == 2) {
            if (collider.isEnemy) {
                triggerCollision();
            }
            return false;
        }
        if (position.y + collision.getHeight() / 2 > collider.collision.getTop()) //if the bottom of the switch_v2(lever) is below the top of the pole, snap it to it
        {
            if (!collider.isOnGround) {
                velocity.y = 0;
                isOnGround = true;
                collider.addChild(this);
                position.y = collider.collision.getTop() - collision.getHeight() / 2 + 3;
            }
        }
        return false;
    }


    /**
     * Only the first contact in a run calls checkActivationRules; touching and triggered are set
     * on each contact.
     */
    public final void triggerCollision() {


        if (!triggered && !ignoreCollisions) {

            checkActivationRules();
        }

        touching = true;
        triggered = true;
    }


    /**
     * With "logicCondition", belongsTo is a comma-separated list of switch names to combine in
     * update. Otherwise it names one decoration, and a RewardBasket (ID 113) is linked and sets
     * activation type 3.
     */
    public final void parseLinks(String name) {
        if (properties.containsKey("logicCondition")) {
            String[] switch_v2s = name.split(",");
            otherSwitches = new ArrayList();
            for (int i = 0; i < switch_v2s.length; i++) {
                PolygonMap.getInstance();
                otherSwitches.add((Switch_v2) PolygonMap.decorationsByName.get(switch_v2s[i]));
            }
            logicCondition = parseLogic(((String) properties.get("logicCondition")).toLowerCase());
        } else {
            Entity e = (Entity) PolygonMap.decorationsByName.get(name);
            if (e != null && e.ID == 113) {
                applyBasketPosition((RewardBasket) e);
                activationType = 3;
            }
        }
    }

    /**
     * The max values of the positionX and positionY rules become the basket target, with Y
     * negated: a max of 200 gives a target y of -200.
     */
    public final void applyBasketPosition(RewardBasket rewardBasket) {
        rewardBasket.linkedSwitch = this;
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].getAttribute().equalsIgnoreCase("positionX")) {
                rewardBasket.targetPosition.x = rules[i].getMaxValue();
            }
            if (rules[i].getAttribute().equalsIgnoreCase("positionY")) {
                rewardBasket.targetPosition.y = -rules[i].getMaxValue();
            }
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    /**
     * The track index is compared with the lever animation constants, so a finished lever on or
     * off animation moves to its idle loop.
     */
    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == Constants.SWITCH_LEVER_ON) {
            animation.setAnimation(Constants.SWITCH_LEVER_ON_IDLE, false, -1);
        } else if (trackIndex == Constants.SWITCH_LEVER_OFF) {
            animation.setAnimation(Constants.SWITCH_LEVER_OFF_IDLE, false, -1);
        }
    }

    /**
     * Bounds follow the collision shape and are left unchanged before a collision exists.
     */
    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = this.collision.getLeft();
            right = this.collision.getRight();
            top = this.collision.getTop();
            bottom = this.collision.getBottom();
        }
    }

    /**
     * Ids are matched with contains, so any id containing "activate", including "deactivate",
     * reaches the first branch: nonzero activates and zero deactivates. A float activationTimer
     * starts its new timer at once.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sender, String id, float value) {
        if (id.contains("activate")) {
            if (value != 0) {
                activate();
            } else {
                deactivate();
            }
        } else if (id.contains("randomActors")) {
            randomActorCount = (int) value;
        } else if (id.contains("ignoreCollisions")) {
            ignoreCollisions = (value == 1);
        } else if (id.contains("activationTimer")) {
            activateTimer = new Timer(value);
            activateTimer.startIfSet();
        }
    }


    @Override
    public void onCreate() {
        initialize();
    }

    /**
     * The pool holds indices 0 to rules.length-1, for example 0, 1 and 2 for three rules.
     */
    @Override
    public void onCreatedAllObjects() {
        resolveRules();
        Integer arr[] = new Integer[rules.length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = i;
        }
        randomPool = new NumberPool(arr);
    }

    /**
     * initialize rebuilds rules, settings and collision, so resolveRules must run again to
     * reattach actors; randomPool is not rebuilt.
     */
    @Override
    public void resetGameObject() {
        initialize();
        activationCount = 0;
        resolveRules();
    }

    /**
     * A missing actor shows an error but still leaves null in the rule. The final deactivate
     * pushes every min value, setting targets to their off state at load, and skipSound silences
     * the next switch sound.
     */
    public final void resolveRules() {
        for (int i = 0; i < rules.length; i++) {
            String name = rules[i].getActorName();
            Entity actor = findActor(name);
            if (actor == null) {
                GameError.showError(this.name + " could not find actor: " + name);
            }
            rules[i].setEntity(actor);//finding actor by name at runtime
        }

        String name = (String) properties.get("belongsTo");
        if (name != null) {
            parseLinks(name);
        }

        if (properties.containsKey("checkCollisionWith")) {
            checkCollisionName = (String) properties.get("checkCollisionWith");
            checkEntity = (Entity) PolygonMap.decorationsByName.get(checkCollisionName);
        }

        deactivate(true);
        skipSound = true;
    }


    @Override
    public boolean allowTakeDamageFromKnife() {
        return false;
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    /**
     * The flag blocks re-entry while the check entity and super are deallocated, and is cleared at
     * the end.
     */
    @Override
    public void _deallocateClass() {
        if (deallocated) {
            return;
        } else {
            deallocated = true;
        }

        rules = null;
        useGravity = false;
        if (deactivateTimer != null) {
            deactivateTimer.clearFinished();
        }

        deactivateTimer = null;
        if (checkEntity != null) {
            checkEntity._deallocateClass();
        }
        checkEntity = null;
        properties = null;
        blenderPoints = null;

        super._deallocateClass();
        deallocated = false;
    }


    /**
     * Contact handling comes first so collision exit and collision stay use last update's contact
     * state, before touching is reset.
     */
    @Override
    public void update() {
        saveOldParameters();
        handlePendingDeactivate();
        checkCollisionStay();

        if (activationType == 10 && isInPaintRect()) {
            updateActivateTimer();
        }
        if (useGravity) {
            applyGravity();
            snapToGround();
        }
        if (checkEntity != null) {
            updateCheckCollision();
        } else {
            touching = false;
        }
        if (deactivationType == 3) {
            updateDeactivateTimer();
        }
        if (animation != null) {
            animation.update(3);
        }
        updateCollision();
        updateChildren();

        boolean activateFlag = false;
        // AND is true only if every linked switch is on; OR if any is. With states on, off, on,
        // AND gives false and OR true. An empty list gives true for AND and false for OR.
        switch (logicCondition) {
            case AND:
                activateFlag = true;
                for (int i = 0; i < otherSwitches.count(); i++) {
                    if (!activateFlag || !((Switch_v2) otherSwitches.get(i)).activated) {
                        activateFlag = false;
                    } else {
                        activateFlag = true;
                    }
                }
                break;
            case OR:
                activateFlag = false;
                for (int i = 0; i < otherSwitches.count(); i++) {
                    if (activateFlag || ((Switch_v2) otherSwitches.get(i)).activated) {
                        activateFlag = true;
                    } else {
                        activateFlag = false;
                    }
                }
                break;
            default:
                break;
        }

        // The combination can only activate; turning off linked switches never deactivates this
        // one.
        if (activateFlag && !activated) {
            activate();
        }
        // When attached to a skeleton bone, the position follows the bone's world coordinates.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }
    }


    /**
     * Activates on every update while touching, and each call counts toward maxActivation: a limit
     * of 3 is used up by three consecutive updates.
     */
    public final void checkCollisionStay() {
        if (activationType == 9 && touching) {
            if (!ignoreCollisions) {
                activate();
            }
        }
    }

    /**
     * Running timers keep the switch updating even when the base rule would skip it.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        if (deactivateTimer != null && deactivateTimer.isEnabled()) {
            return true;
        } else if (activateTimer != null && activateTimer.isEnabled()) {
            return true;
        }
        return super.shouldUpdateObject(rect);
    }

    @Override
    public void delayedUpdate() {

    }

}
