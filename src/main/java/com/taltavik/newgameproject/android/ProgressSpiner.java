package com.taltavik.newgameproject.android;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

/**
 * Builds the shared progress bar and the layout params showProgressSpinner positions it with.
 */
public class ProgressSpiner {


    public static RelativeLayout.LayoutParams layoutParams;

    /**
     * Must run before showProgressSpinner or hideProgressSpinner, which use the bar and params
     * without null checks.
     */
    public static void initSpinner(RelativeLayout layout, Context context){
        AndroidLauncher.progressBar = new ProgressBar(context);
        // The cyan filter is applied to the default drawable, which is replaced a few lines below.
        AndroidLauncher.progressBar.getIndeterminateDrawable().setColorFilter(0xFF00FFFF, android.graphics.PorterDuff.Mode.MULTIPLY);
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        CircularProgressDrawable dw = new CircularProgressDrawable.Builder(context)
                .sweepSpeed(1.0f)
                .strokeWidth(12.0f)
                .build();
        AndroidLauncher.progressBar.setIndeterminateDrawable( dw);

    }
}
