/*
 * Sets up just enough GUI state for a GUIButtonToggle to open a dialog, builds a locked toggle
 * from attribute text, releases it, and checks the result. One DialogBoxView must be added to the
 * current view, and the button must carry the default title. tearDown clears the static view and
 * the font and icon the test set.
 */
package com.taltavik.newgameproject.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/**
 * A locked toggle with a "noClickMsg" and no carry count, released outside any game mode, shows the
 * message in a "Not Available" OK dialog. The dialog gets a font and close icon without art (no
 * glyphs, empty sprite), enough to lay it out.
 */
public class ToggleButtonTest {

    @After
    public void tearDown() {
        GameManager.currentView = null;
        GuiViewAssetCacher.font = null;
        GuiViewAssetCacher.closeIcon = null;
    }

    @Test
    public void releasingALockedToggleOutsideAGameModeShowsItsMessage() throws Exception {
        // allocateInstance makes a GameFont without running any constructor, so no font file is
        // read; only its sprite table is filled, and left empty.
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        GameFont font = (GameFont) ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(GameFont.class);
        font.sprites = new DictionaryKeyValue();
        GuiViewAssetCacher.font = font;
        GuiViewAssetCacher.closeIcon = new Bitmap();
        GuiViewAssetCacher.closeIcon.sprite = new Sprite();
        // The dialog is expected as a sub-view of this view; sounds and game mode are cleared so
        // the release runs with neither.
        GameManager.currentView = new GameView("loadout");
        SoundManager.soundsById = null;
        LevelInfo.currentGameMode = null;

        DictionaryKeyValue data = new DictionaryKeyValue();
        // Attributes come as one semicolon-separated string, as in map data.
        data.put("attributes", "noClickMsg=Unlock it in the saviour mode;showLockCondition=true");
        EntityMapInfo info = new EntityMapInfo();
        info.initImageInfo(null, data);
        GUIButtonToggle button = new GUIButtonToggle(info, 0, 0);
        button.initialize();
        button.handleRelease(0, 0, 0);

        // Exactly one sub-view, the dialog; no title attribute was given, so the title must be the
        // default one.
        assertEquals(1, GameManager.currentView.subViews.size());
        assertTrue(GameManager.currentView.subViews.get(0) instanceof DialogBoxView);
        assertEquals("Not Available", button.noClickTitle);
    }
}
