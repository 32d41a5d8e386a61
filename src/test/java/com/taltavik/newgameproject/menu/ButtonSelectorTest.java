/*
 * Steps a ButtonSelector with arrow keys over a row of three 80x40 buttons on the same y, checking
 * wrap-around at both ends and that an invisible button is passed over. GUIObjects go straight
 * into the selector as SelectableButtons, and select() sets the starting button before any key is
 * pressed.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.GUIObject;
import org.junit.Test;

import static org.junit.Assert.assertSame;

public class ButtonSelectorTest {

    static GUIObject button(int id, float x, float y) {
        // No bitmap; the explicit 80x40 size gives each button its bounds.
        return GUIObject.createFromBitmapSized(id, x, y, null, 80, 40);
    }

    /**
     * A dialog's row of buttons: right moves along the row and wraps to the first after the last,
     * left from the first wraps to the last.
     */
    @Test
    public void arrowKeysMoveAlongTheRowAndWrap() {
        GUIObject yes = button(0, 100, 500);
        GUIObject maybe = button(1, 300, 500);
        GUIObject no = button(2, 500, 500);
        ButtonSelector selector = new ButtonSelector();
        selector.addButtons(new SelectableButton[]{yes, maybe, no});
        selector.select(yes);

        // Right from yes (x 100) reaches maybe (x 300), then no (x 500), then wraps to yes.
        selector.keyPressed(ButtonSelector.KEY_RIGHT);
        assertSame(maybe, selector.getSelectedButton());
        selector.keyPressed(ButtonSelector.KEY_RIGHT);
        assertSame(no, selector.getSelectedButton());
        selector.keyPressed(ButtonSelector.KEY_RIGHT);
        assertSame(yes, selector.getSelectedButton());
        selector.keyPressed(ButtonSelector.KEY_LEFT);
        assertSame(no, selector.getSelectedButton());
    }

    /**
     * A hidden button is passed over.
     */
    @Test
    public void aHiddenButtonIsSkipped() {
        GUIObject first = button(0, 100, 500);
        GUIObject hidden = button(1, 300, 500);
        GUIObject last = button(2, 500, 500);
        hidden.visible = false;
        ButtonSelector selector = new ButtonSelector();
        selector.addButtons(new SelectableButton[]{first, hidden, last});
        selector.select(first);

        selector.keyPressed(ButtonSelector.KEY_RIGHT);
        // Right from first skips hidden at x 300 and lands on last at x 500.
        assertSame(last, selector.getSelectedButton());
    }
}
