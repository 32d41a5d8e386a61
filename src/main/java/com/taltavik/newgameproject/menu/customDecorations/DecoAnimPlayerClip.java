/*
 * Spine decoration that draws the player's equipped gun icon on the "weapons3" bone, stretched
 * toward the "torso1" bone, with the skeleton drawn on top. The icon starts as the inventory's gun
 * icon and is replaced by the primary slot 0 icon whenever that one exists and differs. onMessage
 * repeats that check for every event id. dispose releases the bitmap and the bone references.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class DecoAnimPlayerClip extends DecorationAnimation {
    /**
     * Extra multiplier applied to the gun's size and pivot, on top of the decoration's own scale.
     */
    public float scale = 2;
    public boolean disposing = false;
    public Bitmap gunBitmap;
    public Bone weaponBone, torsoBone;

    public DecoAnimPlayerClip(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo) {
        super(skeletonResources, entityMapInfo);
        gunBitmap = GUIData.getItemImage(PlayerInventory.getGunIcon(null));
        weaponBone = skeletonAnimation.skeletonState.skeleton.findBone("weapons3");
        torsoBone = skeletonAnimation.skeletonState.skeleton.findBone("torso1");
        Bitmap tempGunIcon = GunSlotAndEquip.getPrimaryIcon(0);
        if (tempGunIcon != null && !tempGunIcon.equals(gunBitmap)) {
            gunBitmap = tempGunIcon;
        }
    }

    @Override
    public void dispose(){
        // Re-entry guard so that a dispose reached again through super.dispose does not dispose
        // the bitmap a second time.
        if(disposing){
            return;
        }
        disposing = true;

        if(gunBitmap != null) gunBitmap.dispose();
        gunBitmap = null;
        weaponBone = null;
        torsoBone = null;

        super.dispose();

        disposing = false;
    }

    @Override
    public void onMessage(int eventId){
        Bitmap tempGunIcon = GunSlotAndEquip.getPrimaryIcon(0);
        if (tempGunIcon != null && !tempGunIcon.equals(gunBitmap)) {
            gunBitmap = tempGunIcon;
        }
    }

    @Override
    public void draw(PolygonSpriteBatch g, Point drawPoint) {
        skeletonAnimation.skeletonState.skeleton.setX(position.x);
        skeletonAnimation.skeletonState.skeleton.setY(position.y);
        // The skeleton is moved to the decoration's position and posed before the bone world
        // coordinates are read below.
        updateSkeleton();
        // Width example: weapon bone Y 40, torso bone Y 10, icon width 60, scale 2 and X scale 1
        // give |40 - 10 + 30| * 2 * 1 * 1.2 = 144, because position.y cancels out.
        if (gunBitmap != null) {
            // drawn width follows the vertical gap between the weapon and torso bones
            int width = (int) (Math.abs(weaponBone.getY() - position.y + gunBitmap.getWidth() / 2 - (torsoBone.getY() - position.y)) * scale * getScaleX() * 1.2f);
            // The icon is centred on the weapon bone in camera space, pivots on its scaled centre
            // and rotates by the negated bone world rotation; drawing it before the skeleton
            // places it underneath.
            Bitmap.drawRegion(g, gunBitmap, weaponBone.getWorldX() - PolygonMap.cameraPosition.x - gunBitmap.getWidth() / 2 * getScaleX() * scale, weaponBone.getWorldY() - PolygonMap.cameraPosition.y - (gunBitmap.getHeight() / 2) * getScaleY() * scale,
                    0, 0, width, gunBitmap.getHeight(), 255, 255, 255, 255, (gunBitmap.getWidth() / 2) * getScaleX() * scale, (gunBitmap.getHeight() / 2) * getScaleY() * scale, -weaponBone.getWorldRotationX(), weaponBone.getScaleX() * getScaleX() * scale, weaponBone.getScaleY() * getScaleY() * scale);
        }
        SpineSkeleton.drawSkeleton(g, skeletonAnimation.skeletonState.skeleton, drawPoint);

    }

    @Override
    public boolean isVisibleIn(Rect cameraBounds) {
        return true;
    }
}
