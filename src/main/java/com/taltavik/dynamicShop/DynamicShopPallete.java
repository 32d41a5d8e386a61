/*
 * Keeps one purchasable product's skeleton following a bone of the shop's skeleton, draws it with
 * its price, and turns a tap inside its collision area into a purchase. The card must be updated
 * after the shop skeleton so the bone's world position is current, then rendered. deallocate drops
 * every reference, after which the other methods return early.
 */
package com.taltavik.dynamicShop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.platform.SpineSkeleton;

/**
 * One product card of the coin-pack shop: the product's own skeleton (loaded by its client) drawn
 * on a bone of the shop skeleton, with its price on the client's price bone. Tapping the card buys
 * the product.
 */
public class DynamicShopPallete {
    public DynamicPackScreen screen;
    public DynamicIAPClient client;
    public Bone bone;

    public DynamicShopPallete(DynamicPackScreen screen, DynamicIAPClient client, Bone bone) {
        this.screen = screen;
        this.client = client;
        this.bone = bone;
        // The client's skeleton is loaded only when the card is built without one.
        if (client.skeleton == null) client.load();
        update();
    }

    public void update() {
        if (client == null || client.skeleton == null) return;
        client.skeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
        client.skeleton.update();
        // Updated after the skeleton moves so the tap area follows the drawn card.
        if (client.collision != null) client.collision.update();
    }

    public void render(PolygonSpriteBatch batch) {
        if (client == null || client.skeleton == null) return;
        SpineSkeleton.render(batch, client.skeleton.skeleton);
        if (client.font != null && client.labelBone != null && client.product.price != null) {
            String price = client.product.price;
            // Half the measured width is subtracted so the price is centred on the label bone.
            client.font.drawAt(price, batch, client.labelBone.getWorldX() - client.font.measureWidth(price) / 2f, client.labelBone.getWorldY());
        }
    }

    /**
     * True when the tap was on this card; it then starts the purchase.
     */
    public boolean handleTouchUp(int x, int y) {
        // A card without a collision area never takes a tap, so the caller can go on to the next
        // card.
        if (client == null || client.collision == null || !client.collision.contains(x, y)) return false;
        client.product.purchase(true);
        return true;
    }

    /**
     * Plays the card's animation from the start, as when the shop opens.
     */
    public void reset() {
        if (client == null || client.skeleton == null) return;
        client.skeleton.setAnimation(client.product.animationName, true);
        update();
    }

    public void deallocate() {
        screen = null;
        client = null;
        bone = null;
    }
}
