/*
 * Holds the shared textures, nine-patches, close icon and font used by the dialog views. load must
 * run before any DialogBoxView is built, because the views copy the drawables and the font
 * reference when they are constructed. dispose frees the textures created here and clears most
 * references. The font is taken from Game.defaultFont and is not disposed here.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class GuiViewAssetCacher {
	public static Bitmap blankBitmap;
	public static Bitmap buttonBitmap;
	public static Texture boxTexture;
	public static Texture buttonTexture;
	public static Texture buttonGreenTexture;

	public static NinePatchDrawable buttonDrawable;
	public static NinePatchDrawable buttonGreenDrawable;

	public static NinePatchDrawable boxDrawable;

	public static NinePatch buttonPatch ;
	public static NinePatch boxPatch;
	public static NinePatch buttonGreenPatch ;

	public static Bitmap closeIcon;

	public static GameFont font;

	/**
	 * Only drops the references; the textures behind them stay loaded until dispose.
	 */
	public static void releaseBoxAssets()
    {
        boxPatch=null;
        buttonDrawable=null;
    }

	public static void load() {
		SoundManager.loadSound(157, "audio/gui/buttonForward.ogg");


		boxTexture = new Texture("Images/boxpatch_9v3.png");
		// NinePatch insets are left, right, top and bottom in texture pixels. Those borders keep
		// their size while the centre stretches to fill the box.
		boxPatch = new NinePatch(boxTexture, 182, 203, 90, 105);

		buttonTexture = new Texture("Images/buttonpatch.9.png");
		buttonPatch = new NinePatch(buttonTexture, 23, 24, 20, 19);

		buttonGreenTexture = new Texture("Images/buttonpatchGreen.9.png");
		buttonGreenPatch = new NinePatch(buttonGreenTexture, 23, 24, 20, 19);

		closeIcon = new Bitmap("Images/close.png");

		boxDrawable = new NinePatchDrawable(boxPatch);
		buttonDrawable = new NinePatchDrawable(buttonPatch);
		buttonGreenDrawable = new NinePatchDrawable(buttonGreenPatch);
		
		// The font is shared with Game.defaultFont rather than loaded here.
		font = Game.defaultFont;
	}

	public static void dispose() {
		if (blankBitmap != null)
			blankBitmap.dispose();
		if (buttonBitmap != null)
			buttonBitmap.dispose();
		blankBitmap = null;
		buttonBitmap = null;

		if (boxTexture != null)
			boxTexture.dispose();
		boxTexture = null;

		if (buttonTexture != null)
			buttonTexture.dispose();
		buttonTexture = null;

		if (buttonGreenTexture != null)
			buttonGreenTexture.dispose();
		buttonGreenTexture = null;

		buttonPatch = null;
		boxPatch = null;
		boxDrawable = null;
		buttonDrawable = null;
	}

}
