package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;

import java.util.Arrays;

/**
 * This class will store the single touch data of the player in a recording session.
 *
 */
public class TouchDataContainer extends RecorderDataContainer {

    //version
    private static final long serialVersionUID = 7329685098267757690L;

    /**
     * Only posX and posY are kept for touches; the other per-frame arrays are nulled so nothing is
     * stored for them.
     */
    public TouchDataContainer() {
        super(RecorderConfig.bufferFrames);

        // mark unused values null
        resourceIndex = null;
        drawOrder = null;
        scaleX = null;
        scaleY = null;
        rotation = null;


        // clear all values to avoid junk data
        Arrays.fill(posX, (short) 0);
        Arrays.fill(posY, (short) 0);
    }

    @Override
    public void initialize(String entityName, long currentFrame) {
        super.initialize(entityName, currentFrame);
    }

    public void record(long currentFrame, float posX, float posY) {
        // The slot is the frame's offset from firstFrameNumber modulo bufferFrames, so the arrays
        // form a ring. With 900 buffer frames, frames 0 and 900 both map to slot 0 and the later
        // write replaces the earlier one. The short cast holds only while bufferFrames is at most
        // 32767.
        short i = (short) ((currentFrame - firstFrameNumber) % RecorderConfig.bufferFrames);
        this.currentFrame = i;
        lastFrameNumber = currentFrame;

        // Positions are cast to short, so fractions are dropped toward zero and values outside the
        // short range wrap.
        this.posX[i] = (short) posX;
        this.posY[i] = (short) posY;
    }
}
