/*
 * Records one Spine skeleton per frame: base transform, animation index, animation time times 100
 * and 1-based resource index, and reports the instance count to the shared MetaDataContainer.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;

import java.io.Serializable;

public class SpineDataContainer extends RecorderDataContainer implements Serializable {
    private static final long serialVersionUID = 7229685098267757690L;

    public int[] currentAnim;
    public short[] currentTime;

    public SpineDataContainer() {
        super(RecorderConfig.bufferFrames);
        currentAnim = new int[RecorderConfig.bufferFrames];
        currentTime = new short[RecorderConfig.bufferFrames];
        resourceIndex = new short[RecorderConfig.bufferFrames];
    }

    public void record(long currentFrameNumber, String resourceName, int resourceCount, MetaDataContainer metaDataContainer, float nposX, float nposY, float nscaleX, float nscaleY, float nrotation, int anim, boolean flipX, float ntime, short drawOrder) {
        // A horizontal flip is stored as a negative scaleX, so 1.0 flipped becomes -100.
        record(currentFrameNumber, nposX, nposY, nscaleX * (flipX ? -1 : 1), nscaleY, nrotation, drawOrder);
        currentTime[currentFrame] = (short) (ntime * 100);
        currentAnim[currentFrame] = anim;
        int index = metaDataContainer.getCachedIndex(resourceName);
        if (index == -1) {
            metaDataContainer.recordMetaData(resourceName);
            index = metaDataContainer.getCachedIndex(resourceName);
        }
        // Guarded because setOccurrence would index maxInstances with -1 when the table is full.
        if (index != -1) {
            metaDataContainer.setOccurrence(resourceName, resourceCount);
        }
        resourceIndex[currentFrame] = (short) (index + 1);
    }

    public SpineDataContainer(int length) {
        super(length);
        currentAnim = new int[length];
        currentTime = new short[length];
        resourceIndex = new short[length];
    }
}
