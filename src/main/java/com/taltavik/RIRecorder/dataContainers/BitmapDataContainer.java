/*
 * Records one bitmap draw per frame: the shared position, scale, rotation and draw order, plus the
 * bitmap's origin and the 1-based index of its resource name in a MetaDataContainer.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;

public class BitmapDataContainer extends RecorderDataContainer {
    private static final long serialVersionUID = 6529685098267757690L;

    //origin of the bitmap, scaled by 100.
    public short[] originX;
    public short[] originY;


    public BitmapDataContainer() {
        super(RecorderConfig.bufferFrames);
        originX = new short[RecorderConfig.bufferFrames];
        originY = new short[RecorderConfig.bufferFrames];
    }

    /**
     * The origin is stored times 100, so 0.5 becomes 50. A new name is registered first and stored
     * as its slot plus 1, so 0 means no resource; that is also what is stored when the table is
     * full.
     */
    public void record(long currentFrameNumber, String resourceName, MetaDataContainer metaDataContainer, float nposX, float nposY, float n_orgX, float n_orgY, float nscaleX, float nscaleY, float nrotation, short drawOrder) {
        super.record(currentFrameNumber, nposX, nposY, nscaleX, nscaleY, nrotation, drawOrder);
        originX[currentFrame] = (short) (n_orgX * 100);
        originY[currentFrame] = (short) (n_orgY * 100);
        int index = metaDataContainer.getCachedIndex(resourceName);
        if (index == -1) {
            metaDataContainer.recordMetaData(resourceName);
            index = metaDataContainer.getCachedIndex(resourceName);

        }
        resourceIndex[currentFrame] = (short) (index + 1);
    }

    /**
     * Allocates every array itself at the given length, including the origin arrays.
     */
    public BitmapDataContainer(int length) {
        posX = new short[length];
        posY = new short[length];
        originX = new short[length];
        originY = new short[length];
        rotation = new short[length];
        scaleX = new short[length];
        scaleY = new short[length];
        drawOrder = new short[length];
        resourceIndex = new short[length];
    }
}
