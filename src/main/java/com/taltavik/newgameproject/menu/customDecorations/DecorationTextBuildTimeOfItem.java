/*
 * Text decoration showing "Time " followed by InformationCenter's build time for an item, mode and
 * slot; it is built without map info.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.shop.InformationCenter;

public class DecorationTextBuildTimeOfItem extends DecorationText {

    public void setBuildTime(String itemId, int mode, int slot) {
        this.text = "Time " + InformationCenter.getBuildTime(itemId, mode, slot);
    }

    protected DecorationTextBuildTimeOfItem() {
        super(null);
    }
}
