/*
 * The empty default lets implementers skip it. ParticleEffect calls it once per completed run.
 */
package com.taltavik.gamemanager.particleEngine;

/**
 * Told when an effect it was given at creation has finished playing.
 */
public interface ParticleEffectEventListener {
    default void onParticleEffectComplete(ParticleEffect effect) {
    }
}
