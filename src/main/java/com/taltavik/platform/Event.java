/*
 * Plain fields of one timed event; at 60 per second, frame 90 lies 1.5 seconds in.
 */
package com.taltavik.platform;

/**
 * An event keyed to a frame (60 per second) of an animation or a music track.
 */
public class Event {
    public int id;
    public float frame;
    public float value;
    public String data;
    public boolean triggered;
}
