/*
 * Receives each action press and release from a device mapping.
 */
package com.taltavik.platform.inputmapping;

public interface MappingListener {
    void onActionPressed(AG2Action action, int ownerIndex);

    void onActionReleased(AG2Action action, int ownerIndex);
}
