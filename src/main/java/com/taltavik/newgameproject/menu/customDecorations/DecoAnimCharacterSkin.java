/*
 * Spine decoration showing the current player's character skin. Before building the skeleton,
 * loadAnimation replaces skeletonResources with the entry GUIData.skinResources holds under the
 * player id, while mixing data still comes from the resources passed in. It idles on
 * "heavyGunStand" and reports itself visible and touchable for any camera bounds.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class DecoAnimCharacterSkin extends DecorationAnimation {
    public DecoAnimCharacterSkin(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo) {
        super(skeletonResources, entityMapInfo);
    }

    @Override
    public void loadAnimation(SkeletonResources resources) {
        // This must run first, because the SpineSkeleton reads the atlas and skeleton data from
        // the replaced field rather than from the parameter.
        loadSkinResources();
        skeletonAnimation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources.atlas, skeletonResources.skeletonData));
        skeletonAnimation.skeletonState.animationState.setData(resources.stateData);
    }

    @Override
    public void playIdleAnimation(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo) {
        skeletonAnimation.setAnimation(PlatformService.hashString("heavyGunStand"), false, -1);
    }

    public void loadSkinResources() {
        skeletonResources = GUIData.skinResources.get(PlayerProfile.getPlayerId());
    }

    @Override
    public void draw(PolygonSpriteBatch g, Point drawPoint) {
        super.draw(g, drawPoint);
    }

    @Override
    public boolean isVisibleIn(Rect cameraBounds) {
        return true;
    }

    @Override
    public boolean isTouchable(Rect cameraBounds) {
        return true;
    }
}
