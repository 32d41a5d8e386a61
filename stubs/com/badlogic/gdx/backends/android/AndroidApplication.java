package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;

/**
 * Stand-in for libGDX's Android backend activity (served only as an AAR, and its GL surface and native
 * library can't run under Robolectric). It hands the activity's lifecycle to the ApplicationListener:
 * create when initialized, resume, pause and dispose with the activity; nothing renders frames.
 */
public class AndroidApplication extends Activity {
    public ApplicationListener listener;
    public View view;
    public boolean created;

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        view = new View(this);
        listener.create();
        created = true;
        return view;
    }

    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        setContentView(initializeForView(listener, config));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (created) listener.resume();
    }

    @Override
    protected void onPause() {
        if (created) listener.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (created) listener.dispose();
        super.onDestroy();
    }
}
