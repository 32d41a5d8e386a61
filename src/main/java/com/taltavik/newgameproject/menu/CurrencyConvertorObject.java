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

/**
 * Popup that converts currency 0 into currency 1 at exchangeRate per unit, driven by Spine
 * animation callbacks.
 */
public class CurrencyConvertorObject extends Entity {

    public SpineSkeleton skeleton;
    public Bitmap background;

    public CollisionSpine collision;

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

    /**
     * Button actions run when their press animation sends its event, not when the touch happens.
     */
    @Override
    public void H(int animID) {
        if(animID == panelIn){
            skeleton.u(panelIdle,-1);
        }
        else if(animID == CurrencyConvertorObject.plusPress){
            // Never lets convertAmount exceed the balance of currency 0; a refused step plays a
            // different sound.
            if(convertAmount + 1 <= PlayerWallet.e(0)){
                SoundManager.x(157, false);
                convertAmount += 1;
            }else{
                SoundManager.x(152, false);
            }
        }
        else if(animID == CurrencyConvertorObject.minusPress){
            if(convertAmount != 0){
                SoundManager.x(157, false);
                convertAmount -= 1;
            }else{
                SoundManager.x(152, false);
            }
        }
        else if(animID == CurrencyConvertorObject.exchangePress){
            // An exchange with nothing selected plays the refusal sound instead.
            if(getExchangeTotal() != 0) exchange();
            else SoundManager.x(152, false);
        }
        else if(animID == CurrencyConvertorObject.crossPress){
            skeleton.u(CurrencyConvertorObject.panelOut,1);
        }
        else if(animID == CurrencyConvertorObject.panelOut){
            parentView.switchToDefaultScreen();
        }
    }
    public GUIGameView parentView;
    public String afterExchangeText = "AFTER EXCHANGE YOU WILL HAVE:";
    public int exchangeRate = 250;
    public boolean disposing = false;
    /**
     * Re-entry guard, because disposing parentView may lead back to this object.
     */
    public void onPointerUp(int x, int y) {

    }
    public float textScale = 0.7f;
    @Override
    public void A() {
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
            collision.a();
        }
        collision = null;
        bone6= null;
        bone7= null;
        bone14= null;
        bone13= null;
        bone12= null;
        if(parentView != null) {
            parentView.d();
        }
        parentView = null;
        super.A();
        disposing = false;
    }

    @Override
    public void F1() {

    }

    @Override
    public void G(int collisionWithTypeID, float damage, String typeID) {

    }

    @Override
    public void b0() {

    }

    @Override
    public void k1(PolygonSpriteBatch g, Point point) {

    }


    public void handleBoundingBoxTouch(int cx, int cy) {
        String which = collision.s(cx,cy);
        if(which.equalsIgnoreCase("boundingBox1")){
            skeleton.u(plusPress,1);
        }
        else if(which.equalsIgnoreCase("boundingBox2")){
            skeleton.u(minusPress,1);
        }
        else if(which.equalsIgnoreCase("boundingBox3")){
            skeleton.u(crossPress,1);
        }
        else if(which.equalsIgnoreCase("boundingBox")){
            skeleton.u(exchangePress,1);
        }
    }

    /**
     * Removes convertAmount units of currency 0 and adds their value in currency 1; with a rate of
     * 250, 4 units give 1000.
     */
    public final void exchange(){
        SoundManager.x(153, false);
        PlayerWallet.j(convertAmount,0);
        PlayerWallet.c(getExchangeTotal(),1);
        convertAmount = 0;
    }


    /**
     * The product is int arithmetic and can overflow for very large amounts.
     */
    public final int getExchangeTotal(){
       return (int) convertAmount * exchangeRate;
    }



    /**
     * Creates the shared font only once, because it is static; disposeFont or deallocate must
     * release it.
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
        collision = new CollisionSpine(skeleton.f);

        bone7 = skeleton.f.findBone("bone7");
        bone6 = skeleton.f.findBone("bone6");

        bone13 = skeleton.f.findBone("bone13");
        bone14 = skeleton.f.findBone("bone14");
        bone12 = skeleton.f.findBone("bone12");


        background = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        parentView = viewParent;
        skeleton.u(panelIn,1);

        // Three updates settle the skeleton's pose so bone positions are valid before the first
        // draw.
        skeleton.M();
        skeleton.M();
        skeleton.M();

    }

    /**
     * Does nothing unless background is still held, so a second call does nothing.
     */
    @Override
    public void deallocate() {
        if(background != null){
            background.dispose();
            skeleton.j.dispose();
            skeleton.d.dispose();
            skeleton = null;
            collision = null;
            background = null;
            font.dispose();
            font = null;
        }
    }

    @Override
    public void n2() {
        skeleton.f.setPosition(GameManager.h/2, GameManager.g_3/2);
        skeleton.M();
        if(collision!= null)
            collision.r();
    }

    /**
     * Draws the amount to convert, its value, the remaining balance of currency 0 and the
     * resulting balance of currency 1 at the positions of Spine bones. The value text uses bone7
     * for its y position.
     */
    @Override
    public void s1(PolygonSpriteBatch g) {
        Bitmap.n(g, background, 0, 0, 0, 0, 0, GameManager.h, GameManager.g_3);
        SpineSkeleton.n(g, skeleton.f);

        font.d(" "+convertAmount, g,bone7.getWorldX()-font.o(""+convertAmount)/2, bone7.getWorldY()-font.n()/2);
        font.d(" "+getExchangeTotal(), g,bone6.getWorldX()-font.o(""+getExchangeTotal())/2, bone7.getWorldY()-font.n()/2);
        font.d(" "+(int)(PlayerWallet.e(0)-convertAmount), g,bone14.getWorldX() - font.o(" "+ (int)(PlayerWallet.e(0)-convertAmount)), bone14.getWorldY() - font.n() /2);
        font.d(" "+(int)(PlayerWallet.e(1)+getExchangeTotal()), g,bone13.getWorldX(), bone13.getWorldY()-font.n()/2);
        font.b(g,afterExchangeText,(bone12.getWorldX()-textScale*font.o(afterExchangeText)/2),(bone12.getWorldY()-textScale*font.n()/2),textScale);

        collision.p(g, Point.e);
    }

}
