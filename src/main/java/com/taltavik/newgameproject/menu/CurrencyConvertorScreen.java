package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Screen that hosts a CurrencyConvertorObject and routes buttons, keys and touches to it.
 */
public class CurrencyConvertorScreen extends GuiScreens {


    public CurrencyConvertorObject convertorObject;
    public boolean disposing = false;
    public ButtonSelector buttonSelector;

    @Override
    public void f(int buttonId) {
        convertorObject.H(buttonId);
    }

    public CurrencyConvertorScreen(int Id, String[] buttonNames, GUIGameView viewParent) {
        super(Id, buttonNames, viewParent);
        convertorObject = new CurrencyConvertorObject();
        buttonSelector = new ButtonSelector();
    }

    /**
     * Repositions and refreshes the popup skeleton and its collision boxes each update.
     */
    @Override
    public void A() {
        super.A();
        convertorObject.n2();
        if( buttonSelector!= null) {
            buttonSelector.I();
        }
    }

    /**
     * Re-entry guard; the convertor's own dispose calls back into the parent view.
     */
    @Override
    public void a() {
        if(disposing) {
            return;
        }
        disposing = true;
        if(convertorObject != null) {
            convertorObject.A();
        }
        convertorObject = null;
        if(buttonSelector != null) {
            buttonSelector.a();
        }
        buttonSelector = null;
        super.a();
        disposing = false;
    }

    /**
     * init must run before the selector registers collision boxes, because those boxes are created
     * in init.
     */
    @Override
    public void k() {
        super.k();
        convertorObject.init(c);
        if(buttonSelector != null){
            c.buttonSelector.o();
            buttonSelector.d(convertorObject.collision, true);
        }
    }

    @Override
    public void j(boolean flag) {
        convertorObject.deallocate();
    }

    @Override
    public void m() {
        convertorObject.deallocate();
        ButtonSelector buttonSelector = c.buttonSelector;
        if (buttonSelector != null) {
            buttonSelector.p();
        }
    }

    /**
     * Key 118 is forwarded as a pointer down or up at the centre of the highlighted button, so a
     * keyboard or controller can press it.
     */
    @Override
    public void o(int key) {
        if(buttonSelector != null){
            buttonSelector.A(key);
            if(key == 118  && buttonSelector.v() != null){
                x(0,(int) buttonSelector.v().x(),(int) buttonSelector.v().u());
            }
        }
    }

    @Override
    public void p(int key) {
        if(buttonSelector != null) {
            buttonSelector.B(key);
            if(key == 118  && buttonSelector.v() != null){
                y(0,(int) buttonSelector.v().x(),(int) buttonSelector.v().u());
            }
        }
    }

    @Override
    public void u(PolygonSpriteBatch g) {
        super.u(g);
        convertorObject.s1(g);

        if(buttonSelector != null) {
            buttonSelector.D(g);
        }
    }

    @Override
    public void d(int eventInfo, float collisionWithTypeID, String typeID) {

    }

    @Override
    public void w(int eventInfo, int cx, int cy) {

    }

    @Override
    public void x(int eventInfo, int cx, int cy) {
        convertorObject.onPointerUp(cx, cy );
    }

    /**
     * Returns false even when a box was hit.
     */
    @Override
    public boolean y(int eventInfo, int cx, int cy) {
        convertorObject.handleBoundingBoxTouch(cx,cy);
        return false;
    }

}
