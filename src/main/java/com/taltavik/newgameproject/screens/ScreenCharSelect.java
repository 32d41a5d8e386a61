/*
 * Shows four character previews in a row, each a Spine skeleton playing the run animation, and
 * keeps a list of input devices for the screen. The constructor places the slots, adds one local
 * device, clears the global controller listeners and registers this screen. It then wraps each
 * controller that is already connected. connected and disconnected keep the device list and the
 * controller-to-device map in step after that. update and paint just pass through to each slot,
 * and the controller button and axis callbacks return false.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.utils.Array;

public class ScreenCharSelect extends Screen implements ControllerListener {
    /**
     * Hash of "run", computed once in the static block and played by every slot.
     */
    public static final int runAnimId;
    static {

        runAnimId = PlatformService.hashString("run");
    }
    /**
     * Fixed at four slots; the constructor fills every index, and paint and update expect none of
     * them to be null.
     */
    public CharacterSlot[] slots =new CharacterSlot[4];
    /**
     * The local device is always first in devices and, having no controller, is never a value in
     * devicesByPlayer.
     */
    public InputDevice localDevice;
    public DictionaryKeyValue<Controller,InputDevice> devicesByPlayer;
    public ArrayList<InputDevice> devices;

    public ScreenCharSelect(int id, GameView gameView) {
        super(id, gameView);
        slots[0] = new CharacterSlot("Images/GameObjects/Player/Skin/max/deco");
        slots[1] = new CharacterSlot("Images/GameObjects/Player/Skin/mona/deco");
        slots[2] = new CharacterSlot("Images/GameObjects/Player/Skin/dwarfSteamPunk/deco");
        slots[3] = new CharacterSlot("Images/GameObjects/Player/Skin/john/deco");
        // The start x is half the width minus 330, with slots 220 apart; on a 1280-wide screen
        // they sit at x = 310, 530, 750 and 970, all at half the height.
        float w = GameManager.screenWidth / 2 - 10f - 100f * 3 - 20f;
        float h = GameManager.screenHeight / 2;
        for (int i = 0; i < slots.length; i++) {
            slots[i].setPosition(w,h);
            w += 220f;
        }
        devicesByPlayer=new DictionaryKeyValue<>();
        devices=new ArrayList<>();
        devices.add(localDevice=new InputDevice(true));
        // Clearing first leaves this screen as the only global controller listener, so other
        // screens' listeners no longer receive controller events.
        Controllers.clearListeners();
        Controllers.addListener(this);
        // Controllers attached before this point do not fire connected, so they are wrapped here.
        Array<Controller> inputDevices = Controllers.getControllers();
        for (int i = 0; i < inputDevices.size; i++) {
            InputDevice inputDevice = new InputDevice(inputDevices.get(i));
            devicesByPlayer.put(inputDevices.get(i),inputDevice );
            devices.add(inputDevice);
        }

    }

    @Override
    public void paintBehind(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {

    }

    @Override
    public void paint(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
        for (int i = 0; i < slots.length; i++) {
            slots[i].render(g);
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void update() {
        for (int i = 0; i < slots.length; i++) {
            slots[i].update();
        }
    }

    @Override
    public void onControlSelected(String controlID) {

    }

    @Override
    public void onDialogButtonClicked(int dialogueCode, int btnPressed, String[] btnName) {

    }

    @Override
    public boolean axisMoved(Controller inputDevice,int axisCode, float value ) {
        return false;
    }

    @Override
    public boolean buttonDown(Controller inputDevice,int keyCode) {
        return false;
    }

    @Override
    public void deallocate() {
    }
    @Override
    public void connected(Controller player) {
        InputDevice newInputDevice=new InputDevice(player);
        devicesByPlayer.put(player,newInputDevice );
        devices.add(newInputDevice);
    }

    @Override
    public void disconnected(Controller player) {
        // Removes the device from both collections, using the map to find which list entry belongs
        // to this controller.
        InputDevice thisPlayerDevice=devicesByPlayer.get(player);
        devices.remove(thisPlayerDevice);
        devicesByPlayer.remove(player);
    }

    @Override
    public boolean buttonUp(Controller inputDevice, int keyCode) {
        return false;
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void keyPressed(int id) {

    }

    @Override
    public void keyReleased(int id) {

    }

    @Override
    public void onPause() {

    }
    /**
     * An inner class, so each slot reads the outer runAnimId.
     */
    public class CharacterSlot{
        public Point position = new Point();
        public SpineSkeleton skeleton;
        public CharacterSlot(String resPath) {
            // Loads skeleton resources from the path at scale 0.3; the skeleton stays at the
            // slot's initial position until setPosition moves it.
            skeleton = new SpineSkeleton(null, loadResources(resPath));
            skeleton.skeleton.setX(position.x);
            skeleton.skeleton.setY(position.y);
            skeleton.playAnimation(runAnimId, true);
            ArrayList<Point> shadowRays=new ArrayList<>();
        }
        public final SkeletonResources loadResources(String resPath) {
            return new SkeletonResources(resPath,0.3f);
        }
        public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g) {
            SpineSkeleton.render(g, skeleton.skeleton);
        }
        public void setPosition(float x, float y) {
            // Keeps the stored position and the skeleton's position equal.
            position.set(x,y);
            skeleton.skeleton.setX(position.x);
            skeleton.skeleton.setY(position.y);
        }
        public void update(){
            skeleton.update();
        }
    }
}
