/*
 * Declares the callbacks PolygonMap hands map records to when it does not build them itself (game
 * objects, custom types, GUI entities), plus notices after each collider or entity has been
 * created.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The game's factory for the map records PolygonMap does not build itself.
 */
public interface PolygonMapEntityCreator {
    void createGameObject(PolygonMap map, DictionaryKeyValue entityData);

    void createCustomObject(PolygonMap map, DictionaryKeyValue entityData, String entityType);

    void createGUIEntity(PolygonMap map, DictionaryKeyValue entityData, String entityType);

    void onColliderCreatedEvent(CollisionPoly poly, DictionaryKeyValue entityData);

    void onEntityCreatedEvent(PolygonMap map, Entity entity);
}
