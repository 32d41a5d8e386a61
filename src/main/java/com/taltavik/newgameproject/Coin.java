/*
 * A collectible coin that drifts by its velocity each update. Once the player touches it, or while
 * coins are attracted globally, it is pulled toward the player and collected when within 30 units.
 * spawnBurst and spawnWithVelocity create coins and add them to the current PolygonMap; the
 * constructor loads the shared frames and sound 111 that collect plays. onCollision only sets the
 * magnetized flag, while the pull, the pickup test and the resizing of the collision box by the
 * pickup-range multiplier all happen in update. collect turns collisions off, adds to the score
 * and flags the coin for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.RIRecorder.RIGamePlayRecorder;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.abilities.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class Coin extends GameObject {
    public float magnetSpeed;
    /**
     * Both ids hash the same string, so they are equal and animationStateComplete restarts the
     * coin animation each time it completes.
     */
    public static final int loopAnimId = PlatformService.hashString("coin");
    public static final int completeAnimId = PlatformService.hashString("coin");

    public boolean magnetized;
    public boolean collected;

    public Coin(float x, float y) {
        super(359);
        this.position.set(x, y);
        // The default drift is 1.5 along y per unit of deltaTime; both spawn helpers overwrite it.
        this.velocity.set(0, 1.5f);

        BitmapCacher.loadCoinFrames();
        animation = new FrameAnimation(this);
        animation.addSpriteFrames(BitmapCacher.coinFrames, 1200);

        collision = new CollisionAABB(this);
        // This matches the padding for a zero pickup-range multiplier; update recomputes it every
        // frame.
        collision.aabb.widthPadding = -1500;
        collision.aabb.heightPadding = -1500;
        collision.setLayer("onlyWithPlayer");

        // This is the lerp fraction for the magnet pull. update raises it by 0.006 per frame
        // (0.04, 0.046, 0.052, ...), so the pull grows stronger the longer the coin stays
        // magnetized.
        magnetSpeed = 0.04f;

        SoundManager.loadSound(111, "audio/player/coinCollected.ogg");
        updateObjectBounds();
    }

    public static void spawnBurst(Point pos) {
        // The count, taken from randomIntRange(30, 50), sets how many coins spawn. Each coin is
        // offset by up to 60 horizontally and 50 vertically from pos and gets its own random
        // velocity.
        int count = PlatformService.randomIntRange(30, 50);
        Coin[] burst = new Coin[count];
        for (int i = 0; i < count; i++) {
            burst[i] = new Coin(pos.x + PlatformService.randomIntRange(-60, 60), pos.y + PlatformService.randomIntRange(-50, 50));
            burst[i].velocity = new Point(PlatformService.randomFloatRange(-1, 1), PlatformService.randomFloatRange(1.5f, 2));
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), burst[i], null, null);
            // The draw order is set relative to the player, 5 above it.
            burst[i].drawOrder = ViewGameplay.playerManager.getPlayer().drawOrder + 5;
        }
    }

    public static Coin spawnWithVelocity(float x, float y, float velocityY) {
        Coin coin = new Coin(x, y);
        coin.velocity.y = velocityY;
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), coin, null, null);
        return coin;
    }

    public final void collect() {
        collected = true;
        // Moving to the "ignoreCollisions" layer stops further contacts, and the collected flag
        // makes onCollision return early if one still arrives.
        collision.setLayer("ignoreCollisions");
        ScoreManager.addCoin();
        SoundManager.playSound(111, false);
        this.setRemove(true);
    }

    @Override
    public void animationEvent(int currentAnimId, float lastFrameCopy, String trackId) {
    }

    @Override
    public void animationStateComplete(int currentAnimStateId) {
        if (currentAnimStateId == loopAnimId) {
            this.animation.setAnimation(completeAnimId, true, -1);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        if (collected)
            return false;
        // Only an object with ID 100 that the player manager also confirms as the player starts
        // the pull; other colliders change nothing.
        if (collider.ID == 100 && ViewGameplay.playerManager.isPlayer(collider))
            magnetized = true;
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        // The frame is drawn centred on position by subtracting half the animation size. The
        // recorder gets the same corner plus a scale equal to the animation size times the
        // object's scale divided by the bitmap size.
        Bitmap.drawFrame(polygonSpriteBatch, this.animation.frames[this.animation.currentAnimation][this.animation.currentFrame], this.position.x - this.animation.getWidth() / 2.0f, this.position.y - this.animation.getHeight() / 2.0f, offset);
        RIGamePlayRecorder.recordBitmap(Bitmap.lastDrawnBitmap,
                this.position.x - this.animation.getWidth() / 2.0f,
                this.position.y - this.animation.getHeight() / 2.0f,
                (this.animation.getWidth() *
                        this.getScaleX()) / Bitmap.lastDrawnBitmap.getWidth(),
                (this.animation.getHeight() *
                        this.getScaleX()) /
                        Bitmap.lastDrawnBitmap.getHeight(), this.rotation,
                Bitmap.lastDrawnBitmap.getWidth() / 2,
                Bitmap.lastDrawnBitmap.getHeight() / 2);
    }

    @Override
    public void update() {

        Entity player = ViewGameplay.playerManager.getPlayer();
        if (magnetized || ViewGameplay.attractCoins) {
            // The squared distance is measured before the lerp moves the coin and compared with 30
            // * 30 = 900. The coin is therefore collected when it began this frame within 30 units
            // of the player.
            float distance = Utility.squaredDistancePoints(player.position, this.position);
            this.position.x = Utility.lerp(this.position.x, player.position.x, magnetSpeed);
            this.position.y = Utility.lerp(this.position.y, player.position.y, magnetSpeed);
            magnetSpeed += 0.006f;
            if (distance < 30 * 30)
                collect();
        }
        // Velocity still applies while magnetized, so the coin keeps drifting as it is pulled.
        this.position.x += velocity.x * deltaTime;
        this.position.y += velocity.y * deltaTime;
        animation.update();
        collision.update();

        // With the ability locked the multiplier is 0, giving padding -1500. A multiplier of 0.5
        // gives -(1500 + 750) = -2250, and the int cast drops any fraction.
        float multiplierFromMagnet = AbilityManager.isAbilityUnlocked("increaseItemPickUpRange")?player.getPickupRangeMultiplier():0;
        collision.aabb.widthPadding = -(int) (1500 + 1500 * multiplierFromMagnet);
        collision.aabb.heightPadding = -(int) (1500 + 1500 * multiplierFromMagnet);

        // The booster pull is separate from the magnet state and applies to this coin whether or
        // not it is magnetized, using its own x and y fractions.
        if (MagnetBooster.timer != null && MagnetBooster.timer.isEnabled()) {
            player = ViewGameplay.playerManager.getPlayer();
            this.position.x = MathUtils.lerp(this.position.x, player.position.x, MagnetBooster.pullSpeedX);
            this.position.y = MathUtils.lerp(this.position.y, player.position.y, MagnetBooster.pullSpeedY);
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds form a box centred on position, sized by the collision box times the object's
        // scale.
        this.left = this.position.x - collision.getWidth() * this.getScaleX() / 2;
        this.right = this.position.x + collision.getWidth() * this.getScaleX() / 2;
        this.top = this.position.y - collision.getHeight() * this.getScaleY() / 2;
        this.bottom = this.position.y + collision.getHeight() * this.getScaleY() / 2;
    }

    @Override
    public void resetGameObject() {

    }
}
