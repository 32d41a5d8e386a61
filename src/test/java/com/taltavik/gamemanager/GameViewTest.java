/*
 * Checks GameView's screen and sub-view handling with a screen that writes its lifecycle calls
 * into a text log, so each test can compare the exact order of calls.
 */
package com.taltavik.gamemanager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GameViewTest {

    static class RecordingScreen extends Screen {
        /**
         * Each call appends its name and a space; touches also append their coordinates, for
         * example "down5,6 ".
         */
        String log = "";

        RecordingScreen(int id, GameView view) {
            super(id, view);
        }

        @Override
        public void init() {
            log += "init ";
        }

        @Override
        public void reset() {
            log += "reset ";
        }

        @Override
        public void onTouchDown(int id, int x, int y) {
            log += "down" + x + "," + y + " ";
        }

        @Override
        public void deallocate() {
            log += "deallocate ";
        }
    }

    @Test
    public void aScreenHeldUnderTwoNamesIsDeallocatedOnce() {
        // a view releasing its fields disposes the screen showing as currentScreen and again as its own field
        RecordingScreen pause = new RecordingScreen(401, new GameView("test"));
        pause.dispose();
        pause.dispose();
        assertEquals("deallocate ", pause.log);
    }

    @Test
    public void aViewShowsOneScreenAtATimeAndPassesTouchesToIt() {
        GameView view = new GameView("test");
        RecordingScreen first = new RecordingScreen(1, view);
        RecordingScreen second = new RecordingScreen(2, view);
        // Expected trace: showing first logs init, the press at (5, 6) reaches it as down5,6, and
        // showing second resets it, so first ends with "init down5,6 reset ".
        view.showScreen(first, false);
        view.pointerPressed(0, 5, 6);
        view.showScreen(second, true);
        assertEquals("init down5,6 reset ", first.log);
        assertEquals("init ", second.log);
        assertSame(first, view.previousScreen);
        assertSame(second, view.getCurrentScreen());
        // Clearing the current screen resets the screen that leaves, so second ends with "init
        // reset ".
        view.setCurrentScreen(null, false);
        assertNull(view.getCurrentScreen());
        assertEquals("init reset ", second.log);
    }

    @Test
    public void theTopSubViewTakesInputUntilItIsRemoved() {
        GameView view = new GameView();
        final int[] presses = new int[1];
        GuiSubGameView dialog = new GuiSubGameView() {
            @Override
            public boolean onTouchDown(int pointer, int x, int y) {
                presses[0]++;
                return true;
            }
        };
        view.addGuiSubView(dialog);
        // Adding the same sub-view twice keeps a single entry.
        view.addGuiSubView(dialog);
        assertEquals(1, view.getGuiSubViews().size());
        // The press goes through handlePointerPressed to the overridden onTouchDown, which counts
        // it and reports it handled.
        assertTrue(((GuiSubGameView) view.subViews.get(0)).handlePointerPressed(0, 1, 1));
        assertEquals(1, presses[0]);
        // The id is changed before removal, and getPopUps is empty afterwards.
        dialog.id = 7;
        view.removeGuiSubView(dialog);
        assertEquals(0, view.getPopUps().size());
    }
}
