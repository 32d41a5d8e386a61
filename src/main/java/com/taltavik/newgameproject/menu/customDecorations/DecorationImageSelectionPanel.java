/*
 * Panel whose vertical scale grows with the gun count of the selected item. It is offset by half
 * its width, and its bounds are recomputed evenly around its position.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.InformationCenter;

public class DecorationImageSelectionPanel extends DecorationImage {
    public DecorationImageSelectionPanel(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        offset.x = width / 2f;
        offset.y = 0;
    }

    @Override
    public void update() {
        super.update();
        // Y scale is (gunCount + 2) / 7, so 5 guns give 1.0 and 12 give 2.0; X scale stays 1.02.
        float vecterism = (InformationCenter.getGunCount(GUIData.getSelectedItem()) + 2) / 7f;
        setScale(1.02f, vecterism);
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();
        // Rescales only when an item is selected, whereas update rescales on every update.
        if (GUIData.getSelectedItem() != null) {
            float vecterism = (InformationCenter.getGunCount(GUIData.getSelectedItem()) + 2) / 7f;
            setScale(1.02f, vecterism);
        }
    }

    @Override
    public void updateBounds() {
        // Using the absolute scale keeps left below right and top above bottom even when a scale
        // is negative.
        boundsLeft = position.x - width / 2f * Math.abs(getScaleX());
        boundsRight = position.x + width / 2f * Math.abs(getScaleX());

        boundsTop = position.y - height / 2f * Math.abs(getScaleY());
        boundsBottom = position.y + height / 2f * Math.abs(getScaleY());
        left = boundsLeft;
        right = boundsRight;
        top = boundsTop;
        bottom = boundsBottom;

    }
}
