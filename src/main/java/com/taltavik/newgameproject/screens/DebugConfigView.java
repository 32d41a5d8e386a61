/*
 * Provides an in-game debug panel of on/off options. A single toggle button opens the panel on
 * touch down, and the other buttons act on touch up. Every change to an option button's frameIndex
 * (1 on, 0 off) is pushed into Debug by applyButtonStates and re-encoded by refreshCode into a hex
 * code shown at the bottom. Entering a code goes the other way: Enter Code sends a request with id
 * 123 to PlatformService, the reply arrives in onMessage as type 123, and applyCode turns it back
 * into frames.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugView;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class DebugConfigView extends DebugView {
    /**
     * Static, so the open or closed state is shared by every instance and can be cleared from
     * anywhere through deactivate.
     */
    public static boolean active = false;
    public GUIObject debugToggleButton;
    public GUIObject closeButton;
    /**
     * Holds GUIObject option buttons; each one's index is its bit position in the code, and its
     * text is the key passed to Debug.
     */
    public ArrayList optionButtons;
    public GUIObject clearAllButton;
    public GUIObject selectAllButton;
    public GUIObject runGcButton;
    public GUIObject enterCodeButton;
    public GUIObject nextButton;
    public GUIObject previousButton;
    /**
     * Y positions of the two 2-pixel yellow lines drawn across the open panel, set in buildUi to
     * 89% and 10% of virtualHeight.
     */
    public float topLineY;
    public float bottomLineY;
    /**
     * Hex code for the current option frames, rebuilt by refreshCode after every change.
     */
    public String codeText;
    /**
     * Set while releaseResources runs, so a nested call returns at once.
     */
    public boolean isClosing = false;

    public DebugConfigView() {
        buildUi();
    }

    public static void deactivate() {
        active = false;
    }

    public static void onInit() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void update() {
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        // Off Android, nothing is drawn while the entity editor is enabled; the touch handlers
        // ignore input in that case on every platform.
        if (PlatformService.isAndroid() || !DebugEntityEditor.isEnabled) {
            if (!active) {
                debugToggleButton.draw(spriteBatch);
                return;
            }
            // Black at alpha 100 over the whole virtual screen dims what is behind the panel.
            Bitmap.drawPixelRect(spriteBatch, 0, 0, GameManager.virtualWidth, GameManager.virtualHeight, 0, 0, 0, 100);

            Bitmap.drawPixelRect(spriteBatch,  0, bottomLineY, GameManager.virtualWidth, 2, 255, 255, 0, 255);
            Bitmap.drawPixelRect(spriteBatch, 0, topLineY, GameManager.virtualWidth, 2, 255, 255, 0, 255);
            closeButton.draw(spriteBatch);
            runGcButton.draw(spriteBatch);
            renderItems(spriteBatch);
            selectAllButton.draw(spriteBatch);
            clearAllButton.draw(spriteBatch);
            // The code label is centred on 20% of virtualWidth and 5% of virtualHeight by
            // subtracting half its measured width and half the line height.
            Bitmap.drawString(spriteBatch, "Code: " + codeText, GameManager.virtualWidth * 0.2f - Bitmap.font.measureWidth("Code: " + codeText) / 2, GameManager.virtualHeight * 0.05f - Bitmap.font.getLineHeight() / 2);
            enterCodeButton.draw(spriteBatch);
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch, float value) {
    }

    @Override
    public void onTouchDragged(int pointer, int touchX, int touchY) {
    }

    @Override
    public void onTouchDown(int pointer, int touchX, int touchY) {
        if (DebugEntityEditor.isEnabled) {
            return;
        }
        if (!active) {
            // Opening happens on touch down, and applyButtonStates runs at once so Debug matches
            // the frames the panel shows.
            if (debugToggleButton.isInside(touchX, touchY)) {
                active = true;
                applyButtonStates();
            }
        }
    }

    @Override
    public void onTouchUp(int pointer, int touchX, int touchY) {
        if (DebugEntityEditor.isEnabled) {
            return;
        }
        if (!active) {
            return;
        }
        // Close returns straight away, so no other panel button is checked for the same touch.
        if (closeButton.isInside(touchX, touchY)) {
            active = false;
            return;
        }
        if (runGcButton.isInside(touchX, touchY)) {
            System.gc();
        }
        // The loop does not stop at the first hit, so each option button under the touch advances
        // its frame, and the options and code are refreshed after each one.
        for (int i = 0; i < optionButtons.size(); i++) {
            if (((GUIObject) optionButtons.get(i)).isInside(touchX, touchY)) {
                ((GUIObject) optionButtons.get(i)).nextFrame();
                applyButtonStates();
                refreshCode();
            }
        }
        // Because of the else-if, Select All wins if a touch lies on both it and Clear All.
        if (selectAllButton.isInside(touchX, touchY)) {
            selectAllToggles();
            applyButtonStates();
            refreshCode();
        } else if (clearAllButton.isInside(touchX, touchY)) {
            clearAllToggles();
            applyButtonStates();
            refreshCode();
        }
        if (enterCodeButton.isInside(touchX, touchY)) {
            // The entered code is not returned here; it comes back through onMessage with message
            // type 123.
            PlatformService.setPreference(123, "Enter Code");
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onKeyDown(int keyCode, int source) {

    }

    @Override
    public void onKeyUp(int keyCode, int source) {

    }

    @Override
    public void onKeyPressed(int keyCode, int source) {

    }

    @Override
    public void onMessage(int messageType, String messageData) {
        if (messageType == 123) {
            // Null or empty text leaves the options unchanged. Other text is trimmed and must be
            // hexadecimal, or Integer.parseInt in applyCode throws NumberFormatException.
            if (messageData == null || messageData.equals("")) {
                //Do Nothing
            } else {
                applyCode(messageData.trim());
            }
        }
    }

    @Override
    public void onCommand(int command, int value, String[] args) {

    }

    @Override
    public void onCloudMessage(String s) {

    }

    @Override
    public void onStatusMessage(String s) {

    }

    @Override
    public void deallocate() {

    }

    public final void applyCode(String code) {
        // Reverses buildCode: "d" parses to 13 and gives "1101", so the three first options get
        // frames 1, 0, 1. The 28 options plus the marker need 29 bits, which fits the int range of
        // parseInt. A code with fewer bits than options leaves the remaining buttons as they were.
        int number = Integer.parseInt(code, 16);
        String bin = Integer.toBinaryString(number);
        // the leading bit is the always-set marker bit, the rest map to the option buttons
        for (int i = 1; i < bin.length(); i++) {
            char bit = bin.charAt(i);
            ((GUIObject) optionButtons.get(i - 1)).frameIndex = Integer.parseInt("" + bit);
        }
        applyButtonStates();
        refreshCode();
    }


    public void applyButtonStates() {
        // Each button's text is the option key; frame 1 turns the option on and any other frame
        // turns it off, and the value is both applied and saved.
        for (int i = 0; i < optionButtons.size(); i++) {
            GUIObject button = (GUIObject) optionButtons.get(i);
            boolean isToggle = button.frameIndex == 1;
            Debug.setOption(button.text, isToggle);
            Debug.saveOption(button.text, isToggle);
        }
    }

    public final void clearAllToggles() {
        for (int i = 0; i < optionButtons.size(); i++) {
            GUIObject button = (GUIObject) optionButtons.get(i);
            // The top-level debug option keeps its current frame when every other option is
            // cleared.
            if (button.text.equals("Top Level Debug (9)")) {
                continue;
            }
            button.frameIndex = 0;
        }
    }

    public final GUIObject createButton(String text, float widthPercent, float heightPercent) {
        int margin = 10;
        int width = Bitmap.font.measureWidth(text) + margin;
        // Position is given as a fraction of virtualWidth and virtualHeight. The width is the text
        // width plus a 10 px margin.
        GUIObject button = GUIObject.createScaledText(id, text, (int) (GameManager.virtualWidth * widthPercent), (int) (GameManager.virtualHeight * heightPercent), width, Bitmap.font.getLineHeight() + margin, 1);
        return button;
    }

    /**
     * Same as createButton, except the last createScaledText argument is 0.8f instead of 1.
     */
    public final GUIObject createListItem(String text, float widthPercent, float heightPercent) {
        int margin = 10;
        int width = Bitmap.font.measureWidth(text) + margin;
        return GUIObject.createScaledText(id, text, (int) (GameManager.virtualWidth * widthPercent), (int) (GameManager.virtualHeight * heightPercent), width, Bitmap.font.getLineHeight() + margin, 0.8f);
    }

    public final void renderItems(PolygonSpriteBatch polygonSpriteBatch) {
            for (int i = 0; i < optionButtons.size(); i++) {
                ((GUIObject) optionButtons.get(i)).draw(polygonSpriteBatch);
            }
    }

    public void buildUi() {
        // The width is measured on the label plus one extra character and 10 px, giving the toggle
        // more room than its text alone.
        debugToggleButton = GUIObject.createText(id, "Debug (9)", (int) (GameManager.virtualWidth * 0.5f), (int) (GameManager.virtualHeight * 0.1f), Bitmap.font.measureWidth("Debug (9)0") + 10, Bitmap.font.getLineHeight() + 10);
        topLineY = GameManager.virtualHeight * 0.89f;
        bottomLineY = GameManager.virtualHeight * 0.1f;
        closeButton = createButton("Close", 0.8f, 0.94f);
        runGcButton = createButton("Run GC", 0.1f, 0.94f);
        clearAllButton = createButton("Clear All", 0.4f, 0.05f);
        selectAllButton = createButton("Select All", 0.6f, 0.05f);
        enterCodeButton = createButton("Enter Code", 0.8f, 0.05f);
        nextButton = createButton("Next", 0.9f, 0.8f);
        previousButton = createButton("Previous", 0.2f, 0.8f);
        // The order of the adds sets each option's bit in the code, so reordering or inserting
        // options changes what existing codes mean.
        optionButtons = new ArrayList();
        optionButtons.add(createListItem("Top Level Debug (9)", 0.2f, 0.14f));
        optionButtons.add(createListItem("Free Scroller", 0.2f, 0.21000001f));
        optionButtons.add(createListItem("Gestures", 0.2f, 0.28f));
        optionButtons.add(createListItem("Logger", 0.2f, 0.35f));
        optionButtons.add(createListItem("Relation Viewer (P)", 0.2f, 0.42f));
        optionButtons.add(createListItem("Ruler", 0.2f, 0.48999998f));
        optionButtons.add(createListItem("Infinite HP", 0.2f, 0.56f));
        optionButtons.add(createListItem("Entity names", 0.2f, 0.63f));
        optionButtons.add(createListItem("FPS", 0.2f, 0.7f));
        optionButtons.add(createListItem("Entity Selector", 0.2f, 0.77f));
        optionButtons.add(createListItem("Spawn Points" , 0.2f, 0.84f));
        optionButtons.add(createListItem("Display Gameplay Attributes" , 0.5f, 0.14f));
        optionButtons.add(createListItem("Display Performance Attributes" , 0.5f, 0.21000001f));
        optionButtons.add(createListItem("Screen Recorder" , 0.5f, 0.28f));
        optionButtons.add(createListItem("Collisions And Paths (C)" , 0.5f, 0.35f));
        optionButtons.add(createListItem("Speed Controller" , 0.5f, 0.42f));
        optionButtons.add(createListItem("Show Grid (G)" , 0.5f, 0.48999998f));
        optionButtons.add(createListItem("Decoration Transparent" , 0.5f, 0.56f));
        optionButtons.add(createListItem("Bitmap debug" , 0.5f, 0.63f));
        optionButtons.add(createListItem("Infinite Jumps" , 0.5f, 0.7f));
        optionButtons.add(createListItem("Infinite Ammo" , 0.5f, 0.77f));
        optionButtons.add(createListItem("Sounds" , 0.5f, 0.84f));
        optionButtons.add(createListItem("Infinite Lives" , 0.8f, 0.14f));
        optionButtons.add(createListItem("High Damage" , 0.8f, 0.21000001f));
        optionButtons.add(createListItem("Entity Editor" , 0.8f, 0.28f));
        optionButtons.add(createListItem("Hide GameObjects" , 0.8f, 0.35f));
        optionButtons.add(createListItem("Show Entity Properties" , 0.8f, 0.42f));
        optionButtons.add(createListItem("Display Cinematic Attributes" , 0.8f, 0.48999998f));

        // Frames start from the options Debug already reports as enabled, so the panel and the
        // code reflect them as soon as the panel is built.
        for (int i = 0; i < optionButtons.size(); i++) {
            boolean option = Debug.isOptionEnabled(((GUIObject) optionButtons.get(i)).text);
            int frame = option ? 1 : 0;
            ((GUIObject) optionButtons.get(i)).frameIndex = frame;
        }
        refreshCode();
    }

    public final void refreshCode() {
        codeText = buildCode();
    }

    public final void selectAllToggles() {
        for (int i = 0; i < optionButtons.size(); i++) {
            ((GUIObject) optionButtons.get(i)).frameIndex = 1;
        }
    }

    public final String buildCode() {
        // a leading 1 bit followed by one bit per option, written as hex
        int[] bits = new int[optionButtons.size() + 1];
        bits[0] = 1;
        for (int i = 0; i < optionButtons.size(); i++) {
            bits[i + 1] = ((GUIObject) optionButtons.get(i)).frameIndex;
        }

        // Bits are read from the end of the array upward, so the last option has weight 1 and the
        // marker bit has the highest weight. For example, frames 1, 0, 1 make the array 1, 1, 0,
        // 1, which sums to 8 + 4 + 1 = 13.
        long value = 0;
        int power = 0;

        for (int i = bits.length - 1; i >= 0; i--) {
            // Math.pow gives a double; the compound assignment converts the sum back to long.
            double pow = Math.pow(2, power);
            value += bits[i] * pow;
            power++;
        }

        // Long.toHexString writes lowercase digits with no leading zeros, so 13 becomes "d"; the
        // marker bit keeps every option bit in the string.
        return Long.toHexString(value);

    }

    @Override
    public void releaseResources() {
        if (isClosing) {
            return;
        }
        // isClosing is cleared again at the end, so a later call performs the release again. Each
        // button is disposed before its field is nulled.
        isClosing = true;
        if (debugToggleButton != null) {
            debugToggleButton.disposeImages();
        }
        debugToggleButton = null;
        if (closeButton != null) {
            closeButton.disposeImages();
        }
        closeButton = null;
        if (optionButtons != null) {
            for (int i = 0; i < optionButtons.size(); i++) {
                if (optionButtons.get(i) != null) {
                    ((GUIObject) optionButtons.get(i)).disposeImages();
                }
            }
            // The list is cleared only after every element in it has been disposed.
            optionButtons.clear();
        }
        optionButtons = null;
        if (clearAllButton != null) {
            clearAllButton.disposeImages();
        }
        clearAllButton = null;
        if (selectAllButton != null) {
            selectAllButton.disposeImages();
        }
        selectAllButton = null;
        if (runGcButton != null) {
            runGcButton.disposeImages();
        }
        runGcButton = null;
        if (enterCodeButton != null) {
            enterCodeButton.disposeImages();
        }
        enterCodeButton = null;
        if (nextButton != null) {
            nextButton.disposeImages();
        }
        nextButton = null;
        if (previousButton != null) {
            previousButton.disposeImages();
        }
        previousButton = null;
        super.releaseResources();
        isClosing = false;
    }
}
