/*
 * Holds arrays and lists of animation files, names and paths; input, update and painting do
 * nothing. releaseResources clears and drops those collections, and deallocate follows it with the
 * shared static deallocation.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;

public class ViewSearchAnimations extends GameView {

    public boolean disposed;

    public FileHandle[] animationFiles;

    public Array pendingFiles;

    public ArrayList animationNames;
    public ArrayList animationPaths;

    @Override
    public void releaseResources() {
        // The disposed flag stops a nested call from releasing twice while a release is running;
        // it is reset at the end so a later call runs again.
        if (disposed) return;
        disposed = true;

        pendingFiles = null;

        if (animationNames != null) animationNames.clear();
        animationNames = null;

        if (animationPaths != null) animationPaths.clear();
        animationPaths = null;

        animationFiles = null;

        // Clearing the flag here means repeat calls each run the body and find the fields already
        // null.
        disposed = false;
    }

    @Override
    public void onTextInput(int n, String s) {
    }

    @Override
    public void onDialogButtonClicked(int titleId, int buttonPressedIndex, String[] checkBoxLabels) {
    }


    @Override
    public void onPause() {
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
    }

    @Override
    public void keyPressed(int key_id, int key) {
    }

    @Override
    public void keyReleased(int key_id, int key) {
    }

    @Override
    public void keyHeld(int key_id, int key) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float alpha) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void deallocate(){
        // The view's own collections are dropped before the shared static data is released.
        releaseResources();
        DeallocateStatic.deallocateAll();
    }

}
