/*
 * A spine-animated panel that converts currency 0 from the player's wallet into currency 1 at
 * exchangeRate units per unit, for example 3 units becoming 750. A touch only starts the press
 * animation of the bounding box that was hit. The actual change to the amount, the exchange or the
 * closing of the panel happens in onAnimationComplete when that animation ends. paintOverlay
 * places the numbers at named skeleton bones, and the font is static, so every instance uses the
 * same one.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class CurrencyConvertorObject extends Entity {

    public SpineSkeleton skeleton;
    public Bitmap background;

    public CollisionSpine collision;

    /**
     * Units of currency 0 chosen for the exchange. The plus and minus handlers keep it between 0
     * and the currency 0 balance.
     */
    public int convertAmount;

    public static GameFont font;

    public static final int exchangePress =  PlatformService.hashString("exchange_press");
    public static final int crossPress =  PlatformService.hashString("cross_press");
    public static final int minusPress =  PlatformService.hashString("minus_press");
    public static final int panelIdle =  PlatformService.hashString("panel_idle");
    public static final int panelIn =  PlatformService.hashString("panel_in");
    public static final int panelOut =  PlatformService.hashString("panel_out");
    public static final int plusPress = PlatformService.hashString("plus_press");



    public Bone bone6,bone7,bone14,bone13,bone12;
    public static void disposeFont(){
        if(font != null) font.dispose();
        font = null;
    }
    public static void clearFontReference(){
        font = null;
    }

    @Override
    public void onAnimationComplete(int animID) {
        if(animID == panelIn){
            skeleton.play(panelIdle,-1);
        }
        else if(animID == CurrencyConvertorObject.plusPress){
            // Plus is refused with sound 152 once one more unit would go past the currency 0
            // balance. Minus below is refused the same way at 0.
            if(convertAmount + 1 <= PlayerWallet.getBalance(0)){
                SoundManager.playSound(157, false);
                convertAmount += 1;
            }else{
                SoundManager.playSound(152, false);
            }
        }
        else if(animID == CurrencyConvertorObject.minusPress){
            if(convertAmount != 0){
                SoundManager.playSound(157, false);
                convertAmount -= 1;
            }else{
                SoundManager.playSound(152, false);
            }
        }
        else if(animID == CurrencyConvertorObject.exchangePress){
            // An exchange of zero units is refused and only plays the refusal sound.
            if(getExchangeTotal() != 0) exchange();
            else SoundManager.playSound(152, false);
        }
        else if(animID == CurrencyConvertorObject.crossPress){
            // Closing is done in two steps: this plays the panel-out animation, and its completion
            // below returns the parent view to its default screen.
            skeleton.play(CurrencyConvertorObject.panelOut,1);
        }
        else if(animID == CurrencyConvertorObject.panelOut){
            parentView.switchToDefaultScreen();
        }
    }
    public GUIGameView parentView;
    public String afterExchangeText = "AFTER EXCHANGE YOU WILL HAVE:";
    public int exchangeRate = 250;
    public boolean disposing = false;
    public void onPointerUp(int x, int y) {

    }
    public float textScale = 0.7f;
    /**
     * The disposing flag makes a nested call during disposal, for example one reached through
     * parentView.dispose, return at once. The flag is reset at the end, so the method can run
     * again later.
     */
    @Override
    public void _deallocateClass() {
        if(disposing) {
            return;
        }
        disposing = true;
        if(background != null) {
            background.dispose();
        }
        background = null;
        if(skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        if(collision != null) {
            collision.deallocate();
        }
        collision = null;
        bone6= null;
        bone7= null;
        bone14= null;
        bone13= null;
        bone12= null;
        if(parentView != null) {
            parentView.dispose();
        }
        parentView = null;
        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void onActivated() {

    }

    @Override
    public void onAnimationEvent(int collisionWithTypeID, float damage, String typeID) {

    }

    @Override
    public void onRemoved() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point point) {

    }


    public void handleBoundingBoxTouch(int cx, int cy) {
        String which = collision.getCollidedBoxName(cx,cy);
        if(which.equalsIgnoreCase("boundingBox1")){
            skeleton.play(plusPress,1);
        }
        else if(which.equalsIgnoreCase("boundingBox2")){
            skeleton.play(minusPress,1);
        }
        else if(which.equalsIgnoreCase("boundingBox3")){
            skeleton.play(crossPress,1);
        }
        else if(which.equalsIgnoreCase("boundingBox")){
            skeleton.play(exchangePress,1);
        }
    }

    /**
     * Spends convertAmount of currency 0 and credits the total in currency 1. The total is added
     * before convertAmount is cleared, because getExchangeTotal reads it.
     */
    public final void exchange(){
        SoundManager.playSound(153, false);
        PlayerWallet.spend(convertAmount,0);
        PlayerWallet.addCoins(getExchangeTotal(),1);
        convertAmount = 0;
    }


    public final int getExchangeTotal(){
       return convertAmount * exchangeRate;
    }



    /**
     * The font is loaded only while the shared field is null. On IOException the field stays null.
     */
    public void init(GUIGameView viewParent) {
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/currencyConvertor", 0.7f));

        try {
            if(font == null){
                font = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        convertAmount = 0;
        // The collision is built on the skeleton's boxes, so init must run before a screen
        // registers this collision with a selector.
        collision = new CollisionSpine(skeleton.skeleton);

        bone7 = skeleton.skeleton.findBone("bone7");
        bone6 = skeleton.skeleton.findBone("bone6");

        bone13 = skeleton.skeleton.findBone("bone13");
        bone14 = skeleton.skeleton.findBone("bone14");
        bone12 = skeleton.skeleton.findBone("bone12");


        background = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        parentView = viewParent;
        skeleton.play(panelIn,1);

        skeleton.update();
        skeleton.update();
        skeleton.update();

    }

    @Override
    public void deallocate() {
        if(background != null){
            background.dispose();
            skeleton.resources.dispose();
            skeleton.atlas.dispose();
            skeleton = null;
            collision = null;
            background = null;
            font.dispose();
            font = null;
        }
    }

    @Override
    public void update() {
        // The panel is re-centred on the screen every frame before the skeleton and its boxes
        // update.
        skeleton.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
        skeleton.update();
        if(collision!= null)
            collision.update();
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        Bitmap.drawStretched(g, background, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        SpineSkeleton.render(g, skeleton.skeleton);

        // Amount and total are centred on bone7 and bone6, and both use bone7's Y so they sit on
        // the same row.
        font.drawAt(" "+convertAmount, g,bone7.getWorldX()-font.measureWidth(""+convertAmount)/2, bone7.getWorldY()-font.getLineHeight()/2);
        font.drawAt(" "+getExchangeTotal(), g,bone6.getWorldX()-font.measureWidth(""+getExchangeTotal())/2, bone7.getWorldY()-font.getLineHeight()/2);
        // The remaining currency 0 is right-aligned to bone14 and the resulting currency 1 starts
        // at bone13. For example, a balance of 10 with 3 chosen shows 7, and currency 1 shows its
        // balance plus 750.
        font.drawAt(" "+(int)(PlayerWallet.getBalance(0)-convertAmount), g,bone14.getWorldX() - font.measureWidth(" "+ (int)(PlayerWallet.getBalance(0)-convertAmount)), bone14.getWorldY() - font.getLineHeight() /2);
        font.drawAt(" "+(int)(PlayerWallet.getBalance(1)+getExchangeTotal()), g,bone13.getWorldX(), bone13.getWorldY()-font.getLineHeight()/2);
        font.drawScaled(g,afterExchangeText,(bone12.getWorldX()-textScale*font.measureWidth(afterExchangeText)/2),(bone12.getWorldY()-textScale*font.getLineHeight()/2),textScale);

        collision.paint(g, Point.ZERO);
    }

}
