/*
 * Creates a looping TimelineFX animation from a map record, taking its path from the "effect"
 * attribute or the skeleton name, and registers it as the entity's animation. update moves the
 * effect to the entity's position before advancing it, paint hands drawing to the effect, and
 * deallocate stops it. With no path, effect stays null, every method does nothing and the bounds
 * shrink to a point.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A looping particle effect placed by the map. The "effect" attribute (or the record's skeleton
 * name) is "file/effect", as in "timelineFX/blood/sideBlood_fatGuy".
 */
public class DecorationTimelineFX extends Entity {
    public TimelineFXAnimation effect;

    public DecorationTimelineFX(EntityMapInfo info) {
        entityMapInfo = info;
        mapInfo = info;
        name = info.name;
        position = new Point(info.position[0], info.position[1], info.position.length > 2 ? info.position[2] : 0);
        drawOrder = position.z;
        if (info.scale != null) setScale(info.scale[0], info.scale[1]);
        if (info.rotation != null) rotation = info.rotation[0];
        // The attribute takes precedence over the skeleton name. With no attribute map, only the
        // skeleton name is used.
        String path = info.attributes != null ? info.attributes.getOrDefault("effect", info.skeletonName) : info.skeletonName;
        if (path != null) {
            // Splits at the last slash: "timelineFX/blood/sideBlood_fatGuy" gives file
            // "timelineFX/blood" and effect "sideBlood_fatGuy". With no slash, cut is -1 and both
            // parts are the whole path; with cut 0 the file part is the whole path.
            int cut = path.lastIndexOf('/');
            effect = new TimelineFXAnimation(cut > 0 ? path.substring(0, cut) : path, path.substring(cut + 1), this);
            animation = effect;
            effect.setLooping(true);
            // The rotation read above is applied once here; this class passes no later rotation
            // change on to the effect.
            effect.setAngle(rotation);
            effect.play();
        }
        updateObjectBounds();
    }

    @Override
    public void update() {
        if (effect == null) return;
        // Copied every frame, so a moved entity drags its effect along.
        effect.setPosition(position.x, position.y);
        effect.update();
    }

    /**
     * The effect is taken as its animation's 300 by 300 box about the position.
     */
    @Override
    public void updateObjectBounds() {
        // The absolute scale keeps the box positive for mirrored effects. Without an effect the
        // box shrinks to the position.
        float halfWidth = (effect != null ? effect.getWidth() : 0) * Math.abs(getScaleX()) / 2;
        float halfHeight = (effect != null ? effect.getHeight() : 0) * Math.abs(getScaleY()) / 2;
        left = position.x - halfWidth;
        right = position.x + halfWidth;
        top = position.y - halfHeight;
        bottom = position.y + halfHeight;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraOffset) {
        if (effect != null) effect.render(g, cameraOffset);
    }

    @Override
    public void deallocate() {
        if (effect != null) effect.stop();
        effect = null;
        super.deallocate();
    }
}
