/*
 * Records camera state per frame: position, zoom in scaleX times 100, and viewport width and
 * height.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;

public class CameraDataContainer extends RecorderDataContainer {
    private static final long serialVersionUID = 6629685098267757690L;
    public short[] width;
    public short[] height;

    public CameraDataContainer() {
        super(RecorderConfig.bufferFrames);
        width = new short[RecorderConfig.bufferFrames];
        height = new short[RecorderConfig.bufferFrames];
        // Unused arrays are dropped, so the base record cannot be used, since it writes scaleY and
        // rotation.
        resourceIndex = null;
        rotation = null;
        drawOrder = null;
        scaleY = null;

    }

    public void record(long currentFrameNumber, float nposX, float nposY, float nzoom, short w, short h) {
        // Uses the same ring-buffer slot as the base record, so frames past the buffer length
        // overwrite the oldest slots.
        currentFrame = (short) ((currentFrameNumber - firstFrameNumber) % RecorderConfig.bufferFrames);
        lastFrameNumber = currentFrameNumber;
        posX[currentFrame] = (short) nposX;
        posY[currentFrame] = (short) nposY;
        scaleX[currentFrame] = (short) (nzoom * 100);
        width[currentFrame] = w;
        height[currentFrame] = h;

    }

    @Override
    public byte[] serialize() {
        return super.serialize();
    }

}
