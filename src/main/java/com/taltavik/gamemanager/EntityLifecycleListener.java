/*
 * Callback contract for entity additions, removals and numbered events.
 */
package com.taltavik.gamemanager;

public interface EntityLifecycleListener {
    void onEntityAdded(Entity entity);
    void onEntityRemoved(Entity entity);
    void onEvent(int eventId, Entity entity, Object[] params);
}
