/*
 * Wraps a libGDX model instance and its animation controller, and fires per-animation timed events
 * to the owning GameObject. update advances the animation by a fixed 1/60 second, then fires any
 * events whose frame has been reached, and reports once when an animation has ended. Events fire
 * at most once per play, and the loop callback re-arms them so they fire again on each loop.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;
import com.taltavik.gamemanager.GameObject;

public class Model3D implements AnimationController.AnimationListener {
	public GameObject owner;
	public Model model;
	public ModelInstance modelInstance;
	public AnimationController animationController;
	public AnimationController.AnimationDesc currentAnimation;
	/**
	 * Maps an animation id to its Event array; it must be set before update runs with an animation
	 * playing.
	 */
	public DictionaryKeyValue eventsByAnimation;
	public boolean animationEnded;
	/**
	 * One vector shared by all instances; releaseTempVector sets it to null for everyone.
	 */
	public static Vector3 tempVector = new Vector3();
	public boolean disposed;
	public boolean ready;

	public static void releaseTempVector() {
		tempVector = null;
	}

	@Override
	public void onEnd(AnimationController.AnimationDesc animation) {
		// Only sets a flag; update reads it and clears it, so the end is reported exactly once.
		animationEnded = true;
	}

	@Override
	public void onLoop(AnimationController.AnimationDesc animation) {
		resetEvents();
	}

	public void clearDisposed() {
		if (disposed) return;
		disposed = false;
	}

	public void fireEvents() {
		Event[] events = (Event[]) eventsByAnimation.get(currentAnimation.animation.id);
		if (events == null) return;

		for (Event e : events) {
			if (e.triggered) continue;

			// event frames are counted at 60 frames per second
			if (currentAnimation.time >= (e.frame / 60.0f)) {
				e.triggered = true;
				if (owner != null) {
					owner.animationEvent(e.id, e.value, e.data);
				}
			}
		}
	}

	public void resetEvents() {
		Event[] events = (Event[]) eventsByAnimation.get(currentAnimation.animation.id);
		if (events == null) return;

		for (Event e : events) {
			e.triggered = false;
		}
	}

	/**
	 * Hands this object to the controller as its listener, which is how onEnd and onLoop get
	 * called.
	 */
	public void playAnimation(String name, int playForTimes) {

		if (name == null)
			throw new IllegalArgumentException("animation not found!!!: " + name);

		currentAnimation = animationController.setAnimation(name, playForTimes, this);
	}

	public boolean update() {
		// The step is always 1/60 second whatever the real frame time, so animation speed follows
		// the number of update calls.
		animationController.update(0.016666668f);
		if (currentAnimation != null)
			fireEvents();

		if (animationEnded) {
			animationEnded = false;
			return true;
		}
		return false;
	}
}
