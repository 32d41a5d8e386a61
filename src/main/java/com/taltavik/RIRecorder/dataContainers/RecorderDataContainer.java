/*
 * Base for per-frame recording buffers: parallel short arrays indexed by a ring-buffer slot taken
 * from the frame number. Callers initialize a container with its id and starting frame, then
 * record once per frame. Subclasses null the arrays they do not use and add their own. Values are
 * stored as shorts, with scales multiplied by 100.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.GzipUtils;
import com.taltavik.RIRecorder.utils.RecorderConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public abstract class RecorderDataContainer implements Serializable {
    private static final long serialVersionUID = 7129685098267757690L;
    public String containerUUID;
    public long firstFrameNumber;
    public long lastFrameNumber;
    /**
     * Slot written by the latest record call.
     */
    public short currentFrame = 0;

    public short[] posX;
    public short[] posY;
    public short[] rotation;
    public short[] scaleX;
    public short[] scaleY;
    public short[] drawOrder;
    public short[] resourceIndex;

    /**
     * Call this before record, since slots are counted from firstFrameNumber; it resets resource
     * indices to 0, meaning no resource.
     */
    public void initialize(String containerUUID, long currentFrameNumber ) {
        this.containerUUID = containerUUID;
        firstFrameNumber = currentFrameNumber;
        lastFrameNumber = firstFrameNumber;
        if(resourceIndex!=null) {
            Arrays.fill(resourceIndex, (short) 0);
        }
    }

    public void record( long currentFrameNumber, float nposX, float nposY, float nscaleX, float nscaleY, float nrotation, short drawOrder ) {
        // With firstFrameNumber 1000 and a 300-frame buffer, frame 1305 goes to slot 5, over what
        // frame 1005 wrote; a frame below firstFrameNumber gives a negative slot. Float-to-short
        // casts drop fractions, so scale 1.25 is stored as 125.
        currentFrame = (short)((currentFrameNumber - firstFrameNumber) % RecorderConfig.bufferFrames);
        lastFrameNumber = currentFrameNumber;
        this.posX[currentFrame] = (short) nposX;
        this.posY[currentFrame] =(short) nposY;
        this.scaleX[currentFrame] = (short) (nscaleX * 100);
        this.scaleY[currentFrame] = (short) (nscaleY * 100);
        this.rotation[currentFrame] = (short) nrotation;
        this.drawOrder[currentFrame] = drawOrder;
    }

    /**
     * Returns the uncompressed Java-serialized bytes, or null on failure; the gzipped copy feeds
     * only the logged size line.
     */
    public byte[] serialize() {
        byte [] data =  null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(this);
            objectOutputStream.flush();
            data = byteArrayOutputStream.toByteArray();
            byte[] gziped = GzipUtils.gzip(data);

            System.out.println("Raw:" + data.length + ",Compressed:" + gziped.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException ignored){}
        }
        return data;
    }

    /**
     * Writes into a stream the caller owns, so several containers can share one stream; failures
     * are only printed.
     */
    public void serializeLinear(ObjectOutputStream objectOutputStream) {
        try {
            objectOutputStream.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Leaves every array null, for subclasses that allocate their own.
     */
    public RecorderDataContainer(){

    }

    public RecorderDataContainer(int length) {
        posX = new short[length];
        posY = new short[length];
        rotation = new short[length];
        scaleX = new short[length];
        scaleY = new short[length];
        drawOrder = new short[length];
        resourceIndex = new short[length];
    }
}
