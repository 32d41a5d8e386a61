/*
 * Builds and shows an Android AlertDialog on the UI thread, turning up to three labels into
 * buttons that only dismiss, and keeps isShowing in step with the dialog.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A native alert dialog with up to three buttons. isShowing holds while one is open, and the game
 * does not update its current view meanwhile.
 */
public class AndroidDialogbox {
    public static boolean isShowing = false;

    public static void show(Object activity, final int id, final String title, final String message, final String[] buttons) {
        // An argument that is not an Activity throws ClassCastException here, on the caller's
        // thread, before anything is queued.
        final Activity act = (Activity) activity;
        // The dialog is built later on the UI thread, so show returns at once and isShowing may
        // still be false when it does.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    // The first label becomes the positive button, the second the negative, the
                    // third the neutral. Further labels are ignored, and null or empty gives a
                    // dialog with no buttons.
                    if (buttons != null && buttons.length > 0) builder.setPositiveButton(buttons[0], close);
                    if (buttons != null && buttons.length > 1) builder.setNegativeButton(buttons[1], close);
                    if (buttons != null && buttons.length > 2) builder.setNeutralButton(buttons[2], close);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            isShowing = false;
                        }
                    });
                    // Set just before show so the flag rises together with the dialog. The dismiss
                    // listener lowers it on any dismissal, and the catch lowers it if building
                    // fails.
                    isShowing = true;
                    builder.show();
                } catch (Exception e) {
                    isShowing = false;
                    e.printStackTrace();
                }
            }
        });
    }
}
