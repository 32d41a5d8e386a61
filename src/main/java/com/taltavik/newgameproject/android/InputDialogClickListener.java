/*
 * Handles the OK button of the text-input dialog: it stores the typed text on the shared platform
 * object, marks input as received, and sends the message id to the game with that text.
 */
package com.taltavik.newgameproject.android;

import android.content.DialogInterface;
import android.widget.EditText;

import com.taltavik.platform.GameGDX;

class InputDialogClickListener implements DialogInterface.OnClickListener {
    private final PlatformUtilitiesAndroid platform;
    private final int messageId;
    private final EditText input;

    InputDialogClickListener(PlatformUtilitiesAndroid platform, int messageId, EditText input) {
        this.platform = platform;
        this.messageId = messageId;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        platform.inputText = input.getText().toString();
        platform.inputReceived = true;

        // Blank or whitespace-only text, such as "  ", is dispatched as null rather than as the
        // raw string; any other text is passed on unchanged.
        if (platform.inputText != null && platform.inputText.trim().equals(""))
            GameGDX.instance.dispatchMessage(messageId, null);
        else
            GameGDX.instance.dispatchMessage(messageId, platform.inputText);
    }
}
