/*
 * Feeds libGDX key codes into GameGDX's keyDown and keyUp and records the game keys a GameManager
 * stub receives, through a UserToInputMapper set as the static GameGDX.inputMapper. Besides A and
 * LEFT, C maps to 152 and X to 173. Events keep the order of the key calls, and letting go of A
 * while LEFT is still held releases only 150.
 */
package com.taltavik.platform.inputmapping;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A key on the desktop reaches the game through GameGDX and the input mappers: A is SHOOT (game key
 * 150), the left arrow LEFT (116); holding a key presses its action and letting go releases it.
 */
public class KeyboardInputTest {

    @Test
    public void aKeyPressesItsActionAndReleasesItOnKeyUp() {
        final List<String> events = new ArrayList<>();
        GameManager gameManager = new GameManager() {
            @Override
            public void onKeyPressed(int keyCode, int keyState) {
                events.add("pressed " + keyCode);
            }

            @Override
            public void onKeyReleased(int keyCode, int keyState) {
                events.add("released " + keyCode);
            }
        };
        // No platform utilities are needed for key handling.
        GameGDX game = new GameGDX(null);
        GameGDX.inputMapper = new UserToInputMapper(gameManager);

        game.keyDown(Input.Keys.A);
        game.keyDown(Input.Keys.LEFT);
        game.keyUp(Input.Keys.A);
        game.keyDown(Input.Keys.C);
        game.keyUp(Input.Keys.C);
        game.keyDown(Input.Keys.X);
        game.keyUp(Input.Keys.X);

        // LEFT is never let go, so no release of 116 appears.
        assertEquals(List.of("pressed 150", "pressed 116", "released 150", "pressed 152", "released 152", "pressed 173", "released 173"), events);
    }
}
