/*
 * Routes one player's controller and keyboard input to the GameManager as game key codes.
 * Controller events go to the controller mapper. A key event goes to the keyboard mapper when the
 * key is in its bindings, and to the fixed dispatchKeyDown and dispatchKeyUp tables otherwise.
 * Both mappers report actions back through onActionPressed and onActionReleased, which look up the
 * game key code in actionToKeyMap. The static remapMode flag, shared by every instance, and each
 * mapper's isRemapping state decide whether an event is forwarded, used to cancel a remap, or
 * dropped, and setGameManager must run before any event arrives.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DictionaryKeyValue;

public class InputToGameMapper implements MappingListener {

    /**
     * Static, so it is shared by every player's mapper, and KeyboardMapping.reset sets it to true.
     * While it is true, axis events are only stored, and buttons reach the game only for UP and
     * START.
     */
    public static boolean remapMode;
    /**
     * Player index of the last axis event recorded by storeAxisValue.
     */
    public Integer lastPlayerIndex;
    public int updateRate = 30;


    public InputDeviceMappingAbstract keyboardMapper;
    public InputDeviceMappingAbstract xboxMapper;
    /**
     * Last stored values of axes 0 and 1. They keep their value until overwritten here or zeroed
     * by UserToInputMapper.reset.
     */
    public float axisX;
    public float axisY;
    /**
     * Maps each action reported by a mapper to a game key code, in line with the raw-key tables:
     * the default keyboard binding for key 20 is DOWN, which maps to 115, the same code
     * dispatchKeyDown sends for raw key 20.
     */
    public DictionaryKeyValue actionToKeyMap;
    public GameManager gameManager;


    public InputToGameMapper() {
        actionToKeyMap = new DictionaryKeyValue();

        actionToKeyMap.put(AG2Action.DOWN, 115);
        actionToKeyMap.put(AG2Action.UP, 114);
        actionToKeyMap.put(AG2Action.LEFT, 116);
        actionToKeyMap.put(AG2Action.RIGHT, 117);
        actionToKeyMap.put(AG2Action.SHOOT, 150);
        actionToKeyMap.put(AG2Action.JUMP, 176);
        actionToKeyMap.put(AG2Action.THROW, 155);
        actionToKeyMap.put(AG2Action.STOP_PLAYER, 179);
        actionToKeyMap.put(AG2Action.CHARGE_GUN, 125);
        actionToKeyMap.put(AG2Action.CYCLE_GUNS, 175);
        actionToKeyMap.put(AG2Action.PAUSE, 111);

        // Both mappers get this instance as listener, so their actions come back to
        // onActionPressed and onActionReleased. Each InputToGameMapper owns its own pair of
        // mappers.
        xboxMapper = new XboxMapping();
        ((XboxMapping) xboxMapper).setListener(this);

        keyboardMapper = new KeyboardMapping();
        ((KeyboardMapping) keyboardMapper).setListener(this);
    }

    /**
     * KeyboardMapping.reset calls this with true.
     */
    public static void setRemapMode(boolean value) {
        remapMode = value;
    }

    /**
     * Precondition: the action must have an entry in actionToKeyMap, because a missing one unboxes
     * null and throws a NullPointerException. For example, JUMP is sent as game key 176 for the
     * reporting player.
     */
    @Override
    public void onActionPressed(AG2Action action, int ownerIndex) {
        int key = (int) actionToKeyMap.get(action);
        gameManager.onKeyPressed(key, ownerIndex);
    }

    /**
     * Uses the same lookup as onActionPressed, so a press and its release send the same game key.
     */
    @Override
    public void onActionReleased(AG2Action action, int ownerIndex) {
        int key = (int) actionToKeyMap.get(action);
        gameManager.onKeyReleased(key, ownerIndex);

    }

    // Translates a raw key code into the game's own key code on key down.
    public final void dispatchKeyDown(int key, int ownerIndex) {
        // Keys with no case are ignored. For example, raw 30 is sent as 151 and raw 66 as 118, and
        // several cases, such as 34 to 155, match what actionToKeyMap gives the action bound to
        // that key by default.
        switch (key) {
            case 59:
                gameManager.onKeyPressed(179, ownerIndex);
                break;
            case 112:
                gameManager.onKeyPressed(177, ownerIndex);
                break;
            case 129:
                gameManager.onKeyPressed(125, ownerIndex);
                break;
            case 61:
                gameManager.onKeyPressed(178, ownerIndex);
                break;
            case 62:
                gameManager.onKeyPressed(176, ownerIndex);
                break;
            case 66:
                gameManager.onKeyPressed(118, ownerIndex);
                break;
            case 67:
                gameManager.onKeyPressed(122, ownerIndex);
                break;
            case 92:
                gameManager.onKeyPressed(123, ownerIndex);
                break;
            case 93:
                gameManager.onKeyPressed(124, ownerIndex);
                break;
            case 7:
                gameManager.onKeyPressed(113, ownerIndex);
                break;
            case 8:
                gameManager.onKeyPressed(104, ownerIndex);
                break;
            case 9:
                gameManager.onKeyPressed(105, ownerIndex);
                break;
            case 10:
                gameManager.onKeyPressed(106, ownerIndex);
                break;
            case 11:
                gameManager.onKeyPressed(107, ownerIndex);
                break;
            case 12:
                gameManager.onKeyPressed(108, ownerIndex);
                break;
            case 13:
                gameManager.onKeyPressed(109, ownerIndex);
                break;
            case 14:
                gameManager.onKeyPressed(110, ownerIndex);
                break;
            case 15:
                gameManager.onKeyPressed(111, ownerIndex);
                break;
            case 16:
                gameManager.onKeyPressed(112, ownerIndex);
                break;
            case 19:
                gameManager.onKeyPressed(114, ownerIndex);
                break;
            case 20:
                gameManager.onKeyPressed(115, ownerIndex);
                break;
            case 21:
                gameManager.onKeyPressed(116, ownerIndex);
                break;
            case 22:
                gameManager.onKeyPressed(117, ownerIndex);
                break;
            case 29:
                gameManager.onKeyPressed(150, ownerIndex);
                break;
            case 30:
                gameManager.onKeyPressed(151, ownerIndex);
                break;
            case 31:
                gameManager.onKeyPressed(152, ownerIndex);
                break;
            case 32:
                gameManager.onKeyPressed(153, ownerIndex);
                break;
            case 33:
                gameManager.onKeyPressed(154, ownerIndex);
                break;
            case 34:
                gameManager.onKeyPressed(155, ownerIndex);
                break;
            case 35:
                gameManager.onKeyPressed(156, ownerIndex);
                break;
            case 36:
                gameManager.onKeyPressed(157, ownerIndex);
                break;
            case 37:
                gameManager.onKeyPressed(158, ownerIndex);
                break;
            case 38:
                gameManager.onKeyPressed(159, ownerIndex);
                break;
            case 39:
                gameManager.onKeyPressed(160, ownerIndex);
                break;
            case 40:
                gameManager.onKeyPressed(161, ownerIndex);
                break;
            case 41:
                gameManager.onKeyPressed(162, ownerIndex);
                break;
            case 42:
                gameManager.onKeyPressed(163, ownerIndex);
                break;
            case 44:
                gameManager.onKeyPressed(165, ownerIndex);
                break;
            case 45:
                gameManager.onKeyPressed(166, ownerIndex);
                break;
            case 46:
                gameManager.onKeyPressed(167, ownerIndex);
                break;
            case 47:
                gameManager.onKeyPressed(168, ownerIndex);
                break;
            case 48:
                gameManager.onKeyPressed(169, ownerIndex);
                break;
            case 49:
                gameManager.onKeyPressed(170, ownerIndex);
                break;
            case 51:
                gameManager.onKeyPressed(172, ownerIndex);
                break;
            case 52:
                gameManager.onKeyPressed(173, ownerIndex);
                break;
            case 53:
                gameManager.onKeyPressed(174, ownerIndex);
                break;
            case 54:
                gameManager.onKeyPressed(175, ownerIndex);
                break;
            default:
                break;
        }
    }

    // Translates a raw key code into the game's own key code on key up.
    public final void dispatchKeyUp(int key, int ownerIndex) {
        // Holds the same 47 key-to-code pairs as dispatchKeyDown, in a different order. The two
        // tables must stay in step, or a key would press a game key that is never released.
        switch (key) {
            case 29:
                gameManager.onKeyReleased(150, ownerIndex);
                break;
            case 30:
                gameManager.onKeyReleased(151, ownerIndex);
                break;
            case 31:
                gameManager.onKeyReleased(152, ownerIndex);
                break;
            case 51:
                gameManager.onKeyReleased(172, ownerIndex);
                break;
            case 52:
                gameManager.onKeyReleased(173, ownerIndex);
                break;
            case 59:
                gameManager.onKeyReleased(179, ownerIndex);
                break;
            case 112:
                gameManager.onKeyReleased(177, ownerIndex);
                break;
            case 129:
                gameManager.onKeyReleased(125, ownerIndex);
                break;
            case 53:
                gameManager.onKeyReleased(174, ownerIndex);
                break;
            case 54:
                gameManager.onKeyReleased(175, ownerIndex);
                break;
            case 61:
                gameManager.onKeyReleased(178, ownerIndex);
                break;
            case 62:
                gameManager.onKeyReleased(176, ownerIndex);
                break;
            case 66:
                gameManager.onKeyReleased(118, ownerIndex);
                break;
            case 67:
                gameManager.onKeyReleased(122, ownerIndex);
                break;
            case 92:
                gameManager.onKeyReleased(123, ownerIndex);
                break;
            case 93:
                gameManager.onKeyReleased(124, ownerIndex);
                break;
            case 7:
                gameManager.onKeyReleased(113, ownerIndex);
                break;
            case 8:
                gameManager.onKeyReleased(104, ownerIndex);
                break;
            case 9:
                gameManager.onKeyReleased(105, ownerIndex);
                break;
            case 10:
                gameManager.onKeyReleased(106, ownerIndex);
                break;
            case 11:
                gameManager.onKeyReleased(107, ownerIndex);
                break;
            case 12:
                gameManager.onKeyReleased(108, ownerIndex);
                break;
            case 13:
                gameManager.onKeyReleased(109, ownerIndex);
                break;
            case 14:
                gameManager.onKeyReleased(110, ownerIndex);
                break;
            case 15:
                gameManager.onKeyReleased(111, ownerIndex);
                break;
            case 16:
                gameManager.onKeyReleased(112, ownerIndex);
                break;
            case 19:
                gameManager.onKeyReleased(114, ownerIndex);
                break;
            case 20:
                gameManager.onKeyReleased(115, ownerIndex);
                break;
            case 21:
                gameManager.onKeyReleased(116, ownerIndex);
                break;
            case 22:
                gameManager.onKeyReleased(117, ownerIndex);
                break;
            case 32:
                gameManager.onKeyReleased(153, ownerIndex);
                break;
            case 33:
                gameManager.onKeyReleased(154, ownerIndex);
                break;
            case 34:
                gameManager.onKeyReleased(155, ownerIndex);
                break;
            case 35:
                gameManager.onKeyReleased(156, ownerIndex);
                break;
            case 36:
                gameManager.onKeyReleased(157, ownerIndex);
                break;
            case 37:
                gameManager.onKeyReleased(158, ownerIndex);
                break;
            case 38:
                gameManager.onKeyReleased(159, ownerIndex);
                break;
            case 39:
                gameManager.onKeyReleased(160, ownerIndex);
                break;
            case 40:
                gameManager.onKeyReleased(161, ownerIndex);
                break;
            case 41:
                gameManager.onKeyReleased(162, ownerIndex);
                break;
            case 42:
                gameManager.onKeyReleased(163, ownerIndex);
                break;
            case 44:
                gameManager.onKeyReleased(165, ownerIndex);
                break;
            case 45:
                gameManager.onKeyReleased(166, ownerIndex);
                break;
            case 46:
                gameManager.onKeyReleased(167, ownerIndex);
                break;
            case 47:
                gameManager.onKeyReleased(168, ownerIndex);
                break;
            case 48:
                gameManager.onKeyReleased(169, ownerIndex);
                break;
            case 49:
                gameManager.onKeyReleased(170, ownerIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Axis input is stored rather than played while remapMode is on, and dropped while the
     * keyboard mapper is waiting for a remap key.
     */
    public void onAxisMoved(Controller controller, int axisIndex, float value, Integer ownerIndex) {

        if (remapMode) {
            storeAxisValue(axisIndex, value, ownerIndex);
            return;
        }

        if ((keyboardMapper).isRemapping()) return;

        xboxMapper.onAxisMoved(controller, axisIndex, value, ownerIndex);
    }

    /**
     * Only axes 0 and 1 are kept, but lastPlayerIndex is updated for any axis. For example, axis 1
     * with -0.5 for player 2 sets axisY to -0.5 and lastPlayerIndex to 2.
     */
    public final void storeAxisValue(int axis, float value, Integer ownerIndex) {

        if (axis == 1) axisY = value;
        if (axis == 0) axisX = value;

        lastPlayerIndex = ownerIndex;
    }


    /**
     * In remap mode only the UP button reaches the game, as 118, the code dispatchKeyDown also
     * sends for raw key 66, and every other press is consumed. A press during a keyboard remap is
     * dropped without cancelling the remap.
     */
    public void onButtonPressed(Controller controller, int buttonCode, Integer ownerIndex) {

        if (remapMode) {
            if (buttonCode == XboxConstants.UP) {
                gameManager.onKeyPressed(118, ownerIndex);
            }
            return;
        }

        if ((keyboardMapper).isRemapping()) return;

        xboxMapper.onButtonPressed(controller, buttonCode, ownerIndex);

    }

    public void onButtonReleased(Controller controller, int buttonCode, Integer ownerIndex) {

        // The order matters. A controller remap in progress gets the release first so it can
        // finish. Remap mode comes next, then START as back, and last a keyboard remap, which any
        // other released button cancels.
        if (xboxMapper.isRemapping()) {
            xboxMapper.onButtonReleased(controller, buttonCode, ownerIndex);
            return;
        }

        if (remapMode) {

            if (buttonCode == XboxConstants.UP) {
                gameManager.onKeyReleased(118, ownerIndex);
            }

            if (buttonCode == XboxConstants.STARTBUTTON) {
                gameManager.onBackPressed();
            }
            return;
        }

        // Past the checks above, START is sent as back and is not forwarded to the controller
        // mapper.
        if (buttonCode == XboxConstants.STARTBUTTON) {
            gameManager.onBackPressed();
            return;
        }

        if ((keyboardMapper).isRemapping()) {
            (keyboardMapper).reset();
        } else xboxMapper.onButtonReleased(controller, buttonCode, ownerIndex);
    }

    /**
     * Both label methods delegate to the matching mapper's getKeyNames, so labels follow the
     * current bindings.
     */
    public String getButtonLabel(AG2Action action) {

        return xboxMapper.getKeyNames(action);
    }

    public String getKeyboardLabel(AG2Action action) {
        return keyboardMapper.getKeyNames(action);
    }

    /**
     * Keys 111 and 66 cancel a keyboard remap on press, and every key press is dropped while the
     * controller mapper is remapping. Otherwise a key present in the keyboard bindings goes to
     * KeyboardMapping.keyPressed, which reports its action, and any other key goes through
     * dispatchKeyDown.
     */
    public void onKeyPressed(int key, int ownerIndex) {

        if ((keyboardMapper).isRemapping() && (key == 111 || key == 66)) {

            (keyboardMapper).reset();

            return;

        } else if (xboxMapper.isRemapping()) return;

        if (keyboardMapper.getKeyMap().get(key) == null) dispatchKeyDown(key, ownerIndex);
        else keyboardMapper.keyPressed(key, ownerIndex);
    }

    /**
     * A release can end a remap: keys 111 and 66 end a keyboard remap, and any key ends a
     * controller remap. After that, key 111 is sent as back before the binding lookup, so a
     * binding on 111 is not played on release.
     */
    public void onKeyReleased(int key, int ownerIndex) {

        if ((keyboardMapper).isRemapping() && (key == 111 || key == 66)) {
            keyboardMapper.reset();
            return;
        } else if (xboxMapper.isRemapping()) {
            xboxMapper.reset();
            return;
        }

        if (key == 111) {
            gameManager.onBackPressed();
            return;
        }

        // Only a key already in the bindings reaches KeyboardMapping.keyReleased, where a pending
        // keyboard remap is completed. Unbound keys go through dispatchKeyUp.
        if (keyboardMapper.getKeyMap().get(key) == null) dispatchKeyUp(key, ownerIndex);
        else keyboardMapper.keyReleased(key, ownerIndex);

    }

    /**
     * Must be set before any event, because every forwarding path uses gameManager.
     * UserToInputMapper sets it whenever it creates a mapper.
     */
    public void setGameManager(GameManager gameManager) {
        this.gameManager = gameManager;
    }

}
