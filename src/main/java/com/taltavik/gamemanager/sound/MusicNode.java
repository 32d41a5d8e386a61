/*
 * Trigger area built from a map record. It parses the music attributes, collides only on the
 * player's layer, and calls activate on each contact. activate records the node's name in a static
 * field and starts the music with a fade-in, but does nothing while this node is already the
 * current one, so staying inside the area does not restart the track.
 */
package com.taltavik.gamemanager.sound;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.MusicManager;

/**
 * An area of the level that changes the music when the player enters it. Attributes: "music" (the
 * file), "volume" (default 1), "loops" (default -1, for ever). The node playing last is remembered
 * by name, so a checkpoint can bring its music back.
 */
public class MusicNode extends GameObject {
    public static String currentMusic;

    public String musicPath;
    public float volume = 1;
    public int loops = -1;

    public MusicNode(EntityMapInfo info) {
        super(0, info);
        name = info.name;
        if (info.attributes != null) {
            musicPath = info.attributes.get("music");
            // Missing values use the defaults, and a non-numeric value throws out of the
            // constructor.
            volume = Float.parseFloat(info.attributes.getOrDefault("volume", "1"));
            loops = Integer.parseInt(info.attributes.getOrDefault("loops", "-1"));
        }
        collision = new CollisionBlender(this, info.collisionPolygon);
        collision.setLayer("onlyWithPlayer");
    }

    /**
     * Name of the node whose music plays now, or null when that node is not in the current map.
     */
    public static String getCurrentMusic() {
        // A decoration of that name that is not a MusicNode also gives null.
        if (currentMusic == null || PolygonMap.decorationsByName == null || !(PolygonMap.decorationsByName.get(currentMusic) instanceof MusicNode))
            return null;
        return currentMusic;
    }

    public void activate() {
        // Compared by name, so two nodes with the same name count as one.
        if (name != null && name.equals(currentMusic)) return;
        // The name is recorded even when there is no music file.
        currentMusic = name;
        if (musicPath != null) MusicManager.playMusicFadeIn(volume, musicPath, loops);
    }

    @Override
    public void update() {
        collision.update();
    }

    @Override
    public boolean onCollision(GameObject other) {
        activate();
        return false;
    }
}
