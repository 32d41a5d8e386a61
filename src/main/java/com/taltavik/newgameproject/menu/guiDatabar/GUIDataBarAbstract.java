/*
 * Base class for GUI bars that show one value from GUIData, keyed by the "data" attribute. The
 * constructor stores the key and takes three bitmaps from the map info. initialize reads
 * "|"-separated hide conditions. refreshData evaluates those conditions, fetches the current and
 * maximum values, and calls updateFillRatio, which moves displayRatio toward current/max for
 * subclasses to draw. onEvent rewrites the value text on events 8000 and 8001, and deallocate
 * disposes the text and the three bitmaps.
 */
package com.taltavik.newgameproject.menu.guiDatabar;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIEntity;
import com.taltavik.platform.Bitmap;

public abstract class GUIDataBarAbstract extends GUIEntity {

    public float currentValue;
    /**
     * targetRatio is current/max. displayRatio is the ratio that gets drawn and trails behind it.
     */
    public float targetRatio;
    public float maxValue;
    public float displayRatio;
    public DecorationText valueText;
    public boolean isStaminaBar;

    public float spareValue1;
    public float spareValue2;
    public float spareValue3;
    public String[] hideConditions;

    public Bitmap overlayBitmap;
    public Bitmap fillBitmap;
    public Bitmap frameBitmap;

    public boolean initialized;

    public boolean isDisposed = false;

    public GUIDataBarAbstract(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        setDataKey(entityMapInfo.attributes.get("data"));
        loadBitmaps(entityMapInfo);

        // The match here is case-sensitive, so only a lowercase "stamina" sets isStaminaBar, while
        // initialize also accepts "Stamina". A missing "data" attribute makes this line throw.
        if(dataKey.contains("stamina")){
            isStaminaBar = true;
        }
    }

    @Override
    public void deallocate() {
        // The bar disposes the Bitmap objects it took from entityMapInfo.bitmaps, so anything else
        // holding those same objects will see them disposed. The flag makes nested calls return at
        // once and is reset at the end.
        if(isDisposed)
            return;

        isDisposed = true;

        if(valueText!=null) valueText.deallocate();
        valueText = null;

        if(fillBitmap != null)
            fillBitmap.dispose();

        fillBitmap = null;

        if(overlayBitmap != null)
            overlayBitmap.dispose();

        overlayBitmap = null;

        if(frameBitmap != null)
            frameBitmap.dispose();

        frameBitmap = null;

        super.deallocate();

        isDisposed = false;
    }

    @Override
    public void refreshData() {
        // While initialized is true, refreshData does nothing, so visibility, values and the ratio
        // stay as they were.
        if(initialized)
            return;

        // the bar stays hidden as long as the last checked condition holds
        if (hideConditions != null) {
            for (int i = 0; i < hideConditions.length; i++) {
                // The loop stops at the first condition that holds, so hidden ends up true if any
                // condition holds and false only if all fail. Example: with ["a","b"], a false and
                // b true, the bar is hidden.
                hidden = GUIData.checkCondition(null, hideConditions[i]);
                if (hidden) {
                    break;
                }
            }
        }

        currentValue = getCurrentValue();
        maxValue = getMaxValue();

        // A current value of -1 is replaced by the maximum, so the bar reads as full. Example:
        // with max 50, the ratio becomes 1.
        if (currentValue == -1) currentValue = getMaxValue();
        updateFillRatio();
    }

    public void updateFillRatio() {
        // A zero maximum leaves both ratios unchanged instead of dividing by zero.
        if(maxValue ==0)
            return;

        targetRatio = currentValue / maxValue;
        displayRatio = Utility.lerp(displayRatio, targetRatio, 0.05f);

        // Stamina bars, and every bar when Game.disableBarSmoothing is set, jump straight to the
        // target with no easing.
        if(isStaminaBar || Game.disableBarSmoothing)
            displayRatio = targetRatio;
    }

    public float getCurrentValue(){
        if(dataKey == null)
            return 0;
        // -999 is passed to GUIData along with the key; with no key, the value is 0.
        return GUIData.getValue(dataKey, -999, this);
    }

    public float getMaxValue() {
        return GUIData.getMaxValue(dataKey, -999);
    }

    public void loadBitmaps(EntityMapInfo entityMapInfo) {
        // The array order is fixed: index 0 is the overlay, 1 the frame and 2 the fill, so it
        // needs at least three entries.
        overlayBitmap = entityMapInfo.bitmaps[0];
        frameBitmap = entityMapInfo.bitmaps[1];
        fillBitmap = entityMapInfo.bitmaps[2];

        Entity.downScaleTexture(overlayBitmap);
        Entity.downScaleTexture(frameBitmap);
        Entity.downScaleTexture(fillBitmap);
    }

    @Override
    public void onAnimationEvent(int id, float x, String y) {}

    @Override
    public void onAnimationComplete(int id) {}

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    @Override
    public void initialize() {
        super.initialize();

        String hideCond = entityMapInfo.attributes.get("hideCondition");
        if(hideCond != null)
            hideConditions = Utility.splitString(hideCond,"\\|");

        // In compact mode, stamina bars (either capitalisation) are hidden and their conditions
        // dropped. refreshData only changes hidden when hideConditions is non-null, so nothing
        // there shows them again.
        if(Game.compactMode)
        if(dataKey.contains("stamina") || dataKey.contains("Stamina")){
            hideConditions = null;
            hidden = true;

        }

    }

    @Override
    public void onEvent(int eventId){
        super.onEvent(eventId);

        // A float concatenated to a string gives "-1.0" for -1, and a value of -1 is shown as a
        // backtick instead.
        if((eventId == 8001 ||eventId == 8000) && valueText!=null){
            String value = getCurrentValue()+"";
            if(value.equals("-1") || value.equals("-1.0"))
                value = "`";
            valueText.setText(value);
        }
    }

    @Override
    public boolean isVisible(Rect rect) {

        // A world-positioned bar counts as visible only if its offset from
        // PolygonMap.cameraPosition lies strictly between 0 and the screen width and height.
        // Otherwise x is tested against rect's left and right, and top and bottom against rect's
        // bottom and top.
        if (positionedInWorld){
            if(position.x-PolygonMap.cameraPosition.x<GameManager.screenWidth && position.x-PolygonMap.cameraPosition.x>0)
                if(position.y-PolygonMap.cameraPosition.y<GameManager.screenHeight && position.y-PolygonMap.cameraPosition.y>0)
                    return true;
        }
        else
        if (position.x > rect.left) {

            if (position.x < rect.right) {
                if (top < rect.bottom) {
                    if (bottom > rect.top) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void updateBounds(){
        // The bounds array holds offsets from position. Example: position (100, 50) with bounds
        // [-20, -5, 20, 5] gives left 80, top 45, right 120, bottom 55.
        left = position.x + entityMapInfo.bounds[0];
        top = position.y + entityMapInfo.bounds[1];

        right = position.x + entityMapInfo.bounds[2];
        bottom = position.y + entityMapInfo.bounds[3];
    }
}
