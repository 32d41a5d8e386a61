/*
 * Shows a scrolling credits screen: the constructor builds a tree of CreditCategory headings and
 * CreditContent lines under creditsRoot, loads the background and buttons, and starts a background
 * check of whether the privacy button should appear. Each update moves the tree by scrollSpeed
 * plus the latest finger drag, and jumps it back to the bottom once it leaves the screen. paintGUI
 * then draws the background, the credits and the buttons in that order. The screen is left through
 * openMainMenu, which one key calls directly and update calls once onPause sets exiting or a
 * back-button release starts exitTimer.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.gamemanager.Utility;

public class ViewCredits extends GameView {
    public static int viewId;
    public static String pendingText;

    /**
     * Scale for the background bitmap, taken from the real screen's height-to-width ratio in the
     * constructor and passed as the last scale argument when drawing.
     */
    public float backgroundScale;

    public CreditComponent creditsRoot;
    /**
     * Credits start with their Y at 70% of the virtual height, e.g. 504 when virtualHeight is 720;
     * being static final, it is fixed from GameManager.virtualHeight when the class initialises.
     */
    public final static float scrollStart = GameManager.virtualHeight * 0.7f; //y-pos of starting credits
    /**
     * Subtracted from scrollOffset on every update; the scroll keys multiply it and releasing them
     * sets it back to 1.
     */
    public float scrollSpeed;
    public float scrollOffset;
    public boolean disposed = false;

    public Bitmap background;
    public GUIObject backButton;
    public Point backPoint;
    public Timer exitTimer;

    public boolean exiting;
    /**
     * Index of the pointer whose drags scroll the credits, or -99 when no pointer is scrolling.
     */
    public int dragPointer;

    /**
     * Change in Y between the last two drag events of dragPointer, added to scrollOffset every
     * update; it is zeroed only on press and release, so it keeps applying between drag events.
     */
    public float dragDelta;
    public float lastDragY;

    //Privacy settings button
    public GUIObject privacyButton;
    /**
     * Written by the worker thread started in the constructor; while it is false the privacy
     * button is neither drawn nor accepts presses.
     */
    public boolean privacyRequired;
    /**
     * Two-second window after a privacy press during which further presses on that button are
     * ignored.
     */
    public Timer privacyTimer = new Timer(2.0f);

    public ButtonSelector buttonSelector;
    /**
     * Index of the pointer that pressed the back button; -99 after any press or release (-999
     * before the first) means none, and only the release of that same pointer starts the exit.
     */
    public int pressedId = -999;

    /**
     * Static setter used by the constructor's worker thread to store its result on the view
     * instance.
     */
    static public void setPrivacyRequired(ViewCredits credits, boolean privacy) {
        credits.privacyRequired = privacy;
    }

    static public void reserveResources() {

    }

    /**
     * Puts both static fields back to their defaults.
     */
    static public void resetStatics() {
        viewId = 0;
        pendingText = null;
    }

    public ViewCredits() {
        super("ViewCredits");
        // Example: a 1080x2400 screen gives 2400/1080 ≈ 2.22, which is above 1.78, so the scale
        // becomes 2.22/1.77 ≈ 1.26; a 1080x1920 screen gives 1.78 exactly, which fails the test
        // and keeps 1.
        backgroundScale = (float) Gdx.app.getGraphics().getHeight() / Gdx.app.getGraphics().getWidth();
        if (backgroundScale > 1.78f) backgroundScale = backgroundScale / 1.77f;
        else backgroundScale = 1;
        id = 502;
        scrollSpeed = 1;
        // The credits begin at the starting height, and buildCreditsList reads this value for the
        // tree's first placement.
        scrollOffset = scrollStart;

        applyCreditStyles();

        buildCreditsList();

        SoundManager.loadGuiSounds();

        loadButtons();
        exitTimer = new Timer(0.05f);
        exiting = false;

        Bitmap bitmap = new Bitmap("privacySetting.png");
        // Places the privacy button near the top: x is 0.8 times the bitmap width, y is
        // virtualHeight minus the bitmap height minus GameGDX.xOffset.
        privacyButton = GUIObject.createFromBitmapSized(13, bitmap.getWidth() * 0.8f, GameManager.virtualHeight - bitmap.getHeight() - GameGDX.xOffset, bitmap, 100, 100);

        // The privacy check runs on its own thread so the constructor does not wait for it; until
        // it finishes privacyRequired stays false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Utility.isPrivacySettingRequired())
                    setPrivacyRequired(ViewCredits.this, true);
                else
                    setPrivacyRequired(ViewCredits.this, false);
            }
        }).start();

        buttonSelector = new ButtonSelector();
        // Starts the menu track only when no music is already playing and the profile has music
        // enabled, so a track already running is not restarted.
        if (!MusicManager.isPlaying()) {

            if (PlayerProfile.isMusicOn()) {
                MusicManager.playMusic(1.0f, "audio/music/menuMusic.ogg", -1);

            }
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onPointerDragged(int i, int x, int y) {
        // Only the pointer that began a scroll moves the credits; a back-button press leaves
        // dragPointer at -99, so dragging that finger returns here and the press is not cancelled.
        if (dragPointer != i)
            return;

        // Example: a previous Y of 300 and a new Y of 280 give dragDelta -20, which update adds to
        // scrollOffset on top of the -scrollSpeed step.
        dragDelta = y - lastDragY;
        lastDragY = y;

        // Reaching the outer 5% band ends the drag as though the finger had lifted, which also
        // clears pressedId.
        if (isNearScreenEdge(x, y))
            onPointerReleased(i, x, y); //Moved to releaser zone, so stop interacting
    }

    @Override
    public void onPointerPressed(int i, int x, int y) {
        // Both trackers are cleared first, so a new press replaces whichever pointer was being
        // tracked before.
        dragPointer = -99;
        pressedId = -99;

        // The back button takes the press and advances to its next frame; the matching release
        // advances it again.
        if (backButton.isInside(x, y)) {//if pressed on backButton
            pressedId = i;
            backButton.nextFrame();
        } else { //allow dragging for scrolling
            dragPointer = i;
            lastDragY = y;
            dragDelta = 0;
        }

        //For PrivacyPolicy Button
        if (privacyRequired && privacyButton.isInside(x, y)) {
            // While privacyTimer runs, repeat presses do nothing; update stops the timer once it
            // completes.
            if (!privacyTimer.isRunning()) {
                privacyTimer.startIfSet();
                Game.playSplashSound();
                PermissionManager.showPrivacySettings(true);
            }
        }
    }

    @Override
    public void onPointerReleased(int i, int x, int y) {
        // Only the release of the pointer that pressed the back button starts exitTimer; update
        // opens the main menu once that timer completes.
        if (i == pressedId) {
            backButton.nextFrame();
            exitTimer.startIfSet();
        }

        // Every release ends any drag and back-button press, whichever pointer it came from.
        dragDelta = 0;
        pressedId = -99;
        dragPointer = -99;
    }

    @Override
    public void onExit() {

    }

    @Override
    public void update() {
        if (buttonSelector != null)
            buttonSelector.update();

        // Stopping the finished timer lets the next privacy press through.
        if (privacyTimer.tick()) {
            privacyTimer.stop();
        }

        // The early return skips scrolling for the frame in which the view switches to the main
        // menu.
        if (exiting || exitTimer.tick()) {
            exitTimer.stop();
            openMainMenu();
            return;
        }

        final float scrollDrag = 1.0f;

        // Example: with scrollSpeed 1 and no drag the offset falls by 1 per update; with dragDelta
        // -20 it falls by 21.
        scrollOffset -= scrollSpeed;
        scrollOffset += dragDelta * scrollDrag;
        creditsRoot.setY(scrollOffset);
        // setY has already used the old offset, so the jump back to virtualHeight shows from the
        // next update's setY.
        if (creditsRoot.bottom < 0) {//scrolled off the top, restart from the bottom
            scrollOffset = GameManager.virtualHeight;
        }

        // Covers scrolling in reverse, when a negative scrollSpeed or a downward drag pushes the
        // whole tree below the screen.
        if (creditsRoot.top > GameManager.virtualHeight) {//scrolled below the screen
            scrollOffset = GameManager.virtualHeight;
        }
    }

    @Override
    public void onEvent(int i, String s) {

    }

    @Override
    public void onActivityResult(int i, int i1, String[] strings) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    //copyright, company, support, privacy policy and disclaimer sections
    public final CreditComponent buildCopyrightCredits() {
        // Empty CreditContent lines act as blank rows within a section.
        CreditComponent copyright = new CreditCategory("Copyright 2020");
        copyright.add(new CreditContent("Northwind Studio Limited"));
        copyright.add(new CreditContent(""));
        copyright.add(new CreditContent("Game characters, Northwind Studio"));
        copyright.add(new CreditContent("and logo are copyrights of"));
        copyright.add(new CreditContent("Northwind Studio Limited"));
        copyright.add(new CreditContent("and are protected by copyrights"));
        copyright.add(new CreditContent("and trademark laws."));
        copyright.add(new CreditContent(""));
        copyright.add(new CreditContent("All rights reserved"));


        // A heading with no content lines under it.
        CreditCategory company = new CreditCategory("Northwind Studio");

        CreditComponent info = new CreditCategory("Info and Support");
        info.add(new CreditContent("www.northwind.example"));
        info.add(new CreditContent("support@northwind.example"));

        CreditComponent privacyPolicy = buildPrivacyPolicyCredits();

        CreditComponent disclaimer = buildDisclaimerCredits();

        // Untitled root; the empty categories added between sections serve as vertical spacers.
        CreditComponent root = new CreditCategory("");
        root.add(copyright);

        root.add(new CreditCategory(""));

        root.add(company);

        root.add(new CreditCategory(""));

        root.add(info);

        root.add(new CreditCategory(""));

        root.add(privacyPolicy);

        root.add(new CreditCategory(""));

        root.add(disclaimer);

        return root;
    }


    public final CreditComponent buildTeamCredits() {
        CreditComponent design = new CreditCategory("Design");
        design.add(new CreditContent("Alex Morgan"));
        design.add(new CreditContent("Jordan Lee"));
        design.add(new CreditContent(""));

        CreditComponent programming = new CreditCategory("Programming");
        programming.add(new CreditContent("Sam Taylor"));
        programming.add(new CreditContent(""));

        CreditComponent art = new CreditCategory("Art");
        art.add(new CreditContent("Chris Parker"));
        art.add(new CreditContent("Robin Hayes"));
        art.add(new CreditContent("Casey Brooks"));
        art.add(new CreditContent("Drew Ellis"));
        art.add(new CreditContent(""));

        CreditComponent animation = new CreditCategory("Animation");
        animation.add(new CreditContent("Jamie Reed"));
        animation.add(new CreditContent("Taylor Quinn"));
        animation.add(new CreditContent(""));

        CreditComponent test = new CreditCategory("Testing");
        test.add(new CreditContent("Morgan Blake"));
        test.add(new CreditContent("Riley Carter"));
        test.add(new CreditContent(""));

        CreditComponent sound = new CreditCategory("Music & Sounds");
        sound.add(new CreditContent("www.zapsplat.com"));
        sound.add(new CreditContent("www.soundscrate.com"));
        sound.add(new CreditContent("www.opengameart.org"));
        sound.add(new CreditContent(""));

        CreditCategory qa = new CreditCategory("Quality Assurance");
        qa.add(new CreditContent("Avery Stone"));
        qa.add(new CreditContent(""));

        CreditCategory thanksTo = new CreditCategory("Special Thanks to");
        thanksTo.add(new CreditContent("Artwork By Pixelwright"));
        thanksTo.add(new CreditContent("https://artist.example/users/pixelwright"));
        thanksTo.add(new CreditContent(""));
        thanksTo.add(new CreditContent("libGDX"));
        thanksTo.add(new CreditContent("Blender"));
        thanksTo.add(new CreditContent("Audacity"));
        thanksTo.add(new CreditContent(""));

        // Sections are added in display order under the titled root, after one empty spacer
        // category.
        CreditComponent root = new CreditCategory("CREDITS");

        root.add(new CreditCategory(""));

        root.add(design);

        root.add(programming);

        root.add(art);
        root.add(animation);

        root.add(test);

        root.add(sound);

        root.add(thanksTo);
        return root;
    }


    public final CreditComponent buildDisclaimerCredits() {
        // The disclaimer sentence is split over several content lines, one row each.
        CreditComponent disclaimer = new CreditCategory("Disclaimer");
        disclaimer.add(new CreditContent("This software is provided without"));
        disclaimer.add(new CreditContent("warranty of any kind. Developer"));
        disclaimer.add(new CreditContent("will not be liable to any damages"));
        disclaimer.add(new CreditContent("or loss relating to your use"));
        disclaimer.add(new CreditContent("of this software"));
        disclaimer.add(new CreditContent("Visit www.northwind.example"));
        disclaimer.add(new CreditContent("for more details"));
        return disclaimer;
    }

    public final CreditComponent buildPrivacyPolicyCredits() {
        CreditComponent privacyPolicy = new CreditCategory("Privacy Policy");
        privacyPolicy.add(new CreditContent("www.northwind.example/privacy"));

        return privacyPolicy;
    }

    /**
     * Plays the menu sound, then switches to the view with id 505.
     */
    public final void openMainMenu() {
        Game.playSplashSound();
        Game.setView(505);
    }

    public final void loadButtons() {
        // The two bitmaps are the back button's frames, stepped by nextFrame on press and again on
        // release.
        Bitmap b[] = {new Bitmap("Images/GUI/Credits/back"),
                new Bitmap("Images/GUI/Credits/backPress")};

        background = new Bitmap("Images/GUI/viewLevelSelect/bg1.png");

        Point point = new Point();
        // The back button sits at 12% of the width and 10% of the height, shifted by
        // GameGDX.xOffset; multiplying by 1 leaves the value unchanged.
        point.x = (int) ((GameManager.virtualWidth * 0.12f) * 1);
        point.y = (int) (GameManager.virtualHeight * 0.1f) + GameGDX.xOffset;
        backButton = GUIObject.createFrames(12, (int) point.x, (int) point.y,
                b, 100, 100);

        backPoint = new Point();
        backPoint.x = (int) (GameManager.virtualWidth * 0.10f * 1);
        backPoint.y = (int) (GameManager.virtualHeight * 0.10f) - GameGDX.xOffset;
        privacyButton = GUIObject.createFromBitmapSized(13, (int) backPoint.x, (int) backPoint.y, new Bitmap("Images/privacyPolicy.png"), 100, 100);
    }

    //add each set of credit items to the root
    public final void buildCreditsList() {
        CreditComponent titleCredits = new CreditCategory("Galaxy Shooter");

        // The version line is added only on Android or iOS.
        if (PlatformService.isAndroid() || PlatformService.isIOS()) {
            CreditContent versionCredits = new CreditContent("Version " + Utility.getAppVersionName());
            titleCredits.add(versionCredits);
        }

        CreditComponent copyrightCredits = buildCopyrightCredits();

        CreditComponent teamCredits = buildTeamCredits();

        creditsRoot = new CreditCategory("");
        creditsRoot.add(titleCredits);

        creditsRoot.add(new CreditCategory(""));

        creditsRoot.add(copyrightCredits);

        creditsRoot.add(new CreditCategory(""));

        creditsRoot.add(teamCredits);

        creditsRoot.add(new CreditCategory(""));

        creditsRoot.add(new CreditCategory(""));

        creditsRoot.add(new CreditCategory("THANKS FOR PLAYING!!"));

        // Places the tree at the starting scroll position before the first update runs.
        creditsRoot.setY((int) scrollOffset);
    }

    public final boolean isNearScreenEdge(int x, int y) {
        // Example: with a 720-high, 1280-wide virtual screen, the band is y below 36 or above 684,
        // or x below 64 or above 1216.
        return y < GameManager.virtualHeight * 0.05f
                || y > GameManager.virtualHeight * 0.95f
                || x < GameManager.virtualWidth * 0.05f
                || x > GameManager.virtualWidth * 0.95f;
    }


    //Assign the fonts used for headings and content lines
    public final void applyCreditStyles() {
        // Any exception is printed and swallowed, so construction continues even if setting a font
        // fails.
        try {
            CreditCategory.setFont(Game.gameFont5, 30);
            CreditContent.setFont(Game.defaultFont, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTextChanged(String s) {

    }

    @Override
    public void onTextSubmitted(String s) {

    }

    @Override
    public void onKeyRepeat(int i, int i1) {

    }

    @Override
    public void onKeyPressed(int i, int i1) {
        if (buttonSelector != null) {
            // The selector sees every key first; the select key is then replayed as a press by
            // pointer 0 at the selected button's position, so it follows the same path as a touch.
            buttonSelector.keyPressed(i);
            // select key acts as a press on the selected button
            if (i == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    onPointerPressed(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
        // Each press of one key doubles scrollSpeed (1, 2, 4...); the other multiplies it by -2,
        // so two presses go 1, -2, 4, reversing and speeding up each time; onKeyReleased sets it
        // back to 1.
        if (i == 114) {
            scrollSpeed *= 2;

        } else if (i == 115) {
            scrollSpeed *= -2;

        } else if (i == 101) {
            // This key leaves at once, without the exitTimer delay.
            openMainMenu();
        }
    }

    @Override
    public void onKeyReleased(int i, int i1) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(i);
            if (i == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    onPointerReleased(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
        if (i == 115 || i == 114) {
            scrollSpeed = 1;

        }
    }

    @Override
    public void onPause() {
        // Pausing makes the next update open the main menu.
        exiting = true;
    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {

        // The background is centred on the virtual screen, with rotation 0 and scales 1 and
        // backgroundScale.
        Bitmap.drawBitmapRotated(polygonSpriteBatch, background,
                GameManager.virtualWidth / 2.0f - background.getWidth() / 2.0f, GameManager.virtualHeight / 2.0f - background.getHeight() / 2.0f, background.getWidth() / 2.0f, background.getHeight() / 2.0f, 0, 1, backgroundScale);

        // Credits are drawn over the background and under the buttons.
        creditsRoot.paint(polygonSpriteBatch);

        backButton.draw(polygonSpriteBatch);

        if (buttonSelector != null)
            buttonSelector.paint(polygonSpriteBatch);

        //For PrivacyPolicy Button
        if (privacyRequired)
            privacyButton.draw(polygonSpriteBatch);
    }

    @Override
    public void deallocate() {
        // Releases this view's own resources before clearing shared statics.
        disposeResources();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void disposeResources() {
        // The disposed flag stops a second run while one is still in progress.
        if (disposed)
            return;
        disposed = true;
        // Each resource is released only if present, and its reference is then set to null.
        if (creditsRoot != null)
            creditsRoot.deallocate();
        creditsRoot = null;
        if (background != null)
            background.dispose();
        background = null;
        if (backButton != null)
            backButton.disposeImages();
        backButton = null;
        //For PrivacyPolicy Button
        if (privacyButton != null)
            privacyButton.disposeImages();
        privacyButton = null;
        if (backPoint != null)
            backPoint.deallocate();
        backPoint = null;
        if (privacyTimer != null)
            privacyTimer.clearFinished();
        privacyTimer = null;
        disposed = false;
    }

    /**
     * Clears the same two static fields that resetStatics clears.
     */
    public static void resetStatic() {
        viewId = 0;
        pendingText = null;
    }
}
