/*
 * Turns one parsed map-block dictionary into a record of transform, colour, bounds, attributes and
 * collision outline for a map object. init() gives every field a default, and init(map, data)
 * starts from those defaults and overrides each field with values read by the static readers. The
 * per-type initAnimationInfo, initImageInfo and initPolygonInfo each run that shared read first
 * and then add their own fields. The static currentMapPath is carried from record to record: a
 * record with "mapPath" sets it, and later records without one take it, so the order in which
 * records are read matters. Several fields hold the same array or dictionary as another field, so
 * writing through one changes the other.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The record of one map object, read from the "key:value" lines of a map block. Tuples are written
 * "(x, y, z)" and attributes "key=value;key=value".
 */
public class EntityMapInfo {
    // Map path of the map being loaded; objects made at run time take their assets beside it.
    public static String currentMapPath;

    public String name;
    public String skeletonName;
    public String mapPath;

    /**
     * Tuple lengths come from the text, so "(10, 20)" gives a length of 2; the transform built in
     * init(map, data) reads only indexes 0 and 1 of position.
     */
    public float[] position;
    public float[] scale;
    public float[] rotation;
    public float[] color;
    public float[] tint;
    public float[] initialPosition;
    // Offsets from position: left, top, right, bottom.
    public float[] bounds;
    /**
     * The same array as bounds, unless the record has its own "extents" line.
     */
    public float[] extents;
    public float[] transform;
    /**
     * Flat x, y pairs of the collision outline; collisionPolygon and collisionData hold this same
     * array.
     */
    public float[] points;
    public float[] collisionPolygon;
    public float[] collisionData;
    public Bitmap[] images;
    public Bitmap[] bitmaps;
    public boolean ignore;

    public DictionaryKeyValue<String, String> attributes;
    public DictionaryKeyValue<String, String> properties;
    /**
     * The same dictionary as attributes.
     */
    public DictionaryKeyValue attributeMap;
    /**
     * The dictionary the record was read from, kept as it was given.
     */
    public DictionaryKeyValue rawData;

    public EntityMapInfo() {
    }

    /**
     * Empty record for objects made in code: at the origin, unscaled, untinted.
     */
    public void init() {
        name = "";
        position = new float[]{0, 0, 0};
        scale = new float[]{1, 1, 1};
        rotation = new float[]{0, 0, 0};
        // Until init(map, data) replaces it, transform is the very array held in position.
        transform = position;
        color = new float[]{1, 1, 1, 1};
        // Tint channels run from 0 to 255, while colour channels run from 0 to 1.
        tint = new float[]{255, 255, 255, 255};
        bounds = new float[]{0, 0, 0, 0};
        extents = bounds;
        attributes = new DictionaryKeyValue<>();
        properties = attributes;
        attributeMap = attributes;
        rawData = new DictionaryKeyValue();
    }

    /**
     * Reads the fields every record type shares.
     */
    public void init(PolygonMap map, DictionaryKeyValue data) {
        // The defaults come first, because each reader below falls back to the current field value
        // when its key is missing or blank.
        init();
        rawData = data;
        name = (String) data.getOrDefault("name", "");
        mapPath = (String) data.get("mapPath");
        // A record without its own map path inherits the last one seen, which may come from an
        // earlier record.
        if (mapPath != null) {
            currentMapPath = mapPath;
        } else {
            mapPath = currentMapPath;
        }
        position = readFloats(data, "position", position);
        scale = readFloats(data, "scale", scale);
        rotation = readFloats(data, "rotation", rotation);
        bounds = readFloats(data, "bounds", bounds);
        // The fallback is the bounds array just read, so without an "extents" line both fields
        // share one array.
        extents = readFloats(data, "extents", bounds);
        tint = readFloats(data, "tint", tint);
        // Each tint channel is divided by 255, so tint (255, 128, 0) gives colour (1, 0.502, 0,
        // 1); a missing fourth value gives an alpha of 1.
        color = new float[]{tint[0] / 255f, tint[1] / 255f, tint[2] / 255f, tint.length > 3 ? tint[3] / 255f : 1};
        // This holds x, y and the rotation about z: position (10, 20, 0) with rotation (0, 0, 90)
        // gives (10, 20, 90), and a rotation shorter than three values gives 0.
        transform = new float[]{position[0], position[1], rotation.length > 2 ? rotation[2] : 0};
        // An explicit "color" line replaces the colour derived from the tint.
        if (data.get("color") != null) {
            color = Utility.parseFloatTuple((String) data.get("color"));
        }
        // readPairs always returns a new dictionary, so attributes is never null after this line,
        // even with no "attributes" line.
        attributes = readPairs((String) data.get("attributes"));
        attributeMap = attributes;
        // Properties hold the attributes plus the record's own "properties" line, which wins.
        properties = new DictionaryKeyValue<>();
        Utility.copyDictionary(attributes, properties);
        Utility.copyDictionary(readPairs((String) data.get("properties")), properties);
        if (data.get("vertices") != null) {
            points = readVertices((String) data.get("vertices"));
            collisionPolygon = points;
            collisionData = points;
        } else {
            // Without vertices the collision is the bounds box.
            points = new float[]{bounds[0], bounds[1], bounds[2], bounds[1], bounds[2], bounds[3], bounds[0], bounds[3]};
            collisionPolygon = points;
            collisionData = points;
        }
        // Only the "attributes" line is read here, not "properties", and any text other than
        // "true" (in any case) means false.
        ignore = Boolean.parseBoolean(attributes.getOrDefault("ignore", "false"));
    }

    /**
     * An animated object: the skeleton folder is "skeleton" in the record or the object's name.
     */
    public void initAnimationInfo(PolygonMap map, DictionaryKeyValue data) {
        init(map, data);
        // The skeleton is looked up in this order: the record's "skeleton" key, then the
        // "skeleton" attribute, then the name up to its first dot, so "boss.002" gives "boss".
        skeletonName = (String) data.getOrDefault("skeleton", attributes.getOrDefault("skeleton", baseName(name)));
    }

    /**
     * An image object: "images" lists the image names (comma separated), loaded from the map's
     * resolution folder.
     */
    public void initImageInfo(PolygonMap map, DictionaryKeyValue data) {
        init(map, data);
        // The names are looked up in this order: "images", then "image", then the base name of the
        // object.
        String imageList = (String) data.getOrDefault("images", data.getOrDefault("image", baseName(name)));
        String[] names = Utility.splitToArray(imageList, ",");
        // There is one slot per listed name, and a blank name leaves its slot null, so each index
        // still matches its position in the list.
        images = new Bitmap[names.length];
        for (int i = 0; i < names.length; i++) {
            String imageName = names[i].trim();
            if (imageName.length() == 0) continue;
            // When there is a map and a known map path, the bitmap is loaded through the map;
            // otherwise a Bitmap is made from the name alone.
            images[i] = map != null && mapPath != null ? map.loadBitmap(imageName, mapPath) : new Bitmap(imageName);
        }
        bitmaps = images;
    }

    /**
     * A polygon needs nothing beyond the shared fields; its outline is already set by init from
     * "vertices" or from the bounds.
     */
    public void initPolygonInfo(PolygonMap map, DictionaryKeyValue data) {
        init(map, data);
    }

    /**
     * For a missing or blank key, the default array itself is returned, so the field may end up
     * sharing the caller's array.
     */
    public static float[] readFloats(DictionaryKeyValue data, String key, float[] defaultValue) {
        String text = (String) data.get(key);
        if (text == null || text.trim().length() == 0) {
            return defaultValue;
        }
        return Utility.parseFloatTuple(text);
    }

    /**
     * Entries are split on ";" and then on "=", and a null or blank text gives an empty
     * dictionary.
     */
    public static DictionaryKeyValue<String, String> readPairs(String text) {
        DictionaryKeyValue<String, String> pairs = new DictionaryKeyValue<>();
        if (text == null || text.trim().length() == 0) {
            return pairs;
        }
        Utility.copyDictionary(Utility.parseKeyValuePairs(Utility.splitToArray(text, ";"), "="), pairs);
        return pairs;
    }

    /**
     * "(x1, y1),(x2, y2)" to x1, y1, x2, y2.
     */
    public static float[] readVertices(String text) {
        // Each "),(" becomes ",", so the whole list parses as one tuple: "(1, 2),(3, 4)" becomes
        // "(1, 2,3, 4)", which gives 1, 2, 3, 4. The pairs must be joined exactly by "),(" for
        // this to work.
        return Utility.parseFloatTuple(text.replace("),(", ","));
    }

    // "enemy.003" is made from the "enemy" assets.
    public static String baseName(String name) {
        if (name == null) return "";
        int dot = name.indexOf('.');
        // Only a dot after the first character splits the name, so ".x" and "enemy" stay whole and
        // "enemy.003.b" gives "enemy".
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
