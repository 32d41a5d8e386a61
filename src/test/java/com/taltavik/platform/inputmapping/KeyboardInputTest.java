package com.taltavik.platform.inputmapping;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A key on the desktop reaches the game through GameGDX and the input mappers: A is SHOOT (game key
 * 150), the left arrow LEFT (116); holding a key presses its action and letting go releases it.
 * A controller button goes the same way: X is SHOOT too.
 */
public class KeyboardInputTest {

    private final List<String> events = new ArrayList<>();
    private final GameManager gameManager = new GameManager() {
        @Override
        public void onKeyPressed(int keyCode, int keyState) {
            events.add("pressed " + keyCode);
        }

        @Override
        public void onKeyReleased(int keyCode, int keyState) {
            events.add("released " + keyCode);
        }
    };

    @Test
    public void aKeyPressesItsActionAndReleasesItOnKeyUp() {
        GameGDX game = new GameGDX(null);
        GameGDX.inputMapper = new UserToInputMapper(gameManager);

        game.keyDown(Input.Keys.A);
        game.keyDown(Input.Keys.LEFT);
        game.keyUp(Input.Keys.A);
        game.keyDown(Input.Keys.C);
        game.keyUp(Input.Keys.C);
        game.keyDown(Input.Keys.X);
        game.keyUp(Input.Keys.X);

        assertEquals(List.of("pressed 150", "pressed 116", "released 150", "pressed 152", "released 152", "pressed 173", "released 173"), events);
    }

    @Test
    public void aControllerButtonPressesItsActionAndReleasesItOnButtonUp() {
        GameGDX game = new GameGDX(null);
        // A new controller takes the next free player index; for the first one that is player 1,
        // made with this gameManager, and GameGDX's gameManager serves any later player.
        game.gameManager = gameManager;
        GameGDX.inputMapper = new UserToInputMapper(gameManager);
        Controller pad = (Controller) Proxy.newProxyInstance(Controller.class.getClassLoader(), new Class<?>[] {Controller.class},
                (proxy, method, args) -> method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                        : method.getName().equals("equals") ? proxy == args[0] : null);

        game.buttonDown(pad, XboxConstants.BUTTON_X);
        game.buttonUp(pad, XboxConstants.BUTTON_X);

        assertEquals(List.of("pressed 150", "released 150"), events);
    }

    @Test
    public void aRebindingNamesTheKeysOfTheNewActionAndNoneForTheOneItDisplaced() {
        KeyboardMapping keyboard = new KeyboardMapping();
        keyboard.bindKey(Input.Keys.SPACE, AG2Action.SHOOT);

        assertEquals("", keyboard.getKeyNames(AG2Action.JUMP));
        assertEquals(List.of("A", "Space"), List.of(keyboard.getKeyNames(AG2Action.SHOOT).split(",")).stream().sorted().toList());
    }
}
