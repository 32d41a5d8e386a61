/*
 * Sleeps delay milliseconds on its own thread, then queues callback on the gdx render thread.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

class PlatformService$6 implements Runnable {
    public int delay;
    public Runnable callback;

    @Override
    public void run() {
        PlatformService.sleepThread(delay);
        Gdx.app.postRunnable(callback);

    }
}
