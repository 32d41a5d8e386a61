/*
 * Runs the feedback panel. A Spine skeleton shows issue choices, and each is picked either by a
 * tap (pointerReleased maps the release point to a collision name) or, on TV, by focus changes
 * that update reads from ButtonScanner. Each choice sets selectedIssue and loops its idle
 * animation. For the "other" issue, a nearly invisible Android EditText is laid over the activity
 * to take keyboard input; its TextWatcher copies every edit into feedbackText and the in-game
 * TextBox that paint draws between two skeleton bones. Send logs an analytics event, posts the
 * typed text on a background thread for the other issue, and plays a click animation.
 * Animation-complete callbacks then chain into the thank-you animations and start thankYouTimer,
 * and update closes the view when that timer fires. The constructor assigns none of skeleton,
 * collision, the timers or shownState, so they must be set before update or paint runs.
 */
package com.taltavik.riextensions.ui.rateme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Timer;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.IOException;

public class FeedbackView extends GameView implements AnimationEventListener {

    /**
     * Hit-test shapes for the skeleton; pointerReleased asks it for the name under the release
     * point and matches that name by substring, so any name containing a key triggers that branch.
     */
    public CollisionSpineRI collision;
    public SpineSkeletonRI skeleton;
    /**
     * Issue label set by the show methods and sent as the "issue" analytics value; null until a
     * choice is made, and pointerReleased replaces null with "nothingSelected" on send.
     */
    public String selectedIssue;

    /**
     * Looked up once, on the first showOtherIssue call; while leftBone is null the text box has
     * not been built, and paint checks for that.
     */
    public BoneRI leftBone, rightBone;
    public TextBox textBox;


    /**
     * Latest typed text, written on every edit by the TextWatcher and again by the close callback;
     * a re-created EditText is pre-filled from it.
     */
    public String feedbackText;
    /**
     * Closes the current overlay; createTextBox sets it, closeInputBox clears it, and the send
     * branch of pointerReleased runs it if present.
     */
    public Runnable onDone;

    /**
     * Started when a thank-you entry animation completes; when it fires, update stops it and
     * closes the view.
     */
    public Timer thankYouTimer;
    public Timer blinkTimer;

    public boolean cursorVisible;

    public String hintText;

    /**
     * Last ButtonScanner focus that update acted on; comparing against it makes each show method
     * run once per focus change rather than every frame, and isDone reads it.
     */
    public String focusedButton;
    /**
     * Set on press so that pointerReleased ignores a release with no matching press in this view.
     */
    public boolean touchDown;
    /**
     * Set on send; it stops focus handling in update, ignores later taps on the text box, and
     * makes isDone return true.
     */
    public boolean submitted;

    /**
     * Animation id that must be current for paint to draw the text box.
     */
    public int shownState;

    /**
     * Read only when the TextBox is built, so changing it afterwards does not rescale an existing
     * box.
     */
    public static float textScale = 0.5f;

    /**
     * Overlay opened by openInputBox; an open one is closed before another is created.
     */
    public TransparentTextBox inputBox;

    protected FeedbackView() {
        super(null, 0, null);
    }

    /**
     * Android views may only be changed on the main thread, so off that thread the close is posted
     * and happens after this method returns.
     */
    public final void closeSafely(TransparentTextBox box, boolean submitPressed, StringCallback callback) {
        if (Utility.isMainThread()) {
            closeInputBox(box, submitPressed, callback);
        } else {
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeInputBox(box, submitPressed, callback);
                }
            });
        }
    }

    /**
     * Hides the keyboard, reads the text, detaches the overlay and nulls the box fields so a
     * repeat call stops at the guard, then hands the text to the callback whether the close came
     * from Done, Previous or Back.
     */
    public final void closeInputBox(TransparentTextBox box, boolean submitPressed, StringCallback callback) {
        if (box == null || box.editText == null) return;

        // After this a send tap has no overlay left to close.
        onDone = null;

        // The EditText was built with an Activity in createTextBox; any other context would fail
        // this cast with a ClassCastException.
        InputMethodManager imm = (InputMethodManager) ((Activity) box.editText.getContext()).getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(box.editText.getWindowToken(), 0);

        // Read before the view is removed and the reference is dropped.
        String enteredText = box.editText.getText().toString();

        // If the layout is already detached there is no parent, and the removal is skipped.
        ViewParent parent = box.layout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(box.layout);
        }

        box.editText = null;
        box.layout = null;

        // Pass result to callback
        if (callback != null) {
            callback.onResult(enteredText);
        }

        // The listener is told only after the callback has the final text.
        ExtensionGDX.listener.onKeyboardClosed();
    }


    /**
     * Only the release of Back is consumed; the Back press and every other key return false, so
     * the EditText's default handling still runs.
     */
    public final boolean onKeyCancel(TransparentTextBox box, StringCallback callback, View v, int keyCode, KeyEvent event) {
        // Handle Back button
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            closeSafely(box, false, callback); // false = cancel
            return true;
        }
        return false;
    }

    /**
     * Done closes with submitPressed true and Previous with false; any other action returns false
     * for default handling.
     */
    public final boolean onEditorDone(TransparentTextBox box, StringCallback callback, TextView v, int actionId, KeyEvent event) {
        // Submit button or Enter pressed
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_PREVIOUS) {
            closeSafely(box, actionId == EditorInfo.IME_ACTION_DONE, callback);
            return true;
        }
        return false;
    }

    /**
     * Adds a full-screen transparent layer holding a one-line EditText whose text and hint are
     * fully transparent and whose alpha is 0.01, so key input reaches it while the game draws the
     * text itself. It must run on the UI thread and does not open the keyboard; openInputBox calls
     * showKeyboard afterwards.
     */
    public TransparentTextBox createTextBox(Activity activity, String hint, StringCallback callback) {
        TransparentTextBox box = new TransparentTextBox();


        // Posting to the UI thread lets onDone be run from any thread; the inner closeSafely call
        // then runs directly because it is already on the main thread.
        onDone = new Runnable() {
            @Override
            public void run() {
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeSafely(box, false, callback);
                    }
                });

            }
        };

        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(Color.TRANSPARENT); // see-through

        EditText edit = new EditText(activity);
        edit.setHint(hint);
        // A single line with the Done IME option makes Enter report IME_ACTION_DONE to
        // onEditorDone instead of inserting a newline.
        edit.setSingleLine(true);
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                System.out.println("before text chage...." + charSequence.toString());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                System.out.println("before text chage ........ " );
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // textBox must already exist, as showOtherIssue builds it, or the setText call
                // below throws a NullPointerException.
                feedbackText = editable.toString();
                textBox.setText(feedbackText);
            }
        });


        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.setBackground(null); // remove default underline
        edit.setTextColor(0x00FFFFFF); // white with zero alpha
        edit.setHintTextColor(0x00FFFFFF); // white with zero alpha
        edit.setCursorVisible(true); // show cursor
        edit.setAlpha(0.01f);
        // Reopening the overlay keeps text typed in an earlier session.
        if (feedbackText != null && !feedbackText.isEmpty())
            edit.setText(feedbackText);


        // Limit maximum character input
        InputFilter[] filters = new InputFilter[1];
        // Typed or pasted text beyond 250 characters is cut off at 250.
        filters[0] = new InputFilter.LengthFilter(250); // max 250 characters
        edit.setFilters(filters);

        // Key listener for Cancel/Back
        edit.setOnKeyListener((v, keyCode, event) -> onKeyCancel(box, callback, v, keyCode, event));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels and are not scaled for screen density.
        params.leftMargin = 100;
        params.rightMargin = 100;
        params.topMargin = 200;

        layout.addView(edit, params);
        // addContentView places the layer over the existing content, filling the screen both ways.
        activity.addContentView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // closeInputBox reads these fields and nulls them to mark the box as closed.
        box.layout = layout;
        box.editText = edit;

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Handle Done / Submit key
        edit.setOnEditorActionListener((v, actionId, event) ->
                onEditorDone(box, callback, v, actionId, event));

        return box;
    }

    /**
     * Both fields are null once closeInputBox has run, which is how a closed box is recognised.
     */
    public static class TransparentTextBox {
        public FrameLayout layout;
        public EditText editText;
    }


    /**
     * Does nothing on desktop. Otherwise, on the UI thread, it closes any open overlay with a null
     * callback, builds a new one whose callback stores the text, sets textBox to it and asks
     * ButtonScanner to focus "sendBox", and then shows the keyboard.
     */
    public void openInputBox(int inputBoxCode, String hintText) {
        if (!PlatformService.isDesktop()) {
            ((Activity) ExtensionManager.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (inputBox != null && inputBox.editText != null) {
                        closeInputBox(inputBox, false, null);
                    }
                    inputBox = createTextBox((Activity) ExtensionManager.getCurrentActivity(), "Enter your feedback", new StringCallback() {
                        @Override
                        public void onResult(String text) {
                            if (text == null || text.isEmpty()) {
                                textBox.setText(FeedbackView.this.hintText); // placeholder
                            }
                            feedbackText = text;

                            textBox.setText(text);
                            ButtonScanner.focusButton("sendBox");
                        }
                    });
                    showKeyboard(inputBox.editText);
                }
            });
        }

    }

    public static void showKeyboard(EditText edit) {
        // showSoftInput acts on the focused view, so focus is requested first.
        edit.requestFocus();    // Request focus
        edit.performClick();
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED); // Force keyboard open
    }

    /**
     * Blocking network call, run on its own thread from pointerReleased. Null or empty text sends
     * nothing. Otherwise the default request params plus "message" are POSTed to a URL from remote
     * config, with a built-in fallback; the response is only printed.
     */
    public final void submitFeedback() {
        if (feedbackText == null || feedbackText.isEmpty()) return;
        DictionaryKeyValue hm = Utility.getRequestParams(true);
        hm.put("message", feedbackText);
        String data = Utility.toParamString(hm);
        String url = RemoteConfigManager.getString("feedbackMailLink", "https://mail-service.example/feedback_email/sendMail.php");
        String s = Utility.sendRequest(url, data, "POST");
        System.out.println(" SUBMITTED TEXT: " + s);
    }

    @Override
    public void update() {
        // The cursor blinks by flipping on each firing of blinkTimer.
        if (blinkTimer.update()) cursorVisible = !cursorVisible;

        // While "entry" plays, only the skeleton advances; focus handling, collision and the
        // thank-you timer wait until it ends.
        if (PlatformService.hashString("entry") == skeleton.getCurrentAnimation()) {
            skeleton.update();
            return;
        }

        if (RateMe.currentLevel <= 2 && !submitted) {
            // A null focus fails the instanceof test and leaves focusedButton unchanged.
            if (focusedButton == null || !focusedButton.equals(ButtonScanner.getFocusedButton())) {
                if (ButtonScanner.getFocusedButton() instanceof String) {
                    focusedButton = ButtonScanner.getFocusedButton();
                    // Checks run in order and the first substring match wins; focus on "textBox"
                    // or "sendBox" still updates focusedButton, which isDone relies on.
                    if (focusedButton.contains("gamestuck")) {
                        ExtensionGDX.onButtonFocused();
                        showGameStuck();
                    } else if (focusedButton.contains("paymentfailedBox")) {
                        ExtensionGDX.onButtonFocused();
                        showPaymentFailed();
                    } else if (focusedButton.contains("controlsbugBox")) {
                        ExtensionGDX.onButtonFocused();
                        showControlsBug();
                    } else if (focusedButton.contains("unexpectedexitBox")) {
                        ExtensionGDX.onButtonFocused();
                        showUnexpectedExit();
                    } else if (focusedButton.contains("purchaseproblemBox")) {
                        ExtensionGDX.onButtonFocused();
                        showPurchaseProblem();
                    } else if (focusedButton.contains("OtherBox")) {
                        ExtensionGDX.onButtonFocused();
                        showOtherIssue();
                    } else if (focusedButton.contains("textBox")) {
                        // nothing to do while the text box is focused
                    } else if (focusedButton.contains("sendBox")) {
                        // nothing to do while the send box is focused
                    }
                }
            }
        }


        skeleton.update();
        collision.update();

        // Stopping the timer keeps it from firing again before the view closes.
        if (thankYouTimer.update()) {
            thankYouTimer.stop();
            ExtensionGDX.closeView();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // A full-screen box in black, extending 500 units past each edge, dims the game behind
        // with the listener's background alpha.
        Bitmap.drawBox(spriteBatch, -500, -500, ExtensionGDX.getWidth() + 1000, ExtensionGDX.getHeight() + 1000, 0, 0, 0, ExtensionGDX.listener.getBackgroundAlpha());
        SpineSkeletonRI.draw(spriteBatch, skeleton.spineSkeleton);

        if (skeleton.getCurrentAnimation() == shownState && textBox != null && leftBone != null) {
            if (feedbackText != null && !feedbackText.isEmpty()) {
                // Typed text starts at rightBone's x, with leftBone's y offset by half a scaled
                // line; for example, a line height of 40 at scale 0.5 gives an offset of 10.
                textBox.drawWithCursor(spriteBatch, rightBone.getWorldX(), leftBone.getWorldY() + textBox.font.lineHeight * textBox.scale / 2f, 1f, 255, 255, 255, 255, cursorVisible);
            } else {
                // With no text, the box is drawn at alpha 100 of 255, and a separate blinking "|"
                // marks the input position at leftBone.
                textBox.render(spriteBatch, rightBone.getWorldX(), leftBone.getWorldY(), 1f, 255, 255, 255, 100);
                if (cursorVisible)
                    textBox.font.drawTinted("|", spriteBatch, leftBone.getWorldX(), leftBone.getWorldY(), 255, 255, 255, 255, textBox.scale * 1f);
            }
        }

    }

    public void animationStateCompleteOfSkeleton(int animID) {
        // When "entry" finishes, Game Stuck becomes the default selection.
        if (animID == PlatformService.hashString("entry")) {
            showGameStuck();
        } else if (animID == PlatformService.hashString("click") || animID == PlatformService.hashString("click2")) {
            // Both send animations report completion with RateMe.currentLevel and then play the
            // tab thank-you entry, whose completion below starts the close timer.
            RateMeTvController.onFeedbackComplete(RateMe.currentLevel);
            skeleton.setAnimation("thankYou_entryTab", false);
        } else if (animID == PlatformService.hashString("thankYou_entry") || animID == PlatformService.hashString("thankYou_entryTab")) {
            skeleton.setAnimation("thankYou_idle", false);
            thankYouTimer.start();
        }
    }

    /**
     * Receives the EditText's text when the overlay closes.
     */
    public interface StringCallback {
        void onResult(String text);
    }

    /**
     * Like the other show methods, it only sets the label and loops that issue's idle animation.
     */
    public final void showGameStuck() {
        selectedIssue = "Game_Stuck";
        skeleton.setAnimation("idle_gamestuck", true);
    }

    public final void showPaymentFailed() {
        selectedIssue = "Payment_Failed";
        skeleton.setAnimation("idle_paymentfailed_S", true);
    }

    public final void showControlsBug() {
        selectedIssue = "Controls_Bug";
        skeleton.setAnimation("idle_controlsbug", true);
    }

    public final void showUnexpectedExit() {
        selectedIssue = "Unexpected_Exit";
        skeleton.setAnimation("idle_unexpectedexit", true);
    }

    public final void showPurchaseProblem() {
        selectedIssue = "Purchase_Problem";
        skeleton.setAnimation("idle_purchaseproblem", true);
    }

    public final void showOtherIssue() {
        selectedIssue = "other_Issue";
        skeleton.setAnimation("idle_other", true);
        // The skeleton advances three steps before its bones are looked up and measured.
        skeleton.update();
        skeleton.update();
        skeleton.update();

        // Built once; later calls reuse the same box. Its width is twice the bone gap, so bones at
        // x 300 and 500 give a width of 400.
        if (leftBone == null) {
            leftBone = skeleton.spineSkeleton.findBone("text");
            rightBone = skeleton.spineSkeleton.findBone("bone7");
            try {
                textBox = new TextBox(new GameFont("extensionRequiredAssets/feedback/font/fonts"), (int) ((rightBone.getWorldX() - leftBone.getWorldX()) * 2), hintText, 2, 3, textScale, 5, null, null);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            textBox.lineSpacing = 5;
        }
    }

    @Override
    public boolean isDone() {
        // On TV, the view counts as not done only while "sendBox" has focus and nothing has been
        // sent yet; on any other device it is always done.
        return !ExtensionManager.isTV || submitted || focusedButton == null || !focusedButton.equals("sendBox");
    }

    @Override
    public boolean keyPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean keyReleased(int keyCode) {
        return false;
    }

    @Override
    public boolean backPressed() {
        // Back is ignored while an animation whose cached name contains "thank" in any case is
        // playing; false is returned either way.
        if (!PlatformService.getCachedValue(skeleton.getCurrentAnimation()).toLowerCase().contains("thank")) {
            ExtensionGDX.goBack();
        }
        return false;
    }

    @Override
    public boolean pointerPressed(int pointerId, float x, float y) {
        touchDown = true;
        return true;
    }

    @Override
    public boolean pointerReleased(int pointerId, float x, float y) {
        if (!touchDown) return true;
        touchDown = false;
        // Releases are matched in this order, and every issue except Other moves focus to
        // "sendBox".
        String name = collision.getCollidingName(x, y);
        if (name.contains("gamestuck")) {
            ExtensionGDX.listener.onButtonClicked();
            showGameStuck();
            ButtonScanner.focusButton("sendBox");
        } else if (name.contains("paymentfailedBox")) {
            ExtensionGDX.listener.onButtonClicked();
            showPaymentFailed();
            ButtonScanner.focusButton("sendBox");
        } else if (name.contains("controlsbugBox")) {
            ExtensionGDX.listener.onButtonClicked();
            showControlsBug();
            ButtonScanner.focusButton("sendBox");
        } else if (name.contains("unexpectedexitBox")) {
            ExtensionGDX.listener.onButtonClicked();
            showUnexpectedExit();
            ButtonScanner.focusButton("sendBox");
        } else if (name.contains("purchaseproblemBox")) {
            ExtensionGDX.listener.onButtonClicked();
            showPurchaseProblem();
            ButtonScanner.focusButton("sendBox");
        } else if (name.contains("OtherBox")) {
            ExtensionGDX.listener.onButtonClicked();
            showOtherIssue();
            // On TV the overlay opens as soon as Other is picked; elsewhere it opens on a later
            // tap on the text box.
            if (ExtensionManager.isTV)
                openInputBox(101, "Enter your feedback");

        } else if (selectedIssue != null && selectedIssue.contains("other") && name.contains("textBox")) {
            if (submitted) return true;
            ExtensionGDX.listener.onButtonClicked();
            openInputBox(101, "Enter your feedback");
        } else if (name.contains("sendBox")) {
            ExtensionGDX.listener.onButtonClicked();
            // Send is reached only when no earlier branch matched, for example when Other is not
            // selected and the text box is tapped.
            submitted = true;
            DictionaryKeyValue hm = new DictionaryKeyValue();
            if (selectedIssue == null) selectedIssue = "nothingSelected";
            hm.put("issue", selectedIssue);
            AnalyticsManager.logCustomEvent("feedback", hm, false);

            if (selectedIssue.contains("other_Issue")) {
                // The blocking POST runs off this thread so the frame loop does not wait on the
                // network.
                new Thread(() -> FeedbackView.this.submitFeedback()).start();
                skeleton.setAnimation("click", false);
            } else {
                skeleton.setAnimation("click2", false);
            }
            // Both click animations end in animationStateCompleteOfSkeleton, which moves on to the
            // thank-you animations.
            skeleton.update();
            skeleton.update();
            // Closes the keyboard overlay if one is still open.
            if (onDone != null) {
                onDone.run();
            }

        }
        return true;
    }

    @Override
    public void deallocate() {
        // Sets the ButtonScanner delay to 60, frees the skeleton and collision, and clears the
        // current Bitmap, printing any exception that clearing throws.
        ButtonScanner.setScanDelay(60.0F);
        skeleton.deallocate();
        collision.deallocate();
        try {
            Bitmap.setCurrent(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void animationEventOfSkeleton(int animID, float currentFrame, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animID, int nextAnimID) {

    }
}
