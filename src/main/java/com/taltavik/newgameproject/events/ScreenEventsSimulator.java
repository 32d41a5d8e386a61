/*
 * A debug screen for galaxy events: it draws four events at fixed heights, starts any event a
 * touch lands on, and lets a touch on a toggle show the debug overlay and that slot's progress bar
 * from sessionEvents. updateFlow advances each event's frame and keeps simulationSpeed inside 0 to
 * 30. onCloudMessage takes a comma-separated text, moves the events clock forward by the given
 * hours and minutes, and hands the new time plus two counts to GalaxyEventsManager. Every event,
 * toggle and button field, sessionEvents and toggled must be assigned before the first render,
 * touch or update, since neither the constructor nor init sets them.
 */
package com.taltavik.newgameproject.events;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.events.metadata.GalaxyEvent;
import com.taltavik.platform.PlatformService;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ScreenEventsSimulator extends Screen {
    public GalaxyEvent firstEvent;
    public GalaxyEvent secondEvent;
    public GalaxyEvent thirdEvent;
    public GalaxyEvent fourthEvent;
    public GUIObject firstToggle;
    public GUIObject secondToggle;
    public GUIObject thirdToggle;
    public GUIObject fourthToggle;
    /**
     * Parallel to toggled: slot i's progress bar is drawn only while toggled[i] is set, and
     * toggled needs at least four entries because onTouchDown writes indices 0 to 3.
     */
    public GalaxyEvent[] sessionEvents;
    public boolean[] toggled;

    public GUIObject timeInputButton;
    /**
     * Raised by animation id 117 and lowered by 116, then clamped in updateFlow.
     */
    public int simulationSpeed;


    protected ScreenEventsSimulator() {
        super(0, null);
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
    }

    @Override
    public void checkAnimationWait() {

    }

    @Override
    public void onAnimationStart(int animationId) {
        if ( animationId == 117){
            simulationSpeed ++;
        }
        else if ( animationId == 116){
            simulationSpeed --;
        }
    }

    @Override
    public void onAnimationEnd(int animationId) {

    }


    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch) {
        timeInputButton.text = "" + GalaxyEventsManager.getEventDate();
        firstEvent.drawDebug(spriteBatch, GameManager.virtualWidth/2f,GameManager.virtualHeight*0.1f);
        secondEvent.drawDebug(spriteBatch, GameManager.virtualWidth/2f,GameManager.virtualHeight*0.3f);
        thirdEvent.drawDebug(spriteBatch, GameManager.virtualWidth/2f,GameManager.virtualHeight*0.6f);
        fourthEvent.drawDebug(spriteBatch, GameManager.virtualWidth/2f,GameManager.virtualHeight*0.8f);
        // renderDebugOverlay runs once per set flag, and every bar is drawn at the same point, 10,
        // 350.
        for (int i = 0; i < toggled.length; i++) {
            if (toggled[i]){
                GalaxyEventsManager.renderDebugOverlay(spriteBatch);
                sessionEvents[i].drawProgressBar(spriteBatch,10,350);
            }
        }
        firstToggle.draw(spriteBatch);
        secondToggle.draw(spriteBatch);
        thirdToggle.draw(spriteBatch);
        fourthToggle.draw(spriteBatch);
        timeInputButton.draw(spriteBatch);

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // Each event is tested on its own, so a touch over several overlapping events starts each
        // of them.
        if (  firstEvent.handleTouch(x,y))
            firstEvent.tryStart();
        if (  secondEvent.handleTouch(x,y))
            secondEvent.tryStart();
        if (  thirdEvent.handleTouch(x,y))
            thirdEvent.tryStart();
        if (  fourthEvent.handleTouch(x,y))
            fourthEvent.tryStart();
        // Each flag is recomputed from this touch alone, so touching anywhere outside a toggle
        // clears it.
        if (  firstToggle.isInside(x,y))
            toggled[0] = true;
        else
            toggled[0] = false;
        if (  secondToggle.isInside(x,y))
            toggled[1] = true;
        else
            toggled[1] = false;
        if (  thirdToggle.isInside(x,y))
            toggled[2] = true;
        else
            toggled[2] = false;
        if (  fourthToggle.isInside(x,y))
            toggled[3] = true;
        else
            toggled[3] = false;
        if ( timeInputButton.isInside(x,y)){
            PlatformService.setPreference(1010, "Insert Values(HH-MM passed, sessions played , levels_player_per_session)");
        }
    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {

    }

    @Override
    public void updateFlow() {
        firstEvent.updateFrame();
        secondEvent.updateFrame();
        thirdEvent.updateFrame();
        fourthEvent.updateFrame();
        simulationSpeed = (int) Utility.clamp(0f, 30f, simulationSpeed);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onCommand(int command, int value, String[] commandStr) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void onCloudMessage(String msg) {
        if (msg == null)
            return;
        String[] inputVals = msg.split(",");
        // Extra fields are ignored; two or fewer show an error dialog and change nothing.
        if (inputVals.length < 3)
            PlatformService.showOkDialog("ERROR","Error in input values, lenght is "+inputVals.length +" expected csv length was 3");
        else {
            long currentTime = GalaxyEventsManager.getEventDate().getTime();
            // The first field is hours and minutes joined by a dash, so 2-30 gives 7,200,000 plus
            // 1,800,000, that is 9,000,000 ms; a field without a dash or with non-numeric parts
            // throws instead of showing the dialog.
            long timePassed = TimeUnit.HOURS.toMillis(Long.parseLong(inputVals[0].split("-")[0])) + TimeUnit.MINUTES.toMillis(Long.parseLong(inputVals[0].split("-")[1]));
            // The offset is added to the manager's current date, so successive messages
            // accumulate.
            Date toSet = new Date(currentTime + timePassed);
            GalaxyEventsManager.setCurrentDate(toSet);
            // render overwrites this button's text each frame with the manager's date, so the new
            // object mainly sets the button's position and size.
            this.timeInputButton = GUIObject.createText(101, "" + toSet, (int) (GameManager.virtualWidth * 0.7f), (int) (GameManager.virtualHeight * 0.05f), 400, 50);
            GalaxyEventsManager.updateEventsProgress(currentTime+ timePassed, Integer.parseInt(inputVals[1]), Integer.parseInt(inputVals[2]));


        }

    }
}
