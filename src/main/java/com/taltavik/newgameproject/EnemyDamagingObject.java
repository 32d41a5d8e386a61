/*
 * An invisible, enemy-typed hazard that damages whatever touches it. HP and damage come from map
 * properties, falling back to a CSV config shared by all instances, and are optionally scaled by
 * DDA. The constructor sets rotation, facing and bounds, then loads constants before initialize
 * installs a size-only animation and a collision box on the "environmentalDamage" layer, which
 * updateEnemy advances each frame. Contact goes through onContactWith, which sends damage event 10
 * and spawns a hit effect only when the target's HP actually drops.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.dda.DDA;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class EnemyDamagingObject extends Enemy {
    /**
     * Shared by every instance; the first construction loads it and _deallocateStatic releases it.
     */
    public static ConfigrationAttributes configAttributes;
    public int damageEffectId;
    public boolean isDeallocating = false;
    private void computeBounds(EntityMapInfo e)
    {
        left = position.x + e.bounds[0];
        right = position.x + e.bounds[2];
        top = position.y +e.bounds[1];
        bottom = position.y + e.bounds[3];
    }

    public EnemyDamagingObject(EntityMapInfo e)
    {
        super(351, e);

        rotation = e.rotation[0];
        // Facing comes from the sign of the map x-scale; -1 later flips the hit effect.
        facingDirection = Utility.signOf(e.scale[0]);

        isDeathBlocked = true;

        computeBounds(e);
        // The config must load before anything reads configAttributes, and initialize comes last
        // so the collision is built after all constants are set.
        loadConstantsFromConfig();
        loadProperties(e.properties);
        initialize();

        updateObjectBounds();
        doesShockDamage= false;
        targetable=false;
    }

    private void loadProperties(DictionaryKeyValue attributes)
    {

    }

    private void createCollision() {
        // The collision uses the raw map bound offsets, not the computed left/right/top/bottom.
        collision = new CollisionBlender(this, entityMapInfo.bounds);
        collision.setLayer("environmentalDamage");
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry during superclass teardown and resets so a later call runs
        // again.
        if(isDeallocating) return;

        isDeallocating = true;

        super._deallocateClass();

        isDeallocating = false;
    }

    /**
     * After this, the next construction reloads the CSV.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.release();
        configAttributes = null;
    }

    public final void damageTarget(GameObject target) {
        //Damage target
        float hp1 = target.currentHP;
        sendDamageEvent(target);
        //Add vfx on target
        if (hp1 > target.currentHP) {
            Entity vfx = VFX.createVFX(damageEffectId, target.position, false, 1, rotation, getScaleX(), (facingDirection == -1), EnemyDamagingObject.this);
            // The effect draws one layer above its target.
            if (vfx != null) vfx.drawOrder = target.drawOrder + 1;
        }
    }

    public final void sendDamageEvent(GameObject target) {
        // The target handles event 10 itself, so how much damage lands is decided on its side.
        target.onExternalEvent(10, this);
    }

    public void initialize() {
        // Animation override
        animation = new Animation() {
            @Override
            public void update() {

            }

            @Override
            public void setAnimation(int postSpaceRepeats, boolean instanceFlipped, int freeSlotsBeforeRepeats) {

            }

            @Override
            public void setFrame(int x) {

            }

            @Override
            public int getWidth() {
                return (int) (right - left);
            }

            @Override
            public int getHeight() {

                return (int) (bottom - top);
            }

            @Override
            public void deallocate() {

            }
        };

        createCollision();
    }

    public void loadConstantsFromConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/DamagingObject.csv");
        }

        // The map's "HP" wins over the config health, which is turned to text only so both paths
        // share parseFloat.
        maxHP = Float.parseFloat(entityMapInfo.properties.getOrDefault("HP", configAttributes.health + ""));
        currentHP = maxHP;
        if (DDA.isEnabled()) {
            // DDA scales max and current HP together, with the boss multiplier for bosses: 100 at
            // 1.5 gives 150.
            if (!isBoss) maxHP = currentHP = maxHP * DDA.getEnemyHealthMultiplier();
            else maxHP = currentHP = maxHP * DDA.getBossHealthMultiplier();
        }
        damage = Float.parseFloat(entityMapInfo.properties.getOrDefault("damage", configAttributes.damage + ""));

        // The hit effect is picked by the hash of the "animationName" string from properties or
        // config.
        this.damageEffectId = PlatformService.hashString(getConfigString("animationName"));
    }

    public String getConfigString(String key) {
        // A map property overrides the config value for the same key.
        return entityMapInfo.properties.getOrDefault(key, (String) configAttributes.attributeMap.get(key));
    }

    @Override
    public void updateEnemy() {
        collision.update();
    }

    @Override
    public void paintDebug(PolygonSpriteBatch pbp, Point cameraMovement) {
        Bitmap.drawLine(pbp, left-cameraMovement.x, top-cameraMovement.y, left-cameraMovement.x, bottom-cameraMovement.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(pbp, left-cameraMovement.x, top-cameraMovement.y, right-cameraMovement.x, top-cameraMovement.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(pbp, left-cameraMovement.x, bottom-cameraMovement.y, right-cameraMovement.x, bottom-cameraMovement.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(pbp, right-cameraMovement.x, bottom-cameraMovement.y, right-cameraMovement.x, top-cameraMovement.y, 3, 255, 0, 255, 255);
    }

    @Override
    public void drawBody(PolygonSpriteBatch pbp, Point cameraMovement) {
        // The collision shape is painted instead of a sprite body.
        collision.paint(pbp, cameraMovement);
    }

    @Override
    public void onContactWith(GameObject other) {
        // Only living targets are hit. Human enemies take damage with an effect, ID 100 is cast to
        // Player and hit only while damageable, and anything else gets the bare event without an
        // effect.
        if (other.currentHP > 0) {
            if (other.enemy != null && other.enemy.isHuman) {
                damageTarget(other);
            } else if (other.ID == 100) {
                if (((Player) other).isDamageable()) {
                    damageTarget(other);
                }
            } else {
                sendDamageEvent(other);
            }
        }
    }

    @Override
    public void applyDamage(Entity d, float damage) {
        // The damage amount is ignored; only a type-2 entity is notified, through event 12.
        if(d.type == 2){
            d.onExternalEvent(12, this);
        }
    }

    @Override
    public void updateObjectBounds() {
        computeBounds(this.entityMapInfo);
    }

    @Override
    public void onUnhandledAnim(int id) {

    }

    @Override
    public void onFirstUpdateInit() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String action, float val) {
        if(action.equalsIgnoreCase("remove")){
            // A value of 1 flags removal, and any other value clears the flag, so a switch can
            // undo it.
            setRemove(val == 1);
        }
    }

    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic cutscene) {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {

    }

    /** Collisions reach this object through Enemy.onCollision; contact applies the damage. */
    @Override
    public void handleCollision(GameObject other) {
        onContactWith(other);
    }
}
