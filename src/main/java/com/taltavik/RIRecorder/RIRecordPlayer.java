/*
 * Replays a compressed recording of a game session as a view that can be scrubbed frame by frame.
 * The constructor reads serialized data containers, finds the frame range and preloads skeleton
 * pools, bitmaps and polygon maps that the recording's metadata names. Each update() moves
 * currentFrame from key or pointer input and then rebuilds drawList, the sorted list of containers
 * visible at that frame. paint() and paintGUI() then walk drawList: paint() draws maps and
 * background items in camera space, and paintGUI() draws foreground items, touch markers and the
 * timeline. The frame range, pools and metadata maps are built once in the constructor and read on
 * every later call.
 */
package com.taltavik.RIRecorder;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.RIRecorder.dataContainers.BitmapDataContainer;
import com.taltavik.RIRecorder.dataContainers.CameraDataContainer;
import com.taltavik.RIRecorder.dataContainers.DecoPolyDataContainer;
import com.taltavik.RIRecorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.RIRecorder.dataContainers.GameFontDataContainer;
import com.taltavik.RIRecorder.dataContainers.MetaDataContainer;
import com.taltavik.RIRecorder.dataContainers.RecorderDataContainer;
import com.taltavik.RIRecorder.dataContainers.SpineDataContainer;
import com.taltavik.RIRecorder.dataContainers.TouchDataContainer;
import com.taltavik.RIRecorder.utils.GzipUtils;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * The GameView and AnimationEventListener callbacks with empty bodies take no part in playback.
 */
public class RIRecordPlayer extends GameView implements AnimationEventListener {
    /**
     * Static, so every player shares one value; each constructor overwrites it with duration times
     * fps, for example 30 s at 30 fps gives 900.
     */
    public static int totalFrames = 0;
    /**
     * firstFrame and lastFrame come from the earliest firstFrameNumber and the latest
     * lastFrameNumber of the font, spine, bitmap and deco-poly containers.
     */
    public final int firstFrame, lastFrame, baseFps = 60;
    /**
     * The -999 start value never equals a clamped frame, so the first update() always builds the
     * draw list.
     */
    public int currentFrame, lastRenderedFrame = -999;
    /**
     * zoom is 0 until the first update() sets it to 1.0; getPlaybackX/Y and applySkeletonTransform
     * multiply by it.
     */
    public float zoom , lastTouchX , lastTouchY;
    /**
     * tickCount counts update ticks while stepping; lastStepTick is the tick at which currentFrame
     * last moved.
     */
    public long tickCount, lastStepTick;
    public boolean stepForward, stepBackward, continuousPlay = true;
    /**
     * Integer division gives entry 0 the colour (0, 255, 255) and entries 1 to 9 the colour (0, 0,
     * 255); only entry 0 is read by paintGUI().
     */
    public ColorRGBA[] touchColors = new ColorRGBA[10];
    /**
     * mapStartFrames maps a map's position in polygonMaps to the frame it starts at; levelByFrame
     * maps that start frame to the recorded level plus one.
     */
    public DictionaryKeyValue<Integer, Integer> mapStartFrames = new DictionaryKeyValue<>(), levelByFrame;
    public ArrayList<PolygonMap> polygonMaps;
    /**
     * activeSkeletons maps each SpineDataContainer visible this frame to its pooled skeleton;
     * skeletonPool holds skeletons under keys "metadataIndex_instance".
     */
    public final DictionaryKeyValue activeSkeletons, bitmaps, skeletonInstanceCount, metaDataContainers, skeletonPool;
    public final ArrayList<GameFontDataContainer> fontData;
    public final ArrayList<DecoPolyDataContainer> decoPolyData;
    public ArrayList<TouchDataContainer> touchData = new ArrayList<>();
    public final ArrayList<SpineDataContainer> spineData;
    public final ArrayList<BitmapDataContainer> bitmapData;
    public CameraDataContainer cameraData;
    public DeviceMetaDataContainer deviceMetaData;
    public int fps, durationInSeconds, ticksPerFrame;
    /**
     * Holds spine, bitmap and font containers of the current frame, sorted by their drawOrder
     * value at that frame.
     */
    public final ArrayList drawList;
    public RIRecordPlayer(RIRecorderPlayBackView view, String filePath) {
        levelByFrame = new DictionaryKeyValue<>();
        activeSkeletons = new DictionaryKeyValue();
        bitmaps = new DictionaryKeyValue();
        skeletonInstanceCount = new DictionaryKeyValue();
        metaDataContainers = new DictionaryKeyValue();
        spineData = new ArrayList<>();
        bitmapData = new ArrayList<>();
        fontData = new ArrayList<>();
        decoPolyData = new ArrayList();
        for (int i = 0; i < touchColors.length; i++) {
            touchColors[i] = new ColorRGBA(i / touchColors.length * 255, (touchColors.length - i) / touchColors.length * 255, 255, 255);
        }

        try {
            // The filePath argument is used as Base64 text of gzip data, not opened as a file
            // path.
            byte[] decompressedBytes = GzipUtils.gunzip(GameGDX.instance.platform.decodeBase64(filePath));

            ByteArrayInputStream byteIs = new ByteArrayInputStream(decompressedBytes);
            ObjectInputStream objectIs = new ObjectInputStream(byteIs);
            Object obj;
            // Reading ends when the stream yields null or throws at its end; the catch below keeps
            // every container read before that point.
            while ((obj = objectIs.readObject()) != null) {

                if (obj instanceof SpineDataContainer) {
                    spineData.add((SpineDataContainer) obj);
                } else if (obj instanceof BitmapDataContainer) {
                    bitmapData.add((BitmapDataContainer) obj);
                } else if (obj instanceof CameraDataContainer) {
                    cameraData = (CameraDataContainer) obj;
                } else if (obj instanceof TouchDataContainer) {
                    touchData.add((TouchDataContainer) obj);
                } else if (obj instanceof DeviceMetaDataContainer) {
                    deviceMetaData = (DeviceMetaDataContainer) obj;
                } else if (obj instanceof GameFontDataContainer) {
                    fontData.add((GameFontDataContainer) obj);
                } else if (obj instanceof DecoPolyDataContainer) {
                    decoPolyData.add((DecoPolyDataContainer) obj);
                } else if (obj instanceof MetaDataContainer) {
                    MetaDataContainer meta = (MetaDataContainer) obj;
                    metaDataContainers.put(meta.name, meta);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a camera container, getPlaybackX/Y return game coordinates unchanged and paint()
        // skips all polygon maps.
        if (cameraData == null) {
        	Debug.logInfo("");
        }
        fps = deviceMetaData.FPS;
        durationInSeconds = deviceMetaData.RECORDING_DURATION_IN_SECONDS;
        totalFrames = durationInSeconds * fps;
        // ticksPerFrame is how many 60 Hz update ticks one recorded frame spans: 30 fps gives 2,
        // 60 fps gives 1, and 24 fps gives 2 after truncation.
        ticksPerFrame = (int) (60.0f / fps);
        // Touch and camera containers are left out of this scan; if all four lists are empty, the
        // int casts of Long.MAX_VALUE and Long.MIN_VALUE give -1 and 0.
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;
        for (int i = 0; i < fontData.size(); i++) {
            RecorderDataContainer obj = fontData.get(i);
            if (obj.firstFrameNumber < startTime) {
                startTime = obj.firstFrameNumber;
            }
            if (obj.lastFrameNumber > endTime) {
                endTime = obj.lastFrameNumber;
            }
        }
        for (int i = 0; i < spineData.size(); i++) {
            RecorderDataContainer obj = spineData.get(i);
            if (obj.firstFrameNumber < startTime) {
                startTime = obj.firstFrameNumber;
            }
            if (obj.lastFrameNumber > endTime) {
                endTime = obj.lastFrameNumber;
            }
        }
        for (int i = 0; i < bitmapData.size(); i++) {
            RecorderDataContainer obj = (RecorderDataContainer) bitmapData.get(i);
            if (obj.firstFrameNumber < startTime) {
                startTime = obj.firstFrameNumber;
            }
            if (obj.lastFrameNumber > endTime) {
                endTime = obj.lastFrameNumber;
            }
        }
        for (int i = 0; i < decoPolyData.size(); i++) {
            RecorderDataContainer obj = (RecorderDataContainer) decoPolyData.get(i);
            if (obj.firstFrameNumber < startTime) {
                startTime = obj.firstFrameNumber;
            }
            if (obj.lastFrameNumber > endTime) {
                endTime = obj.lastFrameNumber;
            }
        }

        currentFrame = (int) startTime;
        lastFrame = (int) endTime;
        firstFrame = currentFrame;
        Bitmap.usePackages = true;
        Bitmap.loadAtlas("Images/GUI/GamePlayView/HUD" + "/package");
        skeletonPool = new DictionaryKeyValue();

        // Each entry has the form "path:scale:foreground", and maxInstances is a parallel array of
        // how many skeletons to pool for that entry.
        String[] skeletonMetaData = ((MetaDataContainer) metaDataContainers.get("skeletonPaths")).metaData;
        MetaDataContainer metaDataContainer = (MetaDataContainer) metaDataContainers.get("skeletonPaths");
        for (int i = 0; i < skeletonMetaData.length; i++) {
            if (skeletonMetaData[i] != null) {
                String[] metaString = skeletonMetaData[i].split(":");
                String skeletonPath = metaString[0];
                float spineScale = Float.parseFloat(metaString[1]);
                // A recorded scale of 0 falls back to 0.28.
                if (spineScale == 0) {
                    spineScale = 0.28f;
                }
                short maxInstance = metaDataContainer.maxInstances[i];
                try {
                    // SkeletonResources gets the folder part of the path, so "a/b/c.json" becomes
                    // "a/b"; if loading fails, the entry has no pooled skeletons and update()
                    // skips its containers.
                    SkeletonResources skeletonResource = new SkeletonResources(skeletonPath.substring(0, skeletonPath.lastIndexOf("/")), spineScale);
                    for (int j = 0; j < maxInstance; j++) {
                        SpineSkeleton skeleton = (new SpineSkeleton(this, skeletonResource));
                        skeleton.playbackMode = true;
                        // For entry 3 with maxInstances 2 this creates keys "3_0" and "3_1",
                        // matching the keys that update() builds from resourceId and the per-frame
                        // instance count.
                        skeletonPool.put(i + "_" + j, skeleton);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Entries have the form "path:flag"; the bitmap is keyed by its path, and the flag later
        // chooses between paint() and paintGUI().
        String[] bitmapPaths = ((MetaDataContainer) metaDataContainers.get("bitmapPaths")).metaData;
        for (int i = 0; i < bitmapPaths.length; i++) {
            if (bitmapPaths[i] != null) {
                String[] bitmapString = bitmapPaths[i].split(":");
                String bitmapPath = bitmapString[0];
                Bitmap bitmap = new Bitmap(bitmapPath);
                bitmaps.put(bitmapPath, bitmap);
            }
        }

        polygonMaps = new ArrayList<>();
        drawList=new ArrayList();
        if (deviceMetaData != null) {
            try {
                // Sorting the keys puts maps in start-frame order, so mapStartFrames index i pairs
                // with the i-th map added.
                Object[] keys = deviceMetaData.frameCountVsLevelMapping.keySet().toArray();
                Arrays.sort(keys);

                for(int i=0; i<keys.length; i++) {
                	if (deviceMetaData.frameCountVsLevelMapping.get(keys[i]) != null) {
	                	// The value has the form "mapName:?:level": field 0 names the map passed
	                	// to view.loadMap and field 2 is the level.
	                	String[] splitData = deviceMetaData.frameCountVsLevelMapping.get(keys[i]).split(":");
	                	PolygonMap map = view.loadMap(splitData[0]);
	                    if (polygonMaps != null) {
	                        polygonMaps.add(map);
	                        mapStartFrames.put(i, (Integer) keys[i]);
	                    }
	                    levelByFrame.put((Integer) keys[i], (Integer.parseInt(splitData[2]) + 1));
                	}
                	
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Converts a recorded game x to a screen x centred on the camera at currentFrame; for example,
     * posX 100 and width 800 give centre 500, so gameX 600 at zoom 1 with virtualWidth 1280 maps
     * to 740.
     */
    public float getPlaybackX(float gameX) {
    	if(cameraData == null)
    		return gameX;
        // Before the camera's first recorded frame the index is negative and the input passes
        // through unchanged.
        final int cameraIndex = (int) (currentFrame - cameraData.firstFrameNumber);
        
        if (cameraIndex >= 0) {
        	float cameraCenterX = ((cameraData.posX[cameraIndex] + cameraData.width[cameraIndex] / 2.0f));
            return ((gameX - cameraCenterX) * zoom) + (GameManager.virtualWidth / 2);
        }
        	
        return gameX;
    }
	
	/**
	 * Same conversion as getPlaybackX on the y axis, using posY, height and virtualHeight.
	 */
	public float getPlaybackY(float gameY) {
        if(cameraData == null)
    		return gameY;
        final int cameraIndex = (int) (currentFrame - cameraData.firstFrameNumber);
        
        if (cameraIndex >= 0) {
        	float cameraCenterY = ((cameraData.posY[cameraIndex] + cameraData.height[cameraIndex] / 2.0f));
            return ((gameY - cameraCenterY) * zoom) + (GameManager.virtualHeight / 2);
        }
        
        return gameY;
    }

    @Override
    public void keyTyped(int x, int y) {
    }

    @Override
    public void keyPressed(int keyCode, int pointer) {
        // 117 steps forward, 116 steps backward
        if (keyCode == 117) {
            this.stepForward = true;
        } else if (keyCode == 116) {
            this.stepBackward = true;
        }
    }

    /**
     * Releasing 117 or 116 stops that direction.
     */
    @Override
    public void keyReleased(int keyCode, int pointer) {
        if (keyCode == 117) {
            this.stepForward = false;
        } else if (keyCode == 116) {
            this.stepBackward = false;
        }
        // 176 toggles forward playback
        if (keyCode == 176) {
            stepForward = !stepForward;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // Pressing or dragging anywhere seeks by the x position along the timeline bar drawn in
        // paintGUI().
        seekToTouch(x);
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
        seekToTouch(x);
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void onResume() {

    }

    /**
     * Moves currentFrame from the step flags and clamps it, then rebuilds the camera zoom,
     * skeleton poses and sorted drawList only when the frame changed since the last build.
     */
    @Override
    public void update() {
        if (stepForward) {
            // With continuousPlay true the flag stays set and playback keeps running; with it
            // false each key press gives one tick.
            stepForward = continuousPlay;
            tickCount++;
            long delta = Math.abs(tickCount - lastStepTick);
            // The frame moves only after ticksPerFrame ticks have passed; with 2 ticks per frame
            // and lastStepTick 10, tick 11 does nothing and tick 12 advances one frame and sets
            // lastStepTick to 12.
            if (delta >= ticksPerFrame || lastStepTick == -1) {
                lastStepTick = tickCount;
                currentFrame += (int) (delta / (ticksPerFrame));
            }
        } else if (stepBackward) {
            stepBackward = continuousPlay;
            tickCount--;
            long delta = Math.abs(tickCount - lastStepTick);
            if (delta >= ticksPerFrame) {
                lastStepTick = tickCount;
                currentFrame -= (int) (delta / (ticksPerFrame));
            }
        }

        // The span is totalFrames * ticksPerFrame (900 frames at 2 ticks gives 1800); above the
        // span tickCount is bounded to its current multiple of the span, otherwise to 0..span.
        if (tickCount > (long) totalFrames * ticksPerFrame) {
        	long loop = tickCount / ((long) totalFrames * ticksPerFrame);
        	tickCount = (long) Utility.clamp(loop * ((long) totalFrames * ticksPerFrame), (loop + 1l) * ((long) totalFrames * ticksPerFrame), tickCount);
        }
        else {
        	tickCount = (long) Utility.clamp(0.0f, totalFrames * ticksPerFrame, tickCount);
        }
        
    	// Keeps currentFrame within firstFrame..lastFrame-1, so per-frame arrays are indexed
    	// inside the recorded range.
    	currentFrame = (int) Utility.clamp(firstFrame, lastFrame - 1,  currentFrame);
        
        // zoom is set before the early return, so the coordinate helpers see 1.0 even on frames
        // that skip the rebuild.
        zoom = 1.0f;

        if (lastRenderedFrame == currentFrame)
            return;

        lastRenderedFrame = currentFrame;

        if (cameraData != null) {
            final int cameraIndex = (int) (currentFrame - cameraData.firstFrameNumber);
            if (cameraIndex >= 0) {
                // scaleX is stored in hundredths: 150 gives a camera zoom of 1.5.
                float value = (float) cameraData.scaleX[cameraIndex] / 100.0f;
                GameManager.camera.setZoom(value);
            }
        }

        // All three collections describe a single frame and are rebuilt from scratch here.
        skeletonInstanceCount.clear();
        activeSkeletons.clear();
        drawList.clear();
        for (int i = 0; i < spineData.size(); i++) {
            SpineDataContainer resource = spineData.get(i);
            int frameNumber = (int) (currentFrame - resource.firstFrameNumber);
            if (frameNumber >= 0) {
                int resourceIndex = resource.resourceIndex[frameNumber];
                int resourceId = resourceIndex - 1;
                // A resourceIndex of 0 means no skeleton (id -1), and currentAnim 0 means no
                // animation; past the container's own last frame it is also skipped.
                if (resourceId == -1 || resource.currentAnim[frameNumber] == 0 || frameNumber > (resource.lastFrameNumber - resource.firstFrameNumber)) {
                    continue;
                }

                // The n-th container showing the same resource this frame takes pool key "id_n";
                // with maxInstances 2, a third container finds no "id_2" skeleton and is neither
                // drawn nor activated.
                int instance = (int) skeletonInstanceCount.getOrDefault(resourceId + "", 0);
                String key = (resourceId + "_" + instance);

                SpineSkeleton skeleton = (SpineSkeleton) skeletonPool.get(key);
                if (skeleton != null) {
                    skeletonInstanceCount.put(resourceId + "", ++instance);
                    activeSkeletons.put(resource, skeleton);
                    
                    drawList.add(resource);

                    MetaDataContainer skeletonMeta = (MetaDataContainer) metaDataContainers.get("skeletonPaths");
                    String skeletonMetaData = skeletonMeta.getMetaData(resourceId);
                    String[] metaData = skeletonMetaData.split(":");

                    // A new animation resets the skeleton to its setup pose first, so bones left
                    // by the previous animation do not carry over.
                    if (skeleton.currentAnimation != resource.currentAnim[frameNumber]) {
                        skeleton.skeleton.setToSetupPose();
                        skeleton.setAnimation(resource.currentAnim[frameNumber], false);
                        if (!skeleton.hasError) {
                            boolean foreground = Integer.parseInt(metaData[2]) != 0;
                            applySkeletonTransform(resource, frameNumber, skeleton, foreground);
                            // currentTime is in hundredths of a second (125 gives 1.25 s), clamped
                            // between 0.05 s and the animation's duration.
                            skeleton.setAnimationTime(Math.max(0.050000004f, Math.min(skeleton.getAnimationDuration(), resource.currentTime[frameNumber] / 100.0f)));
                            skeleton.skeleton.updateWorldTransform();
                            skeleton.updateState();
                            skeleton.skeleton.updateWorldTransform();
                            skeleton.updateState();
                            // Applying the transform again after the state updates makes the
                            // recorded position, scale and rotation the last values written before
                            // the final world transform.
                            applySkeletonTransform(resource, frameNumber, skeleton, foreground);
                            skeleton.skeleton.updateWorldTransform();

                        } else {
                        	Debug.logInfo("ERROR");
                        }
                    } else if (!skeleton.hasError) {
                        boolean foreground = Integer.parseInt(metaData[2]) != 0;
                        applySkeletonTransform(resource, frameNumber, skeleton, foreground);
                        // When the animation is unchanged only the time is moved, with no 0.05 s
                        // lower bound, and one update pass is enough.
                        skeleton.setAnimationTime(Math.min(skeleton.getAnimationDuration(), resource.currentTime[frameNumber] / 100.0f));
                        skeleton.skeleton.updateWorldTransform();
                        skeleton.updateState();
                    }
                }
            }
        }

        for (int i = 0; i < bitmapData.size(); i++) {
            BitmapDataContainer resource = bitmapData.get(i);
            int frameNumber = (int) (currentFrame - resource.firstFrameNumber);
            if (frameNumber >= 0) {
                // For bitmaps and fonts, a resourceIndex of 0 means nothing is shown at this
                // frame.
                int resourceId = resource.resourceIndex[frameNumber] -1;
                if (resourceId < 0) {
                    continue;
                }
                drawList.add(resource);
            }
        }

        for (int i = 0; i < fontData.size(); i++) {
            GameFontDataContainer resource;
            resource = fontData.get(i);
            int frameNumber = (int) (currentFrame - resource.firstFrameNumber);
            if (frameNumber >= 0) {
                int resourceId = resource.resourceIndex[frameNumber] -1;
                if (resourceId < 0) {
                    continue;
                }
                drawList.add(resource);
            }
        }

        if (drawList.size() > 0) {
            // Lower drawOrder values end up first and are drawn first, so later entries appear on
            // top.
            sortByDrawOrder(0, drawList.size() - 1, drawList);
        }
    }

    @Override
    public void onEvent(int animationIndex, String animationName) {

    }

    @Override
    public void onEventData(int animationIndex, int loopCount, String[] animationNames) {

    }

    /**
     * Draws the world layer: polygon maps whose start frame has been reached, then background
     * skeletons, unflagged bitmaps and background fonts from drawList.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float a) {
        for (int i = 0; i < polygonMaps.size(); i++) {
            PolygonMap map = polygonMaps.get(i);
            if (map == null)
                continue;

            if (cameraData == null)
                continue;

            final int cameraIndex = (int) (currentFrame - cameraData.firstFrameNumber);
            // A map is drawn only once currentFrame reaches the start frame recorded for its
            // index.
            if (cameraIndex < 0 || mapStartFrames.get(i) > currentFrame) {
                continue;
            }

            ArrayList entities = map.activeEntities;
            if (entities.size() > 0)
                map.quickSortByDrawOrder(0, entities.size() - 1, entities);
            for (int j = 0; j < entities.size(); j++) {

                float cameraPosX = ((cameraData.posX[cameraIndex] + cameraData.width[cameraIndex] / 2.0f));
                // Entities are painted relative to the camera centre at currentFrame, passed as a
                // new Point together with zoom.
                float cameraPosY = ((cameraData.posY[cameraIndex] + cameraData.height[cameraIndex] / 2.0f));
                ((Entity) entities.get(j)).paintPlayback(spriteBatch, new Point(cameraPosX, cameraPosY), zoom, this);
            }
            map.paintRecording(spriteBatch, this, Point.ZERO);
        }

        skeletonInstanceCount.clear();
        for (int i = 0; i < drawList.count(); i++) {
            Object obj = drawList.get(i);
            if (obj instanceof SpineDataContainer) {
                SpineDataContainer resource = (SpineDataContainer) obj;
                int frameNumber = (int) (currentFrame - resource.firstFrameNumber);
                int resourceIndex = resource.resourceIndex[frameNumber];
                int resourceId = resourceIndex - 1;

                //get spine skeleton
                SpineSkeleton skeleton = (SpineSkeleton) activeSkeletons.get(obj);
                MetaDataContainer skeletonMeta = (MetaDataContainer) metaDataContainers.get("skeletonPaths");
                String skeletonMetaData = skeletonMeta.getMetaData(resourceId);
                String[] metaData = skeletonMetaData.split(":");
                // Field 2 of the skeleton metadata is the foreground flag; 0 draws here and
                // non-zero draws in paintGUI().
                boolean foreground = Integer.parseInt(metaData[2]) != 0;
                if (!foreground) {
                    SpineSkeleton.paint(spriteBatch, skeleton.skeleton);
                }
            }
            else if (obj instanceof BitmapDataContainer) {
                BitmapDataContainer resource = (BitmapDataContainer) drawList.get(i);
                int frameNumber = (int) (currentFrame - resource.firstFrameNumber);
                int resourceIndex = resource.resourceIndex[frameNumber];
                int resourceId = resourceIndex - 1;
                if (resourceId == -1) {
                    continue;
                }

                MetaDataContainer metaContainer;
                String[] metaData;

                //get bitmap
                metaContainer = (MetaDataContainer) metaDataContainers.get("bitmapPaths");
                String bitmapMetaData = metaContainer.getMetaData(resourceId);
                metaData = bitmapMetaData.split(":");
                String bitmapPath = metaData[0];
                Bitmap bitmap = (Bitmap) bitmaps.get(bitmapPath);
                float rotation = resource.rotation[frameNumber];
                // Origin and scale are stored in hundredths; for example, scaleX 200 draws at
                // twice the size.
                float originX = resource.originX[frameNumber] / 100.0f;
                float originY = resource.originY[frameNumber] / 100.0f;
                float positionX = resource.posX[frameNumber];
                float positionY = resource.posY[frameNumber];
                float scaleX = resource.scaleX[frameNumber] / 100.0f;
                float scaleY = resource.scaleY[frameNumber] / 100.0f;

                // Bitmaps whose metadata flag is 0 are drawn here through the camera transform;
                // flagged ones are drawn untransformed in paintGUI().
                boolean bitmapFlip = Integer.parseInt(metaData[1]) != 0;

                if (!bitmapFlip) {
                    Bitmap.drawRegionTinted(spriteBatch, bitmap, getPlaybackX(positionX), getPlaybackY(positionY), originX, originY, rotation, scaleX, scaleY, 255, 255, 255, 255);
                }
            }
            else if (obj instanceof GameFontDataContainer) {
                GameFontDataContainer resource = (GameFontDataContainer) drawList.get(i);
                int frameNumber = (int) (currentFrame - resource.firstFrameNumber);
                int resourceIndex = resource.resourceIndex[frameNumber];
                int resourceId = resourceIndex - 1;

                //get Game Font
                MetaDataContainer metaContainer = (MetaDataContainer) metaDataContainers.get("fonts");
                String gameFontMetaData = metaContainer.getMetaData(resourceId);
                String[] metaData = gameFontMetaData.split(":");
                // The font path is everything before the last ':', and the last field is the
                // foreground flag, so a path that itself contains ':' stays whole.
                String gameFontPath = gameFontMetaData.substring(0, gameFontMetaData.lastIndexOf(":"));

                float scaleX = resource.scaleX[frameNumber] / 100.0f;
                float positionX = resource.posX[frameNumber];
                float positionY = resource.posY[frameNumber];

                boolean foreground = Integer.parseInt(metaData[metaData.length - 1]) != 0;

                if (!foreground) {
                    Bitmap.drawString(spriteBatch, gameFontPath, positionX, positionY, scaleX);
                }
            }
        }
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    /**
     * Draws the screen layer: foreground skeletons, flagged bitmaps and foreground fonts at their
     * raw recorded positions, then touch markers and the timeline bar.
     */
    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        skeletonInstanceCount.clear();
        for (int i = 0; i < drawList.count(); i++) {
            Object obj = drawList.get(i);
            if (obj instanceof SpineDataContainer) {
                SpineDataContainer resource = (SpineDataContainer) obj;
                int frameNumber = (int) (currentFrame - resource.firstFrameNumber);
                int resourceIndex = resource.resourceIndex[frameNumber];
                int resourceId = resourceIndex - 1;

                //get spine skeleton
                SpineSkeleton skeleton = (SpineSkeleton) activeSkeletons.get(obj);
                MetaDataContainer metaContainer;

                metaContainer = (MetaDataContainer) metaDataContainers.get("skeletonPaths");
                String skeletonMetaData = metaContainer.getMetaData(resourceId);
                String[] metaData = skeletonMetaData.split(":");
                boolean foreground = Integer.parseInt(metaData[2]) != 0;
                if (foreground) {
                    SpineSkeleton.paint(spriteBatch, skeleton.skeleton);
                }
            }
            else if (obj instanceof BitmapDataContainer) {
                BitmapDataContainer resource = (BitmapDataContainer) drawList.get(i);
                int frameNumber = (int) (currentFrame - resource.firstFrameNumber);
                int resourceIndex = resource.resourceIndex[frameNumber];
                int resourceId = resourceIndex - 1;
                if (resourceId == -1) {
                    continue;
                }

                MetaDataContainer metaContainer;
                String[] metaData;

                metaContainer = (MetaDataContainer) metaDataContainers.get("bitmapPaths");
                String bitmapMetaData = metaContainer.getMetaData(resourceId);
                metaData = bitmapMetaData.split(":");
                String bitmapPath = metaData[0];
                Bitmap bitmap = (Bitmap) bitmaps.get(bitmapPath);
                float originX = resource.originX[frameNumber] / 100.0f;
                float originY = resource.originY[frameNumber] / 100.0f;
                float rotation = resource.rotation[frameNumber];
                float scaleX = resource.scaleX[frameNumber] / 100.0f;
                float scaleY = resource.scaleY[frameNumber] / 100.0f;
                float positionX = resource.posX[frameNumber];
                float positionY = resource.posY[frameNumber];

                boolean bitmapFlip = Integer.parseInt(metaData[1]) != 0;

                // Flagged bitmaps are drawn only when their texture is loaded, without
                // getPlaybackX/Y.
                if (bitmapFlip && bitmap.texture != null) {
                    Bitmap.drawRegionTinted(spriteBatch, bitmap, positionX, positionY, originX, originY, rotation, scaleX, scaleY, 255, 255, 255, 255);
                }
            }
            else if (obj instanceof GameFontDataContainer) {
                GameFontDataContainer resource = (GameFontDataContainer) drawList.get(i);
                int frameNumber = (int) (currentFrame - resource.firstFrameNumber);
                int resourceIndex = resource.resourceIndex[frameNumber];
                int resourceId = resourceIndex - 1;

                //get Game Font
                MetaDataContainer metaContainer = (MetaDataContainer) metaDataContainers.get("fonts");
                String gameFontMetaData = metaContainer.getMetaData(resourceId);
                String[] metaData = gameFontMetaData.split(":");
                String gameFontPath = gameFontMetaData.substring(0, gameFontMetaData.lastIndexOf(":"));

                float scaleX = resource.scaleX[frameNumber] / 100.0f;
                float positionX = resource.posX[frameNumber];
                float positionY = resource.posY[frameNumber];

                boolean foreground = Integer.parseInt(metaData[metaData.length - 1]) != 0;

                if (foreground) {
                    Bitmap.drawString(spriteBatch, gameFontPath, positionX, positionY, scaleX);
                }
            }
        }

        for (int i = 0; i < touchData.size(); i++) {
            TouchDataContainer resource = touchData.get(i);
            
            int frameNumber = (int) (currentFrame - resource.firstFrameNumber);
            // Only touch containers that cover currentFrame are drawn.
            if (frameNumber < 0 ||  frameNumber > (resource.lastFrameNumber - resource.firstFrameNumber)) {
            	continue;
            }
                        
        	float positionX = resource.posX[frameNumber];
            float positionY = resource.posY[frameNumber];
            
            ColorRGBA color = touchColors[0];
            // A recorded position with a zero coordinate keeps the last known touch, so the marker
            // stays where the touch was last seen.
            if(positionX != 0 && positionY != 0) {
            	lastTouchX = positionX;
            	lastTouchY = positionY;
            }
            
            if(lastTouchX != -1 && lastTouchY != -1) {
            	// The marker is a 100 by 100 square centred on the touch point.
            	Bitmap.drawPixelRect(spriteBatch, (lastTouchX - 50),
            			(lastTouchY - 50), 100, 100, color.r, color.g, color.b, 255);
            }
        }
        // The bar runs from x = 100 to virtualWidth - 100 at 80% of the screen height.
        float barWidth = GameManager.virtualWidth - 100;
        float barHeight = GameManager.virtualHeight * 0.8f;
        Bitmap.drawLine(spriteBatch, 100, barHeight, barWidth, barHeight, 7, 0, 255, 0, 255);
        // The marker sits at the frame's share of the range; with virtualWidth 1280 the bar spans
        // 100..1180, so the middle frame is drawn at x = 640.
        Bitmap.drawCircle(spriteBatch, new Vector2(((currentFrame - firstFrame) * 1.0f) / (lastFrame - firstFrame) * (barWidth - 100f) + 100f, barHeight), 20, 6, 10, 255, 0, 255, 255);
    }

    /**
     * Inverts the bar mapping: with virtualWidth 1280, x = 640 gives (540 / 1080) = 0.5, which is
     * half way from firstFrame to lastFrame.
     */
    public final void seekToTouch(int touchX) {
    	float percentage = ((touchX - 100.0f) / (GameManager.virtualWidth - 200.0f));
        // Touches at or beyond the bar ends leave currentFrame unchanged.
        if(percentage > 0 && percentage < 1) {        	
        	currentFrame = (int) (firstFrame + (percentage * (lastFrame - firstFrame)));
        }        
        // Setting both tick fields to the same value makes the next step in update() start with a
        // delta of zero.
        tickCount = currentFrame;
        lastStepTick = currentFrame;
    }

    @Override
    public void onExit() {

    }


    public final void swapEntries(int i, int j, ArrayList list) {
        // Swaps within the platform list's backing java.util list.
        Collections.swap(list.list, i, j);
    }

    /**
     * Quicksort over list[minIndex..maxIndex] by each container's drawOrder at currentFrame, with
     * the middle element as pivot; ascending order means lower values are drawn first.
     */
    public void sortByDrawOrder(int minIndex, int maxIndex, ArrayList list) {
        RecorderDataContainer pivot = (RecorderDataContainer) list.get(((maxIndex - minIndex) / 2) + minIndex);
        // The pivot's drawOrder is read once into a fixed index, so the comparison value does not
        // change as entries are swapped.
        final int pivotNumber = (int) (currentFrame - pivot.firstFrameNumber);
        int m = minIndex, n = maxIndex;
        while (m <= n) {
            try {
                RecorderDataContainer currentContainer = (RecorderDataContainer) list.get(m);
                while (currentContainer.drawOrder[((int) (currentFrame - currentContainer.firstFrameNumber))] < pivot.drawOrder[pivotNumber])
                    currentContainer = (RecorderDataContainer) list.get(++m);
                currentContainer = (RecorderDataContainer) list.get(n);
                while (currentContainer.drawOrder[((int) (currentFrame - currentContainer.firstFrameNumber))] > pivot.drawOrder[pivotNumber])
                    (currentContainer) = (RecorderDataContainer) list.get(--n);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (m <= n) {
                swapEntries(m, n, list);
                m++;
                n--;
            }
        }
        // Recursion continues on the left part up to n and on the right part from m until each
        // part has one element.
        if (minIndex < n) sortByDrawOrder(minIndex, n, list);
        if (m < maxIndex) sortByDrawOrder(m, maxIndex, list);
    }

    /**
     * Background skeletons go through the camera conversion, while foreground ones use the raw
     * recorded position as screen coordinates.
     */
    public final void applySkeletonTransform(SpineDataContainer resource, int frameNumber, SpineSkeleton skeleton, boolean foreground) {
        if (!foreground) {
            skeleton.skeleton.setPosition(getPlaybackX(resource.posX[frameNumber]), getPlaybackY(resource.posY[frameNumber]));
        } else {
            skeleton.skeleton.setPosition(resource.posX[frameNumber], resource.posY[frameNumber]);            
        }
        // Scale is stored in hundredths and multiplied by zoom, so 50 gives 0.5 at zoom 1;
        // rotation is used exactly as recorded.
        skeleton.skeleton.getRootBone().setScale((resource.scaleX[frameNumber] / 100.0f * zoom), (resource.scaleY[frameNumber] / 100.0f * zoom));
        skeleton.skeleton.getRootBone().setRotation((resource.rotation[frameNumber]));
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float fTime, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void deallocate() {

    }
}
