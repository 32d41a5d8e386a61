/*
 * Answers two questions about a Spine timeline by checking its concrete type: whether it holds any
 * keyframes and which bone it drives.
 */
package com.taltavik.platform;

import com.esotericsoftware.spine.Animation;

/**
 * Timeline queries the game's own Spine build had on Timeline, written with the public 3.6 API.
 */
public class SpineTimelines {

    // A timeline without keyframes changes nothing.
    public static boolean isEmpty(Animation.Timeline timeline) {
        // CurveTimeline covers every curved timeline type; a type not checked here counts as not
        // empty.
        if (timeline instanceof Animation.CurveTimeline) return ((Animation.CurveTimeline) timeline).getFrameCount() == 0;
        if (timeline instanceof Animation.AttachmentTimeline) return ((Animation.AttachmentTimeline) timeline).getFrameCount() == 0;
        if (timeline instanceof Animation.DrawOrderTimeline) return ((Animation.DrawOrderTimeline) timeline).getFrameCount() == 0;
        if (timeline instanceof Animation.EventTimeline) return ((Animation.EventTimeline) timeline).getFrameCount() == 0;
        return false;
    }

    // The index of the bone a bone timeline moves, or -1 for any other timeline.
    public static int boneIndex(Animation.Timeline timeline) {
        // Scale and shear timelines extend TranslateTimeline in this API, so they give their bone
        // index as well.
        if (timeline instanceof Animation.RotateTimeline) return ((Animation.RotateTimeline) timeline).getBoneIndex();
        if (timeline instanceof Animation.TranslateTimeline) return ((Animation.TranslateTimeline) timeline).getBoneIndex();
        return -1;
    }
}
