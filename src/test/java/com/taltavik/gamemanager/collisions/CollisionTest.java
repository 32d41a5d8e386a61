/*
 * Exercises the collision code on hand-built data in four tests. They cover polygon-against-box
 * tests on an L-shaped wall, the layer matrix after registerDefaultLayers, naming the Spine
 * bounding box under a touch point, and a full CollisionManager.updateCollisions pass. The last
 * test fills shared static state: the camera, the player query, the polygon map grid, the resource
 * cache and the bullet skeletons. tearDown clears that state after every test, so no test sees
 * another's setup.
 */
package com.taltavik.gamemanager.collisions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Grid;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import org.junit.After;
import org.junit.Test;

public class CollisionTest {

    // An L-shaped map collider at (100, 100): its bounds are 100..200 on both axes, but the
    // square 130..200 x 130..200 is outside the shape.
    private static CollisionPoly lShape() {
        // In local space, one arm runs along y 0..30 across the full width and the other along x
        // 0..30 down the full height; they meet at the corner (0, 0).
        float[][] vertices = {{0, 0}, {100, 0}, {100, 30}, {30, 30}, {30, 100}, {0, 100}};
        // The position (100, 100) offsets every vertex, and the four numbers after the vertices
        // are the resulting bounds.
        return new CollisionPoly("wall", new float[]{100, 100, 0}, vertices, 100, 200, 100, 200, new DictionaryKeyValue());
    }

    private static CollisionAABB box(float x, float y, int size) {
        GameObject object = new GameObject();
        object.position.set(x, y);
        // A square collider of the given size on a bare GameObject at (x, y).
        return new CollisionAABB(object, size, size);
    }

    @After
    public void tearDown() {
        CameraController.cameraRect = null;
        ViewGameplay.playerQuery = null;
        PolygonMap.resetStaticData();
        CustomBulletManager.instance = null;
        CustomBullet.configAttributes = null;
        LoadResources.cache = null;
        BitmapCacher.enemyBulletsSkeleton = BitmapCacher.additiveVfxSkeleton = null;
    }

    private static void bulletAt(float x, float y) {
        CustomBullet bullet = new CustomBullet();
        bullet.position.set(x, y);
        bullet.collision = new CollisionAABB(bullet, 20, 20);
        bullet.collision.setLayer("playerBullet");
        bullet.updatedLastFrame = true;
        // Marked as updated last frame, like the enemy, and added to the bullet manager's objects
        // so the collision pass can reach it.
        CustomBulletManager.getInstance().getGameObjects().add(bullet);
    }

    @Test
    public void boxCollidesWithPolygonOnlyWhereThePolygonIs() {
        CollisionPoly wall = lShape();
        // inside the bounds, in the cut-out corner: no hit
        assertFalse(box(170, 170, 20).isIntersecting(wall));
        // across the top arm's edge
        assertTrue(box(150, 130, 20).isIntersecting(wall));
        // wholly inside the left arm, no edges crossing
        assertTrue(wall.isIntersecting(box(115, 160, 10)));
    }

    @Test
    public void bulletOnPlayerLayerMeetsEnemyLayerInTheMatrix() {
        // Registers the layer names first so that setLayer can turn them into indices.
        CollisionManager.registerDefaultLayers();
        CollisionAABB player = box(0, 0, 10);
        CollisionAABB enemy = box(0, 0, 10);
        CollisionAABB coin = box(0, 0, 10);
        player.setLayer("playerLayer");
        enemy.setLayer("enemyLayer");
        coin.setLayer("ignoreCollisions");
        // The matrix is looked up by both colliders' layerIndex. The enemy pair holds 1 and the
        // ignoreCollisions pair holds 0.
        assertEquals(1, CollisionManager.layerCollisionMatrix[player.layerIndex][enemy.layerIndex]);
        assertEquals(0, CollisionManager.layerCollisionMatrix[player.layerIndex][coin.layerIndex]);
    }

    @Test
    public void touchInsideBoundingBoxNamesIt() {
        SkeletonData data = new SkeletonData();
        BoneData root = new BoneData(0, "root", null);
        data.getBones().add(root);
        SlotData slot = new SlotData(0, "buttonSlot", root);
        slot.setAttachmentName("tryAgain_box");
        data.getSlots().add(slot);
        BoundingBoxAttachment boxAttachment = new BoundingBoxAttachment("tryAgain_box");
        // A 100 by 40 box centred on the root bone.
        boxAttachment.setVertices(new float[]{-50, -20, 50, -20, 50, 20, -50, 20});
        boxAttachment.setWorldVerticesLength(8);
        Skin skin = new Skin("default");
        skin.addAttachment(0, "tryAgain_box", boxAttachment);
        data.setDefaultSkin(skin);
        Skeleton skeleton = new Skeleton(data);
        // At (360, 640) the box covers x 310..410 and y 620..660 in world space.
        skeleton.setPosition(360, 640);
        skeleton.updateWorldTransform();

        CollisionSpine collision = new CollisionSpine(skeleton);
        // (400, 650) falls inside the box, so its attachment name comes back.
        assertEquals("tryAgain_box", collision.getCollidedBoxName(400, 650));
        // callers compare the result without a null check
        assertEquals("", collision.getCollidedBoxName(420, 700));
    }

    @Test
    public void enemyInTwoCellsMeetsABulletOncePerFrame() {
        CollisionManager.registerDefaultLayers();
        CameraController.cameraRect = new Rect(0, 0, 720, 1280);
        ViewGameplay.playerQuery = new PlayerQuery();
        PolygonMap.createInstance().grid = new Grid(0, 0, 2 * Grid.CELL_SIZE, Grid.CELL_SIZE);
        // Both cells are marked for the collision update.
        PolygonMap.updateCellIds = new int[]{0, 1};
        LoadResources.cache = new DictionaryKeyValue();
        // An empty CustomBullet config, placed in the resource cache under its config path.
        LoadResources.cache.put("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv", new DictionaryKeyValue());
        SkeletonData data = new SkeletonData();
        data.getBones().add(new BoneData(0, "root", null));
        // One skeleton with only a root bone serves both bullet skeleton slots.
        BitmapCacher.enemyBulletsSkeleton = BitmapCacher.additiveVfxSkeleton = new SkeletonResources(null, data);

        final int[] hits = {0};
        GameObject enemy = new GameObject(5) {
            @Override
            public boolean onCollision(GameObject other) {
                // Counts each onCollision call the pass makes on the enemy.
                hits[0]++;
                return false;
            }
        };
        // an enemy bullet passes over enemies, so it is still live in the second cell
        enemy.isEnemy = true;
        enemy.position.set(Grid.CELL_SIZE, 100);
        enemy.collision = new CollisionAABB(enemy, 100, 100);
        enemy.collision.setLayer("enemyLayer");
        enemy.updatedLastFrame = true;
        // Bounds are refreshed before updateEntityCells so that the enemy, 100 wide on the x =
        // CELL_SIZE line, is listed in both cells.
        enemy.updateObjectBounds();
        PolygonMap.getInstance().grid.updateEntityCells(enemy);
        bulletAt(Grid.CELL_SIZE, 100);
        // a second bullet, away from the enemy, is checked after the first in each cell
        bulletAt(100, 600);

        CollisionManager.updateCollisions();
        // Even though the enemy is listed in two cells, it meets the first bullet only once in the
        // frame.
        assertEquals(1, hits[0]);
    }
}
