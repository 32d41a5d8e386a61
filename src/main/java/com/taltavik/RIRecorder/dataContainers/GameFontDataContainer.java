/*
 * Records a text draw per frame: position, one uniform scale in scaleX times 100, draw order and
 * the 1-based index of the font resource name.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;

public class GameFontDataContainer extends RecorderDataContainer {

    private static final long serialVersionUID = 6929685098267757690L;
    public GameFontDataContainer() {
        super(RecorderConfig.bufferFrames);
        scaleY = null;
        rotation = null;

    }

    /**
     * Writes fields directly because the base record would write the null scaleY and rotation
     * arrays; a scale of 1.5 is stored as 150.
     */
    public void record(long currentFrameNumber, MetaDataContainer metaDataContainer, final String resourceName, float nposX, float nposY, float nscale, int drawOrder) {
        currentFrame = (short) ((currentFrameNumber - firstFrameNumber) % RecorderConfig.bufferFrames);
        lastFrameNumber = currentFrameNumber;
        scaleX[currentFrame] = (short) (nscale * 100);
        int index = metaDataContainer.getCachedIndex(resourceName);
        if (index == -1) {
            metaDataContainer.recordMetaData(resourceName);
            index = metaDataContainer.getCachedIndex(resourceName);
        }
        resourceIndex[currentFrame] = (short) (index + 1);
        this.posX[currentFrame] = (short) nposX;
        this.posY[currentFrame] = (short) nposY;
        this.drawOrder[currentFrame] = (short)drawOrder;
    }


    public GameFontDataContainer(int length) {
        super(length);
        scaleY = null;
        rotation = null;

    }
}
