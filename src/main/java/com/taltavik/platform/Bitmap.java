/*
 * Holds one image as a libGDX Texture plus a vertically flipped Sprite, cut from a loaded
 * TextureAtlas, from the runtime packer or from a file, and provides the static drawing helpers
 * built on it. Loading normalises the requested path. It then looks in the atlas packages, or in
 * the packer for map images, and otherwise creates a file texture. GL work requested off the main
 * thread is posted with Gdx.app.postRunnable while the caller spins on a shared flag such as
 * glReady or loadDone. Images, lines, rectangles, circles, points and frames are drawn through
 * drawRegion, which tints and transforms either the bitmap's own sprite or the shared tempSprite;
 * text goes to the shared font and meshes to SkeletonMeshRenderer. init must run before drawing
 * because it creates tintColor, tempSprite, pixelBitmap and the font, while packAll, loadAtlas and
 * disposeAtlases build and tear down the shared packer and atlas dictionary.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugDrawable;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RuntimePacker;
import com.taltavik.gamemanager.Utility;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Bitmap {
    /**
     * Sequence number taken from nextId, which init resets to 0. The path constructor assigns it
     * only after loading, so a Bitmap whose asset is unavailable keeps 0.
     */
    public int id;
    public Texture texture;
    public Sprite sprite;
    /**
     * Set only by the path constructor when findRegion finds the image in an atlas package; images
     * taken from the runtime packer leave it false.
     */
    public boolean fromAtlas;
    /**
     * Extra factor drawRegion multiplies into every draw's x and y scale, e.g. scalex 2 with scale
     * 0.5 ends up as 1.
     */
    public float scale = 1.0f;
    public String path;
    /**
     * Copied from defaultPacking by the path constructor and from the parent by subBitmap; the
     * other two constructors leave it null.
     */
    public Packing packing;
    /**
     * Handshake flag for posted GL work: cleared before posting, set by the runnable on the render
     * thread, and polled by the posting thread. The constructor, setMinMagFilter and setWrap share
     * it on the same instance.
     */
    public boolean glReady = false;
    public float depthValue;
    public boolean disposed = false;
    public static boolean debugBounds;
    public boolean pendingFlag;
    // Set when the texture was loaded at a reduced size; font offsets then shrink to match.
    public boolean isDownScaled;
    // Widths of a bar image's end cap and inset, in pixels; 0 for images that have none.
    public int leftWidth;
    public int insetWidth;
    public static int maxTextureSize;
    public static boolean hdMode;
    /**
     * Busy flag that serialises loadScaledAtlas calls; init clears it.
     */
    public static boolean atlasLoading;
    public static Bitmap selectionCorner;
    /**
     * Runtime packer built by packAll; hasRegion, findRegion and the constructor look images up in
     * it, and disposeAtlases disposes it and sets it to null.
     */
    public static RuntimePacker packer;
    /**
     * One-shot routing flag: hasRegion sets it when the packer holds a name and the constructor
     * sets it from isMapTexture. findRegion consumes it by clearing it and then answers from the
     * packer instead of the atlas packages.
     */
    public static boolean packedLookup;
    /**
     * When set, packAll keeps the packer's pixmaps and then writes every packed page through
     * saveAllPixmaps.
     */
    public static boolean dumpTextures;
    /**
     * Stretched by drawLine, drawPixelInts, drawPixelRect and drawPixelRgba into lines and filled
     * rectangles through the scale arguments of drawRegion.
     */
    public static Bitmap pixelBitmap;
    public static Bitmap pixelRedBitmap;
    public static GameFont font;
    /**
     * When on, drawRegion and drawMesh outline each drawn image and label it with debugCounter and
     * its path; both clear the flag while drawing that outline so the nested draw calls are not
     * outlined too.
     */
    public static boolean drawPackingDebug;
    public static int debugCounter;
    /**
     * Maps requested image names, with or without .png, to replacement paths; init creates it
     * empty and the path constructor consults it first.
     */
    public static DictionaryKeyValue overrideMap;
    /**
     * Read when a file texture is created and by getFilter, which then returns mipmap min filters.
     */
    public static boolean useMipMaps;
    public static GameGDX gameGdx;
    public static int nextId;
    /**
     * Single Color reused by every drawRegion call and created in init, so init must run before
     * any draw.
     */
    public static Color tintColor;
    /**
     * Scratch sprite that drawRegion reconfigures for each sub-region draw; its origin, rotation
     * and scale carry over from the previous region draw unless they change.
     */
    public static Sprite tempSprite;
    /**
     * Loaded atlases keyed by their normalised path ending in .atlas, e.g. ui/hud.atlas. init
     * creates it, disposeAtlases sets it to null and loadAtlas recreates it on demand.
     */
    public static DictionaryKeyValue atlasPackages;
    /**
     * Handshake flag between loadAtlas or loadAtlasFile and the runnable they post to the render
     * thread.
     */
    public static boolean loadDone;
    /**
     * Result slot written by loadAtlasFile, directly or from its posted runnable, and returned to
     * the caller.
     */
    public static TextureAtlas tempAtlas;
    public static Packing defaultPacking;
    /**
     * The chained assignment starts both initialPacking and defaultPacking as NONE.
     */
    public static Packing initialPacking = defaultPacking = Packing.NONE;
    public static boolean keepPixmaps = false;
    /**
     * When set, hasRegion skips the packer and isMapTexture returns false, so no image is routed
     * to the packer.
     */
    public static boolean disablePacker = false;
    // Bitmaps drawn this frame; GameGDX clears it before each frame.
    public static int drawCount;
    public static Bitmap lastDrawnBitmap;
    // Maps are loaded from their package atlas when set, else from their gameData folder.
    public static boolean usePackages;
    // Image paths packed under another name, with that name; empty when packages keep the paths.
    public static DictionaryKeyValue pathToPackage = new DictionaryKeyValue();
    /**
     * packAll submits its four decode jobs here, one per slice of the file list.
     */
    public static ExecutorService loaderPool = Executors.newFixedThreadPool(4);
    /**
     * Runs packAll's single packing job, so packer.pack is called from one thread in file order.
     */
    public static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    public enum Packing {
        NONE,
        HUD,
        DEFAULT;

        Packing() {
        }
    }

    /**
     * Empty Bitmap for subBitmap to fill. It gets an id and is registered for disposal but has no
     * texture or sprite.
     */
    public Bitmap() {
        this.id = nextId++;
        ListsToDisposeLists.addBitmap(this);
    }

    /**
     * Wrap value 2 on both axes, which setWrap turns into ClampToEdge because only 1 means Repeat.
     */
    public Bitmap(String name) {
        this(name, 2, 2);
    }

    /**
     * wrapS and wrapT follow setWrap, where 1 is Repeat and any other value is ClampToEdge; the
     * steps below resolve the name and build the sprite.
     */
    public Bitmap(String name, int wrapS, int wrapT) {

        // Registration comes before loading, so a Bitmap that returns early for an unavailable
        // asset is still on the dispose list.
        ListsToDisposeLists.addBitmap(this);

        String overrideName = name.substring(0);

        // The name itself is tried first, then name plus .png, and a .tex name is looked up as its
        // .png form; e.g. an entry ui/ok.png to ui/ok_v2.png turns the request ui/ok into
        // ui/ok_v2.png.
        if (overrideMap != null) {
            if (overrideMap.containsKey(overrideName)) {
                overrideName = (String) overrideMap.get(overrideName);

                Debug.log("/*-/*-/*-/-" + name + " found on location " + overrideName + ".tex");
            } else if (overrideMap.containsKey(overrideName + ".png")) {
                overrideName = (String) overrideMap.get(overrideName + ".png");
            } else if (overrideName.endsWith(".tex")) {
                overrideName = (String) overrideMap.get(overrideName.replace(".tex", "") + ".png");
            }
        }

        // If the lookup gave null, the requested name is kept.
        if (overrideName != null)
            name = overrideName;
        // Names without an image extension get .png, then Content/ and a leading slash are
        // removed: /ui/ok becomes ui/ok.png and Content/ui/ok.tex becomes ui/ok.tex.
        if (name.endsWith(".png") || name.endsWith(".tex")) {
        } else {
            name = name + ".png";
        }

        if (!name.endsWith(".png") && !name.endsWith(".tex"))
            name = name + ".png";

        if (name.startsWith("Content/")) {
            name = name.replace("Content/", "");
        }

        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        Debug.log("Loading Bitmap..." + name, (short) 64);
        this.path = name;

        String thumbname = name.replace('/', '\\');
        // Map images, meaning a path beginning with map that is not .tex while the packer is
        // enabled, set packedLookup and go to the runtime packer instead of the atlas packages.
        packedLookup = isMapTexture();
        TextureAtlas.AtlasRegion region;
        // sprite is always null in a new object, so this branch runs whenever the image is not a
        // map texture and an atlas package holds it.
        if (sprite == null && packedLookup == false && (region = findRegion(name)) != null) {
            sprite = new Sprite(region);
            texture = sprite.getTexture();
            fromAtlas = true;
        } else {
            // An unavailable asset leaves texture and sprite null and skips the id and packing
            // assignments at the end.
            if (AssetsBundleManager.isAssetUnavailable(name)) {
                return;
            }
            // Creating a texture needs the GL context, so off the main thread the file load is
            // posted and this thread polls glReady; packer lookups make no GL call and run
            // directly.
            if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
                if (packedLookup) {
                    TextureAtlas.AtlasRegion a = packer.findRegion(name);
                    if (a != null) {
                        sprite = new Sprite(a);
                        texture = sprite.getTexture();
                    }
                } else {
                    //initialize the texture on the main thread but wait for it
                    glReady = false;

                    final String assetPath = name;
                    // This runnable executes on the render thread, so setMinMagFilter and setWrap
                    // take their direct branches instead of posting and waiting again.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                FileHandle file = AssetsBundleManager.resolveFileHandle(assetPath);
                                texture = new Texture(file, useMipMaps);
                                sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                                setMinMagFilter(2, 2);
                                setWrap(wrapS, wrapT);
                                glReady = true;
                            } catch (Exception e) {
                                glReady = true;
                            }
                        }
                    });
                    while (!glReady) {
                        PlatformService.sleepThread(1);
                    }
                }
            } else {
                if (packedLookup) {
                    TextureAtlas.AtlasRegion a = packer.findRegion(name);
                    if (a != null) {
                        sprite = new Sprite(a);
                        texture = sprite.getTexture();
                    }
                } else {
                    // On the main thread the file is loaded directly, with filter type 2 for min
                    // and mag, which means Linear, or MipMapLinearNearest for min when mipmaps are
                    // on.
                    FileHandle file = AssetsBundleManager.resolveFileHandle(name);
                    texture = new Texture(file, useMipMaps);

                    sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                    setMinMagFilter(2, 2);
                    setWrap(wrapS, wrapT);
                }
            }
        }
        // Every loaded sprite is flipped vertically; subBitmap and the sub-region path of
        // drawRegion work from that flipped state when they compute texture coordinates.
        sprite.flip(false, true);
        this.id = nextId++;
        this.packing = defaultPacking;
    }

    /**
     * Wraps an existing texture as a full-size, flipped sprite, and the texture is disposed with
     * this Bitmap; packing stays null.
     */
    public Bitmap(Texture texture2d) throws Exception {
        // Registration comes before the null check, so a Bitmap that throws here is still on the
        // dispose list.
        ListsToDisposeLists.addBitmap(this);
        if (texture2d == null) {
            throw new Exception("texture2d null");
        }

        this.texture = texture2d;
        sprite = new Sprite(texture2d, 0, 0, texture2d.getWidth(), texture2d.getHeight());
        sprite.flip(false, true);
        this.id = nextId++;
    }

    /**
     * Cuts a width by height area at (x, y) out of the parent's region, sharing its texture. The
     * parent sprite is flipped, so getRegionY reports the region's bottom row and subtracting the
     * height gives the top: a region starting at row 100 with height 50 reports 150, and y 10 maps
     * to texture row 110.
     */
    public static Bitmap subBitmap(Bitmap texture, int x, int y, int width, int height) {

        Bitmap bitmap = new Bitmap();

        bitmap.path = texture.path;
        bitmap.texture = texture.texture;
        bitmap.sprite = new Sprite(texture.texture, texture.sprite.getRegionX() + x, texture.sprite.getRegionY() - texture.getHeight() + y, width, height);
        bitmap.sprite.flip(false, true);
        bitmap.packing = texture.packing;
        return bitmap;
    }

    public static void setDrawPackingDebug(boolean val) {
        drawPackingDebug = val;
    }

    public static boolean getDumpTextures() {
        return dumpTextures;
    }

    public static void setDebugBounds(boolean val) {
        debugBounds = val;
    }

    public static void setKeepPixmaps(boolean val) {
        keepPixmaps = val;
    }

    public static void setHdMode(boolean val) {
        hdMode = val;
    }

    public static void clearScreen() {
        Gdx.gl.glClear(16384);
    }

    /**
     * Decodes every file into a Pixmap on four loaderPool workers, feeds them in list order to one
     * packing job on singleExecutor, then uploads the packed pages on the render thread. The
     * caller blocks until all three stages finish, and because the last stage waits on a posted
     * runnable, a call on the render thread would never return.
     */
    public static void packAll(ArrayList files) {
        packer = new RuntimePacker();
        final Pixmap pixmaps[] = new Pixmap[files.size()];
        int threadcount = 4;
        // The last worker also takes the remainder: for 10 files perThread is 2 and the workers
        // get 0-1, 2-3, 4-5 and 6-9, while with 3 files the first three get nothing.
        final int perThread = files.size() / threadcount;
        // done[0] to done[3] mark each decoder finished and done[4] the packer; done[0] is reused
        // afterwards as the upload signal.
        final boolean[] done = new boolean[(threadcount + 1)];
        for (int i = 0; i < threadcount; i++) {
            final int threadIndex = i;

            loaderPool.submit(new Runnable() {
                @Override
                public void run() {
                    int start = threadIndex * perThread;
                    int end = threadIndex + 1 >= threadcount ? files.size() : (threadIndex * perThread) + perThread;

                    for (int j = start; j < end; j++) {
                        try {
                            // A file that fails to decode leaves its slot null. The packer loop
                            // then skips that slot once all decoders are done.
                            pixmaps[j] = new Pixmap((FileHandle) files.get(j));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    done[threadIndex] = true;
                }
            });

        }

        singleExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Each slot is waited on until it is decoded or all four decoders are done, so
                // packing starts on early files while later ones are still decoding.
                for (int i = 0; i < files.size(); i++) {
                    while (pixmaps[i] == null && !(done[0] && done[1] && done[2] && done[3])) PlatformService.sleepThread(2);
                    if (pixmaps[i] == null) continue;
                    String path = ((FileHandle) files.get(i)).path();
                    // The folder is the path's second-to-last segment without the _skeleton
                    // suffix, e.g. assets/hero_skeleton/idle.png gives hero, and
                    // LowEndDeviceConfigManager supplies the pack scale for it.
                    String folder = path.split("/")[path.split("/").length - 2];
                    folder = folder.replace("_skeleton", "");
                    float s = LowEndDeviceConfigManager.getScaleFor(folder);
                    // Paths containing this marker are packed at scale 1 whatever their folder
                    // scale.
                    if (path.contains("coinS`prites")) {
                        s = 1;
                    }
                    // Folders for which isIncluded returns true are decoded but not packed; the
                    // others are packed under their path with assets_bundles_extracted/ removed.
                    if (!LowEndDeviceConfigManager.isIncluded(folder))
                        packer.pack(((FileHandle) files.get(i)).path().replace("assets_bundles_extracted/", ""), pixmaps[i], s);
                    // Each decoded Pixmap is freed as soon as it has been handed to the packer,
                    // and its slot is cleared.
                    pixmaps[i].dispose();
                    pixmaps[i] = null;
                }
                done[threadcount] = true;
            }
        });
        while (!done[0] || !done[1] || !done[2] || !done[3] || !done[threadcount]) {
            PlatformService.sleepThread(5);
        }

        done[0] = false;
        // updateTextures runs on the render thread because it creates GL textures. The packer's
        // pixmaps are disposed there unless dumpTextures is set.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                packer.updateTextures();
                if (!getDumpTextures()) {
                    packer.disposePixmaps();
                }
                done[0] = true;
            }
        });
        while (!done[0]) {
            PlatformService.sleepThread(5);
        }

        if (dumpTextures) {
            saveAllPixmaps();
        }
    }

    /**
     * Writes each packer texture to local storage as 1.png, 2.png and so on in the set's iteration
     * order, preparing the texture data first when it is not prepared.
     */
    public static void saveAllPixmaps() {
        int i = 1;
        for (ObjectSet.ObjectSetIterator it = packer.getTextures().iterator(); it.hasNext; ) {
            final FileHandle fh = Gdx.files.local((i) + ".png");
            i++;
            Texture t = (Texture) it.next();
            if (!t.getTextureData().isPrepared())
                t.getTextureData().prepare();
            PixmapIO.writePNG(fh, t.getTextureData().consumePixmap());
        }
    }

    /**
     * Lists the PNG files under path and packs them with packAll; a folder reported unavailable is
     * skipped.
     */
    public static void packFolder(final String path) {

        if (AssetsBundleManager.isAssetUnavailable(path)) return;
        ArrayList<FileHandle> fileHandles = new ArrayList<FileHandle>();
        GameGDX.instance.platform.listPngFiles(path, fileHandles, true);
        packAll(fileHandles);
    }

    public static void clearScreenBatch(PolygonSpriteBatch eg) {
        Gdx.gl.glClear(16384);

    }

    /**
     * If packedLookup is set, the flag is cleared and the packer answers. Otherwise the name, with
     * backslashes turned into slashes and .png removed, is tried against each atlas package after
     * the package's folder is stripped: key ui/hud.atlas and name ui\icons\star.png look up
     * icons/star. Returns null when atlasPackages is null or no package has the region.
     */
    public static TextureAtlas.AtlasRegion findRegion(String name) {
        if (packedLookup) {
            packedLookup = false;
            return packer.findRegion(name);
        }
        if (atlasPackages == null) return null;

        name = name.replace('\\', '/');
        name = name.replace(".png", "");

        Object[] e = atlasPackages.keys();
        for (int i = 0; i < e.length; i++) {
            TextureAtlas at = (TextureAtlas) atlasPackages.get((String) e[i]);
            // Every occurrence of the package folder, up to and including its last slash, is
            // removed, not only a leading one.
            String nn = name.replace(((String) e[i]).substring(0, ((String) e[i]).lastIndexOf("/") + 1), "");
            if (at.findRegion(nn) != null) {
                Debug.log("***Found in package: Bitmap: " + name + ", Package:" + e[i], (short) 64);

                return at.findRegion(nn);
            }
        }
        return null;
    }

    public static Texture.TextureFilter getTextureFilter(Bitmap bitmap, int type) {
        return bitmap.getFilter(type);
    }

    /**
     * Fills a w by h area by stretching pixelBitmap, with the position truncated to whole units.
     */
    public static void drawPixelRect(PolygonSpriteBatch eg, float x, float y, float w, float h, int r, int g, int b, int a) {
        drawRegion(eg, pixelBitmap, (int) (x), (int) (y), -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    /**
     * Keeps fractional positions, whereas drawBitmapRotated, drawBitmapAlpha and drawRegionTinted
     * truncate x and y to ints first.
     */
    public static void drawBitmap(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y) {
        drawRegion(eg, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapInts(PolygonSpriteBatch eg, Bitmap bitmap, int x, int y, int r, int g, int b, int a) {
        drawRegion(eg, bitmap, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, 1, 1);
    }

    public static void drawBitmapScaled(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y, float scale) {
        drawRegion(eg, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, scale, scale);
    }

    public static void drawBitmapRotated(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y, float originx, float originy, float angle, float scalex, float scaley) {
        drawRegion(eg, bitmap, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, 255, originx, originy, angle, scalex, scaley);
    }

    /**
     * The origin is the bitmap's centre, half its width and height rounded down, so rotation and
     * scale pivot there while x and y still place the sprite's corner.
     */
    public static void drawBitmapCentered(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y, float angle, float scalex, float scaley, Point offset) {
        drawBitmapAlpha(eg, bitmap, x, y, bitmap.getWidth() / 2, bitmap.getHeight() / 2, angle, scalex, scaley, 255);
    }

    public static void drawBitmapCenteredAlpha(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y, int alpha) {
        drawBitmapAlpha(eg, bitmap, x, y, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 0.0f, 1.0f, 1.0f, alpha);
    }

    /**
     * alpha is truncated to an int and used on the 0 to 255 scale.
     */
    public static void drawBitmapAlpha(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, float alpha) {
        drawRegion(eg, bitmap, (int) x, (int) y, -1, -1, -1, -1, 255, 255, 255, (int) alpha, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawRegionTinted(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y, float originx, float originy, float angle, float scalex, float scaley, int r, int g, int b, int a) {
        drawRegion(eg, bitmap, (int) x, (int) y, -1, -1, -1, -1, r, g, b, a, originx, originy, angle, scalex, scaley);
    }

    /**
     * offset is subtracted before truncation, e.g. x 105.7 with offset.x 100 draws at 5.
     */
    public static void drawBitmapRegionOffset(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y, int regionx, int regiony, int regionw, int regionh, float originx, float originy, float angle, float scalex, float scaley, Point offset) {
        drawRegion(eg, bitmap, (int) (x - offset.x), (int) (y - offset.y), regionx, regiony, regionw, regionh, 255, 255, 255, 255, originx, originy, angle, scalex, scaley);
    }

    public static void drawBitmapRegionOffsetTinted(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y, int regionx, int regiony, int regionw, int regionh, float originx, float originy, float angle, float scalex, float scaley, Point offset, int r, int g, int b, int a) {
        drawRegion(eg, bitmap, (int) (x - offset.x), (int) (y - offset.y), regionx, regiony, regionw, regionh, r, g, b, a, originx, originy, angle, scalex, scaley);
    }

    /**
     * Each corner image is centred on a rectangle corner: centre (100, 100), size 40 by 20 and an
     * 8 by 8 corner image give left 76, right 116, top 86 and bottom 106, so the left images span
     * 76 to 84 around edge 80.
     */
    public static void drawSelectionCorners(PolygonSpriteBatch eg, float centerx, float centery, float width, float height) {
        float halfWidth = width / 2.0f;
        float left = centerx - halfWidth - selectionCorner.getWidth() / 2;
        float right = centerx + halfWidth - selectionCorner.getWidth() / 2;
        float halfHeight = height / 2.0f;
        float top = centery - halfHeight - selectionCorner.getHeight() / 2;
        float bottom = centery + halfHeight - selectionCorner.getHeight() / 2;
        // one corner image, mirrored for each of the four corners
        drawRegion(eg, selectionCorner, left, top, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, 1);
        drawRegion(eg, selectionCorner, left, bottom, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, -1);
        drawRegion(eg, selectionCorner, right, top, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, 1);
        drawRegion(eg, selectionCorner, right, bottom, -1, -1, -1, -1, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, -1);
    }

    /**
     * x/y are the draw position, srcX/srcY the source offset and srcWidth/srcHeight the source
     * size; all four source values set to -1 draw the whole sprite. When an alternate skeleton
     * renderer is enabled, it takes over and origin and region arguments are ignored.
     */
    public static void drawRegion(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y, float srcX, float srcY, float srcWidth, float srcHeight, int r, int g, int b, int a, float originx, float originy, float angle, float scalex, float scaley) {
        if (SkeletonMeshRenderer.alternate != null && SkeletonMeshRenderer.alternate.isEnabled()) {
            SkeletonMeshRenderer.alternate.drawBitmap(eg, bitmap, x, y, angle, scalex, scaley, r, g, b, a);
            return;
        }

        // drawCount and lastDrawnBitmap count only the draws this method performs itself, not
        // those handed to the alternate renderer.
        drawCount++;
        lastDrawnBitmap = bitmap;
        // The angle is negated before it reaches the sprite; drawLine passes an already negated
        // atan2 angle, so its line ends up rotated by the plain atan2 result.
        angle = -angle;
        // Channels are given as 0 to 255 and divided by 255 into the shared tint colour.
        // r, g, b and a in that order.
        tintColor.r = r / 255f;
        tintColor.g = g / 255f;
        tintColor.b = b / 255f;
        tintColor.a = a / 255f;
        // All four source values at -1 draw the bitmap's own sprite; any other combination goes
        // through tempSprite below.
        if (srcX == -1 && srcY == -1 && srcWidth == -1 && srcHeight == -1) {

            bitmap.sprite.setColor(tintColor);

            bitmap.sprite.setPosition(x, y);
            // Origin, rotation and scale are written only when they differ from the sprite's
            // current values, and the sprite keeps them between draws.
            if (bitmap.sprite.getOriginX() != originx || bitmap.sprite.getOriginY() != originy)
                bitmap.sprite.setOrigin(originx, originy);
            if (bitmap.sprite.getRotation() != angle)
                bitmap.sprite.setRotation(angle);
            // The applied scale is the requested one times bitmap.scale, e.g. scalex 2 with
            // bitmap.scale 0.5 sets 1.
            if (bitmap.sprite.getScaleX() != scalex || bitmap.sprite.getScaleY() != scaley || bitmap.scale != 1)
                bitmap.sprite.setScale(scalex * bitmap.scale, scaley * bitmap.scale);

            // With a null eg nothing is drawn; in debug mode the texture and vertices are queued
            // on DebugScreenDisplay instead.
            if (eg == null) {
                if (Debug.debugMode)
                    DebugScreenDisplay.drawables.add(new DebugDrawable(bitmap.sprite.getTexture(), bitmap.sprite.getVertices()));
            } else {
                bitmap.sprite.draw(eg);
            }

            // Images whose path contains pixel.png or font get no outline. The flag is cleared
            // while the outline and label are drawn because drawPolyline and drawTextScaled draw
            // through this method again.
            if (drawPackingDebug && eg != null && !bitmap.path.contains("pixel.png") && !bitmap.path.contains("font")) {
                drawPackingDebug = false;
                float vertices[] = bitmap.sprite.getVertices();
                if (srcX != -1 || srcY != -1 || srcWidth != -1 || srcHeight != -1) {
                    vertices = tempSprite.getVertices();
                }
                // Outline thickness follows the camera zoom as round(1 / zoom): zoom 0.5 gives 2,
                // zoom 2 gives 1 because 0.5 rounds up, and zoom 4 gives 0.
                int size = Math.round(1 / GameManager.camera.getZoom());
                // A Sprite's vertex array holds five floats per corner with x and y first, so
                // these index pairs are the four corner positions.
                drawPolyline(eg, new float[]{vertices[0], vertices[1], vertices[5], vertices[6], vertices[10], vertices[11], vertices[15], vertices[16]}, size, 4, 226, 70, 226, 255, 0, 0);
                String name = bitmap.path;
                if (name != null) {
                    drawTextScaled(eg, (debugCounter++) + ": " + name, x, y, 0, 0, 255, 255, 0.5f);
                }
                drawPackingDebug = true;
            }

            // Adds the scaled on-screen area and the unscaled bitmap area, e.g. a 10 by 20 bitmap
            // at scale 2 adds 800 and 200.
            if (DebugScreenDisplay.trackFillRate && eg != null) {
                if (srcX == -1 && srcY == -1 && srcWidth == -1 && srcHeight == -1)
                    GameGDX.pixelFillCount += (double) (bitmap.getWidth() * scalex * bitmap.getHeight() * scaley);
                else
                    GameGDX.pixelFillCount += (double) (srcX * srcY);
                GameGDX.textureFillCount += (double) (bitmap.getWidth() * bitmap.getHeight());
            }
        } else {
            // The bitmap's sprite is unflipped for a moment so getRegionX and getRegionY report
            // its unflipped origin, then its flip state is restored. A sprite region at (100, 200)
            // with source (10, 5, 32, 32) makes tempSprite cover texture area (110, 205, 32, 32).
            boolean tempflipx = bitmap.sprite.isFlipX();
            boolean tempflipy = bitmap.sprite.isFlipY();

            bitmap.sprite.setFlip(false, false);

            tempSprite.setTexture(bitmap.texture);
            tempSprite.setRegion(
                    (int) (srcX + bitmap.sprite.getRegionX()),
                    (int) (srcY + bitmap.sprite.getRegionY()),
                    (int) srcWidth,
                    (int) srcHeight);
            // The size uses absolute source values, and tempSprite gets the same vertical flip as
            // loaded sprites.
            tempSprite.setSize(Math.abs(srcWidth), Math.abs(srcHeight));
            tempSprite.flip(false, true);

            bitmap.sprite.setFlip(tempflipx, tempflipy);

            tempSprite.setColor(tintColor);

            tempSprite.setPosition(x, y);
            if (tempSprite.getOriginX() != originx || tempSprite.getOriginY() != originy)
                tempSprite.setOrigin(originx, originy);
            if (tempSprite.getRotation() != angle)
                tempSprite.setRotation(angle);
            if (tempSprite.getScaleX() != scalex || tempSprite.getScaleY() != scaley || bitmap.scale != 1)
                tempSprite.setScale(scalex * bitmap.scale, scaley * bitmap.scale);

            if (eg == null) {
                if (Debug.debugMode)
                    DebugScreenDisplay.drawables.add(new DebugDrawable(tempSprite.getTexture(), tempSprite.getVertices()));
            } else {
                tempSprite.draw(eg);
            }

        }
    }

    /**
     * drawRegion with the colour given alpha first: a, r, g, b.
     */
    public static void drawImage(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y, float regionx, float regiony, float regionw, float regionh, int a, int r, int g, int b, float originx, float originy, float angle, float scalex, float scaley) {
        drawRegion(eg, bitmap, x, y, regionx, regiony, regionw, regionh, r, g, b, a, originx, originy, angle, scalex, scaley);
    }

    /**
     * Scales the bitmap to width by height pixels.
     */
    public static void drawStretched(PolygonSpriteBatch eg, Bitmap bitmap, float x, float y, float originx, float originy, float angle, float width, float height) {
        // A 64-pixel-wide bitmap drawn 128 wide gets scale 2; drawRegion then still multiplies in
        // bitmap.scale.
        drawRegion(eg, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, originx, originy, angle, width / bitmap.getWidth(), height / bitmap.getHeight());
    }

    /**
     * Adds the frame's own offset and subtracts offset, truncating to whole units, with white tint
     * and no rotation or scale.
     */
    public static void drawFrame(PolygonSpriteBatch eg, SpriteFrame frame, float x, float y, Point offset) {
        drawRegion(eg, frame.bitmap, (int) (x + frame.offsetX - offset.x), (int) (y + frame.offsetY - offset.y), -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0.0f, 1.0f, 1.0f);
    }

    /**
     * The frame offset is multiplied by the scale so it grows with the image, and the tint is full
     * white.
     */
    public static void drawFrameTinted(PolygonSpriteBatch eg, SpriteFrame frame, float x, float y, int regionx, int regiony, int regionw, int regionh, float originx, float originy, float angle, float scaleX, float scaleY, Point offset) {
        drawRegion(eg, frame.bitmap, (int) (x + (frame.offsetX * scaleX) - offset.x), (int) (y + (frame.offsetY * scaleY) - offset.y), regionx, regiony, regionw, regionh, 255, 255, 255, 255, originx, originy, angle, scaleX, scaleY);
    }

    public static void drawFrameScaled(PolygonSpriteBatch eg, SpriteFrame frame, float x, float y, float originx, float originy, float angle, float scaleX, float scaleY, Point offset) {
        drawRegion(eg, frame.bitmap, (int) (x + (frame.offsetX * scaleX) - offset.x), (int) (y + (frame.offsetY * scaleY) - offset.y), -1, -1, -1, -1, 255, 255, 255, 255, originx, originy, angle, scaleX, scaleY);
    }

    /**
     * The frame offset, scaled per axis, is turned by angle through Utility.cosDegrees and
     * sinDegrees before it is added, so the offset turns with the sprite.
     */
    public static void drawFrameRotated(PolygonSpriteBatch eg, SpriteFrame frame, float x, float y, float originx, float originy, float scaleX, float scaleY, float angle, int r, int g, int b, int a) {
        drawRegion(eg, frame.bitmap,
                (int) (x + (frame.offsetX) * scaleX * Utility.cosDegrees(angle) + (frame.offsetY) * scaleY * Utility.sinDegrees(angle)),
                (int) (y - (frame.offsetX) * scaleX * Utility.sinDegrees(angle) + (frame.offsetY) * scaleY * Utility.cosDegrees(angle)),
                -1, -1, -1, -1, r, g, b, a, originx, originy, angle, scaleX, scaleY);
    }

    /**
     * Same placement as drawFrameRotated with a full white tint.
     */
    public static void drawFrameRotatedWhite(PolygonSpriteBatch eg, SpriteFrame frame, float x, float y, float originx, float originy, float scaleX, float scaleY, float angle) {
        drawRegion(eg, frame.bitmap,
                (int) (x + (frame.offsetX) * scaleX * Utility.cosDegrees(angle) + (frame.offsetY) * scaleY * Utility.sinDegrees(angle)),
                (int) (y - (frame.offsetX) * scaleX * Utility.sinDegrees(angle) + (frame.offsetY) * scaleY * Utility.cosDegrees(angle)),
                -1, -1, -1, -1, 255, 255, 255, 255, originx, originy, angle, scaleX, scaleY);
    }

    // Text in the font's own colour.
    public static void drawString(PolygonSpriteBatch eg, String text, float x, float y) {
        drawTextInts(eg, text, (int) x, (int) y, 255, 255, 255, 255);
    }

    public static void drawString(PolygonSpriteBatch eg, String text, float x, float y, float scale) {
        drawTextScaled(eg, text, x, y, 255, 255, 255, 255, scale);
    }

    /**
     * Draws in red at the position minus offset.
     */
    public static void drawTextOffset(PolygonSpriteBatch eg, String text, float x, float y, Point offset) {
        drawTextColored(eg, text, (int) x - offset.x, (int) y - offset.y, 255, 0, 0, 255);
    }

    public static void drawTextRed(PolygonSpriteBatch eg, String text, float x, float y) {
        drawTextInts(eg, text, (int) x, (int) y, 255, 0, 0, 255);
    }

    public static void drawTextRedScaled(PolygonSpriteBatch eg, String text, float x, float y, float scale) {
        font.drawTinted(text, eg, x, y, 255, 0, 0, 255, scale);
    }

    public static void drawTextRgba(PolygonSpriteBatch eg, String text, float x, float y, ColorRGBA rgba) {
        drawTextInts(eg, text, (int) x, (int) y, rgba.r, rgba.g, rgba.b, rgba.a);
    }

    public static void drawTextRgbaScaled(PolygonSpriteBatch eg, String text, float x, float y, ColorRGBA rgba, float scale) {
        drawTextScaled(eg, text, (int) x, (int) y, rgba.r, rgba.g, rgba.b, rgba.a, scale);
    }

    public static void drawTextColored(PolygonSpriteBatch eg, String text, float x, float y, int r, int g, int b, int a) {
        font.drawColored(text, eg, (int) x, (int) y, r, g, b, a);
    }

    public static void drawTextInts(PolygonSpriteBatch eg, String text, int x, int y, int r, int g, int b, int a) {
        font.drawColored(text, eg, x, y, r, g, b, a);
    }

    public static void drawTextScaled(PolygonSpriteBatch eg, String text, float x, float y, int r, int g, int b, int a, float scale) {
        font.drawTinted(text, eg, x, y, r, g, b, a, scale);
    }

    public static void drawTextTransformed(PolygonSpriteBatch eg, String text, float x, float y, int r, int g, int b, int a, float scale, float angle, float originx, float originy) {
        font.drawTransformed(text, eg, x, y, r, g, b, a, scale, angle, originx, originy);
    }

    public static int getFontHeight() {
        return font.getLineHeight();
    }

    public static int measureText(String text) {
        return font.measureWidth(text);
    }

    public static void drawTextAtPoint(PolygonSpriteBatch eg, String text, Point p, Point offset) {
        drawTextRed(eg, text, p.x - offset.x, p.y - offset.y);
    }

    public static void drawTextAtPointScaled(PolygonSpriteBatch eg, String text, Point p, Point offset, float scale) {
        drawTextRedScaled(eg, text, p.x - offset.x, p.y - offset.y, scale);
    }

    public static void drawPoint(PolygonSpriteBatch eg, Point p) {
        drawPointMarker(eg, p.x, p.y);
    }

    public static void drawPointOffset(PolygonSpriteBatch eg, Point p, Point offset) {
        drawPointMarker(eg, p.x - offset.x, p.y - offset.y);
    }

    /**
     * A 5 by 5 red square drawn from (x, y) as its corner, not its centre.
     */
    public static void drawPointMarker(PolygonSpriteBatch eg, float x, float y) {
        drawPixelInts(eg, (int) x, (int) y, 5, 5, 255, 0, 0, 255);
    }

    public static void drawPointMarkerRgba(PolygonSpriteBatch eg, float x, float y, ColorRGBA rgba) {
        drawPixelInts(eg, (int) x, (int) y, 5, 5, rgba.r, rgba.g, rgba.b, rgba.a);
    }

    public static void drawPointMarkerOffset(PolygonSpriteBatch eg, float x, float y, Point offset) {
        drawPointMarker(eg, x - offset.x, y - offset.y);
    }

    /**
     * x and y are truncated before offset is subtracted, then a 5 by 5 square is filled through
     * drawPixelRect.
     */
    public static void drawPointMarkerRgbaOffset(PolygonSpriteBatch eg, float x, float y, Point offset, ColorRGBA rgba) {
        drawPixelRect(eg, (int) x - offset.x, (int) y - offset.y, 5.0f, 5.0f, rgba.r, rgba.g, rgba.b, rgba.a);
    }

    /**
     * points holds x, y pairs and joints counts the points. joints - 1 segments are drawn and then
     * a closing segment back to the first point, so 4 joints draw a closed quad. originx and
     * originy shift every point, nothing is drawn for joints of 0 or less, and points needs at
     * least 2 * joints floats.
     */
    public static void drawPolyline(PolygonSpriteBatch eg, float[] points, int thickness, int joints, int r, int g, int b, int a, float originx, float originy) {
        if (joints > 0) {

            for (int i = 0; i < joints * 2 - 2; i += 2) {
                drawLine(eg,
                        points[i] + originx,
                        points[i + 1] + originy,
                        points[i + 2] + originx,
                        points[i + 3] + originy,
                        thickness, r, g, b, a);
            }
            int i = joints * 2 - 2;
            drawLine(eg, points[i] + originx, points[i + 1] + originy, points[0] + originx, points[1] + originy, thickness, r, g, b, a);

        }
    }

    /**
     * Same closed outline over Vector2 points, with no origin shift.
     */
    public static void drawPolygonOutline(PolygonSpriteBatch eg, Vector2[] points, int thickness, int joints, int r, int g, int b, int a) {
        if (joints > 0) {

            for (int i = 0; i < joints - 1; i++) {
                drawLine(eg,
                        points[i].x,
                        points[i].y,
                        points[i + 1].x,
                        points[i + 1].y,
                        thickness, r, g, b, a);
            }
            int i = joints - 1;
            drawLine(eg, points[i].x, points[i].y, points[0].x, points[0].y, thickness, r, g, b, a);

        }
    }

    /**
     * Open unless closed is true; with one joint the loop draws nothing and closing draws a
     * zero-length segment.
     */
    public static void drawPointPolyline(PolygonSpriteBatch eg, Point[] points, int thickness, int joints, int r, int g, int b, int a, float originx, float originy, boolean closed) {
        if (joints > 0) {

            for (int i = 0; i < joints - 1; i++) {
                drawLine(eg,
                        points[i].x + originx,
                        points[i].y + originy,
                        points[i + 1].x + originx,
                        points[i + 1].y + originy,
                        thickness, r, g, b, a);
            }
            if (closed) {
                int i = joints - 1;
                drawLine(eg, points[i].x + originx, points[i].y + originy, points[0].x + originx, points[0].y + originy, thickness, r, g, b, a);
            }
        }
    }

    /**
     * Places divisions points evenly around cp, starting on the positive x side: 4 divisions give
     * cp plus (r, 0), (0, r), (-r, 0) and (0, -r) up to float rounding. With 0 divisions the array
     * is empty and nothing is drawn.
     */
    public static void drawCircle(PolygonSpriteBatch eg, Vector2 cp, float radius, int thickness, int divisions, int r, int g, int b, int a) {
        Vector2[] points = new Vector2[divisions];
        double u = 2 * Math.PI / divisions;
        double theta = 0f;
        for (int i = 0; i < divisions; i++) {
            float x = (float) (Math.cos(theta));
            float y = (float) (Math.sin(theta));

            points[i] = new Vector2(x * radius + cp.x, y * radius + cp.y);
            theta += u;
        }

        drawPolygonOutline(eg, points, thickness, divisions, r, g, b, a);
    }

    /**
     * centerx and centery are passed on unchanged and drawRectInts uses them as the corner.
     */
    public static void drawRect(PolygonSpriteBatch eg, float centerx, float centery, float width, float height, int r, int g, int b, int a, int thickness) {
        drawRectInts(eg, (int) centerx, (int) centery, (int) width, (int) height, r, g, b, a, thickness);
    }

    /**
     * Outline one unit thick.
     */
    public static void drawRect(PolygonSpriteBatch eg, float x, float y, float width, float height, int r, int g, int b, int a) {
        drawRectInts(eg, (int) x, (int) y, (int) width, (int) height, r, g, b, a, 1);
    }

    /**
     * (x, y) is a corner and the rectangle extends by +width and +height.
     */
    public static void drawRectInts(PolygonSpriteBatch eg, int x, int y, int width, int height, int r, int g, int b, int a, int thickness) {

        // E.g. (10, 20) with width 30 and height 40 traces (10, 20), (40, 20), (40, 60), (10, 60)
        // and back to the start.
        float x1 = x;
        float y1 = y;
        float x2 = x + width;
        float y2 = y + height;
        drawPolyline(eg, new float[]{x1, y1, x2, y1, x2, y2, x1, y2}, thickness, 4, r, g, b, a, 0, 0);

    }

    /**
     * Hands the mesh to SkeletonMeshRenderer. In packing-debug mode it then outlines the
     * axis-aligned box of the raw vertex positions shifted by (x, y), reading five floats per
     * vertex with x at 0, 5, 10 and y at 1, 6, 11.
     */
    public static void drawMesh(PolygonSpriteBatch eg, float[] vertices, float x, float y, float originx, float originy, float angle, float scale, short[] triangles, Bitmap bitmap, int r, int g, int b, int a) {
        SkeletonMeshRenderer.drawMesh(eg, vertices, x, y, originx, originy, angle, scale, triangles, bitmap, r, g, b, a);

        if (drawPackingDebug && !bitmap.path.contains("pixel.png")) {
            drawPackingDebug = false;
            int size = Math.round(1 / GameManager.camera.getZoom());
            float minx = vertices[0];
            float maxx = vertices[0];
            for (int i = 5; i < vertices.length; i += 5) {
                if (vertices[i] < minx) {
                    minx = vertices[i];
                }
                if (vertices[i] > maxx) {
                    maxx = vertices[i];
                }
            }
            float miny = vertices[1];
            float maxy = vertices[1];
            for (int i = 6; i < vertices.length; i += 5) {
                if (vertices[i] < miny) {
                    miny = vertices[i];
                }
                if (vertices[i] > maxy) {
                    maxy = vertices[i];
                }
            }
            minx = minx + x;
            maxx = maxx + x;
            miny = miny + y;
            maxy = maxy + y;
            drawPolyline(eg, new float[]{minx, miny, maxx, miny, maxx, maxy, minx, maxy}, size, 4, 226, 70, 226, 255, 0, 0);
            String name = bitmap.path;

            // The label is placed at (x, y).
            drawTextScaled(eg, (debugCounter++) + ": " + name, x, y, 0, 0, 255, 255, 0.5f);
            drawPackingDebug = true;
        }
    }

    /**
     * An unrotated mesh; the mesh scales by scaleX on both axes, and every caller passes equal
     * scales.
     */
    public static void drawPolygon(PolygonSpriteBatch eg, float[] vertices, float x, float y, float originx, float originy, float scaleX, float scaleY, short[] triangles, Bitmap bitmap, int r, int g, int b, int a) {
        drawMesh(eg, vertices, x, y, originx, originy, 0, scaleX, triangles, bitmap, r, g, b, a);
    }

    /**
     * Same as drawMesh but passes offsetX and offsetY to the renderer; the debug box is still
     * shifted by x and y only.
     */
    public static void drawMeshOffset(PolygonSpriteBatch eg, float[] vertices, float x, float y, float originx, float originy, float angle, float scale, short[] triangles, Bitmap bitmap, int r, int g, int b, int a, float offsetX, float offsetY) {
        SkeletonMeshRenderer.drawMesh(eg, vertices, x, y, originx, originy, angle, scale, triangles, bitmap, r, g, b, a, offsetX, offsetY);

        if (drawPackingDebug && !bitmap.path.contains("pixel.png")) {
            drawPackingDebug = false;
            int size = Math.round(1 / GameManager.camera.getZoom());
            float minx = vertices[0];
            float maxx = vertices[0];
            for (int i = 5; i < vertices.length; i += 5) {
                if (vertices[i] < minx) {
                    minx = vertices[i];
                }
                if (vertices[i] > maxx) {
                    maxx = vertices[i];
                }
            }
            float miny = vertices[1];
            float maxy = vertices[1];
            for (int i = 6; i < vertices.length; i += 5) {
                if (vertices[i] < miny) {
                    miny = vertices[i];
                }
                if (vertices[i] > maxy) {
                    maxy = vertices[i];
                }
            }
            minx = minx + x;
            maxx = maxx + x;
            miny = miny + y;
            maxy = maxy + y;
            drawPolyline(eg, new float[]{minx, miny, maxx, miny, maxx, maxy, minx, maxy}, size, 4, 226, 70, 226, 255, 0, 0);
            String name = bitmap.path;

            drawTextScaled(eg, (debugCounter++) + ": " + name, x, y, 0, 0, 255, 255, 0.5f);
            drawPackingDebug = true;
        }
    }

    public static void init() {
        atlasLoading = false;
        // nextId restarts at 0, so ids are unique only between init calls.
        nextId = 0;
        // These are created before any Bitmap is loaded, so the loads below see an empty override
        // map and no atlas packages.
        tintColor = new Color(Color.WHITE);
        overrideMap = new DictionaryKeyValue();
        maxTextureSize = PlatformService.getMaxTextureSize();
        resetPacking(Bitmap.Packing.NONE);
        atlasPackages = new DictionaryKeyValue();
        try {

            // The pixel images feed drawLine and the rectangle helpers, and the font feeds every
            // text helper. An IOException is logged and leaves the statics after the failing step,
            // such as tempSprite, unset.
            pixelBitmap = new Bitmap("donotdelete/pixel.png");
            pixelRedBitmap = new Bitmap("donotdelete/pixel_red.png");
            font = new GameFont("/donotdelete/font");

            selectionCorner = new Bitmap("selectionCorner.png");

            gameGdx = GameGDX.instance;

            tempSprite = new Sprite();
            drawPackingDebug = false;

        } catch (IOException e) {
            Debug.logException("Bitmap->static initializer", e);
            PlatformService.logException("Bitmap->static initializer", e);

        }
    }

    /**
     * Asks the packer first unless disablePacker is set, with .png still on the name. A hit sets
     * packedLookup so the next findRegion answers from the packer, so hasRegion and findRegion
     * must be called back to back. Otherwise the atlas packages are checked the way findRegion
     * does.
     */
    public static boolean hasRegion(String name) {
        name = name.replace('\\', '/');
        if (!disablePacker)
            if (packer != null) {
                if (packer.findRegion(name) != null) {
                    packedLookup = true;
                    return true;
                }
            }
        if (atlasPackages == null) return false;

        name = name.replace(".png", "");
        Object[] e = atlasPackages.keys();
        for (int i = 0; i < e.length; i++) {
            TextureAtlas at = (TextureAtlas) atlasPackages.get((String) e[i]);
            String nn = name.replace(((String) e[i]).substring(0, ((String) e[i]).lastIndexOf("/") + 1), "");
            if (at.findRegion(nn) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any path beginning with map counts, including maps/..., e.g. map/level1.png is true and
     * map/level1.tex is false.
     */
    public boolean isMapTexture() {
        return (path.startsWith("map")) && disablePacker == false && path.endsWith(".tex") == false;
    }

    /**
     * Type 1 picks nearest sampling and any other value linear; with mipmaps on they become
     * MipMapNearestNearest and MipMapLinearNearest.
     */
    public final Texture.TextureFilter getFilter(int type) {
        if (useMipMaps) {
            return type == 1 ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest;
        }
        return type == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
    }

    /**
     * Repeat calls do nothing once disposed is true. Off the main thread, the GL delete is posted
     * and the caller blocks until it runs. A Bitmap sharing its texture with others through
     * subBitmap disposes it for all of them; one cut from an atlas leaves the page to its atlas.
     */
    public void dispose() {
        if (disposed || fromAtlas) {
            return;
        }
        // The render thread could never run a task it is itself waiting for, so the thread check
        // chooses between posting and disposing directly.
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Debug.log("Disposing: " + path + " packing: " + packing);
                    // A GdxRuntimeException from Texture.dispose is logged, and disposed is set
                    // either way so the waiting thread is released.
                    try {
                        if (!disposed && texture != null) {
                            texture.dispose();
                        }
                    } catch (GdxRuntimeException e) {
                        Debug.log("Already disposed");
                    }
                    disposed = true;
                }
            });
            while (!disposed) {
                PlatformService.sleepThread(1);
            }
        } else {
            Debug.log("Disposing: " + path + " packing: " + packing);
            try {
                if (!disposed) {
                    if (texture != null) {
                        texture.dispose();
                    }
                }
            } catch (GdxRuntimeException e) {
                Debug.log("Already disposed");
            }
            disposed = true;
        }
    }

    /**
     * Sizes come from the sprite, so a subBitmap or atlas image reports its region size rather
     * than the texture's, and sprite scale is not included.
     */
    public int getHeight() {
        return (int) sprite.getHeight();
    }

    public int getWidth() {
        return (int) sprite.getWidth();
    }

    @Override
    public String toString() {
        return super.toString() + " : " + path;
    }

    /**
     * minFilter goes through getFilter, so mipmap settings apply; magFilter 1 is Nearest and
     * anything else Linear. Off the main thread it posts and waits on glReady, as the constructor
     * does.
     */
    public void setMinMagFilter(int minFilter, int magFilter) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            glReady = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setFilter(getTextureFilter(Bitmap.this, minFilter), magFilter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
                    glReady = true;
                }
            });
            while (!glReady) {
                PlatformService.sleepThread(1);
            }
        } else {
            this.texture.setFilter(getFilter(minFilter), magFilter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
        }
    }

    /**
     * Per axis, 1 means Repeat and any other value ClampToEdge; it handles threads the same way
     * setMinMagFilter does.
     */
    public void setWrap(int wrapS, int wrapT) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            glReady = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setWrap(wrapS == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge,
                            wrapT == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
                    glReady = true;
                }
            });
            while (!glReady) {
                PlatformService.sleepThread(1);
            }
        } else {
            this.texture.setWrap(wrapS == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge,
                    wrapT == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
        }
    }

    /**
     * drawLine after subtracting offset from both endpoints.
     */
    public static void drawLineOffset(PolygonSpriteBatch eg, float x1, float y1, float x2, float y2, int thickness, int r, int g, int b, int a, Point offset) {
        x1 -= offset.x;
        y1 -= offset.y;
        x2 -= offset.x;
        y2 -= offset.y;
        double deltaY = y2 - y1;

        double deltaX = x2 - x1;
        float angle = (float) (Math.atan2(deltaY, deltaX) * 180.0d / Math.PI);
        angle = -angle;

        float w = (float) (java.lang.Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)));
        drawRegion(eg,
                pixelBitmap,
                (int) x1,
                (int) y1,
                -1,
                -1,
                -1,
                -1,
                r,
                g,
                b,
                a,
                0,
                0,
                angle,
                w,
                thickness);
    }

    /**
     * Stretches pixelBitmap from the start point, with the length as x scale and thickness as y
     * scale, rotated about the start. E.g. (0, 0) to (3, 4) gives length 5 and about 53.13
     * degrees, which is negated here and negated back by drawRegion. The start point is truncated
     * to whole units.
     */
    public static void drawLine(PolygonSpriteBatch eg, float x1, float y1, float x2, float y2, int thickness, int r, int g, int b, int a) {
        double deltaY = y2 - y1;
        double deltaX = x2 - x1;
        float angle = (float) (Math.atan2(deltaY, deltaX) * 180.0d / Math.PI);
        angle = -angle;

        float w = (float) (java.lang.Math.sqrt(Math.pow(deltaX, 2) + Math.pow(deltaY, 2)));
        drawRegion(eg,
                pixelBitmap,
                (int) x1,
                (int) y1,
                -1,
                -1,
                -1,
                -1,
                r,
                g,
                b,
                a,
                0,
                0,
                angle,
                w,
                thickness);
    }

    /**
     * Draws one full-alpha line of thickness 4 from (x1, y1) to the point length ahead along x,
     * turned by angle around the start with Utility.rotateX and rotateY, with both ends shifted by
     * offset.
     */
    public static void drawArrow(PolygonSpriteBatch eg, float x1, float y1, float angle, float length, Point offset, int r, int g, int b) {
        float ex = x1 + length;
        float ey = y1;

        float rx = Utility.rotateX(x1, y1, ex, ey, angle);
        float ry = Utility.rotateY(x1, y1, ex, ey, angle);
        drawLine(eg, x1 - offset.x, y1 - offset.y, rx - offset.x, ry - offset.y, 4, r, g, b, 255);
    }

    public static void drawPixelInts(PolygonSpriteBatch eg, int x, int y, int w, int h, int r, int g, int b, int a) {
        drawRegion(eg, pixelBitmap, x, y, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, w, h);
    }

    public static void drawPixelRgba(PolygonSpriteBatch eg, float x, float y, float w, float h, ColorRGBA rgba) {
        drawRegion(eg, pixelBitmap, (int) x, (int) y, -1, -1, -1, -1, rgba.r, rgba.g, rgba.b, rgba.a, 0, 0, 0, w, h);
    }

    /**
     * Each 0 to 255 channel is divided by 255, e.g. 255 becomes 1.0.
     */
    public static void setClearColor(ColorRGBA rgba) {
        Gdx.gl.glClearColor(rgba.r / 255.0F, rgba.g / 255.0F, rgba.b / 255.0F, rgba.a / 255.0F);
    }

    public static void resetPacking(Packing packing) {
        defaultPacking = Packing.NONE;
    }

    /**
     * Affects only Bitmaps loaded by path afterwards; existing ones keep their packing.
     */
    public static void setPacking(Packing packing) {
        defaultPacking = packing;
    }

    public static void clearPacking() {
        defaultPacking = Packing.NONE;
    }

    /**
     * Normalises name to a path ending in .atlas with no leading slash, e.g. /ui/hud.png becomes
     * ui/hud.atlas. It does nothing if that key is already loaded, the asset is unavailable, or
     * the bundle lacks it.
     */
    public static void loadAtlas(String name) {
        if (atlasPackages == null) atlasPackages = new DictionaryKeyValue();

        if (name.endsWith(".png"))
            name = name.replace(".png", "");
        if (!name.endsWith(".atlas")) {
            name = name + ".atlas";
        }
        if (name.startsWith("/")) {
            name = name.substring(1);
        }

        if (atlasPackages.containsKey(name)) {
            return;
        }

        if (AssetsBundleManager.isAssetUnavailable(name)) return;
        if (!LoadResources.existsInBundle(name)) return;

        // Off the main thread the atlas is built on the render thread. A RuntimeException there is
        // carried back in failure and rethrown on the calling thread once loadDone releases it.
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            loadDone = false;
            final String a = name;
            final RuntimeException[] failure = new RuntimeException[1];
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    FileHandle file = AssetsBundleManager.resolveFileHandle(a);

                    try {
                        atlasPackages.put(a, new TextureAtlas(file));
                    } catch (RuntimeException e) {
                        failure[0] = e;
                    }
                    loadDone = true;
                }
            });
            while (!loadDone) {
                PlatformService.sleepThread(1);
            }
            if (failure[0] != null) throw failure[0];
        } else {
            FileHandle file = AssetsBundleManager.resolveFileHandle(name);

            atlasPackages.put(name, new TextureAtlas(file));
        }
        // Only a successful load reaches this registration; a failure throws before it.
        ListsToDisposeLists.addAtlas((TextureAtlas) atlasPackages.get(name));

    }

    /**
     * Unlike loadAtlas, it uses the path as given and does not store the atlas in atlasPackages.
     * The atlas is registered for disposal and returned, or null is returned for an unavailable
     * asset. tempAtlas and loadDone are shared statics, which loadScaledAtlas serialises with
     * atlasLoading.
     */
    public static TextureAtlas loadAtlasFile(final String a) {
        tempAtlas = null;
        if (AssetsBundleManager.isAssetUnavailable(a)) return null;
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            loadDone = false;
            final RuntimeException[] failure = new RuntimeException[1];
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    FileHandle file = AssetsBundleManager.resolveFileHandle(a);
                    try {
                        tempAtlas = new TextureAtlas(file);
                    } catch (RuntimeException e) {
                        failure[0] = e;
                    }
                    loadDone = true;
                }
            });
            while (!loadDone) {
                PlatformService.sleepThread(1);
            }
            if (failure[0] != null) throw failure[0];
        } else {
            FileHandle file = AssetsBundleManager.resolveFileHandle(a);
            tempAtlas = new TextureAtlas(file);
        }
        ListsToDisposeLists.addAtlas(tempAtlas);
        return tempAtlas;
    }

    public static TextureAtlas loadScaledAtlas(String name) {
        String atlasPath = name;
        if (name.contains("//")) {
            atlasPath = name.replace("//", "/");
        }
        Debug.log("loadTextuerAtlas: " + name);
        // Waits while another call holds atlasLoading, and every exit below releases the flag,
        // including the one where loading throws.
        while (atlasLoading) {
            PlatformService.sleepThread(2);
        }
        atlasLoading = true;
        TextureAtlas atlas;
        try {
            atlas = loadAtlasFile(atlasPath);
        } catch (RuntimeException e) {
            atlasLoading = false;
            throw e;
        }
        // when the atlas page was packed at runtime, point its regions into the packed page with the device scale applied
        if (hasRegion(atlasPath.replace(".atlas", ".png"))) {
            TextureRegion packedRegion = findRegion(atlasPath.replace(".atlas", ".png"));
            Array regions = atlas.getRegions();
            // The folder is the second-to-last path segment without _skeleton, as in packAll, so
            // the regions get the same scale their page was packed with.
            String[] parts = atlasPath.split("/");
            String folder = parts[parts.length - 2].replace("_skeleton", "");
            for (int i = 0; i < regions.size; i++) {
                TextureRegion region = (TextureAtlas.AtlasRegion) regions.get(i);
                float scale = LowEndDeviceConfigManager.getScaleFor(folder);
                float regionX = region.getRegionX();
                float regionY = region.getRegionY();
                float scaleY = scale;
                // Each region's position in the original page goes through Utility.scaledRotateX
                // and scaledRotateY at angle 0 with the folder scale, is added to the packed
                // page's origin and rounded up.
                float offsetX = Utility.scaledRotateX(0.0f, 0.0f, regionX, regionY, 0.0f, scale, scaleY);
                float offsetY = Utility.scaledRotateY(0.0f, 0.0f, region.getRegionX(), region.getRegionY(), 0.0f, scale, scaleY);
                int x = (int) Math.ceil(packedRegion.getRegionX() + offsetX);
                int y = (int) Math.ceil(packedRegion.getRegionY() + offsetY);
                float width = region.getRegionWidth();
                float height = region.getRegionHeight();
                // Regions wider or taller than 50 pixels scale by scale alone; smaller ones are
                // also multiplied by min(1, scale * 1.92). At scale 0.5 a 40-wide region becomes
                // ceil(40 * 0.5 * 0.96) = 20 and an 80-wide one becomes 40.
                int w = (int) Math.ceil(region.getRegionWidth() * scale * (width > 50.0f ? 1.0 : Math.min(1.0, scale * 0.96 / 0.5)));
                int h = (int) Math.ceil(region.getRegionHeight() * scale * (height > 50.0f ? 1.0 : Math.min(1.0, scale * 0.96 / 0.5)));
                region.setTexture(packedRegion.getTexture());
                region.setRegion(x, y, w, h);
            }
            atlasLoading = false;
            return atlas;
        }
        atlasLoading = false;
        return atlas;
    }

    /**
     * Normalises the name as loadAtlas does and returns after logging when atlasPackages exists
     * but lacks the key. Otherwise it removes and disposes that atlas, printing any exception.
     */
    public static void disposePackage(String name) {
        if (name.endsWith(".png"))
            name = name.replace(".png", "");
        if (!name.endsWith(".atlas")) {
            name = name + ".atlas";
        }
        if (name.startsWith("/")) {
            name = name.substring(1);
        }

        if (atlasPackages == null || atlasPackages.containsKey(name)) {
        } else {
            Debug.log("***Package not found: " + name, (short) 2);
            return;
        }

        try {
            if (atlasPackages != null) {
                ((TextureAtlas) atlasPackages.remove(name)).dispose();
                Debug.log("***Removed package");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes each package from a snapshot of the keys, then drops the dictionary and disposes
     * the packer; hasRegion answers false until loadAtlas or packAll run again.
     */
    public static void disposeAtlases() {
        if (atlasPackages == null) return;
        Object[] e = atlasPackages.keys();
        for (int i = 0; i < e.length; i++) {
            disposePackage((String) e[i]);
        }
        atlasPackages = null;
        if (packer != null) {

            packer.dispose();
        }
        packer = null;
    }
}
