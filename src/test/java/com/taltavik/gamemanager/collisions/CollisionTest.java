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
import com.taltavik.platform.DictionaryKeyValue;
import org.junit.Test;

public class CollisionTest {

    // An L-shaped map collider at (100, 100): its bounds are 100..200 on both axes, but the
    // square 130..200 x 130..200 is outside the shape.
    private static CollisionPoly lShape() {
        float[][] vertices = {{0, 0}, {100, 0}, {100, 30}, {30, 30}, {30, 100}, {0, 100}};
        return new CollisionPoly("wall", new float[]{100, 100, 0}, vertices, 100, 200, 100, 200, new DictionaryKeyValue());
    }

    private static CollisionAABB box(float x, float y, int size) {
        GameObject object = new GameObject();
        object.position.set(x, y);
        return new CollisionAABB(object, size, size);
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
        CollisionManager.registerDefaultLayers();
        CollisionAABB player = box(0, 0, 10);
        CollisionAABB enemy = box(0, 0, 10);
        CollisionAABB coin = box(0, 0, 10);
        player.setLayer("playerLayer");
        enemy.setLayer("enemyLayer");
        coin.setLayer("ignoreCollisions");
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
        boxAttachment.setVertices(new float[]{-50, -20, 50, -20, 50, 20, -50, 20});
        boxAttachment.setWorldVerticesLength(8);
        Skin skin = new Skin("default");
        skin.addAttachment(0, "tryAgain_box", boxAttachment);
        data.setDefaultSkin(skin);
        Skeleton skeleton = new Skeleton(data);
        skeleton.setPosition(360, 640);
        skeleton.updateWorldTransform();

        CollisionSpine collision = new CollisionSpine(skeleton);
        assertEquals("tryAgain_box", collision.getCollidedBoxName(400, 650));
        // callers compare the result without a null check
        assertEquals("", collision.getCollidedBoxName(420, 700));
    }
}
