/*
 * Shows a menu button drawn by a skeleton animation whose action lists run when an animation ends
 * or the button is tapped. The constructor builds the animation from the map entry, registering
 * this button as the skeleton listener, and then reads the pipe-separated data string into item,
 * level and currency values. When an animation ends, the pressed animation is looped and the
 * `actions` list runs. On release, a locked button shows its lock reason, and a low-weapon-power
 * prompt can replace the normal path; otherwise `clickActions` run and the released animation
 * plays once.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIButtonAnimated extends GUIButtonAbstract{
    /**
     * Supplies drawing, hit testing and size for this button; every method below except the
     * constructor path dereferences it, so nothing but drawing may be called after `dispose` sets
     * it to null.
     */
    public DecorationAnimation animation;


    /**
     * Run from `onAnimationEnd`; loaded in `init` from `steamActions` when present, else from
     * `actions`.
     */
    public ButtonAction[] actions;
    public ButtonAction[] clickActions;
    /**
     * Scale captured by `setPaused(true)` and reused as the base for `setSpeedScale` and
     * unpausing.
     */
    public float savedSpeed;

    public int idlePaletteIndex=Constants.GUI_PALLETTE_ANIM.IDLE;
    public int pressedPaletteIndex=Constants.GUI_PALLETTE_ANIM.PRESSED;
    public int releasedPaletteIndex=Constants.GUI_PALLETTE_ANIM.RELEASED;
    public int hoverPaletteIndex=Constants.GUI_PALLETTE_ANIM.HOVER;
    public String askMessage;
    public String askTitle;
    /**
     * Field initializers run after `super` returns, so the palette indexes already hold their
     * constants when `initAnimation` reads `pressedPaletteIndex`.
     */
    public GUIButtonAnimated(SkeletonResources res, EntityMapInfo info, int gId, int oId) {
        super(info, gId, oId);
        initAnimation (res, info);
        this.parseStateInfo();

    }


    /**
     * Guards against re-entry if disposing the animation or the superclass calls back into
     * `dispose`; it is cleared at the end so the flag only blocks nested calls.
     */
    public boolean disposing=false;
    @Override
    public void dispose() {
        if (disposing)
        {
            return;
        }
        disposing=true;
        if (animation!=null){
            animation.dispose();
        }
        animation=null;
        actions=null;
        clickActions=null;
        super.dispose();
        disposing=false;
    }

    @Override
    public void updateLayout() {

    }

    @Override
    public boolean containsPoint(float x, float y) {
        // True only when the box hit is named `boundingBox` (any letter case); other named boxes
        // in the collision data do not count as a hit.
        String hit= animation.collision.getCollidedBoxName(x,y);
        if (hit.equalsIgnoreCase("boundingBox")) {
            return true;
        }
        return false;
    }




    @Override
    public void onAnimationEnd(int ID) {
        // A loop count of -1 is passed straight to `setAnimation`, unlike the single play used
        // after a click.
        playPalette(pressedPaletteIndex,  -1);
        runActions(actions);
    }



    @Override
    public void refreshVisuals() {
        animation.position=position;
    }


    public final void initAnimation(SkeletonResources res, EntityMapInfo info) {
        boolean isSaviourButton = info.name.contains("saviour.png");

        // Stored in the entry's properties before `DecorationAnimation` is built from `info`, so
        // the value is part of what the constructor receives.
        info.properties.put ("animToSet", PlatformService.getCachedValue(pressedPaletteIndex));

        info.name = info.name ;

        animation =new DecorationAnimation(res,info);
        animation.animation.skeleton.setListener (this);

        // The value has the form `title|message`; for example `Start?|Your weapon power is low`
        // gives title `Start?` and the message after the pipe. Index 1 needs at least one pipe in
        // the value.
        if (info.properties.containsKey("askUser")){
            askTitle=Utility.splitString(info.properties.get("askUser"), "\\|")[0];
            askMessage=Utility.splitString(info.properties.get("askUser"), "\\|")[1];

        }
    }

    @Override
    public void init() {
        super.init();
        // `steamActions` takes precedence, so a map entry with both keys never uses `actions`.
        if (properties.containsKey("steamActions"))
        {
            actions=parseActions(properties.get("steamActions"));
        }
        else
            actions=parseActions(properties.get("actions"));

        clickActions=parseActions(properties.get("onClickActions"));
    }

    public void onClick() {
        runActions(clickActions);
        playPalette(releasedPaletteIndex, 1);
    }

    @Override
    public boolean isUpdatableIn(Rect rect) {
        return true;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public void handlePress(int x, int y, int pointerId) {

    }

    @Override
    public void handleTouch(int x, int y, int pointerId) {

    }

    @Override
    public void handleRelease(int x, int y, int pointerId) {
        // Hidden or stopped buttons ignore releases entirely, including the locked feedback.
        if (this.hidden || stopped) return;

        if (this.locked)
        {
            if (lockReason!=null)
                PlatformService.showOkDialog(lockTitle,lockReason);
            SoundManager.playSound(152,false);
            return;
        }
        else if ((LevelInfo.currentGameMode == null ? 1001 : LevelInfo.currentGameMode.id)!=1002)
        {

            // warn before starting when the player's weapon power is low
            if ((this.askMessage!=null) && (this.askMessage.contains("Your weapon power"))&& Level.isWeaponPowerLow())
            {
                // Mode 1008 gets a fixed warning with only an UPGRADE choice; other modes show the
                // configured message with UPGRADE and START.
                if ((LevelInfo.currentGameMode == null ? 1001 : LevelInfo.currentGameMode.id)==1008)
                {
                    PlatformService.showDialogWithToggles(2010,this.askTitle,"If your weapon power is too low this mission might get too difficult to clear.",new String[]{"UPGRADE"},new String[]{this.name},new boolean[]{true});

                }
                else
                {
                    PlatformService.showDialogWithToggles(2010,this.askTitle,this.askMessage,new String[]{"UPGRADE","START"},new String[]{this.name},new boolean[]{true,false});

                }

                ((DialogBoxView)GameManager.currentView.getDialogBoxes().get(0)).isLowPowerWarning=true;
                // Returning here skips the click actions; the dialog has been flagged as the
                // low-power warning so its choices decide what happens next.
                return;
            }
        }

        // Click actions only fire while the pressed animation is current, i.e. after
        // `onAnimationEnd` has switched to it.
        if (animation.animation.currentAnimation==pressedPaletteIndex)
        {
            SoundManager.playSound(157,false);
            runActions(this.clickActions);
            playPalette(releasedPaletteIndex, 1);
        }
    }



    /**
     * Data has the form `item|level|currency`; for example `sword|3|gold` gives savedData `sword`,
     * lockedValue 3 and the currency index of `gold`. A part containing `current` takes the item
     * or index selected in `GUIData` instead. Null data leaves all three fields unchanged, and a
     * non-numeric level part throws `NumberFormatException`.
     */
    public void parseStateInfo()
    {
        String data=this.data;
        if (data==null)
        {
            return;

        }
        String states[]= Utility.splitString(data, "\\|");
        if (states[0].contains("current"))
        {
            this.savedData= GUIData.getSelectedItem();
        }
        else
            this.savedData=states[0];

        if (states.length>1)
        {
            if (states[1].contains("current"))
            {
                this.lockedValue= GUIData.getSelectedIndex();
            }
            else
                this.lockedValue=Integer.parseInt(states[1]);
        }
        if (states.length>2)
            if (states[2].contains("current")) {
            }
            else
                this.buttonState=PlayerWallet.getCurrencyIndex(states[2]);
    }

    public void playPalette(int Index, int loopCount) {
        animation.animation.setAnimation(Index, false, loopCount);
    }



    @Override
    public float getWidth() {
        // A zero animation width falls back to the collision box width.
        float width= (float) animation.animation.getWidth();
        if (width==0)
        {
            width=animation.collision.getWidth();
        }
        return width;
    }

    @Override
    public float getHeight() {
        // These two level-select buttons report 60% of their height; an animation height of 200
        // gives 120.
        if (name.equals("levelSelectGUI_mercenary.png")||name.equals("levelSelectGUI_saviour.png")){

            float height= (float) animation.animation.getHeight();
            if (height==0)
            {
                height=animation.collision.getHeight()*.6f;
            }else height*=.6f;
            return height;
        }
        else {
            float height= (float) animation.animation.getHeight();
            if (height==0)
            {
                height=animation.collision.getHeight();
            }
            return height;
        }

    }

    @Override
    public void setSpeedScale(float scale) {
        // The result is `savedSpeed` times `scale`, so the factor is relative to the scale saved
        // at the last pause.
        this.animation.setScale(savedSpeed*scale);
    }

    @Override
    public void setPaused(boolean paused) {
        if (paused)
        {
            savedSpeed=this.animation.getScaleX();
        }
        else {
            this.animation.setScale(savedSpeed);
        }
    }

    @Override
    public float getLabelHeight() {
        return animation.collision.getWidth()*.3f;
    }

    @Override
    public float getXOffset() {
        float offset=0;
        // The same two level-select buttons are shifted 40 units right of the inherited offset.
        if (name.equals("levelSelectGUI_mercenary.png")||name.equals("levelSelectGUI_saviour.png")){
            offset=40;
            return super.getXOffset()+offset;
        }
        return super.getXOffset();
    }

    @Override
    public float getLabelWidth() {
        return animation.collision.getHeight()*.3f;
    }

    @Override
    public void drawButton(PolygonSpriteBatch g, Point cameraPoint) {
        super.drawButton(g,cameraPoint);

         // The animation is painted after the base button, so it draws on top; the collision
         // shapes are painted last.
         animation.paint(g,cameraPoint);

        if (animation.collision!=null){
            animation.collision.paint(g,cameraPoint);
        }
    }


}
