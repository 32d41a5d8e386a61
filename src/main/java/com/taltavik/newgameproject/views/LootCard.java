/*
 * A tappable loot card on the card-opening screen. It builds three Spine skeletons: a palette
 * skeleton for the card body, a stars skeleton and an additive VFX skeleton. It also derives the
 * name, category, subtitle and icon for one crate item. Text widths are measured once in the
 * constructor, then scaled and centred on named bones when painted. A touch on the card's bounding
 * boxes starts the flip, the rarity stars and the rarity VFX. The flip's animation event marks the
 * card revealed so paint starts drawing text and icon, and completion of the VFX returns it to the
 * idle loop.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.newgameproject.shop.OpenCardScreen;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

public class LootCard extends GameObject implements SelectableButton {
    public boolean disposed = false;
    public LootCrate.Item item;
    /**
     * Shared by every card; created lazily by loadResources and released only by disposeResources.
     */
    public static SkeletonResources starResources;
    public static SkeletonResources paletteResources;
    public SkeletonAnimation starsAnimation;
    public SpineSkeleton skeleton;
    /**
     * True from the tap until a card-open VFX animation completes; gates both drawing and updating
     * of the additive VFX skeleton.
     */
    public boolean isOpening = false;
    /**
     * Slot whose attachment is swapped to the rarity-named one when the card is revealed.
     */
    public Slot openCardsAnimation;
    public final OpenCardScreen screen;
    /**
     * Bones looked up by name in the palette skeleton; each frame their world positions anchor the
     * name, the category (title), the subtitle (bottomTitle) and the icon and stars (products).
     */
    public Bone nameBone;
    public Bone productsBone;
    public Bone titleBone;
    public Bone bottomTitleBone;
    /**
     * Icon transform and label are set as side effects of loadIcon; scale stays 1 and rotation 0
     * unless loadIcon changes them.
     */
    public float iconScaleX = 1f;
    public float iconScaleY = 1f;
    public float iconRotation;
    public String iconAnimation;

    public String nameText;
    public String categoryText;
    /**
     * Widths are unscaled font measurements; the matching scale field is applied at draw time to
     * centre each string.
     */
    public float categoryWidth;
    public float nameWidth;
    public Bitmap icon;
    public float categoryScale;
    public float nameScale;
    public String subtitleText;
    public float subtitleWidth;
    public float subtitleScale;


    public LootCard(int gameObjectUniqueId, float x, float y, LootCrate.Item item, OpenCardScreen screen) {
        super(gameObjectUniqueId);
        this.screen = screen;
        this.item = item;
        this.position.x = x;
        this.position.y = y;
        // Shared resources must exist before the skeleton animations below are built from them, so
        // a card made after disposeResources reloads them.
        loadResources();
        animation = new SkeletonAnimation(this, paletteResources);
        animation.setAnimation(Constants.LOOT_CARD.IDLE, true, -1);
        starsAnimation = new SkeletonAnimation(this, starResources);
        // Bounding boxes of the palette skeleton act as the touch area that onTouch queries.
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        openCardsAnimation = animation.spineSkeleton.skeleton.findSlot("openCards");
        nameBone = animation.spineSkeleton.skeleton.findBone("name");
        productsBone = animation.spineSkeleton.skeleton.findBone("products");
        titleBone = animation.spineSkeleton.skeleton.findBone("title");
        bottomTitleBone = animation.spineSkeleton.skeleton.findBone("bottomTitle");
        nameText = item.id;
        // Each getter also sets its scale field; getSubtitle calls getItemName again, which resets
        // nameScale to the same 0.8.
        categoryText = getCategory(item).toUpperCase();
        categoryWidth = screen.view.font.measureWidth(categoryText);
        nameText = getItemName(item).toUpperCase();
        nameWidth = screen.view.font.measureWidth(nameText);

        icon = loadIcon(item);
        subtitleText = getSubtitle(item).toUpperCase();
        subtitleWidth = screen.view.font.measureWidth(subtitleText);
        // The VFX skeleton is placed at the card's starting position.
        initSkeleton(x, y);
    }

    /**
     * Null checks let this run when nothing was loaded, and nulling the fields lets loadResources
     * build them afresh.
     */
    public static void disposeResources() {
        if (paletteResources != null) {
            paletteResources.dispose();
        }
        paletteResources = null;
        if (starResources != null) {
            starResources.dispose();
        }
        starResources = null;
    }

    public static void loadResources() {
        if (paletteResources == null) {
            paletteResources = new SkeletonResources("Images/GUI/Menu/GUIPallate/", 0.7f);
        }
        if (starResources == null) {
            starResources = new SkeletonResources("Images/GUI/storeItemAssets/stars", 0.5f);
        }
    }
    /**
     * Gives the openCards attachment name; for the four listed rarities it matches getRarityKey,
     * e.g. Epic gives "epic".
     */
    public String rarityToAnimationName(LootCrate.ItemRarity rarity) {
        switch (rarity) {
            case Legendary:
                return "legendary";
            case Epic:
                return "epic";
            case Rare:
                return "rare";
            case Common:
                return "common";
            default:
                return null;
        }
    }
    /**
     * Picks the card-open VFX animation id; onAnimationComplete checks the same four ids to end
     * the opening.
     */
    public final int rarityToVfxId(LootCrate.ItemRarity rarity) {
        switch (rarity) {
            case Legendary:
                return AdditiveVFX.CARD_OPEN_LEGENDARY;
            case Epic:
                return AdditiveVFX.CARD_OPEN_EPIC;
            case Rare:
                return AdditiveVFX.CARD_OPEN_RARE;
            case Common:
                return AdditiveVFX.CARD_OPEN_COMMON;
            default:
                return -1;
        }
    }
    /**
     * Known items show their display name. Currencies show count plus unit, so RegularCurrency
     * with count 50 becomes "50 cash", uppercased by the constructor to "50 CASH". Anything else
     * falls back to its id.
     */
    public final String getItemName(LootCrate.Item item) {
        nameScale = 0.8f;
        final Information info = InformationCenter.getInformation(item.id);

        if (info != null && info.isWeaponPart()){
            return info.displayName;
        }else if (info != null) {
            return info.displayName;
        } else if (item.id.equals("RegularCurrency")) {
            return item.count + " cash";
        } else if (item.id.equals("PremiumCurrency")) {
            return  item.count + " gold";
        } else{
            return  item.id;
        }
    }

    /**
     * Checks run in order, so a weapon part or info category 9 wins over the skill and drone
     * checks. The drone test ignores case. Only after those does an info display name, a currency
     * unit or the raw id apply.
     */
    public final String getCategory(LootCrate.Item item) {
        categoryScale = 0.8f;
        final Information info = InformationCenter.getInformation(item.id);
        if (info != null) {
            if (info.isWeaponPart())
                return "weapon part";
            else if(info.category == 9)
                return "gadget";
        }
        if(SkillsTracker.isSkill(item.id)){
            return "skill";
        }
        else if (item.id.toUpperCase().contains("Drone".toUpperCase())) {
            return "Drone";
        }
        else if (info != null)
            return info.displayName;
        else if (item.id.equals("RegularCurrency"))
            return "cash";
        else if (item.id.equals("PremiumCurrency"))
            return "gold";
        return item.id;
    }

    public final String getSubtitle(LootCrate.Item item) {
        subtitleScale = 0.8f;
        Information info = InformationCenter.getInformation(item.id);
        if (info != null &&  info.isWeaponPart()) {
            // For example, count 3 with maxParts 10 gives "Parts: 3 / 10".
            return "Parts: " + item.count +" / " + info.maxParts;
        }
        else if (SkillsTracker.isSkill(item.id) ) {
            // Count 1 gives "+1 Hour" and count 2 gives "+2 Hours".
            return "+" + item.count + " Hour" + ((item.count == 1) ? "" : "s");
        } else return getItemName(item);
    }

    /**
     * The enum name lowercased is used as the stars animation name.
     */
    public final String getRarityKey(LootCrate.ItemRarity rarity) {
        return rarity.toString().toLowerCase();
    }

    /**
     * Besides returning the icon, sets iconAnimation, iconRotation and the icon scales read by
     * paint. Weapon parts get a 45 degree tilt and the "x1" label. Drone items and the adrenaline
     * and airstrike items use the HUD image with .png appended, drawn at double size with the same
     * label.
     */
    public final Bitmap loadIcon(LootCrate.Item item){
        iconAnimation = "";
        Information info = InformationCenter.getInformation(item.id);
        if (info != null) {
            if(info.isWeaponPart()){
                iconRotation = 45;
                iconAnimation = "x1";
                return new Bitmap("Images/GUI/storeItemAssets/images/" + item.id);
            }else if(info.itemId.toUpperCase().contains("Drone".toUpperCase()) || info.itemId.toUpperCase().equals("adrenaline".toUpperCase()) || info.itemId.toUpperCase().equals("airstrike".toUpperCase())){

                iconScaleX = 2;
                iconScaleY = 2;
                iconAnimation = "x1";
                return new Bitmap("Images/GUI/GamePlayView/HUD/" + item.id + ".png");
            }else return new Bitmap("Images/GUI/storeItemAssets/images/" + item.id);
        } else if (item.id.equals("RegularCurrency")) {
            return new Bitmap("Images/GUI/cash.png");

        } else if (item.id.equals("PremiumCurrency")) {

            return new Bitmap("Images/GUI/PC.png");
        } else {
            // Items with no information entry and no currency id get this fixed image.
            return new Bitmap("Images/GUI/storeItemAssets/images/USD.png");
        }
    }

    /**
     * Set on the flip's animation event; once true, taps are ignored and paint draws the text,
     * stars and icon.
     */
    public boolean revealed = false;
    public boolean isRevealed() {
        return revealed;
    }

    @Override
    public void destroyObject() {
        // disposed is true only while teardown runs, so a nested call made during
        // super.destroyObject returns at once.
        if (disposed) return;
        disposed = true;
        item = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        titleBone = null;
        nameBone = null;
        productsBone = null;
        if (icon != null)
            icon.dispose();
        icon = null;
        bottomTitleBone = null;
        openCardsAnimation = null;

        if(starsAnimation != null)
            starsAnimation.deallocate();
        starsAnimation = null;
        super.destroyObject();
        disposed = false;
    }

    public void initSkeleton(float x, float y){
        // Makes sure the shared additive VFX skeleton data is loaded before a per-card skeleton is
        // built on it.
        BitmapCacher.loadAdditiveVfxSkeleton(false);
        skeleton = new SpineSkeleton(this, BitmapCacher.additiveVfxSkeleton);
        skeleton.skeleton.setX(x);
        skeleton.skeleton.setY(y);

    }

    public void drawSkeleton(PolygonSpriteBatch polpat,  Point cameraPoint){
        // The VFX layer is painted with additive blending only while the card is opening.
        if (isOpening) {
            SpineSkeleton.paintAdditive(polpat, skeleton.skeleton, true);
        }
    }

    public void onTouch(int pointerId, float x, float y) {
        // Taps are dropped while input is locked, after the reveal, or while the flip plays, so a
        // card starts opening only once.
        if (inputLocked) return;
        if (revealed) return;
        if (animation.currentAnimation == Constants.LOOT_CARD.FLIP) return;
        // An empty box name means the point hit no bounding box.
        String ret = ((CollisionSpine) collision).getCollidedBoxName(x, y);
        if (!"".equals(ret)) {
            // flip the card and play the stars and the VFX of the item's rarity
            starsAnimation.spineSkeleton.setAnimation(getRarityKey(item.rarity), true);
            animation.setAnimation(Constants.LOOT_CARD.FLIP, false, 1);
            playOpenAnimation();


        }
    }

    public void playOpenAnimation() {
        isOpening = true;
        // Played once, not looped, so its completion reaches onAnimationComplete.
        skeleton.playAnimation(rarityToVfxId(item.rarity), false);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float duration, String label) {
        // Any animation event on the card counts as the reveal moment: the face attachment
        // switches to the rarity art and paint starts drawing text.
        revealed = true;
        openCardsAnimation.setAttachment( animation.spineSkeleton.skeleton.getAttachment("openCards",rarityToAnimationName(item.rarity)));
    }

    @Override
    public void onAnimationComplete(int event) {
        // Only completion of a card-open VFX ends the opening; other animation ids leave the state
        // alone.
        if(event == AdditiveVFX.CARD_OPEN_LEGENDARY || event == AdditiveVFX.CARD_OPEN_EPIC || event == AdditiveVFX.CARD_OPEN_RARE || event == AdditiveVFX.CARD_OPEN_COMMON){
            isOpening = false;
            animation.setAnimation(Constants.LOOT_CARD.IDLE, true, -1);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void update() {
        animation.update();
        // Stars follow the products bone, which moves with the palette animation updated just
        // above.
        starsAnimation.updatePosition(productsBone.getWorldX(), productsBone.getWorldY(), 0);
        collision.update();
        if(isOpening) {
            // The VFX root is scaled 2x on every update while opening.
            skeleton.skeleton.getRootBone().setScale(2f);
            skeleton.update();
        }
    }

    @Override
    public float getX() {
        return position.x;
    }

    @Override
    public float getY() {
        return position.y;
    }

    @Override
    public float getZ() {
        return position.z;
    }

    @Override
    public float getHeight() {
        return animation.getHeight();
    }

    @Override
    public float getWidth() {
        return animation.getWidth();
    }

    @Override
    public void onSelect(){}

    @Override
    public boolean isHidden(){
        return false;
    }

    @Override
    public boolean isLocked(){
        return false;
    }

    @Override
    public void onCreated(){

    }

    @Override
    public boolean collisionCheck(GameObject gameObject){
        return false;
    }

    @Override
    public void onDeselect(){

    }

    @Override
    public void setSelected(boolean selected){}

    @Override
    public boolean isEnabled(){
        return true;
    }

    @Override
    public void setScale(float v){

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point point) {
        // Card body and collision are painted every frame; text, stars and icon only after the
        // reveal.
        SpineSkeleton.paint(g, animation.spineSkeleton.skeleton);
        collision.paint(g, Point.ZERO);
        if (revealed) {
            float x , y ;
            float drawHeight;
            x = nameBone.getWorldX();
            y = nameBone.getWorldY();
            drawHeight = screen.view.font.getLineHeight();
            // Centred on the bone: width 200 at scale 0.8 starts 80 left of it, and subtracting
            // half a line height centres it vertically.
            screen.view.font.drawTinted(nameText, g, x - nameWidth * nameScale / 2, y - drawHeight / 2, 255, 255, 255, 255, nameScale);

            x = titleBone.getWorldX();
            y = titleBone.getWorldY();
            drawHeight = screen.view.font.getLineHeight();
            screen.view.font.drawTinted(categoryText, g, x - categoryWidth * categoryScale / 2, y - drawHeight / 2, 255, 255, 255, 255, categoryScale);

            x = bottomTitleBone.getWorldX();
            y = bottomTitleBone.getWorldY();
            drawHeight = screen.view.font.getLineHeight();
            screen.view.font.drawTinted(subtitleText, g, x - subtitleWidth * subtitleScale / 2, y - drawHeight / 2, 255, 255, 255, 255, subtitleScale);

            SpineSkeleton.paint(g, starsAnimation.spineSkeleton.skeleton);
            x = productsBone.getWorldX();
            y = productsBone.getWorldY();
            // The icon is centred on the products bone and rotates about its own centre.
            Bitmap.drawBitmapRotated(g, icon, x - icon.getWidth() / 2, y - icon.getHeight() / 2, icon.getWidth() / 2, icon.getHeight() / 2, iconRotation, iconScaleY, iconScaleX);

            // The iconAnimation label, "x1" or empty, is drawn offset by 25 on both axes from the
            // products bone.
            screen.view.font.drawTinted(iconAnimation, g, x +25, y + 25, 255, 255, 255, 255, 1);
        }
    }

    @Override
    public float getPositionX() {
        return getX();
    }

    @Override
    public float getPositionY() {
        return getY();
    }
}
