/*
 * Runs loadLevelSelect on another thread and then sets the given view's ready flag.
 */
package com.taltavik.newgameproject.views;

class ViewLevelSelect$1 implements Runnable {
    public ViewLevelSelect levelSelect;

    @Override
    public void run() {
        levelSelect.loadLevelSelect();
        levelSelect.ready = true;
    }
}
