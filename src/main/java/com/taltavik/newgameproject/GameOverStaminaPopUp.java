/*
 * Game-over pop-up offered when stamina is too low to retry. It draws a dimmed screen, a centred
 * background, recharge status, a text stamina bar and three buttons. On release, the buy button
 * spends a refill and retries the level if enough stamina is then available, the ad button asks
 * for a reward ad, and the close button dismisses the pop-up. ScreenGameOver's static flags are
 * the state shared with the game-over screen. The constructor sets only the scale and font, so the
 * bitmaps and buttons must be assigned before the first paint, which dereferences them without
 * checks.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class GameOverStaminaPopUp extends GuiSubGameView {

    public GUIObject closeButton;
    public GUIObject buyButton;
    public GUIObject watchAdButton;
    public GameFont font;
    public float popupScale;
    public Bitmap coinBitmap;
    public Bitmap gemBitmap;
    public Bitmap buyButtonBitmap;
    public Bitmap adButtonBitmap;
    public Bitmap freeIconBitmap;
    public Bitmap closeButtonBitmap;
    public Bitmap popupBackground;
    public boolean disposing = false;


    public GameOverStaminaPopUp () {

        // The background is drawn at 1.5 times its size about its own centre.
        this.popupScale = 1.5f;
        font = Game.defaultFont;

    }


    @Override
    public void onShow() {
    }

    @Override
    public void paint(PolygonSpriteBatch g) {

        // The dim overlay is stretched across the whole screen so the scene behind is darkened.
        Bitmap.drawStretched(g, BitmapCacher.dimOverlay, 0,0,0,0, 0, GameManager.screenWidth, GameManager.screenHeight);
        Bitmap.drawBitmapRotated(g, popupBackground, GameManager.screenWidth/2-(popupBackground.getWidth()/2), GameManager.screenHeight/2-(popupBackground.getHeight()/2),  popupBackground.getWidth()/2, popupBackground.getHeight()/2, 0, popupScale, popupScale);
        // Text positions are fractions of screen width and height, with vertical offsets scaled by
        // the background bitmap's height.
        if(PlayerProfile.stamina <PlayerProfile.maxStamina) font.drawScaled(g, "RECHARGING...", (int) (GameManager.screenWidth * 0.38f), (int) ((GameManager.screenHeight / 2) - (popupBackground.getHeight() * 0.6f)), 0.7f);
        else  font.drawScaled(g, "RECHARED", (int) (GameManager.screenWidth * 0.38f), (int) ((GameManager.screenHeight / 2) - (popupBackground.getHeight() * 0.6f)), 0.7f);

        font.drawScaled(g, getStaminaBar(), (int) (GameManager.screenWidth * 0.35f), (int) ((GameManager.screenHeight / 2) - (popupBackground.getHeight() * 0.4f)), 1f);
        if(PlayerProfile.stamina < PlayerProfile.maxStamina)     font.drawScaled(g, "Next block in "+ StaminaRecharger.getTimeToNextRecharge(), GameManager.screenWidth * 0.35f, GameManager.screenHeight * 0.47f, 0.5f);
        else font.drawScaled(g, "FULLY RECHARGED", GameManager.screenWidth * 0.35f, GameManager.screenHeight * 0.47f, 0.5f);


        buyButton.draw(g);
        // The ad button is neither drawn nor given its FREE label in restricted builds, yet
        // pointerPressed still tests it.
        if(!Game.isRestrictedBuild)watchAdButton.draw(g);
        closeButton.draw(g);

        // With drinks in stock the count is shown, for example "x2"; with none the label reads
        // "Buy".
        if(PlayerProfile.energyDrinks > 0) font.drawScaled(g, "x" + PlayerProfile.energyDrinks, GameManager.screenWidth * 0.39f, GameManager.screenHeight * 0.6f, 0.65f);
        else font.drawScaled(g, "Buy", GameManager.screenWidth * 0.39f, GameManager.screenHeight * 0.6f, 0.65f);

        if(!Game.isRestrictedBuild)  {
            // buildFreeBar always returns three '#', so this label reads "x###".
            font.drawScaled(g, "x" + buildFreeBar(), GameManager.screenWidth * 0.59f, GameManager.screenHeight * 0.545f, 0.6f);
            font.drawScaled(g, "FREE", GameManager.screenWidth * 0.59f, GameManager.screenHeight * 0.58f, 0.5f);
            Bitmap.drawBitmapRotated(g, freeIconBitmap, GameManager.screenWidth * 0.59f, GameManager.screenHeight * 0.61f, freeIconBitmap.getWidth() / 2, freeIconBitmap.getHeight() / 2, 0, 1F, 1F);
        }

    }

    // Ten slots after the "^ " prefix; one '#' per stamina point, '*' for the rest.
    public static String buildStaminaBar(int s){
        // The '*' fill runs for i from 2 to 11, giving ten slots; then positions 2 to s+1 become
        // '#'. For example, s = 3 gives "^ ###*******", and s of zero or less leaves all ten as
        // '*'.
        StringBuilder s1;
        // Restricted builds show no bar at all.
        if(Game.isRestrictedBuild)return "";
        else {
            s1 = new StringBuilder();
            s1.append("^ ");
            for (int i = 2; i < 12; i++) {
                s1.append("*");
            }
            for (int i = 2; i < s + 2; i++) {
                s1.replace(i, i + 1, "#");
            }
        }
        return s1.toString();
    }
    public static String getStaminaBar(){
        int s = PlayerProfile.stamina;
        return buildStaminaBar(s);
    }
    public static String buildFreeBar(){

        StringBuilder s1 = new StringBuilder();
        for (int i = 0; i <= 2; i++) {
            s1.append("#");
        }
        return s1.toString();
    }
    public static int getRequiredStamina(){
        // Mission mode charges the selected mission's cost, and any other mode charges the current
        // level's; currentGameMode must be non-null.
        if(LevelInfo.currentGameMode.isMissionMode){
          return   AreaInfo.levelSelectArea.missionInfo.staminaCost;
        }
        return LevelInfo.getCurrentLevel().getStaminaCost();
    }

    @Override
    public void update() {

    }

    @Override
    public void paintTransition(PolygonSpriteBatch g, float progress) {

    }

    @Override
    public void paintShapes(ModelBatch renderer) {

    }

    @Override
    public void pointerMoved(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public boolean pointerReleased(int pointerId, int x, int y) {
        // Cleared on every release, so the flag is true only after a buy that actually started a
        // retry.
        ScreenGameOver.retryGranted = false;
        if(buyButton.isInside(x, y)){
            buyButton.press();
            // The refill is used first; consumeStamina then decides whether the retry can start,
            // and the tap is consumed even when it cannot.
            PlayerProfile.useStaminaRefill(null);
            if(PlayerProfile.consumeStamina(getRequiredStamina())){
                dismiss();
                ScreenGameOver.retryLevel();
                ScreenGameOver.retryGranted = true;
            }
            return true;
        }
        else if(!Game.isRestrictedBuild && watchAdButton.isInside(x, y)){
            watchAdButton.press();
            // The reward is keyed as stamina, and the "GameOverStamina" tag identifies this pop-up
            // as the source of the request.
            Game.showRewardAd(StoreConstants.RewardsOnAdReturn.staminaKey, null, "GameOverStamina");
            return true;
        }
        else if(closeButton.isInside(x, y)){
            dismiss();
            // Clearing the flag lets the game-over screen know the pop-up is no longer shown.
            ScreenGameOver.staminaPopUpShown = false;
            return true;
        }
        return false;
    }

    @Override
    public void onTouchMove(int x, int y) {

    }

    @Override
    public void onTouchUp(int x, int y) {

    }

    @Override
    public void onTouchHold(int x, int y) {

    }

    @Override
    public boolean pointerPressed(int pointerId, int x, int y) {
        // Press only gives visual feedback, and the action waits for release; the ad button is
        // tested first, so it wins where the two overlap.
        if (watchAdButton.isInside(x, y)) {
            watchAdButton.press();
            return true;
        }
        else if (buyButton.isInside(x, y)) {
            buyButton.press();
            return true;
        }
        return false;
    }

    @Override
    public void pointerCancelled(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchDown(int x, int y) {

    }

    @Override
    public void onDialogButtonClicked(int buttonID, String buttonLabel) {

    }

    @Override
    public void onDialogResult(int buttonID, int touchCount, String[] touchPayloads) {

    }

    @Override
    public void onResume() {

    }

    /**
     * Both screen checks return false, so the pop-up never allows a screen change.
     */
    @Override
    public boolean canExitScreen(int screen) {
        return false;
    }

    @Override
    public boolean canEnterScreen(int screen) {
        return false;
    }

    @Override
    public void dispose() {
        // The flag guards against re-entry during disposal and is cleared at the end, so a later
        // call runs again but finds every field already null.
        if(disposing)return; disposing = true;

        if(coinBitmap!=null)coinBitmap.dispose();coinBitmap=null;
        if(gemBitmap!=null)gemBitmap.dispose();gemBitmap=null;
        if(buyButtonBitmap!=null)buyButtonBitmap.dispose();buyButtonBitmap=null;
        if(adButtonBitmap!=null)adButtonBitmap.dispose();adButtonBitmap=null;
        if(freeIconBitmap!=null)freeIconBitmap.dispose();freeIconBitmap=null;
        if(closeButtonBitmap!=null)closeButtonBitmap.dispose();closeButtonBitmap=null;
        if(popupBackground!=null)popupBackground.dispose();popupBackground=null;
        if(closeButton!=null)closeButton.deallocate();closeButton=null;
        if(buyButton!=null)buyButton.deallocate();buyButton=null;
        if(watchAdButton!=null)watchAdButton.deallocate();watchAdButton=null;
        disposing=false;

    }
    @Override
    public void onPause() {

    }

    public void dismiss() {
        // Removes itself from the current view; the resources stay loaded until dispose or
        // deallocate is called.
        GameManager.currentView.removeSubView(this);
    }

    /**
     * Unlike dispose(), this also drops the font reference (Game.defaultFont is shared and not
     * disposed here), and it has no null checks except on the free icon.
     */
    @Override
    public void deallocate() {
        popupBackground.dispose();
        font = null;
        coinBitmap.dispose();
        gemBitmap.dispose();
        buyButtonBitmap.dispose();
        adButtonBitmap.dispose();
        popupBackground = null;
        coinBitmap = null;
        gemBitmap = null;
        buyButtonBitmap= null;
        adButtonBitmap= null;
        if(freeIconBitmap!=null)freeIconBitmap.dispose();freeIconBitmap=null;

    }
}
