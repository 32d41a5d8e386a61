/*
 * Represents one choice in a dialog. It draws a nine-patch frame sized to its GUIObject's bounds,
 * with the label centred on it. Geometry and the hidden state are forwarded to that GUIObject. On
 * a click or a select-key release it passes the dialog's id, its own index and the dialog's
 * options to GameGDX.instance.handleActivityResult, then takes the dialog off the current view.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.platform.GameGDX;

/**
 * One button of a DialogBoxView: a nine-patch box with its label. Clicking it reports its index
 * as the dialog's result and closes the dialog.
 */
public class DialogBoxButton implements SelectableButton {
    public int index;
    public String text;
    public GUIObject guiObject;
    public NinePatchDrawable drawable;
    public DialogBoxView dialog;
    public boolean selected;

    public DialogBoxButton(int index, String text, GUIObject guiObject, NinePatchDrawable drawable, DialogBoxView dialog) {
        this.index = index;
        this.text = text;
        this.guiObject = guiObject;
        this.drawable = drawable;
        this.dialog = dialog;
    }

    public void onClicked() {
        // The result is reported before the dialog is removed. With no current view the dialog
        // stays attached, but the result is still sent.
        GameGDX.instance.handleActivityResult(dialog.id, index, dialog.options);
        if (GameManager.currentView != null) GameManager.currentView.removeGuiSubView(dialog);
    }

    public void paint(PolygonSpriteBatch g) {
        // Width and height come from the GUIObject's edges: left 100 and right 260 give a width of
        // 160. A null drawable or a null font skips only that layer.
        if (drawable != null)
            drawable.draw(g, guiObject.left, guiObject.top, guiObject.right - guiObject.left, guiObject.bottom - guiObject.top);
        if (GuiViewAssetCacher.font != null && text != null)
            GuiViewAssetCacher.font.drawCenteredScaled(g, text, guiObject.centerX, guiObject.centerY, 1);
    }

    @Override
    public float getPositionX() {
        return guiObject.getPositionX();
    }

    @Override
    public float getPositionY() {
        return guiObject.getPositionY();
    }

    @Override
    public float getWidth() {
        return guiObject.getWidth();
    }

    @Override
    public float getHeight() {
        return guiObject.getHeight();
    }

    @Override
    public boolean isHidden() {
        return guiObject.isHidden();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The select key going up clicks the button.
     */
    @Override
    public void release() {
        onClicked();
    }

    @Override
    public String toString() {
        return text;
    }
}
