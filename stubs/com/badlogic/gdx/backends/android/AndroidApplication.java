package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Stand-in for libGDX's Android backend activity (served only as an AAR, and its GL surface and native
 * library can't run under Robolectric). Like the backend it runs the ApplicationListener on a render
 * thread of its own (create, then a frame every 1/60 s), hands it the activity's pause and resume, and
 * disposes it with the activity. The thread and the Gdx modules come from libGDX's headless backend:
 * internal files from the working directory, local files and preferences in the app's files folder
 * (AndroidFiles), no sound, and a GL that draws nothing (it answers shaders compiled and linked,
 * handles 1 and no error).
 */
public class AndroidApplication extends Activity {
    public ApplicationListener listener;
    public View view;
    public HeadlessApplication app;
    public Thread renderThread;
    public boolean created;

    /**
     * The config argument is ignored, while libGDX's backend takes its settings, such as the GL
     * surface and audio options, from it.
     */
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        view = new View(this);
        final File prefsDir = getFilesDir();
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) && ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)) {
                ((IntBuffer) args[2]).put(0, 1);
            }
            if (method.getReturnType() == int.class) {
                return name.equals("glGetError") ? GL20.GL_NO_ERROR : name.equals("glCheckFramebufferStatus") ? GL20.GL_FRAMEBUFFER_COMPLETE : 1;
            }
            // Boolean queries such as glIsEnabled always answer false here, whatever was enabled
            // before, while a real GL reports its state.
            if (method.getReturnType() == boolean.class) return false;
            return method.getReturnType() == String.class ? "" : null;
        });
        final AndroidFiles files = new AndroidFiles(prefsDir);
        app = new HeadlessApplication(listener, new HeadlessApplicationConfiguration()) {
            final ObjectMap<String, Preferences> prefs = new ObjectMap<>();

            {
                renderThread = mainLoopThread;
            }

            @Override
            public Files getFiles() {
                return files;
            }

            @Override
            public Application.ApplicationType getType() {
                return Application.ApplicationType.Android;
            }

            @Override
            public Preferences getPreferences(String name) {
                if (!prefs.containsKey(name)) {
                    prefs.put(name, new HeadlessPreferences(new HeadlessFileHandle(new File(prefsDir, name), Files.FileType.Absolute)));
                }
                return prefs.get(name);
            }
        };
        // before the first frame, which comes a frame's time after the render thread starts
        Gdx.files = files;
        created = true;
        return view;
    }

    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        setContentView(initializeForView(listener, config));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // libGDX's backend skips resume() on the activity's first onResume, but this posts it on
        // the first one too, so the listener gets resume() after create() as well.
        if (created) app.postRunnable(() -> listener.resume());
    }

    @Override
    protected void onPause() {
        // The pause is only posted. libGDX's backend blocks onPause until its GL thread has run
        // pause(), while this returns at once, so pause() may run after the activity is already
        // paused.
        if (created) app.postRunnable(() -> listener.pause());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The render thread ends after pausing and disposing the listener; as the backend waits for its GL
        // thread, this waits for it a few seconds at most (a next activity's game is not stopped by this one's).
        if (created) {
            app.exit();
            try {
                renderThread.join(4000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.onDestroy();
    }
}
