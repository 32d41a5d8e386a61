/*
 * Shows a modal dialog as a sub-view over the current GameView: a dimmed screen, a nine-patch box
 * with a title, a wrapped message, a row of buttons and an optional close icon. The constructor
 * sizes the box from the message width and the text heights, then lays out the buttons from those
 * heights. Each update fades the box in, scales the close icon, ticks an optional closeTimer that
 * closes the dialog automatically, and updates the ButtonSelector for keyboard and mouse input. A
 * touch-up goes to the close icon first, then to the buttons. closeView reports the dialog id
 * through GameGDX.handleActivityResult and detaches the dialog; onBack only detaches it, and not
 * at all when keepOpen is set.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtDialogBoxInterface;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class DialogBoxView extends GuiSubGameView implements ExtDialogBoxInterface
{
	/**
	 * Optional countdown. When it is set, update closes the dialog once the timer finishes, and
	 * render2D shows the seconds left.
	 */
	public Timer closeTimer;
	public DialogBoxButton buttons[];
	public DialogBoxButtonInfo[] buttonInfos;
	public boolean keepOpen;
	public final int maxWidth, maxHeight;
    /**
     * Layout constants in virtual pixels. Buttons are 180x70 with 50 between them, and the
     * paddings space the title, message and button row inside the box.
     */
    public final int buttonHeight = 70, buttonWidth = 180, buttonSpacing = 50;
    public final int paddingTop = 40, paddingMiddle = 50, paddingBottom = 40, paddingSide = 40;
	public final float textWidthRatio = 0.85f;
	public final int textMaxLines = 8;
	public final float titleScale = 1.5f, textScale = 1.2f;
	
	/**
	 * progress drives the close icon's scale and alpha drives the fade-in. Both start at 0 and are
	 * advanced in update.
	 */
	public float progress = 0;
	public float alpha = 0;
	public boolean disposed = false;
	// what kind of message the box carries, set by the code that opens it
	public boolean isLowPowerWarning, energyDialog;

	/**
	 * Builds the dialog from button infos. Each label comes from an info in order, so button i
	 * matches buttonInfos[i]. No enabled flags are passed, so every button uses the plain
	 * drawable, and keepOpen is set only after the main constructor has run.
	 */
	public DialogBoxView(int id, String title, String content, boolean keepOpen, DialogBoxButtonInfo[] buttonsInfo) {
		this(id, title, content, extractButtonTexts(buttonsInfo), null, null);
		this.buttonInfos = buttonsInfo;
		this.keepOpen = keepOpen;
	}

	/**
	 * Copies each info's text into a new array of the same length and order.
	 */
	public static String[] extractButtonTexts(DialogBoxButtonInfo[] buttonsInfo) {
		String[] buttonTexts = new String[buttonsInfo.length];
		for (int i = 0; i < buttonsInfo.length; i++) {
			buttonTexts[i] = buttonsInfo[i].text;
		}
		return buttonTexts;
	}

	public String messages[], options[];
	public Color tint;
	public NinePatchDrawable backgroundDrawable;
	public NinePatchDrawable buttonDrawable, selectedButtonDrawable;
	public int boxWidth, boxHeight;
	public TextBox titleBox, messageBox;
	public GUIObject closeButton;
	public ButtonSelector buttonSelector;
	public SelectableButton defaultButton;

	public DialogBoxView(int id, String p_title,String message, String buttons[], String options[], boolean buttonsEnabled[]) {
		this.id = id;

		// The box width is clamped between 80% and 90% of virtualWidth, so long messages wrap
		// inside the message box rather than widening the dialog.
		maxWidth = (int) (GameManager.virtualWidth * 0.80f);
		maxHeight = (int) (GameManager.virtualWidth * 0.90f);

		this.messages = buttons;
		this.options = options;
		tint = new Color(Color.WHITE);
		backgroundDrawable = GuiViewAssetCacher.boxDrawable;
		buttonDrawable = GuiViewAssetCacher.buttonDrawable;
		selectedButtonDrawable = GuiViewAssetCacher.buttonGreenDrawable;

		boxWidth =(int) Utility.clamp(maxWidth,maxHeight,GuiViewAssetCacher.font.measureWidth(message));
		titleBox = new TextBox(GuiViewAssetCacher.font, boxWidth, p_title, 1, 4, titleScale, 5, null, null);

		// The message wraps to 85% of the box width, with at most 8 lines at scale 1.2.
		messageBox = new TextBox(GuiViewAssetCacher.font, (int)(boxWidth * textWidthRatio), message, 1, 4, textScale, textMaxLines, null, null);
		
		// Box height is the stacked text heights plus the paddings and a fixed 150 for the button
		// row; a 40 px title and a 120 px message give 40+40+50+120+150 = 400.
		boxHeight = paddingTop + titleBox.height + paddingMiddle + messageBox.height + 150;

		// Must run after boxHeight and both text boxes exist, because every button's position is
		// computed from their heights.
		createButtons(buttons, buttonsEnabled);
		// The icon sits inside the box's top-right corner, inset from the right edge by 0.65 of
		// its width and from the top edge by 0.6 of its height.
		closeButton = GUIObject.createFromBitmap(444, GameManager.virtualWidth /2 +boxWidth/2 - GuiViewAssetCacher.closeIcon.getWidth() * 0.65f , GameManager.virtualHeight  /2 - boxHeight/2 + GuiViewAssetCacher.closeIcon.getHeight() * 0.6f, GuiViewAssetCacher.closeIcon);
		// The close button starts hidden; while hidden it is neither added to the selector nor
		// hit-tested in onTouchUp. createCloseButton builds a visible replacement.
		closeButton.visible = false;
		buttonSelector = new ButtonSelector();
		// Read before any buttons are added, so it holds the selector's initial selection, which
		// resetSelection returns to.
		defaultButton = buttonSelector.getSelectedButton();
		buttonSelector.addButtons(this.buttons);
		if (this.closeButton.visible)
			buttonSelector.addButton(this.closeButton);
	}

	@Override
	public void onEnter() {

	}

	@Override
	public void onPause() {

	}

	/**
	 * Rebuilds the buttons array from the labels, giving button i the id i. When buttonsEnabled is
	 * given, true entries use the green drawable and false entries the plain one; when it is null,
	 * all buttons are plain.
	 */
	public final void createButtons(String[] buttons, boolean[] buttonsEnabled) {
		// Create buttons
		this.buttons = new DialogBoxButton[buttons.length];
		// Each button's vertical centre, measured from the box origin, is paddingTop + title +
		// paddingMiddle + message + paddingBottom + 35. With a 40 px title and a 120 px message
		// that is 325 in a 400 px box, so the 70 px row ends 40 px before the box edge.
		for (int i = 0; i < buttons.length; i++) {
			NinePatchDrawable nd = null;
			if (buttonsEnabled == null)
				nd = buttonDrawable;
			else {
				if (buttonsEnabled[i])
					nd = selectedButtonDrawable;
				else
					nd = buttonDrawable;
			}

			// The buttons are centred as a row: with 2 buttons the row is 2*180+50 = 410 wide, so
			// button i's centre is virtualWidth/2 - 205 + i*230 + 90.
			this.buttons[i] = new DialogBoxButton(i, buttons[i], GUIObject.createText(i, buttons[i], GameManager.virtualWidth /2 - (buttons.length * buttonWidth + (buttons.length - 1) * buttonSpacing) / 2 + i * (buttonWidth + buttonSpacing) + buttonWidth / 2, GameManager.virtualHeight /2 - boxHeight / 2 + paddingTop + titleBox.height + paddingMiddle  + messageBox.height + paddingBottom + buttonHeight/2, buttonWidth, buttonHeight), nd, this);
		}
	}

	@Override
	public void update() {
        // progress grows by a lerp with constant arguments each frame. Because the check comes
        // before the add, it can end slightly above 1.
        if (progress < 1) {
        	progress += Utility.lerp(0,0.95f,0.09f);
        }
        
        if(closeButton != null)
        	closeButton.scale = progress;
        
        // alpha rises by 15 per frame from 0 and reaches exactly 255 after 17 frames (17 × 15 =
        // 255), after which it stops.
        if (alpha < 255) {
        	alpha += 15;
        }
        
        // When the timer reports it has finished, it is stopped and the dialog closes through
        // closeView, which reports the result just as a user close does.
        if(closeTimer != null) {
        	if(closeTimer.tick()) {
				closeTimer.stop();
				close();
	        }
        }
        
		if(buttonSelector != null)
			buttonSelector.update();
	}

	@Override
	public void onMessage(int from, String msg) {

	}

	@Override
	public void onResult(int requestCode, int resultCode, String[] data) {

	}

	@Override
	public boolean onKeyDown(int nKey) {
		if(buttonSelector != null)
			buttonSelector.keyPressed(nKey);
		return false;
	}

	@Override
	public boolean onKeyUp(int nKey) {
		if(buttonSelector != null) {
			buttonSelector.keyReleased(nKey);
			// Releasing key code 118 while the close icon is selected closes the dialog; every
			// other key only goes to the selector.
			if(nKey == 118)
			{
				if(buttonSelector.getSelectedButton() == closeButton)
					closeView();
			}
			
		}
		return false;
	}

	@Override
	public void onMouseMoved(int x, int y) {
		if(buttonSelector != null) {
			buttonSelector.mouseMoved(x, y);
		}
	}

	@Override
	public void onPressed(int x, int y) {}
	@Override
	public void onPointerDown(int finger, int x, int y) {}
	/**
	 * Returns true when the press lands on any button, marking it as consumed. The button itself
	 * acts only on touch-up.
	 */
	@Override
	public boolean onTouchDown(int finger, int x, int y) {
		for (DialogBoxButton b : buttons) {
			if (b.guiObject.isInside(x,y))
				return true;
		}
		return false;
	}

	@Override
	public void onReleased(int x, int y) {}
	@Override
	public void onPointerUp(int finger, int x, int y) {}
	@Override
	public boolean onTouchUp(int finger, int x, int y) {

		//Check close button
		if (closeButton != null && closeButton.visible) {
			if (closeButton.isInside(x, y)) {
				closeView();

				return true;
			}
		}

		// The first button that contains the point plays sound 157 without looping and receives
		// onClicked; the buttons after it are not checked.
		for (DialogBoxButton b : buttons) {
			if (b.guiObject.isInside(x,y)) {
				SoundManager.setSoundLooping(157, false);
				b.onClicked();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onMoved(int x, int y) {}
	@Override
	public void onPointerDragged(int finger, int x, int y) {}

	@Override
	public void onBack() {
		// With keepOpen set, the back action is ignored. Otherwise the dialog is only detached,
		// without the handleActivityResult report that closeView makes.
		if (keepOpen) {
			return;
		}
		if(GameManager.currentView != null)
			GameManager.currentView.removeGuiSubView(this);
	}

	@Override
	public void updateBatch(PolygonSpriteBatch polyBatcher, float elapsedTime) {

	}

	@Override
	public void render3D(ModelBatch modelBatch) {

	}

	@Override
	public void render2D(PolygonSpriteBatch polyBatch) {
		// Dims the whole screen with black at alpha 130, extended 150 px past the top and bottom.
		Bitmap.drawPixelRect(polyBatch, 0, -150, GameManager.virtualWidth, GameManager.virtualHeight  + 300, 0, 0, 0, 130);
		
		// The tint alpha is the 0–255 fade value normalised to 0–1. The title is drawn in
		// (255,201,14) and the message in white at the same alpha.
		tint.a = alpha / 255f;
		backgroundDrawable.tint(tint).draw(polyBatch, GameManager.virtualWidth /2 - boxWidth / 2, GameManager.virtualHeight /2 - boxHeight / 2, boxWidth, boxHeight);

		titleBox.render(polyBatch, GameManager.virtualWidth /2, GameManager.virtualHeight / 2f - boxHeight / 2f + paddingTop + titleBox.height / 2f, 1, 255, 201, 14, (int) alpha);
		
		messageBox.render(polyBatch, GameManager.virtualWidth /2, GameManager.virtualHeight / 2f - boxHeight / 2f + paddingTop + titleBox.height + paddingMiddle    + messageBox.height / 2f, 1, 255, 255, 255, (int) alpha);
		
		for (DialogBoxButton b : buttons) {
			b.paint(polyBatch);
		}

		if (Debug.collisionsAndPaths) {
			Bitmap.drawPixelRect(polyBatch, GameManager.virtualWidth /2 - boxWidth / 2, GameManager.virtualHeight /2 - boxHeight / 2, boxWidth, boxHeight , 195, 0, 195, 150);
			Bitmap.drawString(polyBatch, "DialogBoxView", GameManager.virtualWidth / 2 - boxWidth / 2, GameManager.virtualHeight  / 2 - boxHeight / 2);
		}

		if(closeButton != null)
			closeButton.draw(polyBatch);
		
		// Remaining seconds are the duration minus the whole seconds elapsed; with a duration of
		// 10 and 3 seconds elapsed it shows "Close in: 7 seconds".
		if(closeTimer != null)
			GuiViewAssetCacher.font.drawAt("Close in: " +(int)(closeTimer.getDurationSeconds() - closeTimer.getElapsedWholeSeconds())+" seconds"  , polyBatch, GameManager.virtualWidth * 0.5f - GuiViewAssetCacher.font.measureWidth("Close in: " +(closeTimer.getDurationSeconds() - closeTimer.getElapsedWholeSeconds())+"seconds")/2, GameManager.virtualHeight  * 0.5f + boxHeight * 0.38f);
		if(buttonSelector != null)
			buttonSelector.paint(polyBatch);
	}

	/**
	 * Replaces the hidden close icon with a visible one at the same spot. It then takes touches in
	 * onTouchUp and is scaled with progress in update.
	 */
	public void createCloseButton() {
		closeButton = GUIObject.createFromBitmap(444, GameManager.virtualWidth /2 +boxWidth/2 - GuiViewAssetCacher.closeIcon.getWidth() * 0.65f , GameManager.virtualHeight  /2 - boxHeight/2 + GuiViewAssetCacher.closeIcon.getHeight() * 0.6f, GuiViewAssetCacher.closeIcon);
		closeButton.visible = true;
	}

	@Override
	public void deallocate() {

	}

	public void close() {
		closeView();
	}

	/**
	 * Reports the dialog's id with result code -111 and the options array to GameGDX before
	 * detaching. It then restores the default selection and clears ScreenSaveME.insufficientFunds.
	 */
	public void closeView() {
		GameGDX.instance.handleActivityResult(id, -111, options);
		GameManager.currentView.removeGuiSubView(this);
        resetSelection();
        ScreenSaveME.insufficientFunds = false;
	}

    public void resetSelection() {
        if(GameManager.currentView != null)
			buttonSelector.select(defaultButton);
    }

	@Override
	public void removeFromView() {
		if(GameManager.currentView != null)
			GameManager.currentView.removeGuiSubView(this);
	}

	/**
	 * The same id-based check used by addToView. With no current view it answers true, so
	 * addToView then does nothing.
	 */
	public boolean isAttachedToView() {
		GameView cv = GameManager.currentView;
        if (cv == null)
            return true;

        ArrayList subViews = cv.getGuiSubViews();
        for (int i = 0; i < subViews.size(); i++) {
            GuiSubGameView v = (GuiSubGameView) subViews.get(i);
            if (v.id == id)
                return true;
        }
        return false;
	}

	@Override
	public void release() {
		// The disposed flag blocks only calls made while release is running, because it is set
		// back to false at the end. A later call runs again and finds every field already null.
		if(disposed)
			return;
		disposed = true;

		// The close icon's images, both text boxes and the selector are disposed. The drawables
		// are only dropped, because they are the shared GuiViewAssetCacher drawables.
		if(closeButton != null)
            closeButton.disposeImages();
		closeButton = null;
		messages = null;
		options = null;
		buttons = null;
		buttonDrawable = null;
		selectedButtonDrawable = null;
		backgroundDrawable = null;
		if(titleBox != null)
            titleBox.dispose();
		titleBox = null;
		if(messageBox != null)
            messageBox.dispose();
		messageBox = null;
		tint = null;
		if(closeTimer != null)
			closeTimer.clearFinished();
		closeTimer = null;
		if(buttonSelector != null)
			buttonSelector.deallocate();
		buttonSelector = null;

		disposed = false;
	}

	public void addToView() {
		if (isAttachedToView() == false) {
			GameManager.currentView.addGuiSubView(this);
		}
	}
}
