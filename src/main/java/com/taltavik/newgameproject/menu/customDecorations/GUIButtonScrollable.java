/*
 * A scrolling-list button that stands for one shop item. Over the base button it draws either a
 * second skeleton animation (the item model) or, for store items, a flat image. `initFromItem`
 * binds the item, slot and actions before use. `refreshVisuals` then lazily builds the model,
 * eases its scale and auto-scrolls the list toward the static `focusedButton`. A release or action
 * run calls `applySelection`, which writes the selected item and property into `GUIData` before
 * the actions execute. Focus is shared across all instances through static fields.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttonAction.ButttonActionPausePlayerTuts;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ScrollingButtonParent;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;

public class GUIButtonScrollable extends GUIButtonAnimated {
    /**
     * Item model animation, created lazily in `refreshVisuals` and dropped by `initFromItem` so
     * the next refresh builds the model for the new item.
     */
    public SkeletonAnimation animation2;
    public boolean locked2;
    public float targetScale = 1;
    /**
     * Eased toward `targetScale` by 3% of the gap on each `refreshVisuals` call.
     */
    public float currentScale = 1;
    public int slotIndex;
    public Bitmap storeImage;
    public boolean isStoreItem;
    public ScrollingButtonParent scrollParent;
    /**
     * Shared by every instance; only the focused button of type 1007 auto-scrolls the list.
     */
    public static GUIButtonScrollable focusedButton;
    public static int lastSlot;
    public static int pendingSlot;
    public boolean disposing4 = false;


    public GUIButtonScrollable(SkeletonResources sr, EntityMapInfo emi, int animShop, int animShop1) {
        super(sr, emi, animShop, animShop1);
        // The "idle" hash is stored as the pressed palette, so idle, release and press events all
        // loop the idle animation.
        this.pressedPaletteIndex = PlatformService.hashString("idle");
        selectable = true;
    }

    public static void clearFocus() {
        // Clearing focus also disposes the focused button, not only the reference to it.
        if (focusedButton != null) {
            focusedButton.dispose();
        }
        focusedButton = null;
    }

    @Override
    public void dispose() {
        if(disposing4)
        {
            return;
        }
        disposing4 = true;
        if (animation2 != null) {
            animation2.deallocate();
        }
        this.animation2 = null;

        // The store image is created per instance in `initFromItem`, so it is disposed here,
        // unlike the shared parent reference.
        if (this.storeImage != null) {
            this.storeImage.dispose();
        }
        this.storeImage = null;

        this.scrollParent = null;


        super.dispose();
        disposing4 = false;
    }


    @Override
    public void runActions(ButtonAction[] actions) {
        // The selection is written first so the actions read the newly selected item and property.
        applySelection();
        super.runActions(actions);
    }

    @Override
    public void handleEvent(int event) {
        if (event == this.idlePaletteIndex) {
            // Keeps the idle animation looping.
            playPalette(this.pressedPaletteIndex, -1);

        } else if (event == this.releasedPaletteIndex) {
            playPalette(this.pressedPaletteIndex, -1);
            // A release triggers the button's actions after restarting the idle palette.
            runActions(this.actions);
        } else if (event == this.hoverPaletteIndex) {
            // Hover events go to the scrolling parent instead of being handled here.
            if (this.parent instanceof ScrollingButtonParent) {
                ((ScrollingButtonParent) this.parent).onButtonEvent(event);
            }
        }
    }

    @Override
    public void handleTouch(int x, int y, int id) {
        // Store items ignore touch entirely.
        if (isStoreItem) {
            return;
        }
        super.handleTouch(x, y, id);
    }

    @Override
    public boolean overlaps(Rect rect) {
        // While the idle palette is playing, the button counts as overlapping any rectangle;
        // otherwise this is a strict axis-aligned box test.
        return this.animation.skeletonAnimation.currentAnimation == this.idlePaletteIndex || this.left < rect.right && this.right > rect.left && this.top < rect.bottom && this.bottom > rect.top;
    }

    @Override
    public void handlePress(int x, int y, int id) {
        super.handlePress(x, y, id);
    }

    @Override
    public void handleRelease(int x, int y, int id) {

        // Releases are ignored while `locked2` is set or a drag is in progress, so scrolling the
        // list does not select items.
        if (locked2) {
            return;
        }
        if (GUIGameView.dragging) {
            return;
        }
        // A type-1007 button scrolls itself into view instead of running its actions.
        if (this.entityType == 1007) {
            ((ScrollingButtonParent) this.parent).scrollTo(-this.position.x + ScrollingButtonManager.scrollOffset, true);
            return;
        }
        super.handleRelease(x, y, id);


    }

    @Override
    public void refreshVisuals() {
        if (1007 == this.entityType) {
            // A type-1007 button is hidden unless it is focused and its screen x lies between 20%
            // and 40% of the screen width, or the current view has id 509. With a width of 1000, x
            // minus camera x = 300 shows it.
            hidden = true;


            if (focusedButton != null && focusedButton.equals(this) && position.x - PolygonMap.cameraPosition.x < GameManager.screenWidth * .4f && position.x - PolygonMap.cameraPosition.x > GameManager.screenWidth * .2f) {
                hidden = false;
            } else if (GameManager.currentView.id == 509) {
                hidden = false;
            }
        }

        // `isVisibleIn` always returns true, so the model is built on the first refresh for any
        // non-store item whose type is not 1009.
        if ((isVisibleIn(PolygonMap.viewport)) && this.animation2 == null) {
            if (!InformationCenter.isStoreItem(this.itemId) && this.entityType != 1009) {
                this.animation2 = new SkeletonAnimation(this, GUIData.getSkeletonResources(GUIData.getSkeletonPath(this.itemId), this.itemId));
                this.animation2.setAnimation(this.slotIndex, false, -1);
            }
        }
        if (this.scrollParent == null) {
            this.scrollParent = (ScrollingButtonParent) this.parent;
        }

        super.refreshVisuals();

        if (this.animation2 != null) {
            currentScale = Utility.lerp(currentScale, targetScale, 0.03f);

            if (!hidden) {
                // The model's root bone follows the base animation's root x scale times the eased
                // scale, and copies the button's rotation.
                this.animation2.spineSkeleton.skeleton.getRootBone().setScale(this.animation.skeletonAnimation.spineSkeleton.skeleton.findBone("root").getScaleX() * currentScale);
                this.animation2.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
                this.animation2.update();
            }
        }
        // Auto-scroll is skipped in view 509.
        if (GameManager.currentView.id != 509) {
            scrollToFocus();
        }
        if (this.itemId != null && this.itemId.equals("max")) {
            showMaxGun();
        }
    }

    /**
     * The target puts the button's centre at the scroll offset: -x minus half the width plus
     * `scrollOffset`. It relies on `scrollParent`, which `refreshVisuals` assigns before calling
     * this.
     */
    public final void scrollToFocus() {
        if (this.entityType != 1007) {
            return;
        }
        if (focusedButton == null) {
            return;
        }
        if (focusedButton.UID == this.UID) {
            if (!GUIGameView.dragging) {
                if (scrollParent.canAutoScroll()) {
                    scrollParent.scrollTo(-this.position.x - Math.abs(this.left - right) / 2 + ScrollingButtonManager.scrollOffset, true);
                }
            }
        }
    }

    @Override
    public boolean containsPoint(float pivotX, float pivotY) {

        return false;
    }

    public final String getGunPlacementName() {
        return null;
    }

    /**
     * Requires `animation2`; it sets the "gunPlacement" attachment on the named slot, then
     * replaces that slot's image with the bitmap.
     */
    public final void setGunImage(Bitmap bitmap) {
        Slot slot = this.animation2.spineSkeleton.skeleton.findSlot(getGunPlacementName());
        this.animation2.spineSkeleton.skeleton.setAttachment(getGunPlacementName(), "gunPlacement");
        Utility.setSlotBitmap(slot, bitmap);
    }

    /**
     * Rebinds a pooled button to a new item: it resets visibility and the model, registers the
     * button with the map, and sets a 30-degree tilt for item types 1 and 7 (0 for all others).
     */
    public void initFromItem(String id, int slotIndex, JsonValue data) {
        playPalette(PlatformService.hashString("entry"), 1);
        selectable = true;
        position.z = 100;
        this.itemId = id;
        hidden = false;
        if (this.animation2 != null) {
            this.animation2.deallocate();
        }
        this.animation2 = null;
        int itemType = InformationCenter.getItemType(id);
        this.slotIndex = slotIndex;
        PolygonMap.getInstance().addEntity(this);

        if (itemType == 1) {
            rotation = 30;
        } else if (itemType == 7) {
            rotation = 30;
        } else {
            rotation = 0;
        }

        // Buttons of type 1009 keep their existing actions.
        if(entityType != 1009) {
            this.actions = parseActions(data);
        }

        if (InformationCenter.isStoreItem(id)) {
            isStoreItem = true;
        } else {
            isStoreItem = false;
        }
        animation.enabled = true;

        // Any previous store image is disposed before the new one is loaded from a path built from
        // the item id.
        if (isStoreItem) {
            if (storeImage != null) {
                storeImage.dispose();
            }
            storeImage = new Bitmap("Images/GUI/storeItemAssets/images/" + id);
        }
    }

    public void applySelection() {
        GUIData.setSelectedItem(this.itemId);

        // Locked items select property 101, and unlocked but unpurchased items select 100;
        // purchased items select -999. While `locked2` is set, the last two cases leave the
        // property unchanged.
        if (!InformationCenter.isUnlocked(this.itemId)) {
            GUIData.setSelectedProperty(101);
        } else if (!InformationCenter.isPurchased(this.itemId)) {
            if (!locked2) {
                GUIData.setSelectedProperty(100);
            }
        } else {
            if (!locked2) {

                GUIData.setSelectedProperty(-999);
            }
        }

        // In gameplay, a type-1007 selection also pauses tutorials and tells the gun and gadget
        // screen. Event 8000 is posted on every selection.
        if (1007 == this.entityType && ViewGameplay.instance != null) {
            ButttonActionPausePlayerTuts.execute();
            ViewGunAndGadgetSelect.onItemSelected();
        }
        PolygonMap.getInstance().notifyGUIExternalEvent(8000);
    }


    @Override
    public boolean isHidden() {
        // In the gun and gadget select view, buttons named with "scrollingButton__" are hidden
        // regardless of the `hidden` flag.
        if(GameManager.currentView instanceof ViewGunAndGadgetSelect && this.name.contains("scrollingButton__"))
        {
            return true;
        }
        return hidden;
    }

    @Override
    public void drawButton(PolygonSpriteBatch g, Point cameraOffset) {
        // A locked button skips its base graphic but still draws the item on top.
        if (!locked2) {
            super.drawButton(g, cameraOffset);
        }

        if (!isStoreItem) {
            if (this.animation2 != null) {
                // The blend functions are saved and restored around the Spine render so later
                // draws keep the batch's earlier blending.
                int initTranslateX = g.getBlendSrcFunc();
                int initTranslateY = g.getBlendDstFunc();
                SpineSkeleton.render(g, this.animation2.spineSkeleton.skeleton,cameraOffset,false);
                g.setBlendFunction(initTranslateX, initTranslateY);
            }
        } else {
            // The store image is centred on the position and scaled on both axes by the base
            // skeleton's "main" bone x scale times the eased scale.
            Bitmap.drawBitmapRotated(g, storeImage, position.x - cameraOffset.x - storeImage.getWidth() / 2, position.y - cameraOffset.y - storeImage.getHeight() / 2, storeImage.getWidth() / 2, storeImage.getHeight() / 2, 0, this.animation.skeletonAnimation.spineSkeleton.skeleton.findBone("main").getScaleX() * currentScale,
                    this.animation.skeletonAnimation.spineSkeleton.skeleton.findBone("main").getScaleX() * currentScale);

        }
        postRender(g, cameraOffset);
    }


    /**
     * For the "max" item, the model shows the image of the first primary gun, if there is one.
     */
    public void showMaxGun() {
        if (GunSlotAndEquip.getPrimaryAt(0) == null) {
            return;
        }
        setGunImage(GUIData.getItemImage(GunSlotAndEquip.getPrimaryAt(0).name));

    }


    /**
     * Builds one action per JSON child from its name and string value; null data yields null
     * actions.
     */
    public final ButtonAction[] parseActions(JsonValue data) {
        if (data == null)
            return null;
        ButtonAction[] buttonActions = new ButtonAction[data.size];
        for (int i = 0; i < data.size; i++) {
            buttonActions[i] = ButtonAction.create(data.get(i).name, data.getString(i), this);
        }
        return buttonActions;
    }


    @Override
    public void updateBounds() {
        // The bounds form a box centred on the position, sized by the skeleton's size times the
        // scale: a width of 200 at scale 0.5 gives left = x - 50.
        this.left = this.position.x - this.animation.skeletonAnimation.getWidth() * getScaleX() / 2;
        this.right = this.position.x + this.animation.skeletonAnimation.getWidth() * getScaleX() / 2;
        this.top = this.position.y - this.animation.skeletonAnimation.getHeight() * getScaleY() / 2;
        this.bottom = this.position.y + this.animation.skeletonAnimation.getHeight() * getScaleY() / 2;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }
}
