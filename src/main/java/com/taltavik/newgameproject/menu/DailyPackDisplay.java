package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.DailyPackInformation;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Shows the daily pack display
 */
public class DailyPackDisplay extends GameObject {
    /**
     * Parallel arrays: index i of packIds, packLabels and packButtons all refer to the same pack.
     */
    public String[] packIds;
    public String[] packLabels;
    public GUIObject[] packButtons;
    public GameFont font = GuiViewAssetCacher.a;
    public boolean disposing = false;

    public DailyPackDisplay(EntityMapInfo r) {
        super(15555, r);
        packIds = InformationCenter.q();
        packLabels = new String[packIds.length];
        for (int i = 0; i < packIds.length; i++) {
            if (((DailyPackInformation) InformationCenter.A(packIds[i])).G) {
                packLabels[i] = packLabels[i] = "Claim: " + InformationCenter.r(packIds[i]);
            } else {
                packLabels[i] = "Time Remaining: ";
            }
        }

        packButtons = new GUIObject[packIds.length];
        int offsetX = 0;
        for (int i = 0; i < packIds.length; i++) {
            // Buttons are laid out in a row from the object's position relative to PolygonMap.b0,
            // each spaced 1.25 button widths apart.
            GUIObject b = GUIObject.D(10000, packIds[i], (int)(s.a - PolygonMap.b0.a) + offsetX, (int)(s.b - PolygonMap.b0.b), new Bitmap[]{GUIData.i(packIds[i]), GUIData.i(packIds[i])}, 0.7f, 0.7f);

            offsetX += b.a*1.25f;
            packButtons[i] = b;
        }
    }

    @Override
    public void b0() {

    }

    @Override
    public void F2() {

    }

    @Override
    public boolean E2(GameObject gameObject) {
        return false;
    }

    @Override
    public void G(int collidedID, float damage, String entityName) {

    }

    @Override
    public void H(int animationID) {

    }

    @Override
    public boolean d2(Rect rect) {
        return true;
    }

    @Override
    public boolean I(Rect rect) {
        return true;
    }

    @Override
    public void k1(PolygonSpriteBatch g, Point cameraPosition) {


        for (int i = 0; i < packButtons.length; i++) {
            packButtons[i].I(g);
            font.d(packLabels[i], g, packButtons[i].G() - font.o(packLabels[i]) / 2, packButtons[i].H() + packButtons[i].b * 0.2f);
        }
    }

    @Override
    public void m1(PolygonSpriteBatch g, Point cameraPosition) {
        super.m1(g, cameraPosition);
    }

    @Override
    public void A() {
        if(disposing) {
            return;
        }
        disposing = true;

        packButtons = null;
        super.A();
        disposing = false;
    }

    /**
     * Claims any pack whose button contains the point, then rebuilds the row.
     */
    public void onClick(int x, int y) {

        for (int i = 0; i < packButtons.length; i++) {
            if (packButtons[i].g(x, y)) {
                InformationCenter.l(packButtons[i].f);
                rebuildButtons();
            }
        }
    }

    /**
     * Reloads pack ids after a claim; spacing here is 1.5 widths, unlike 1.25 in the constructor.
     * Labels are written into the existing packLabels array, which must hold at least as many
     * entries as the new id list.
     */
    public final void rebuildButtons(){

        packIds = InformationCenter.q();
        packButtons = new GUIObject[packIds.length];
        int offsetX = 0;
        for (int i = 0; i < packIds.length; i++) {
            GUIObject b = GUIObject.D(10000, packIds[i], (int)(s.a - PolygonMap.b0.a) + offsetX, (int)(s.b - PolygonMap.b0.b), new Bitmap[]{GUIData.i(packIds[i]), GUIData.i(packIds[i])}, 0.7f, 0.7f);

            offsetX += b.a*1.5f;
            packButtons[i] = b;
        }

        for (int i = 0; i < packIds.length; i++) {
            if (((DailyPackInformation) InformationCenter.A(packIds[i])).G) {
                packLabels[i] = packLabels[i] = "Claim: " + InformationCenter.r(packIds[i]);
            } else {
                packLabels[i] = "Time Remaining: ";
            }
        }

    }

    @Override
    public void s1(PolygonSpriteBatch g) {
        super.s1(g);
    }

    /**
     * Each update refreshes labels: claimable packs show the claim text, the others show
     * InformationCenter.T for that pack.
     */
    @Override
    public void n2() {
        if (packIds == null) {
            return;
        }

        for (int i = 0; i < packIds.length; i++) {
            if (((DailyPackInformation) InformationCenter.A(packIds[i])).G) {
                packLabels[i] = packLabels[i] = "Claim: " + InformationCenter.r(packIds[i]);
            } else {
                packLabels[i] = "" + InformationCenter.T(packIds[i]);
            }
        }
    }

}
