/*
 * Builds a SpineSkeleton from data made in code and steps it frame by frame to count how often it
 * tells its owner that an animation completed. A single play must report once however long the
 * updates run past its end, and a play counted to three must report only after the third.
 */
package com.taltavik.platform;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SpineSkeletonTest {

    static class Owner implements AnimationEventListener {
        /**
         * Counts reports, so a repeated report shows as more than 1.
         */
        int completes;
        int lastCompleted;

        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            completes++;
            lastCompleted = animationId;
        }
    }

    /**
     * One root bone and one half-second animation without timelines, built in code.
     */
    static SpineSkeleton skeleton(Owner owner) {
        SkeletonData data = new SkeletonData();
        data.setName("test");
        data.getBones().add(new BoneData(0, "root", null));
        data.getAnimations().add(new Animation("open", new Array<Animation.Timeline>(), 0.5f));
        // The owner passed here is the listener that receives completion reports.
        return new SpineSkeleton(owner, null, data);
    }

    @Test
    public void anAnimationThatCompletesTellsItsOwnerOnce() {
        Owner owner = new Owner();
        SpineSkeleton skeleton = skeleton(owner);
        skeleton.setAnimation(PlatformService.hashString("open"), false);
        // two seconds of 60 fps frames, well past the animation's end
        for (int i = 0; i < 120; i++) {
            skeleton.update();
        }
        assertEquals(1, owner.completes);
        // The report carries the hashed name, the same id used to start the animation.
        assertEquals(PlatformService.hashString("open"), owner.lastCompleted);
    }

    @Test
    public void aCountedLoopTellsItsOwnerOnlyAfterItsLastPlay() {
        Owner owner = new Owner();
        SpineSkeleton skeleton = skeleton(owner);
        skeleton.play(PlatformService.hashString("open"), 3);
        // 1.2 s: two plays done, the third still running
        for (int i = 0; i < 72; i++) {
            skeleton.update();
        }
        // Earlier plays of the count must not report.
        assertEquals(0, owner.completes);
        // Two more seconds, 3.2 s in all, past the third play's end at 1.5 s, and still just one
        // report.
        for (int i = 0; i < 120; i++) {
            skeleton.update();
        }
        assertEquals(1, owner.completes);
    }
}
