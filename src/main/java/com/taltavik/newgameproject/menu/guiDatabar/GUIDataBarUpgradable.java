/*
 * Drives a shop stat bar for one item type and stat level, reading current and maximum values from
 * GUIData and a bonus ratio from InformationCenter. refreshState runs the hide checks and fetches
 * values. It then calls updateFillRatio, which eases displayRatio toward the current-plus-bonus
 * ratio, and updateBarLengths, which eases spareValue2 toward the length of the displayed value.
 * render draws the frame, then the spareValue2 layer with the second fill bitmap, then the
 * displayRatio fill and finally the overlay. init parses the config string into a level and an
 * optional item type, and applyUpdate formats the value label. Each instance registers itself in
 * PolygonMap.upgradableBars when constructed.
 */
package com.taltavik.newgameproject.menu.guiDatabar;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.platform.Bitmap;

import java.util.Locale;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GUIDataBarUpgradable extends GUIDataBarAbstract {

    /**
     * Second fill layer taken from the fourth bitmap of the map info and drawn behind fillBitmap
     * at the spareValue2 length; dispose releases it.
     */
    public Bitmap fillBitmap2;
    /**
     * Set by init when the config holds only a level; applyUpdate then takes itemType from the
     * selected item instead.
     */
    public boolean singleIdMode;
    public String itemType;
    public int level;
    /**
     * Bonus ratio last computed in updateFillRatio; updateBarLengths adds it to spareValue3.
     */
    public float bonusValue;
    /**
     * Re-entry guard for dispose; it is cleared at the end so a later dispose call runs again.
     */
    public boolean disposingUpgradable = false;


    public GUIDataBarUpgradable(EntityMapInfo mapInfo) {
        super(mapInfo);
        this.fillBitmap2 = mapInfo.bitmaps[3];
        Entity.downScaleTexture(this.fillBitmap2);

        PolygonMap.upgradableBars.add(this);
    }


    @Override
    public void refreshState() {

        if (hideConditions != null) {
            for (int j = 0; j < hideConditions.length; j++) {
                // Each condition overwrites hidden and the loop stops at the first true one, so
                // hidden ends false only when every condition is false.
                hidden = GUIData.checkCondition(null, hideConditions[j]);
                if (hidden) {
                    break;
                }
            }
        }
        currentValue = getCurrentValue();
        maxValue = getMaxValue();

        // A value of -1 marks a stat with no value, and the bar then treats it as full by using
        // the maximum.
        if (currentValue == -1) {
            currentValue = getMaxValue();
        }

        updateFillRatio();
        spareValue1 = getDisplayValue();
        updateBarLengths();
    }

    @Override
    public void updateFillRatio() {
        // Avoids dividing by zero; displayRatio and targetRatio keep their previous values.
        if (maxValue == 0) {
            return;
        }
        // Example: current 30, max 60 and bonus 0.1 give a target of 0.5 + 0.1 = 0.6.
        targetRatio = currentValue / maxValue + InformationCenter.getBonusRatio(itemType, level, getMaxValue(), currentValue/maxValue);
        bonusValue = InformationCenter.getBonusRatio(itemType, level, getMaxValue(), currentValue/maxValue);
        // Each call closes 5% of the remaining gap, so going from 0 toward 0.6 the first step
        // gives 0.03; the snap above 0.99 lets the bar reach exactly full.
        displayRatio = Utility.lerp(displayRatio, targetRatio, 0.05f);

        if (displayRatio > 0.99) {
            displayRatio = 1;
        }
        // On Android builds stamina bars skip the easing and jump straight to the target.
        if (isStaminaBar && Game.androidBuild) {
            displayRatio = targetRatio;
        }
    }

    public void setDirty(boolean dirty) {

    }

    @Override
    public void onUpdate() {
        super.onUpdate();
    }

    @Override
    public void dispose() {
        if (disposingUpgradable) {
            return;
        }
        disposingUpgradable = true;

        if (this.fillBitmap2 != null) this.fillBitmap2.dispose();
        this.fillBitmap2 = null;

        super.dispose();

        disposingUpgradable = false;
    }



    @Override
    public float getCurrentValue(){
        return GUIData.getValue(itemType, level, this);
    }
    @Override
    public float getMaxValue(){
        return GUIData.getMaxValue(itemType, level);
    }

    /**
     * Calls setDirty(true) on every registered bar whose level matches, and returns at once if the
     * registry list is null.
     */
    public static void notifyLevelChanged(String itemType, int level) {
        if (PolygonMap.upgradableBars == null) {
            return;
        }
        for (int i = 0; i < PolygonMap.upgradableBars.size(); i++) {
            if (PolygonMap.upgradableBars.get(i).level == level) {
                PolygonMap.upgradableBars.get(i).setDirty(true);
            }
        }
    }

    @Override
    public void loadBitmaps(EntityMapInfo mapInfo) {
        super.loadBitmaps(mapInfo);
    }

    /**
     * Returns true for item types 1 and 7 at levels 3 and 4, and for item type 8 and "airstrike"
     * at levels 1 and 2; applyUpdate then adds "%" to the label.
     */
    public final boolean isPercentStat() {
        if (InformationCenter.getItemType(itemType) == 1 || InformationCenter.getItemType(itemType) == 7) {
            if (level == 3 || level == 4) {
                return true;
            }
        } else if (InformationCenter.getItemType(itemType) == 8) {
            if (level == 1 || level == 2) {
                return true;
            }
        } else if (itemType.equals("airstrike")) {
            if (level == 1 || level == 2) {
                return true;
            }
        }

        return false;
    }

    public final void updateBarLengths() {

        if (maxValue == 0) {
            return;
        }

        if(getCurrentValue() == -1){
            maxValue = -1;
        }

        // Example: a displayed value of 45 out of 60 with bonus 0 gives a target of 0.75, and
        // spareValue2 moves 5% of the way there per call.
        spareValue3 = spareValue1 / maxValue + bonusValue;
        spareValue2 = Utility.lerp(spareValue2, spareValue3, 0.05f);
    }

    public final float getDisplayValue() {
        // When this bar's level is the selected upgrade index, it previews the next-level value
        // from GUIData; otherwise it shows the current value.
        if(GUIData.getSelectedIndex() == level){
            return GUIData.getNextValue(itemType, level);
        }else{
            return getCurrentValue();
        }
    }


    @Override
    public void render(PolygonSpriteBatch g, Point point) {
        if (hidden) {
            return;
        }
        Bitmap.drawBitmapRotated(g, frameBitmap, position.x - point.x - frameBitmap.getWidth() / 2, position.y - point.y - frameBitmap.getHeight() / 2, frameBitmap.getWidth() / 2, frameBitmap.getHeight() / 2, rotation, getScaleX(), getScaleY());
        //offset the bitmap by half to ensure scaling to the left
        float totalWidth1 = spareValue2 * frameBitmap.getWidth() / fillBitmap2.getWidth() * getScaleX();
        float wLeft1 = ((fillBitmap2.leftWidth) * totalWidth1) * 2f / 3f;
        float wRight1 = fillBitmap2.getWidth() * totalWidth1 * 2f / 3f;
        float rightWidth1 = totalWidth1 * ((wRight1 - wLeft1) / wRight1);
        Bitmap.drawBitmapRotated(g, fillBitmap2, position.x - point.x - frameBitmap.getWidth() / 2 * getScaleX(), position.y - point.y - fillBitmap2.getHeight() / 2 * getScaleY(), 0, 0, rotation, rightWidth1, getScaleY());


        // The main fill is drawn after the spareValue2 layer and covers it, so that layer shows
        // only where it reaches past displayRatio.
        float totalWidth = displayRatio * frameBitmap.getWidth() / fillBitmap.getWidth() * getScaleX();
        float wLeft = ((fillBitmap.leftWidth) * totalWidth) * 2f / 3f;
        float wRight = fillBitmap.getWidth() * totalWidth * 2f / 3f;
        float rightWidth = totalWidth * ((wRight - wLeft) / wRight);
        Bitmap.drawBitmapRotated(g, fillBitmap, position.x - point.x - frameBitmap.getWidth() / 2 * getScaleX(), position.y - point.y - fillBitmap.getHeight() / 2 * getScaleY(), 0, 0, rotation, rightWidth, getScaleY());

        // The overlay is drawn last, centred like the frame, so it sits above both fills.
        Bitmap.drawBitmapRotated(g, overlayBitmap, position.x - point.x - overlayBitmap.getWidth() / 2, position.y - point.y - overlayBitmap.getHeight() / 2, overlayBitmap.getWidth() / 2, overlayBitmap.getHeight() / 2, rotation, getScaleX(), getScaleY());
    }



    @Override
    public void init() {
        super.init();
        // With an empty config, level stays 0 and itemType stays unset.
        if (configString == null || configString.equals("")) {
            return;
        }
        // "X|3" sets itemType X and level 3, while a lone "3" sets level 3 and single-id mode. A
        // non-numeric level makes Integer.parseInt throw NumberFormatException.
        String []id = Utility.splitString(configString, "\\|");
        if (id.length == 1) {
            if (id[0].equals("")) {
                return;
            }
            level = Integer.parseInt(id[0]);
            singleIdMode = true;
        } else {
            level = Integer.parseInt(id[1]);
            itemType = id[0];
        }
    }

    @Override
    public void applyUpdate(int index) {
        if(singleIdMode) {
            // For type-9 items only the text before the first "X" is used as the type, so "abcX2"
            // becomes "abc".
            if(InformationCenter.getItemType(GUIData.getSelectedItem()) == 9){
                itemType = Utility.splitString(GUIData.getSelectedItem(), "X")[0];
            }else
                itemType =  GUIData.getSelectedItem();
        }
        // This replaces any hidden value set by refreshState's conditions.
        hidden = !InformationCenter.isStatAvailable(itemType, level);
        if (valueText != null) {
            String valueString = getCurrentValue() + "";
            String title;

            // "`" is shown when the stat has no value
            if (valueString.equals("-1") || (valueString.equals("-1.0"))) {
                title = "`";
            }else{
                // && binds tighter than ||, so an item whose level is upgrading shows the gain
                // even when it is hidden or not selected.
                if (!hidden && InformationCenter.isUpgradable(itemType, level) && GUIData.getSelectedIndex() == level || ItemBuilder.isUpgrading(itemType, level)) {
                    float curerntValue, BonusValue;

                    // Type 1 at level 2 keeps decimals, with the bonus rounded to two places under
                    // Locale.US. Example: multiplier 1, current 0.5 and next 0.75 give "0.5+0.25".
                    if (InformationCenter.getItemType(itemType) == 1 && level == 2) {
                        curerntValue = getCurrentValue() * InformationCenter.getMultiplier(itemType, level);
                        float changedPercentage = (GUIData.getNextValue(itemType, level) - getCurrentValue()) * 100;
                        BonusValue = InformationCenter.getMultiplier(itemType, level) * changedPercentage / 100.f;
                        title = curerntValue + "+" + Float.parseFloat(String.format(Locale.US, "%.2f", BonusValue));
                    } else {
                        // Other stats are cut to int. Example: current 20, next 25 and multiplier
                        // 1 give a bonus of (5 × 100) × 1 / 100 = 5, shown as "20%+5%" for percent
                        // stats or "20+5" otherwise.
                        curerntValue = getCurrentValue() * InformationCenter.getMultiplier(itemType, level);
                        float changedPercentage = (GUIData.getNextValue(itemType, level) - getCurrentValue()) * 100;
                        BonusValue = InformationCenter.getMultiplier(itemType, level) * changedPercentage / 100.f;

                        if (isPercentStat()) {
                            title = ((int) curerntValue) + "%+" + (int) BonusValue + "%";
                        } else if (itemType.equals("adrenaline")&&level==1){
                            title = ((int) curerntValue) + "sec" + " +" + (int) BonusValue + " sec";
                        } else {
                            title = ((int) curerntValue) + "+" + (int) BonusValue + "";
                        }
                    }
                } else {
                    // Without a selected or pending upgrade, only the scaled current value is
                    // shown, with the same unit rules as above.
                    float normalCurrentVal = getCurrentValue() * InformationCenter.getMultiplier(itemType, level);
                    if (InformationCenter.getItemType(itemType) == 1 && level == 2) {
                        title = normalCurrentVal + "";
                    } else {
                        if (isPercentStat()) {
                            title = (int) normalCurrentVal + "%";
                        } else if (itemType.equals("adrenaline")&&level==1){
                            title = (int) normalCurrentVal + "sec";
                        } else {
                            title = ((int) normalCurrentVal + "");
                        }
                    }
                }
            }
            valueText.setText(title);
            valueText.setHidden(hidden);
        }
    }
}
