/*
 * Records a decorative polygon per frame: position, whole-number rotation, draw order and 1-based
 * resource index, with no scale.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;

public class DecoPolyDataContainer extends RecorderDataContainer {
    private static final long serialVersionUID = 6729685098267757690L;

    public DecoPolyDataContainer() {
        super(RecorderConfig.bufferFrames);
        scaleX = null;
        scaleY = null;
    }

    /**
     * Writes fields directly because the base record would write the null scale arrays. The
     * resource index follows the same plus-1 rule, with 0 when the full table could not register
     * the name.
     */
    public void record(long currentFrameNumber, String resourceName, MetaDataContainer metaDataContainer, float nposX, float nposY, int nrotation, int drawOrder) {
        currentFrame = (short)((currentFrameNumber - firstFrameNumber) % RecorderConfig.bufferFrames);
        lastFrameNumber = currentFrameNumber;
        this.posX[currentFrame] = (short) nposX;
        this.posY[currentFrame] =(short) nposY;
        this.rotation[currentFrame] =(short) nrotation;
        this.drawOrder[currentFrame] = (short) drawOrder;
        int index = metaDataContainer.getCachedIndex(resourceName);
        if(index == -1){
            metaDataContainer.recordMetaData(resourceName);
            index = metaDataContainer.getCachedIndex(resourceName);

        }
        resourceIndex[currentFrame] =(short) (index + 1);
    }

    public DecoPolyDataContainer(int length) {
        super(length);
        scaleX = null;
        scaleY = null;
    }
}
