/*
 * Builds a companion drone from a map record and a booster name. The name picks the skeleton, and
 * the record's Left or Right offsets pick where it hovers. activate adds the drone to the level at
 * most once and starts its spawner, and update calls it on the first frame. After that, update
 * eases the drone toward the player's position plus the offset and keeps it one draw step above
 * the player. setupBulletSpawner builds the spawner as a separate persistent level object, which
 * onDestroy deactivates and removes.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ChildParentManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A drone that flies beside the player (at its Left or Right offset attributes) and fires
 * through a bullet spawner fixed to its "shoot" bone. Chaser drones use the chaser skeleton,
 * machine-gun drones the MG skeleton, the others the alternate MG skeleton.
 */
public class DroneBooster extends BoosterParent {
    public static final int IDLE = PlatformService.hashString("idle");
    /**
     * Fraction of the remaining gap covered each update: a drone 100 units from its spot moves 20,
     * then 16, then 12.8, never quite arriving.
     */
    public static float followLerp = 0.2f;

    public String boosterName;
    public BulletSpawner bulletSpawner;
    public float offsetX;
    public float offsetY;
    /**
     * Stored so a scale set before the spawner exists is applied when setupBulletSpawner builds
     * it.
     */
    public int laserScale = 1;
    public boolean activated;
    public boolean inMap;

    public DroneBooster(int objectId, EntityMapInfo entityMapInfo, String boosterName) {
        super(objectId, entityMapInfo);
        this.boosterName = boosterName;
        // The Left pair wins whenever LeftOffsetX exists; otherwise the Right pair is used, and a
        // missing value becomes 0. Non-numeric text makes parseFloat throw.
        if (entityMapInfo.attributes.containsKey("LeftOffsetX")) {
            offsetX = Float.parseFloat(entityMapInfo.attributes.get("LeftOffsetX"));
            offsetY = Float.parseFloat(entityMapInfo.attributes.getOrDefault("LeftOffsetY", "0"));
        } else {
            offsetX = Float.parseFloat(entityMapInfo.attributes.getOrDefault("RightOffsetX", "0"));
            offsetY = Float.parseFloat(entityMapInfo.attributes.getOrDefault("RightOffsetY", "0"));
        }
        SkeletonResources resources;
        if (boosterName.startsWith("chaser")) {
            BitmapCacher.loadChaserDroneSkeleton();
            resources = BitmapCacher.chaserDroneSkeleton;
        } else {
            BitmapCacher.loadMgDroneSkeletons();
            // Any non-chaser name that does not start with machineGun gets the alternate MG
            // skeleton.
            resources = boosterName.startsWith("machineGun") ? BitmapCacher.droneMgSkeleton : BitmapCacher.droneMgAlternateSkeleton;
        }
        animation = new SkeletonAnimation(this, resources);
        animation.setAnimation(IDLE, true, -1);
        // Known by name at once, so the spawner set up next can find its parent.
        PolygonMap.decorationsByName.put(name, this);
    }

    public void setLaserScale(int scale) {
        laserScale = scale;
        if (bulletSpawner != null && bulletSpawner.laser != null) {
            bulletSpawner.laser.setScale(scale);
        }
    }

    /**
     * Makes the spawner the params describe, attached to the parent booster's "shoot" bone.
     */
    public void setupBulletSpawner(BoosterParent parent, DictionaryKeyValue params) {
        if (params == null) return;
        EntityMapInfo info = new EntityMapInfo();
        info.init();
        // The spawner's name is the parent's plus "_spawner", for example drone1_spawner.
        info.name = parent.name + "_spawner";
        info.mapPath = EntityMapInfo.currentMapPath;
        // Placed at the parent's position, one draw-order step above it.
        info.position = new float[]{parent.position.x, parent.position.y, parent.drawOrder + 1};
        // A 25-unit square centred on the position; extents shares the same array.
        info.bounds = new float[]{-12.5f, -12.5f, 12.5f, 12.5f};
        info.extents = info.bounds;
        // One dictionary serves as attributes, attribute map and properties, and the put below
        // also changes the caller's params.
        info.attributes = params;
        info.attributeMap = params;
        info.properties = params;
        // The parent is named only when params does not already name one; the drone's constructor
        // registered that name, so the lookup can succeed.
        if (!params.containsKey("parent")) {
            params.put("parent", parent.name);
        }
        bulletSpawner = new BulletSpawner(info);
        bulletSpawner.persistent = true;
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), bulletSpawner, info.name, params);
        ChildParentManager.setup(bulletSpawner);
        // Called directly because the spawner is built outside the map's own record loop.
        bulletSpawner.createdAllObjects();
        // Reapplies the stored scale now that the spawner, and possibly its laser, exists.
        setLaserScale(laserScale);
    }

    /**
     * Puts the drone in the level (once) and starts its spawner.
     */
    public void activate() {
        activated = true;
        // inMap guards against putting the drone into the level lists twice, since addToList does
        // not check gameObjects for duplicates.
        if (!inMap) {
            inMap = true;
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), this, name, entityMapInfo.properties);
        }
        if (bulletSpawner != null) {
            bulletSpawner.activate();
        }
    }

    @Override
    public void update() {
        if (!activated) {
            // Added to the level by its maker; the spawner starts on the first frame.
            inMap = true;
            activate();
        }
        GameObject player = ViewGameplay.playerQuery.getPlayer();
        // With no player the drone holds its position but keeps animating.
        if (player != null) {
            position.x = Utility.lerp(position.x, player.position.x + offsetX, followLerp);
            position.y = Utility.lerp(position.y, player.position.y + offsetY, followLerp);
            // Reset every frame, so the drone follows any change in the player's draw order.
            drawOrder = player.drawOrder + 1;
        }
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        SpineSkeleton.drawSkeleton(batch, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public void onDestroy() {
        if (bulletSpawner != null) {
            // Deactivated before it is marked for removal; clearing the field afterwards makes
            // setLaserScale and activate skip it.
            bulletSpawner.deactivate(false);
            bulletSpawner.setRemove(true);
        }
        bulletSpawner = null;
    }
}
