/*
 * Wraps a libGDX texture and a vertically flipped sprite. Image paths are resolved through the
 * locations map and the loaded texture atlases before the file itself is loaded. Static helpers
 * draw sprites, meshes, lines, boxes and text. GL work asked for from another thread is posted
 * with ExtensionGDX.runOnGLThread while the caller polls a flag (ready, disposed, atlasLoaded)
 * with short sleeps. Static state (atlases, locations, tintColor, tempSprite, buffer, font, pixel)
 * is shared by every call and set up by initialize, which has to run before path-based
 * construction or drawing. Draw calls write into shared sprites and the shared tint, and those
 * values carry over between calls.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class Bitmap {
    /**
     * Fallback corner image for drawCorners when current is null; loaded by initialize.
     */
    public static Bitmap defaultBitmap;
    public static String deviceId;
    /**
     * Loaded atlases keyed by file path; findRegion and hasRegion strip each key's folder part
     * from a requested path before looking up regions in that atlas.
     */
    public static DictionaryKeyValueTyped atlases;
    /**
     * One Color reused by every drawSpriteEx call, so its channels change on each draw.
     */
    public static Color tintColor;
    public static GameFont font;
    /**
     * Source of each Bitmap's id; post-incremented on construction and reset to 0 by initialize.
     */
    public static int instanceCount;
    /**
     * Maps a requested image path to the path actually loaded; read only at the start of the path
     * constructor.
     */
    public static DictionaryKeyValueTyped locations;
    /**
     * Image stretched by drawLine, drawQuad and drawBox through their length or size scales.
     */
    public static Bitmap pixel;
    /**
     * Completion flag polled by loadAtlasFile and set by its GL runnable and by AtlasLoadTask.
     */
    public static boolean atlasLoaded;
    /**
     * Holds the latest result of loadAtlasFile, which returns it from here.
     */
    public static TextureAtlas loadedAtlas;
    /**
     * Scratch sprite for source-rectangle draws in drawSpriteEx; its region, colour and transform
     * persist between calls.
     */
    public static Sprite tempSprite;
    /**
     * When true, textures load with mipmaps and getFilter returns mipmap minification filters.
     */
    public static boolean mipMaps;
    /**
     * Image drawCorners prefers over defaultBitmap when set.
     */
    public static Bitmap current;
    public static boolean initialized;

    /**
     * Shared scratch for drawMesh, refilled on every call. It is replaced by a larger array when a
     * mesh needs more floats than it holds.
     */
    public static float[] buffer = new float[500];

    /**
     * For atlas images this is the atlas page texture, shared with every other region on that
     * page.
     */
    public Texture texture;
    public Sprite sprite;
    /**
     * Multiplies sx and sy in drawSpriteEx; any value other than 1 makes the scale be reapplied on
     * every draw.
     */
    public float scale = 1f;
    /**
     * Normalized path after the path constructor's rewriting; shown by toString.
     */
    public String name = "";
    /**
     * Handshake flag for GL-thread work: cleared before a runnable is posted and set by the
     * runnable when it finishes.
     */
    public boolean ready = false;
    public boolean pendingLoad;
    public int id;

    /**
     * Assigns the next id and registers for disposal; texture and sprite stay null until a caller
     * such as copy sets them.
     */
    public Bitmap() {
        id = instanceCount++;
        ListsToDisposeLists.registerBitmap(this);
    }

    /**
     * Builds a Bitmap for a width×height sub-rectangle of image that shares its Texture instead of
     * copying pixels. Because image's sprite is flipped vertically, its getRegionY reports the
     * bottom edge, so subtracting the height gives the top: region (10, 40), height 32 and offset
     * (2, 3) give (12, 11). dispose checks only this Bitmap's own flags, so disposing the copy
     * frees the shared texture too.
     */
    public static Bitmap copy(Bitmap image, int offsetX, int offsetY, int width, int height) {
        Bitmap b = new Bitmap();
        b.name = image.name;
        b.texture = image.texture;
        b.sprite = new Sprite(b.texture, image.sprite.getRegionX() + offsetX, (image.sprite.getRegionY() - image.getHeight()) + offsetY, width, height);
        // Flipped to match the orientation of every other Bitmap's sprite.
        b.sprite.flip(false, true);
        return b;
    }

    /**
     * Returns the first matching region across atlases, or null when atlases is unset or nothing
     * matches. Backslashes become slashes and every ".png" is removed. Then, for each atlas, the
     * key's folder part up to and including the last '/' is cut from the path: key "ui/menu.atlas"
     * with path "ui\ok.png" looks up "ok". A key with no '/' cuts nothing, and the search order
     * follows keys().
     */
    public static TextureAtlas.AtlasRegion findRegion(String path) {
        if (atlases == null) {
            return null;
        }

        path = path.replace('\\', '/');

        path = path.replace(".png", "");
        Object[] keys = atlases.keys();
        for (int i = 0; i < keys.length; i++) {
            TextureAtlas t = (TextureAtlas) atlases.get((String) keys[i]);

            String key = (String) keys[i];
            String path2 = path.replace(key.substring(0, key.lastIndexOf("/") + 1), "");
            if (t.findRegion(path2) != null) {
                Debug.logToChannel("***Found in package: Bitmap: " + path + ", Package:" + keys[i], Debug.defaultChannel);
                return t.findRegion(path2);
            }
        }
        return null;
    }

    public static int getFontHeight() {
        return font.getLineHeight();
    }


    /**
     * Resets static state and loads the built-in pixel, font and corner image; it needs the GL
     * context because setClearColor calls GL directly. locations and atlases are created before
     * the loads because the path constructor reads locations and findRegion reads atlases, and
     * while empty they make those loads fall back to files. An exception is logged and skips the
     * remaining loads, leaving their fields unset.
     */
    public static void initialize() {
        Bitmap.setCurrent(null);
        Bitmap.setClearColor(ColorRGBA.defaultClearColor);
        // Clears the flag loadAtlas spins on, so no later atlas load waits after a reset.
        atlasLocked = false;
        instanceCount = 0;
        tintColor = new Color(Color.WHITE);
        locations = new DictionaryKeyValueTyped<>();
        deviceId = PlatformService.getDeviceId();
        atlases = new DictionaryKeyValueTyped<>();

        try {
            tempSprite = new Sprite();
            Bitmap.initialized = false;
            Bitmap.pixel = new Bitmap("donotdelete/pixel.png");
            // The same font object is stored both in ExtensionGDX.defaultFont and in font.
            ExtensionGDX.defaultFont = font = new GameFont("/donotdelete/font");
            defaultBitmap = new Bitmap("/extensionRequiredAssets/selectionCorner.png");
        } catch (Exception e) {
            Debug.logException("Bitmap->static initializer", e);
        }
    }

    /**
     * @param path looked up first in {@link com.taltavik.ext_gamemanager.Bitmap#locations}, then searched in the atlases of
     *             {@link com.taltavik.ext_gamemanager.Bitmap#atlases} before the file itself is loaded.
     */

    public Bitmap(String path) {
        // Wrap value 2 selects ClampToEdge on both axes.
        this(path, 2, 2);
    }

    /**
     * Resolves path, then loads from a matching atlas region or else from the file; wrapX and
     * wrapY of 1 select Repeat and any other value ClampToEdge. Registration for disposal comes
     * first, and id is assigned only after loading.
     */
    public Bitmap(String path, int wrapX, int wrapY) {

        ListsToDisposeLists.registerBitmap(this);

        // locations is tried with the exact path, then path plus ".png", then for a ".tex" path
        // the same name ending in ".png"; "ui/ok" tries "ui/ok" and then "ui/ok.png".
        String s = path.substring(0);
        if (Bitmap.locations != null) {
            if (Bitmap.locations.containsKey(s)) {
                s = (String) Bitmap.locations.get(s);
                Debug.log("/*-/*-/*-/-" + path + " found on location " + s + ".tex");
            } else if (Bitmap.locations.containsKey(s + ".png")) {
                s = (String) Bitmap.locations.get(s + ".png");
            } else if (s.endsWith(".tex")) {
                s = (String) Bitmap.locations.get(s.replace(".tex", "") + ".png");
            }
        }

        // s is null only when the ".tex" lookup found nothing, and then the original path is kept.
        if (s != null) {
            path = s;
        }

        // A path ending in neither ".png" nor ".tex" gets ".png", so "ui/ok" becomes "ui/ok.png".
        if (!path.endsWith(".png") && !path.endsWith(".tex")) {
            path += ".png";
        }

        if (!path.endsWith(".png") && !path.endsWith(".tex")) {
            path += ".png";
        }

        // "Content/" is checked before a leading '/' is removed, so "Content/ui/ok.png" becomes
        // "ui/ok.png" while "/Content/ui/ok.png" becomes "Content/ui/ok.png".
        if (path.startsWith("Content/")) {
            path = path.replace("Content/", "");
        }

        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        Debug.logToChannel("Loading Bitmap..." + path, Debug.defaultChannel);
        // name holds the normalized path whether the image then comes from an atlas or a file.
        this.name = path;
        path.replace('/', '\\');

        final String resolvedPath = path;

        TextureAtlas.AtlasRegion region;

        // Priority 1: Matching Texture Atlas Region
        if (this.sprite == null && (region = Bitmap.findRegion(resolvedPath)) != null) {
            this.sprite = new Sprite(region);
            this.texture = this.sprite.getTexture();

            // Atlas-backed images skip texture disposal, since the page texture belongs to the
            // atlas.
            fromAtlas = true;

            // Priority 2: Fallback: load the texture file itself
        } else {

            // Texture creation has to run on the GL thread; from any other thread the work is
            // posted there and this thread polls ready every millisecond until the runnable
            // finishes.
            if (Thread.currentThread().getId() != ExtensionGDX.glThreadId) {
                ready = false;
                ExtensionGDX.runOnGLThread(new Runnable() {
                    public boolean started = true;

                    @Override
                    public void run() {
                        try {

                            FileHandle fh = AssetsBundleManager.resolveFileHandle(resolvedPath);
                            Bitmap.this.texture = new Texture(fh, mipMaps);
                            Bitmap.this.sprite = new Sprite(Bitmap.this.texture, 0, 0, texture.getWidth(), texture.getHeight());

                            // This runs on the GL thread, so setFilter and setWrap take their
                            // direct branches; filter 2 gives linear sampling, or
                            // MipMapLinearNearest minification with mipMaps.
                            setFilter(2, 2);
                            setWrap(wrapX, wrapY);
                            ready = true;
                        } catch (Exception e) {
                            // ready is still set on failure so the waiting thread stops polling,
                            // but texture and sprite stay unset.
                            ready = true;
                        }
                    }
                });
                while (!ready) {
                    PlatformService.sleepThread(1);
                }
            } else {
                // Already on the GL thread: the same load runs inline and any exception reaches
                // the caller.
                FileHandle fh = AssetsBundleManager.resolveFileHandle(resolvedPath);
                Bitmap.this.texture = new Texture(fh, mipMaps);
                Bitmap.this.sprite = new Sprite(Bitmap.this.texture, 0, 0, texture.getWidth(), texture.getHeight());

                setFilter(2, 2);
                setWrap(wrapX, wrapY);
            }

        }
        // Every constructor flips vertically, giving all Bitmaps one orientation that copy and
        // drawSpriteEx depend on when reading region coordinates.
        this.sprite.flip(false, true);
        id = instanceCount++;

    }

    /**
     * Wraps an existing texture in a full-size sprite; a null texture throws, though it has
     * already been registered for disposal.
     */
    public Bitmap(Texture texture) throws Exception {
        ListsToDisposeLists.registerBitmap(this);

        if (texture == null) {
            throw new Exception("texture2d null");
        }

        this.texture = texture;
        this.sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
        this.sprite.flip(false, true);
        id = instanceCount++;
    }

    /**
     * Loads an atlas under a global lock: callers poll atlasLocked every 2 ms, so one load runs at
     * a time, and the lock is released on each return and before a load failure is rethrown. Every
     * "//" in path becomes "/". When the atlas's own ".png" is itself a region of an already
     * loaded atlas, each region of the new atlas is moved onto that parent page.
     */
    public static TextureAtlas loadAtlas(String path) {
        String resolvedPath = path;
        if (path.contains("//")) {
            resolvedPath = path.replace("//", "/");
        }
        long start = System.currentTimeMillis();
        Debug.log("loadTextuerAtlas: " + path);
        while (atlasLocked) {
            PlatformService.sleepThread(2);
        }
        atlasLocked = true;
        TextureAtlas a;
        try {
            a = loadAtlasFile(resolvedPath);
        } catch (RuntimeException e) {
            atlasLocked = false;
            throw e;
        }
        if (Bitmap.hasRegion(resolvedPath.replace(".atlas", ".png"))) {
            TextureRegion parentRegion = Bitmap.findRegion(resolvedPath.replace(".atlas", ".png"));
            Array regions = a.getRegions();
            String atlasFolderName = resolvedPath.split("/")[resolvedPath.split("/").length - 2];
            atlasFolderName = atlasFolderName.replace("_skeleton", "");
            for (int i = 0; i < regions.size; i++) {
                TextureRegion r = (TextureAtlas.AtlasRegion) regions.get(i);

                // The parent region's origin plus this transformed offset, rounded up, becomes the
                // new origin; origin (200, 100) with offset (16.2, 8) gives (217, 108).
                float xOffset = GameManagerUtility.transformPointX(0, 0, r.getRegionX(), r.getRegionY(), 0, 1f, 1f);
                float yOffset = GameManagerUtility.transformPointY(0, 0, r.getRegionX(), r.getRegionY(), 0, 1f, 1f);

                int x = (int) (Math.ceil(parentRegion.getRegionX() + xOffset));
                int y = (int) (Math.ceil(parentRegion.getRegionY() + yOffset));
                // 0.96 / 0.5 is 1.92 and min(1.0, 1.92) is 1.0, so both branches below use a
                // factor of 1 and a 40- or 60-pixel region keeps its size after rounding up.
                float w = r.getRegionWidth();
                float h = r.getRegionHeight();
                // Sizes up to 50 get a factor capped at 1
                int width = (int) Math.ceil(r.getRegionWidth() * 1f * (w > 50 ? 1.0 : Math.min(1.0, 1f * 0.96 / 0.5)));
                int height = (int) Math.ceil(r.getRegionHeight() * 1f * (h > 50 ? 1.0 : Math.min(1.0, 1f * 0.96 / 0.5)));
                // The region now samples the parent page's texture instead of the new atlas's own
                // page.
                r.setTexture(parentRegion.getTexture());
                r.setRegion(x, y, width, height);
            }
            atlasLocked = false;

            return a;
        } else {
            // Load time is logged only when no parent region was found.
            Debug.log("ATLAS " + resolvedPath + ":" + (System.currentTimeMillis() - start));
        }
        atlasLocked = false;
        return a;
    }

    /**
     * Set while loadAtlas is loading; other callers of loadAtlas sleep in 2 ms steps until it
     * clears.
     */
    public static boolean atlasLocked;

    /**
     * Uses the same path normalization and per-atlas folder stripping as findRegion and reports
     * whether any atlas has the region; false when atlases is unset.
     */
    public static boolean hasRegion(String path) {
        path = path.replace('\\', '/');

        if (atlases == null) {
            return false;
        }
        path = path.replace(".png", "");
        Object[] keys = atlases.keys();
        for (int i = 0; i < keys.length; i++) {
            TextureAtlas t = (TextureAtlas) atlases.get((String) keys[i]);
            String key = (String) keys[i];
            String path2 = path.replace(key.substring(0, key.lastIndexOf("/") + 1), "");
            if (t.findRegion(path2) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads an atlas on the GL thread, posting the work and polling every 10 ms when called from
     * elsewhere. The result travels through the static loadedAtlas, which loadAtlas's lock keeps
     * to one load at a time. The atlas is registered for disposal only when loading succeeds,
     * because a failure is thrown first.
     */
    public static TextureAtlas loadAtlasFile(String path) {
        loadedAtlas = null;
        if (Thread.currentThread().getId() != ExtensionGDX.glThreadId) {
            final String resolvedPath = path;
            // A one-slot array lets the runnable hand a RuntimeException back to the waiting
            // thread, which rethrows it.
            final RuntimeException[] failure = new RuntimeException[1];
            atlasLoaded = false;
            ExtensionGDX.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap.loadedAtlas = new TextureAtlas(AssetsBundleManager.resolveFileHandle(resolvedPath));
                    } catch (RuntimeException e) {
                        failure[0] = e;
                    }
                    // Set after success or failure, so the polling loop always ends.
                    atlasLoaded = true;
                }
            });
            while (!atlasLoaded) {
                PlatformService.sleepThread(10);
            }
            if (failure[0] != null) {
                throw failure[0];
            }
        } else {
            Bitmap.loadedAtlas = new TextureAtlas(AssetsBundleManager.resolveFileHandle(path));
        }

        ListsToDisposeLists.registerAtlas(Bitmap.loadedAtlas);

        return Bitmap.loadedAtlas;
    }

    /**
     * Channels 0–255 are scaled to GL's 0–1 range (128 becomes about 0.502); calls GL directly, so
     * a current GL context is needed.
     */
    public static void setClearColor(ColorRGBA color) {
        Gdx.gl.glClearColor(color.r / 255f, color.g / 255f, color.b / 255f, color.a / 255f);
    }

    public static void setCurrent(Bitmap texture2D) {
        Bitmap.current = texture2D;
    }

    /**
     * Draws an indexed mesh textured with image's region. vertices hold five floats per vertex: x,
     * y, packed colour, then u and v from 0 to 1 across the sprite region, mapped as start + value
     * × span, so a region spanning u 0.25–0.5 turns u 0.5 into 0.375. Positions are offset by (x,
     * y) and, unless angle is 0 and both scales are 1, transformed about (x, y). Only
     * vertices.length floats of buffer are drawn, so leftovers from earlier, larger meshes are
     * ignored.
     */
    public static void drawMesh(PolygonSpriteBatch batch, float[] vertices, float x, float y, float z, float angle, float xScale, float yScale, short[] indices, Bitmap image, int ca, int cr, int cg, int cb) {

        // Find UV scale

        if (buffer.length < vertices.length) {
            buffer = new float[vertices.length];
        }

        float minU = image.sprite.getU();
        // v starts at getV2 and spans toward getV, the reverse of u's order, so vertex v = 0
        // samples the sprite's V2 edge.
        float minV = image.sprite.getV2();

        float diffU = image.sprite.getU2() - minU;
        float diffV = image.sprite.getV() - minV;

        // Computed once per call so each vertex transform reuses them.
        float angleSin = GameManagerUtility.sin(angle);
        float angleCos = GameManagerUtility.cos(angle);



        // With all four channels 255, each vertex keeps its own packed colour; otherwise every
        // vertex gets one colour packed from ca, cr, cg, cb.
        if (ca == 255 && cr == 255 && cg == 255 && cb == 255) {

            for (int i = 0; i < vertices.length; i += 5) {

                buffer[i] = (vertices[i] + x);
                buffer[i + 1] = (vertices[i + 1] + y);
                buffer[i + 2] = (vertices[i + 2]);

                buffer[i + 3] = minU + vertices[i + 3] * (diffU);
                buffer[i + 4] = minV + vertices[i + 4] * (diffV);


                if (angle != 0 || xScale != 1 || yScale != 1) {
                    float x_r = GameManagerUtility.transformPointXSinCos(x, y, buffer[i], buffer[i + 1], angleSin, angleCos, xScale, yScale);
                    float y_r = GameManagerUtility.transformPointYSinCos(x, y, buffer[i], buffer[i + 1], angleSin, angleCos, xScale, yScale);

                    buffer[i] = x_r;
                    buffer[i + 1] = y_r;
                }
            }

            // Draw at location
            batch.draw(image.texture, buffer, 0, vertices.length, indices, 0, indices.length);
        }
        else{
            // Color.toFloatBits reads its int arguments as r, g, b, a, so ca fills red, the same
            // channel order drawSpriteEx uses.
            float colorF = Color.toFloatBits(ca, cr, cg, cb);


            for (int i = 0; i < vertices.length; i += 5) {

                buffer[i] = (vertices[i] + x);
                buffer[i + 1] = (vertices[i + 1] + y);
               buffer[i + 2] = (colorF);

                buffer[i + 3] = minU + vertices[i + 3] * (diffU);
                buffer[i + 4] = minV + vertices[i + 4] * (diffV);


                if (angle != 0 || xScale != 1 || yScale != 1) {
                    float x_r = GameManagerUtility.transformPointXSinCos(x, y, buffer[i], buffer[i + 1], angleSin, angleCos, xScale, yScale);
                    float y_r = GameManagerUtility.transformPointYSinCos(x, y, buffer[i], buffer[i + 1], angleSin, angleCos, xScale, yScale);

                    buffer[i] = x_r;
                    buffer[i + 1] = y_r;
                }
            }

            // Draw at location
            batch.draw(image.texture, buffer, 0, vertices.length, indices, 0, indices.length);
        }

    }

    public static boolean regionReady;

    /**
     * Set by RegionLoadTask when its region is ready; returns the assigned value.
     */
    public static boolean setRegionReady(boolean regionReady) {
        return Bitmap.regionReady = regionReady;
    }

    /**
     * Set by AtlasDisposeTask once the atlas is disposed.
     */
    public static boolean setAtlasDisposed(boolean atlasDisposed) {
        return Bitmap.atlasDisposed = atlasDisposed;
    }

    public static boolean atlasDisposed;

    public static boolean pixmapUpdated;

    /**
     * Set by AtlasFillTask once a pixmap is packed or removed.
     */
    public static boolean setPixmapUpdated(boolean pixmapUpdated) {
        return Bitmap.pixmapUpdated = pixmapUpdated;
    }


    /**
     * Static form of getFilter, called from the GL-thread runnable in setFilter.
     */
    public static Texture.TextureFilter filterOf(Bitmap image, int filter) {
        return image.getFilter(filter);
    }


    /**
     * Unscaled sprite height truncated to int; a Sprite's size ignores setScale.
     */
    public int getHeight() {
        return (int) this.sprite.getHeight();

    }

    public int getWidth() {
        return (int) this.sprite.getWidth();
    }


    /**
     * Minification comes from getFilter(min); magnification is Nearest for 1 and Linear otherwise.
     * Off the GL thread the change is posted, and this thread polls the same ready flag the
     * constructor uses, which is true again afterwards.
     */
    public void setFilter(final int min, final int mag) {
        if (Thread.currentThread().getId() != ExtensionGDX.glThreadId) {
            ready = false;
            ExtensionGDX.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    texture.setFilter(filterOf(Bitmap.this, min), mag == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
                    ready = true;
                }
            });
            while (!ready) {
                PlatformService.sleepThread(1);
            }
        } else {
            texture.setFilter(getFilter(min), mag == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
        }

    }

    /**
     * 1 selects nearest sampling and any other value linear; with mipMaps these become
     * MipMapNearestNearest or MipMapLinearNearest.
     */
    public final Texture.TextureFilter getFilter(int filter) {
        if (mipMaps) {
            if (filter == 1) {
                return Texture.TextureFilter.MipMapNearestNearest;
            }
            return Texture.TextureFilter.MipMapLinearNearest;
        }
        if (filter == 1) {
            return Texture.TextureFilter.Nearest;
        }
        return Texture.TextureFilter.Linear;
    }

    /**
     * Per axis, 1 means Repeat and anything else ClampToEdge; off the GL thread it uses the same
     * post-and-poll handoff as setFilter.
     */
    public void setWrap(final int wrapU, final int wrapV) {
        if (Thread.currentThread().getId() != ExtensionGDX.glThreadId) {
            ready = false;
            ExtensionGDX.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    texture.setWrap(wrapU == 1 ? Texture.TextureWrap.Repeat
                                    : Texture.TextureWrap.ClampToEdge,
                            wrapV == 1 ? Texture.TextureWrap.Repeat
                                    : Texture.TextureWrap.ClampToEdge);
                    ready = true;
                }
            });
            while (!ready) {
                PlatformService.sleepThread(1);
            }
        } else {
            texture.setWrap(wrapU == 1 ? Texture.TextureWrap.Repeat
                    : Texture.TextureWrap.ClampToEdge, wrapV == 1
                    ? Texture.TextureWrap.Repeat
                    : Texture.TextureWrap.ClampToEdge);
        }
    }


    /**
     * Skipped when there is no texture, when it is already disposed, or when the sprite came from
     * an atlas page that the atlas owns. Off the GL thread the disposal is posted and disposed is
     * polled. A failing Texture.dispose is logged and still marks this Bitmap disposed, so the
     * wait ends.
     */
    public void dispose() {
        if (this.texture != null && !disposed && !fromAtlas) {
            if (Thread.currentThread().getId() != ExtensionGDX.glThreadId) {
                disposed = false;
                ExtensionGDX.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Bitmap.this.texture.dispose();
                        } catch (Exception e) {
                            Debug.log("Already disposed");
                        }
                        disposed = true;
                    }
                });
                while (!disposed) {
                    PlatformService.sleepThread(1);
                }
            } else {
                try {
                    Bitmap.this.texture.dispose();
                } catch (Exception e) {
                    Debug.log("Already disposed");
                }
                disposed = true;
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + " : " + this.name;
    }

    /**
     * Set for atlas-region images so dispose leaves the page texture alone.
     */
    public boolean fromAtlas;
    public boolean disposed = false;

    /**
     * Whole image, untinted, origin (0, 0), no rotation, uniform scale.
     */
    public static void drawScaled(PolygonSpriteBatch batch, Bitmap image, float x, float y, float scale) {
        drawSpriteEx(batch, image, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, scale, scale);
    }

    /**
     * Whole image, untinted, rotated by angle about origin (offX, offY) and scaled by sx, sy.
     */
    public static void drawRegion(PolygonSpriteBatch batch, Bitmap image, float x, float y, float offX, float offY, float angle, float sx, float sy) {
        drawSpriteEx(batch, image, x, y, -1, -1, -1, -1, 255, 255, 255, 255, offX, offY, angle, sx, sy);
    }

    /**
     * Draws a partial sweep of whitePixel from its centre. alpha decides which corner vertices
     * join the centre, the right-middle point and a final angled point at (xMax·cos, yMax·sin),
     * whose uv moves the same way from the centre uv (0.5, 0.5). Up to 90 uses 4 vertices, up to
     * 180 uses 5, up to 270 uses 6, up to 360 uses 7; above 360 no branch matches and vertices and
     * indices stay null.
     */
    public static void drawRotated(PolygonSpriteBatch b, Bitmap whitePixel, float x_safe, float y_safe, float alpha, float angle, float xScale, float yScale, int ca, int cr, int cg, int cb) {

        // Half extents by integer division, with yMax negated: a 16×16 image gives xMax 8 and yMax
        // -8.
        int xMax = whitePixel.getWidth() / 2;
        int yMax = -whitePixel.getHeight() / 2;
        // One packed colour for every vertex; drawMesh keeps it only when ca, cr, cg and cb are
        // all 255.
        float wb = Color.toFloatBits(1, 1, 1, 1);

        float[] vertices = null;
        short[] indices = null;
        // In every branch the angled point is the last vertex, so its index (3, 4, 5 or 6) grows
        // with the number of corners.
        if (alpha <= 90) {
            vertices = new float[]{
                    //[0]   Center
                    0, 0, wb, .5f, .5f,

                    //[1]   Right-Middle
                    xMax, 0, wb, 1f, .5f,

                    //[2]   Top-Right
                    xMax, yMax, wb, 1f, 0,

                    //(v1)  Angled point along alpha
                    (xMax * GameManagerUtility.cos(alpha)), (yMax * GameManagerUtility.sin(alpha)), wb, .5f + GameManagerUtility.cos(alpha) / 2, .5f - GameManagerUtility.sin(alpha) / 2,
            };
            indices = new short[]{
                    0, 1, 3,
                    3, 1, 2,
            };
        } else if (alpha <= 180) {
            vertices = new float[]{
                    //[0]   Center
                    0, 0, wb, .5f, .5f,

                    //[1]   Right-Middle
                    xMax, 0, wb, 1f, .5f,

                    //[2]   Top-Right
                    xMax, yMax, wb, 1f, 0,

                    //[3]   Top-Left
                    -whitePixel.getWidth() / 2, yMax, wb, 0, 0,

                    //(v1)  Angled point along alpha
                    (xMax * GameManagerUtility.cos(alpha)), (yMax * GameManagerUtility.sin(alpha)), wb, .5f + GameManagerUtility.cos(alpha) / 2, .5f - GameManagerUtility.sin(alpha) / 2,
            };
            indices = new short[]{
                    4, 0, 1,
                    4, 1, 2,
                    3, 4, 2
            };
        } else if (alpha <= 270) {
            vertices = new float[]{
                    //[0]   Center
                    0, 0, wb, .5f, .5f,

                    //[1]   Right-Middle
                    xMax, 0, wb, 1f, .5f,

                    //[2]   Top-Right
                    xMax, yMax, wb, 1f, 0,

                    //[3]   Top-Left
                    -whitePixel.getWidth() / 2, yMax, wb, 0, 0,

                    //[4]   Bottom-Left
                    -whitePixel.getWidth() / 2, whitePixel.getHeight() / 2, wb, 0, 1,

                    //(v1)  Angled point along alpha
                    (xMax * GameManagerUtility.cos(alpha)), (yMax * GameManagerUtility.sin(alpha)), wb, .5f + GameManagerUtility.cos(alpha) / 2, .5f - GameManagerUtility.sin(alpha) / 2,
            };
            indices = new short[]{
                    3, 0, 1,
                    3, 1, 2,
                    3, 5, 0,
                    3, 4, 5,
            };
        } else if (alpha <= 360) {
            vertices = new float[]{
                    //[0]   Center
                    0, 0, wb, .5f, .5f,

                    //[1]   Right-Middle
                    xMax, 0, wb, 1f, .5f,

                    //[2]   Top-Right
                    xMax, yMax, wb, 1f, 0,

                    //[3]   Top-Left
                    -whitePixel.getWidth() / 2, yMax, wb, 0, 0,

                    //[4]   Bottom-Left
                    -whitePixel.getWidth() / 2, whitePixel.getHeight() / 2, wb, 0, 1,

                    //[5]   Bottom-Right
                    xMax, whitePixel.getHeight() / 2, wb, 1, 1,

                    //(v1)  Angled point along alpha
                    (xMax * GameManagerUtility.cos(alpha)), (yMax * GameManagerUtility.sin(alpha)), wb, .5f + GameManagerUtility.cos(alpha) / 2, .5f - GameManagerUtility.sin(alpha) / 2,
            };
            indices = new short[]{
                    3, 0, 1,
                    3, 1, 2,
                    3, 4, 0,
                    0, 4, 6,
                    6, 4, 5
            };
        }

        // The mesh is centred at the image's middle, so (x_safe, y_safe) acts as the top-left of
        // the image's box.
        drawMeshAt(b, vertices, x_safe + xMax, y_safe + whitePixel.getHeight() / 2, 0, angle, xScale, yScale, indices, whitePixel, ca, cr, cg, cb);
    }

    /**
     * Draws image with tint, origin, rotation and scale. srcX, srcY, srcW and srcH all -1 mean the
     * whole sprite; otherwise that rectangle, in pixels relative to the region, is drawn through
     * tempSprite. Settings are written into the image's own sprite and persist, and origin and
     * rotation are written only when they change. Scale becomes sx × image.scale, so sx 2 with
     * image.scale 1.5 gives 3.
     */
    public static void drawSpriteEx(PolygonSpriteBatch batch, Bitmap image, float x, float y, float srcX, float srcY, float srcW, float srcH, int ca, int cr, int cg, int cb, float offX, float offY, float angle, float sx, float sy) {
        // The sprite rotates in the opposite direction
        angle = -angle;

        // The Color channels r, g, b, a are filled with the arguments in order: ca, cr, cg, cb.
        tintColor.r = ca / 255f;
        tintColor.g = cr / 255f;
        tintColor.b = cg / 255f;
        tintColor.a = cb / 255f;
        if (srcX == -1 && srcY == -1 && srcW == -1 && srcH == -1) {
            image.sprite.setColor(tintColor);
            image.sprite.setPosition(x, y);
            if (image.sprite.getOriginX() != offX || image.sprite.getOriginY() != offY) {
                image.sprite.setOrigin(offX, offY);
            }

            if (image.sprite.getRotation() != angle) {
                image.sprite.setRotation(angle);
            }

            if (image.sprite.getScaleX() != sx || image.sprite.getScaleY() != sy
                    || image.scale != 1) {
                image.sprite.setScale(sx * image.scale, sy
                        * image.scale);
            }

            image.sprite.draw(batch);
        } else {
            // Flips are cleared while the region origin is read: libGDX flipping swaps u/u2 and
            // v/v2, which would make getRegionX/Y report the opposite edge. The flips are restored
            // afterwards.
            boolean originalFx = image.sprite.isFlipX();
            boolean originalFy = image.sprite.isFlipY();
            image.sprite.setFlip(false, false);

            // Draw the source rectangle through a shared sprite with the given rotation, scale, etc.
            tempSprite.setTexture(image.texture);
            // setRegion converts pixels with the size of the texture set just before; source (4,
            // 8, 16, 16) on a region at (100, 200) gives (104, 208, 16, 16).
            tempSprite.setRegion((int) (srcX + image.sprite.getRegionX()),
                    (int) (srcY + image.sprite.getRegionY()),
                    (int) srcW,
                    (int) srcH);

            tempSprite.setSize(Math.abs(srcW), Math.abs(srcH));
            // Flipped vertically like every Bitmap sprite.
            tempSprite.flip(false, true);

            image.sprite.setFlip(originalFx, originalFy);

            tempSprite.setColor(tintColor);
            tempSprite.setPosition(x, y);
            if (tempSprite.getOriginX() != offX || tempSprite.getOriginY() != offY) {
                tempSprite.setOrigin(offX, offY);
            }

            if (tempSprite.getRotation() != angle) {
                tempSprite.setRotation(angle);
            }

            if (tempSprite.getScaleX() != sx || tempSprite.getScaleY() != sy
                    || image.scale != 1) {
                tempSprite.setScale(sx * image.scale, sy
                        * image.scale);
            }

            tempSprite.draw(batch);
        }
    }

    /**
     * Stretches the pixel image from (x1, y1), truncated to int, along the segment: sx is the
     * length, sy is lineWidth, and the origin is the start point. The angle is negated here and
     * again in drawSpriteEx, so the sprite's rotation equals atan2 in degrees; (0, 0) to (3, 4)
     * gives length 5 and rotation about 53.13. r, g, bc and a land in the tint's red, green, blue
     * and alpha.
     */
    public static void drawLine(PolygonSpriteBatch b, float x1, float y1, float x2, float y2, int lineWidth, int r, int g, int bc, int a) {
        double dy = (y2 - y1);
        double dx = (x2 - x1);
        float angle = -(float) ((Math.atan2(dy, dx) * 180) / Math.PI);
        float length = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        drawSpriteEx(b, Bitmap.pixel, (int) x1, (int) y1, -1, -1, -1, -1, r, g, bc, a, 0, 0, angle, length, lineWidth);
    }

    /**
     * A 5×5 box at the truncated point; 255, 0, 0, 255 become tint red 1, green 0, blue 0 and
     * alpha 1, which is opaque red.
     */
    public static void drawPoint(PolygonSpriteBatch b, float x, float y) {
        drawBox(b, (int) x, (int) y, 5, 5, 255, 0, 0, 255);
    }

    /**
     * Draws a closed outline through verticesCount points stored as x,y pairs, each offset by (ax,
     * ay). With 3 points vc is 6, the loop draws 0→1 and 1→2, and the final call closes 2→0. One
     * point draws a zero-length line, and a count of 0 or less draws nothing. The colour arguments
     * reach drawLine in the order a, r, g, bc.
     */
    public static void drawPolyline(PolygonSpriteBatch b, float[] verticies, int lineWidth, int verticesCount, int a, int r, int g, int bc, float ax, float ay) {
        if (verticesCount > 0) {
            int vc = verticesCount * 2;
            for (int i = 0; i < vc - 2; i += 2) {
                float x1 = verticies[i] + ax;
                float y1 = verticies[i + 1] + ay;
                float x2 = verticies[i + 2] + ax;
                float y2 = verticies[i + 3] + ay;
                Bitmap.drawLine(b, x1, y1, x2, y2, lineWidth, a, r, g, bc);
            }
            Bitmap.drawLine(b, verticies[vc - 2] + ax, verticies[vc - 1] + ay, verticies[0] + ax, verticies[1] + ay, lineWidth, a, r, g, bc);
        }
    }

    /**
     * Draws four mirrored copies of the corner image, each centred on a corner of a width×height
     * box centred at (x, y). It uses current when set, else defaultBitmap, and returns early when
     * the game view hides selection or neither image is set. Negative scales about the image
     * centre mirror each copy.
     */
    public static void drawCorners(PolygonSpriteBatch b, float x, float y, float width, float height) {
        Bitmap bitmap = defaultBitmap;
        if (Bitmap.current != null) {
            bitmap = Bitmap.current;
        }
        if (ExtensionGDX.gameView != null) {
            if (ExtensionGDX.gameView.isSelectionHidden()) {
                return;
            }
        }
        if (!(bitmap != null)) {
            return;
        }

        // Halved to half extents, and half the image size is subtracted so each image sits centred
        // on its corner: x 100, width 40 and an 8-pixel image give left x 76 and right x 116.
        width /= 2;
        float topLeftX = x - width - bitmap.getWidth() / 2;
        float bottomLeftX = x - width - bitmap.getWidth() / 2;
        float topRightX = x + width - bitmap.getWidth() / 2;
        float bottomRightX = x + width - bitmap.getWidth() / 2;

        height /= 2;
        float topLeftY = y - height - bitmap.getHeight() / 2;
        float bottomLeftY = y + height - bitmap.getHeight() / 2;
        float topRightY = y - height - bitmap.getHeight() / 2;
        float bottomRightY = y + height - bitmap.getHeight() / 2;

        // Top Left
        Bitmap.drawSpriteEx(b, bitmap, topLeftX, topLeftY, -1, -1, -1, -1, 255, 255, 255, 255, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 0, 1, 1);

        // Bottom Left
        Bitmap.drawSpriteEx(b, bitmap, bottomLeftX, bottomLeftY, -1, -1, -1, -1, 255, 255, 255, 255, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 0, 1, -1);

        // Top Right
        Bitmap.drawSpriteEx(b, bitmap, topRightX, topRightY, -1, -1, -1, -1, 255, 255, 255, 255, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 0, -1, 1);

        // Bottom Right
        Bitmap.drawSpriteEx(b, bitmap, bottomRightX, bottomRightY, -1, -1, -1, -1, 255, 255, 255, 255, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 0, -1, -1);
    }

    /**
     * Fixed colour arguments 255, 0, 0, 255 at truncated coordinates.
     */
    public static void drawDebugText(PolygonSpriteBatch b, String text, float x, float y) {
        drawTextInt(b, text, (int) x, (int) y, 255, 0, 0, 255);
    }

    public static void drawDebugTextScaled(PolygonSpriteBatch b, String text, float x, float y, float scale) {
        font.drawTinted(text, b, x, y, 255, 0, 0, 255, scale);
    }

    public static void drawTextTinted(PolygonSpriteBatch b, String text, float x, float y, int ca, int cr, int cg, int cb) {
        font.drawColored(text, b, (int) x, (int) y, ca, cr, cg, cb);
    }


    public static void drawTextScaled(PolygonSpriteBatch b, String text, float x, float y, int ca, int cr, int cg, int cb, float scale) {
        font.drawTinted(text, b, x, y, ca, cr, cg, cb, scale);
    }


    public static void drawTextEx(PolygonSpriteBatch b, String text, float x, float y, int ca, int cr, int cg, int cb, float rotation, float originX, float originY, float scale) {
        font.drawTransformed(text, b, x, y, ca, cr, cg, cb, rotation, originX, originY, scale);
    }


    public static void drawTextInt(PolygonSpriteBatch b, String text, int x, int y, int ca, int cr, int cg, int cb) {
        font.drawColored(text, b, x, y, ca, cr, cg, cb);
    }

    public static void drawTextAt(PolygonSpriteBatch b, String text, float x, float y, Point position) {
        drawTextAnchored(b, text, x, y, position, 1);
    }

    /**
     * Centres the text on (x - position.x, y - position.y) using the measured width and the line
     * height, each scaled and truncated. Width 50, line height 10 and scale 2 at (200, 100) with
     * position (0, 0) draw at (150, 90).
     */
    public static void drawTextAnchored(PolygonSpriteBatch b, String text, float x, float y, Point position, float scale) {
        int w = (int) (Bitmap.font.measureWidth(text) * scale);
        int h = (int) (Bitmap.getFontHeight() * scale);
        drawTextScaled(b, text, (int) x - position.x - w / 2, (int) y - position.y - h / 2, 255, 0, 0, 255, scale);
    }


    /**
     * Right-aligns by starting at x minus the scaled width, so a width of 30 at scale 2 starts at
     * x - 60.
     */
    public static void drawTextRightAligned(PolygonSpriteBatch b, String text, float x, float y, float scale) {
        float w = Bitmap.font.measureWidth(text) * scale;
        float h = Bitmap.getFontHeight();
        Bitmap.font.drawScaled(b, text, x - w, y, scale);
    }

    public static void drawTextRightAlignedTinted(PolygonSpriteBatch b, String text, float x, float y, float scale, int ca, int cr, int cg, int cb) {
        float w = Bitmap.font.measureWidth(text) * scale;
        float h = Bitmap.getFontHeight();
        Bitmap.font.drawTinted(text, b, x - w, y, ca, cr, cg, cb, scale);
    }

    /**
     * Forwards every argument unchanged to drawMesh.
     */
    public static void drawMeshAt(PolygonSpriteBatch batch, float[] vertices, float x, float y, float z, float angle, float xScale, float yScale, short[] indices, Bitmap image, int ca, int cr, int cg, int cb) {
        drawMesh(batch, vertices, x, y, z, angle, xScale, yScale, indices, image, ca, cr, cg, cb);
    }

    /**
     * Stretches the pixel image to width×height from the truncated position, untransformed apart
     * from scale.
     */
    public static void drawQuad(PolygonSpriteBatch b, float x, float y, float width, float height, int ca, int cr, int cg, int cb) {
        drawSpriteEx(b, pixel, (int) x, (int) y, -1, -1, -1, -1, ca, cr, cg, cb, 0, 0, 0, width, height);
    }

    public static void drawBox(PolygonSpriteBatch b, int x, int y, int width, int height, int ca, int cr, int cg, int cb) {
        drawSpriteEx(b, pixel, x, y, -1, -1, -1, -1, ca, cr, cg, cb, 0, 0, 0, width, height);
    }


}
