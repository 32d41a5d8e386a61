/*
 * Runs a step-by-step on-screen tutorial. Each step names a map entity in stepTargets, found
 * through PolygonMap.entityMap, and a message in stepMessages, shown in a text box beside an
 * animated pointing finger. updateObject recomputes the finger and object positions from the
 * current target every frame. paint dims the screen, redraws the target over the dim layer and
 * draws the finger, text base and step text. Taps reach the target only when they hit it, and a
 * matching release calls advanceStep, which moves currentStep on and refreshes the layout; while
 * inMessageMode is set, a centred message panel with a collect button replaces all of this.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GameTutorial extends GameObject implements SelectableButton {

    public String stepTargets[]; //array of target entity names
    /**
     * When true, paint dims the whole screen itself; when false, postPaint draws the dim layer
     * instead and redraws the target over it.
     */
    public boolean dimBackground = true;
    /**
     * clickToggle flips each time the click animation completes, alternating its last argument
     * between 5 and 3; inMessageMode switches both painting and input from the step pointer to the
     * message panel.
     */
    public boolean clickToggle, inMessageMode;
    /**
     * Holds the screen centre at first; once a target is laid out it is the target entity's own
     * position object, assigned by reference, not a copy.
     */
    public Point targetPosition;
    public Bitmap textBaseBitmap, messageBaseBitmap;
    public Bitmap collectButtonBitmap, collectButtonPressedBitmap;
    public Entity targetEntity;
    public GameFont font;
    public String[] stepMessages;
    /**
     * pointDirection is 1 or -1: it is passed to the text base draw and picks the step text
     * offset, 0.17 of the base width for 1 and 0.85 for -1. currentStep indexes both stepTargets
     * and stepMessages and may pass the end of stepTargets, in which case the last target stays
     * set.
     */
    public int pointDirection = 1, currentStep;
    /**
     * Screen point the text base is centred on; set by updateTargetLayout and overwritten every
     * frame by updateObject.
     */
    public Point fingerPosition = new Point();
    /**
     * Set when the player tapped the target of the current step.
     */
    public boolean touched;
    public TextBox stepTextBox, finalTextBox;
    public GUIObject collectButton;
    /**
     * Guards destroy against a nested call while it is still running.
     */
    public boolean disposing = false;

    /**
     * stepTargets and stepMessages must each hold at least one entry, since index 0 of both is
     * read here. If the first target is not yet in the entity map, targetEntity stays null, and
     * updateObject and the finger drawing do nothing until a later lookup finds it.
     */
    public GameTutorial(int id, String stepTargets[], String stepMessages[], String[] textBoxEntityString, Color[] textBoxEntityBoolean) {
        super(id);

        this.stepTargets = stepTargets;

        targetPosition = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        textBaseBitmap = new Bitmap("Images/GUI/tutorialFinger/textBase");
        messageBaseBitmap = new Bitmap("Images/GUI/tutorialFinger/FirstMessageBase");
        collectButtonBitmap = new Bitmap("Images/GUI/tutorialFinger/collectButton.png");
        collectButtonPressedBitmap = new Bitmap("Images/GUI/tutorialFinger/collectButtonPressed.png");
        targetEntity = PolygonMap.entityMap.get(stepTargets[0]);
        if (targetEntity != null) {
            updateTargetLayout();
        }


        try {
            font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.stepMessages = stepMessages;
        // The finger skeleton starts looping the click animation; animationStateComplete keeps
        // restarting it with an alternating argument.
        animation = new SkeletonAnimation(this, new SkeletonResources("Images/GUI/tutorialFinger", 0.3f));
        animation.setAnimation(PlatformService.hashString("click"), true, 5);

        // The step text box is sized from 60% of the text base width and the final one from 50% of
        // the message base width, both with line spacing of 20% of the font line height.
        stepTextBox = new TextBox(font, (int) (textBaseBitmap.getWidth() * .6f),
                stepMessages[0],
                1, 4, 1.0f, (int) (font.lineHeight * 0.2f), textBoxEntityString, textBoxEntityBoolean);

        finalTextBox = new TextBox(font, (int) (messageBaseBitmap.getWidth() * 0.5f),
                "Good Work Soldier, Now as you have earned enough money to buy your first weapon. \n Let me show how you can buy new weapon and equip it for the battle.",
                1, 4, 1.7f, (int) (font.lineHeight * 0.2f), textBoxEntityString, textBoxEntityBoolean);

        // Collect button placed at 51% across and 75% down the screen with normal and pressed
        // bitmaps; on a 1280x720 screen that is (652, 540) after the int casts.
        collectButton = GUIObject.createAnimation(222, (int) (GameManager.screenWidth * 0.51f), (int) (GameManager.screenHeight * 0.75f), new Bitmap[]{collectButtonBitmap, collectButtonPressedBitmap});

        // A failure here is printed and ignored, so construction still completes.
        try {
            PolygonMap.getInstance().notifyGUIExternalEvent(8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes each bitmap, the font, both text boxes, both points and the collect button, nulling
     * each one so a second pass skips it, then lets the base class finish. The flag is cleared at
     * the end, so only a call nested inside the same pass is ignored.
     */
    @Override
    public void destroy() {
        if (disposing) return;
        disposing = true;

        if (textBaseBitmap != null) textBaseBitmap.dispose();
        textBaseBitmap = null;
        if (messageBaseBitmap != null) messageBaseBitmap.dispose();
        messageBaseBitmap = null;
        if (targetPosition != null) targetPosition.dispose();
        targetPosition = null;
        // The target entity belongs to the map, so it is only released here, not destroyed.
        targetEntity = null;
        if (font != null) font.dispose();
        font = null;
        if (stepTextBox != null) stepTextBox.dispose();
        stepTextBox = null;
        if (finalTextBox != null) finalTextBox.dispose();
        finalTextBox = null;
        if (fingerPosition != null) fingerPosition.dispose();
        fingerPosition = null;
        if (collectButtonBitmap != null) collectButtonBitmap.dispose();
        collectButtonBitmap = null;
        if (collectButtonPressedBitmap != null) collectButtonPressedBitmap.dispose();
        collectButtonPressedBitmap = null;
        if (collectButton != null) collectButton.deallocate();
        collectButton = null;

        super.destroy();

        disposing = false;
    }

    /**
     * Only when dimBackground is off does this draw a 200-alpha black rectangle from the camera
     * position, twice the viewport in size. It then redraws the target with postDraw so the target
     * stays visible above the dim layer.
     */
    @Override
    public void postPaint(PolygonSpriteBatch g, Point cameraOffset) {

        if (dimBackground == false) {
            Bitmap.drawPixelRect(g, PolygonMap.cameraPosition.x, PolygonMap.cameraPosition.y, PolygonMap.viewportRect.getWidth() * 2.0f, PolygonMap.viewportRect.getHeight() * 2.0f, 0, 0, 0, 200);//black background over current screen

            //draw the entity again on top of the higlight.
            if (targetEntity != null) {
                try {
                    targetEntity.postDraw(g, cameraOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Each getSelection method first re-reads targetEntity for currentStep, so calling any of them
     * keeps the target in sync with the step even if the entity joined the map later. In message
     * mode the collect button's centre is used. SelectableButton targets report their own value;
     * other entities use their position, made camera-relative when useCameraOffset is set or
     * converted with Utility.worldToScreenY otherwise; a missing target gives 0.
     */
    @Override
    public float getSelectionY() {

        if (inMessageMode) return collectButton.getCenterY();

        if (currentStep < stepTargets.length) {
            targetEntity = PolygonMap.entityMap.get(stepTargets[currentStep]);
        }

        if (targetEntity == null) return 0;

        if (targetEntity instanceof SelectableButton) {
            return ((SelectableButton) targetEntity).getSelectionY();
        }

        return targetEntity.useCameraOffset ? targetEntity.position.y - PolygonMap.cameraPosition.y : Utility.worldToScreenY(targetEntity.position.y);
    }

    /**
     * Same lookup as getSelectionY, except that a LevelSelectArea target is reported 125 units
     * left of its own selection X.
     */
    @Override
    public float getSelectionX() {

        if (inMessageMode) return collectButton.getCenterX();

        if (currentStep < stepTargets.length) {
            targetEntity = PolygonMap.entityMap.get(stepTargets[currentStep]);
        }

        if (targetEntity == null) return 0;

        if (targetEntity instanceof SelectableButton) {

            if (targetEntity instanceof LevelSelectArea) {
                return ((SelectableButton) targetEntity).getSelectionX() - 125;
            }

            return ((SelectableButton) targetEntity).getSelectionX();
        }

        return targetEntity.useCameraOffset ? targetEntity.position.x - PolygonMap.cameraPosition.x : Utility.worldToScreenX(targetEntity.position.x);
    }

    /**
     * Non-button targets report right minus left of their bounds; message mode reports the collect
     * button's width.
     */
    @Override
    public float getSelectionWidth() {

        if (inMessageMode) return collectButton.getWidth();

        if (currentStep < stepTargets.length) {
            targetEntity = PolygonMap.entityMap.get(stepTargets[currentStep]);
        }

        if (targetEntity == null) return 0;


        if (targetEntity instanceof SelectableButton) {
            return ((SelectableButton) targetEntity).getSelectionWidth();
        }

        return targetEntity.right - targetEntity.left;
    }

    /**
     * Non-button targets report bottom minus top of their bounds; message mode reports the collect
     * button's height.
     */
    @Override
    public float getSelectionHeight() {

        if (inMessageMode) return collectButton.getHeight();

        if (currentStep < stepTargets.length) {
            targetEntity = PolygonMap.entityMap.get(stepTargets[currentStep]);
        }

        if (targetEntity == null) return 0;

        if (targetEntity instanceof SelectableButton) {
            return ((SelectableButton) targetEntity).getSelectionHeight();
        }

        return targetEntity.bottom - targetEntity.top;
    }

    /**
     * Only GUIButtonAbstract targets report a depth, their position z; message mode, a missing
     * target and any other entity give 0.
     */
    @Override
    public float getSelectionZ() {

        if (inMessageMode) return 0;

        if (currentStep < stepTargets.length) {
            targetEntity = PolygonMap.entityMap.get(stepTargets[currentStep]);
        }

        if (targetEntity == null) return 0;

        if (targetEntity instanceof GUIButtonAbstract) {
            GUIButtonAbstract btn = (GUIButtonAbstract) targetEntity;
            return btn.position.z;
        }
        return 0;
    }

    /**
     * Recomputes fingerPosition, pointDirection and this object's position from the current target
     * on every frame, replacing what updateTargetLayout set. A level-select area points the other
     * way and puts the object right of and below the finger. Other targets get screen coordinates
     * through the camera offset or world-to-screen conversion, with the object 1.7 bounds heights
     * below the target.
     */
    @Override
    public void updateObject() {

        if (targetEntity == null) return;

        // On any view other than id 526 the direction resets to 1; on that view it keeps its last
        // value unless a branch below sets it.
        if(GameManager.currentView.viewId != 526) {
            pointDirection = 1;
        }

        targetPosition = targetEntity.position;


        if (targetEntity instanceof LevelSelectArea) {
            pointDirection = -1;
            fingerPosition.x = Utility.worldToScreenX(targetPosition.x) - targetEntity.getOffsetX();
            fingerPosition.y = Utility.worldToScreenY(targetPosition.y) - targetEntity.getOffsetY();
            position = new Point(fingerPosition.x + textBaseBitmap.getWidth() * .3f, fingerPosition.y + textBaseBitmap.getHeight() * .62f);
        } else {

            if (targetEntity.useCameraOffset) {
                // Half the text base size is subtracted so the base is centred on the target; for
                // example, target x 500, offset 0, camera x 100 and base width 200 give 300.
                fingerPosition.x = (targetPosition.x - targetEntity.getOffsetX() - PolygonMap.cameraPosition.x - (textBaseBitmap.getWidth() / 2));
                fingerPosition.y = (targetPosition.y - targetEntity.getOffsetY() - PolygonMap.cameraPosition.y - (textBaseBitmap.getHeight() / 2));
            } else {
                fingerPosition.x = Utility.worldToScreenX(targetPosition.x);
                fingerPosition.y = Utility.worldToScreenY(targetPosition.y);
            }

            if (targetEntity!=null && targetEntity.name.contains("GUI_MultiStateButton.009")) {
                // A target whose name contains this text gets the object 20 units right of it with
                // no vertical drop, because the height factor is 0.
                position = new Point(targetPosition.x - PolygonMap.cameraPosition.x + 20, targetPosition.y - PolygonMap.cameraPosition.y + targetEntity.getBoundsHeight() * 0f);
            }else{
                position = new Point(targetPosition.x - PolygonMap.cameraPosition.x, targetPosition.y - PolygonMap.cameraPosition.y + targetEntity.getBoundsHeight() * 1.7f);
            }
        }

        // These name checks run after the general branch, so their offsets and direction win for
        // the matching entities.
        if(targetEntity!=null && targetEntity.name!=null && targetEntity.name.equalsIgnoreCase("s_GUI_MultiStateButton.017")){
            fingerPosition.x = Utility.worldToScreenX(targetPosition.x) -targetEntity.getOffsetX() + textBaseBitmap.getWidth()*0.2f;
            fingerPosition.y  -=  (textBaseBitmap.getHeight()/2);
            pointDirection = -1;
        }

        if(targetEntity!=null && targetEntity.name!=null && targetEntity.name.equalsIgnoreCase("upperPanel_GUI_Button.001")){
            fingerPosition.x = Utility.worldToScreenX(targetPosition.x) +textBaseBitmap.getWidth()/2;
            fingerPosition.y += textBaseBitmap.getHeight() * 1.5f ;
            pointDirection = 1;
        }
    }


    /**
     * Restarts the looping click animation each time it completes, passing 5 and 3 in turn as the
     * third argument.
     */
    @Override
    public void animationStateComplete(int id) {
        if (clickToggle) {
            animation.setAnimation(PlatformService.hashString("click"), true, 5);
        } else {
            animation.setAnimation(PlatformService.hashString("click"), true, 3);
        }
        clickToggle = !clickToggle;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
    }

    /**
     * Always selectable, so a selector can route press and release calls to the tutorial.
     */
    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void update(float dt) {
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    public void onStateChange(int state) {
        super.onStateChange(state);
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void animationEvent(int id, float time, String animName) {

    }

    /**
     * Pins the object to 44% across and 68% down the screen, then renders the finger skeleton; on
     * 1280x720 that is (563.2, 489.6).
     */
    public void drawFingerAnimation(PolygonSpriteBatch g) {
        position.x = GameManager.screenWidth * .44f;
        position.y = GameManager.screenHeight * .68f;
        SpineSkeleton.render(g, animation.spineSkeleton.skeleton);
    }

    /**
     * In step mode the finger animation is advanced here, so it moves only while it is painted.
     * The target is repainted after the dim layer so it shows through, and the finger, text base
     * and step text are drawn only while a target exists.
     */
    @Override
    public void paint(PolygonSpriteBatch g) {

        if (inMessageMode == false) {
            animation.update();
            super.paint(g);
            if (dimBackground)
                Bitmap.drawPixelRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);//black background over current screen

            if (targetEntity != null) {
                try {
                    targetEntity.paint(g, PolygonMap.cameraPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SpineSkeleton.render(g, animation.spineSkeleton.skeleton);
                // The top-left corner is placed half the base size back from fingerPosition, which
                // centres the base on it.
                Bitmap.drawBitmapRotated(g, textBaseBitmap, fingerPosition.x - textBaseBitmap.getWidth()/2, fingerPosition.y-textBaseBitmap.getHeight()/2,
                        textBaseBitmap.getWidth(), textBaseBitmap.getHeight()/2, 0, pointDirection, 1.0f);

                if (pointDirection == 1) {
                    stepTextBox.render(g, fingerPosition.x + textBaseBitmap.getWidth() * 0.17f, fingerPosition.y, 1.0f, 255, 255, 255, 255);
                } else {
                    stepTextBox.render(g, fingerPosition.x + textBaseBitmap.getWidth() * 0.85f, fingerPosition.y, 1.0f, 255, 255, 255, 255);
                }
            }
        } else {
            // Message mode dims the whole screen, centres the message base and draws the final
            // text and collect button over it.
            Bitmap.drawPixelRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 200);//black background over current screen
            Bitmap.drawBitmap(g, messageBaseBitmap, GameManager.screenWidth/2 - messageBaseBitmap.getWidth()/2, GameManager.screenHeight/2 - messageBaseBitmap.getHeight()/2);
            finalTextBox.render(g, GameManager.screenWidth/2 + messageBaseBitmap.getWidth()*0.17f, GameManager.screenHeight/2, 1.0f, 255, 255, 255, 255);
            collectButton.draw(g);
        }
    }

    /**
     * Button targets get the press only when the map's button under the pointer is the target
     * itself, so taps elsewhere are swallowed; a missing map instance drops the press. Non-button
     * targets get every press, and in message mode only presses inside the collect button reach
     * it.
     */
    public void onPressed(int id, int x, int y) {

        if (inMessageMode) {
            if (collectButton.isInside(x, y)) {
                collectButton.onPressed();
            }
        } else {
            if (targetEntity == null) return;

            if (targetEntity instanceof GUIButtonAbstract) {
                if (PolygonMap.getInstance() == null) {
                    return;
                }
                GUIButtonAbstract btn = (PolygonMap.getInstance()).getButtonAt(x, y);
                if (btn != null) {
                    if (btn.equals(targetEntity)) {
                        targetEntity.pointerPressed(id, x, y);
                    }
                }
            } else {
                targetEntity.pointerPressed(id, x, y);
            }
        }


    }

    /**
     * Releasing on the collect button plays a sound and leaves message mode. Otherwise a step
     * advances only when the release lands on the target: the button under the pointer must be the
     * target, or, for a level-select area, the point mapped through Utility.mapToScreenX/Y must
     * lie inside it. Releases for other target types never advance from here.
     */
    public void onReleased(int id, int x, int y) {

        if (inMessageMode) {
            if (collectButton.isInside(x, y)) {
                SoundManager.playSound(157, false);
                inMessageMode = false;
            }
        } else {
            if (targetEntity == null) return;
            if (targetEntity instanceof GUIButtonAbstract) {

                GUIButtonAbstract btn = (PolygonMap.getInstance()).getButtonAt(x, y);
                if (btn != null) {
                    if (btn.equals(targetEntity)) {
                        targetEntity.pointerReleased(id, x, y);
                        advanceStep();
                    }
                }
            } else if (targetEntity instanceof LevelSelectArea) {
                boolean isSuccessClick = ((LevelSelectArea) targetEntity).containsPoint(Utility.mapToScreenX(x), Utility.mapToScreenY(y));
                if (isSuccessClick) {
                    targetEntity.pointerReleased(id, x, y);
                    advanceStep();
                }
            }
        }
    }

    //same as advance step but without updating the currentStep (reset this step),
    public void resetStep() {
        // currentStep must be a valid index into stepTargets. Clearing isRemoved undoes
        // endTutorial, so advanceStep works again.
        targetEntity = PolygonMap.entityMap.get(stepTargets[currentStep]);   //get target entity
        if (targetEntity != null) updateTargetLayout();
        isRemoved = false;
    }

    //moves to the next step without the bounds and state checks of advance step.
    public void skipToNextStep() {
        // currentStep is incremented before the read, so a further entry must exist in
        // stepTargets. Unlike advanceStep, this ignores isRemoved and inMessageMode and clears
        // isRemoved.
        targetEntity = PolygonMap.entityMap.get(stepTargets[++currentStep]);   //get target entity
        if (targetEntity != null) updateTargetLayout();
        isRemoved = false;
    }

    /**
     * Does nothing once the tutorial has ended or while in message mode. Past the last step the
     * previous target is kept and laid out again: with three targets and three messages, going
     * from step 2 to 3 leaves the third target in place, and its text is unchanged because 3 is
     * not below the message count.
     */
    public void advanceStep() {
        if (isRemoved || inMessageMode) return;
        currentStep++;    //increase the step
        if (currentStep < stepTargets.length) {
            targetEntity = PolygonMap.entityMap.get(stepTargets[currentStep]);   //get target entity
        }
        if (targetEntity != null) updateTargetLayout();
    }

    public void endTutorial() {
        // isRemoved blocks advanceStep, and the null target stops updateObject, the finger drawing
        // and pointer forwarding.
        isRemoved = true;
        targetEntity = null;
    }

    /**
     * Requires a non-null targetEntity. Sets a first fingerPosition by target type and loads the
     * message for currentStep when there is one; updateObject overwrites the finger position on
     * the next frame.
     */
    public final void updateTargetLayout() {

        targetPosition = targetEntity.position;

        if(targetEntity instanceof LevelSelectArea){
            // A level-select finger sits one text base height above the target's camera-relative
            // position.
            fingerPosition.x = targetPosition.x - PolygonMap.cameraPosition.x;
            fingerPosition.y = targetPosition.y - PolygonMap.cameraPosition.y - textBaseBitmap.getHeight();
        }else if(targetEntity instanceof GUIButtonAnimated){
            fingerPosition.x = Utility.worldToScreenX(targetPosition.x) ;
            fingerPosition.y = Utility.worldToScreenY(targetPosition.y) ;
        }else {
            fingerPosition.y = Utility.worldToScreenY(targetPosition.y) - textBaseBitmap.getHeight() / 2;
            fingerPosition.x = Utility.worldToScreenX(targetPosition.x) - textBaseBitmap.getWidth() / 2;
        }

        if (stepTextBox != null && currentStep < stepMessages.length) {
            stepTextBox.setText(stepMessages[currentStep]);
        }
    }

    /**
     * Simulates a tap with pointer id 0 at the current selection point, so a selector press goes
     * through the same hit tests as a touch.
     */
    @Override
    public void press() {
        onPressed(0, (int) getSelectionX(), (int) getSelectionY());
    }

    /**
     * Pairs with press; when the point hits the target, this release is what calls advanceStep.
     */
    @Override
    public void release() {
        onReleased(0, (int) getSelectionX(), (int) getSelectionY());
    }


    @Override
    public float getPositionX() {
        return getSelectionX();
    }

    @Override
    public float getPositionY() {
        return getSelectionY();
    }
}
