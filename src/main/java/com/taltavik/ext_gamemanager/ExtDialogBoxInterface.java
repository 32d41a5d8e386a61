package com.taltavik.ext_gamemanager;

/**
 * A dialog the game built for the extension layer (see GameClientInterface.createDialogBox).
 */
public interface ExtDialogBoxInterface {

    void removeFromView();
}
