/*
 * A single process-wide flag that other code sets while a Spine-driven shake plays;
 * Camera2D.deallocateStatics clears it.
 */
package com.taltavik.gamemanager;

/**
 * Flag for a camera shake played by a Spine animation; while it is set GameGDX keeps updating and
 * painting the camera shake.
 */
public class CamShakeSpine {
    public static boolean isShaking;
}
