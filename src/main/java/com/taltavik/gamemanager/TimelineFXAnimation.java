/*
 * Adapts a particle effect to the Animation type for one entity and plays sounds tied to that
 * effect. The effect is loaded and created only when Game.gameLoaded is true; otherwise
 * particleEffect stays null and the forwarding methods do nothing. play starts the effect and a
 * randomly chosen sound group. Looping sounds report their play time through a callback and are
 * kept in playingSounds, which update refreshes by the entity's volume and stop clears.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class TimelineFXAnimation extends Animation {
    public ParticleEffect particleEffect;
    /**
     * Maps a sound id (Integer) to the Long time reported when it played. Only looping sounds with
     * a time other than -1 are stored, and a repeated id keeps only its latest time.
     */
    public DictionaryKeyValue playingSounds;
    public boolean looping;
    /**
     * Counts updates since the last volume refresh.
     */
    public int frameCount = 0;

    public TimelineFXAnimation(String iSFX, String iSetting, Entity entity) {
        this.entity = entity;
        // The entity's scale is read once here. Later changes reach the effect only through
        // setScale.
        float scale = entity.getScaleX();
        float scaleY = entity.getScaleY();
        animation = this;
        if (Game.gameLoaded) {
            ParticleEffectManager.getInstance().load(iSFX);
            particleEffect = ParticleEffectManager.createEffect(iSFX, iSetting, entity.position.x, entity.position.y, 0, -1, scale, scaleY, null, false, entity);
        }
        playingSounds = new DictionaryKeyValue();
    }

    @Override
    public void deallocate() {
    }

    @Override
    public int getWidth() {
        // A fixed size, whatever the effect's actual extent.
        return 300;
    }

    @Override
    public int getHeight() {
        return 300;
    }

    @Override
    public void setAnimation(int v, boolean singleFrame, int speed) {

    }

    @Override
    public void update() {
        if (particleEffect != null) {
            particleEffect.update();
            frameCount++;

            // refresh looping sound volumes every 30 frames
            if (frameCount > 30) {
                // The count is incremented before the check, so the refresh happens on the 31st
                // update after each reset.
                updateSoundVolumes();
                frameCount = 0;
            }
        }
    }

    public void render(PolygonSpriteBatch ob, Point p) {
        if (particleEffect != null) {
            particleEffect.render(ob, p);
        }
    }

    public void setCollider(CollisionAABB cc) {
        if (particleEffect != null) {
            particleEffect.collider = cc;
        }
    }

    public void setScale(float scale) {
        if (particleEffect != null) {
            particleEffect.setScale(scale);
        }
    }

    @Override
    public void setFrame(int v) {
    }

    public void setPosition(float x, float y) {
        if (particleEffect != null) {
            particleEffect.setPosition(x, y);
        }
    }

    public void setAngle(float angle) {
        if (particleEffect != null) {
            particleEffect.setAngle(angle);
        }
    }

    public void setSpeed(float speed) {
        if (particleEffect != null) {
            particleEffect.setSpeed(speed);
        }
    }

    /**
     * SoundManager receives looping when the sounds start, and the callback reads it again, so it
     * must be set before play to affect those sounds.
     */
    public void setLooping(boolean l) {
        looping = l;
    }

    public void play() {
        if (particleEffect != null) {
            particleEffect.start();
            playSoundGroup();
        }
    }

    /**
     * Dereferences particleEffect without a check, so callers must ensure it is non-null, as play
     * does.
     */
    public final void playSoundGroup() {
        if (particleEffect.soundGroups != null) {

            Integer[][] soundGroup = particleEffect.soundGroups;
            // One group index is drawn below soundGroups.length, and each id in that group starts
            // at the entity's current volume.
            int index = PlatformService.randomIntBelow(soundGroup.length);
            Integer[] soundIds = soundGroup[index];

            for (int i = 0; i < soundIds.length; i++) {
                final Integer soundId = soundIds[i];
                SoundManager.playSoundNotify(soundId, entity.volume, looping, new SoundCallBack() {
                    @Override
                    public void onSoundPlayed(int channel, long time, float pitch) {
                        // A sound reported with time -1 is not recorded, so it is never stopped or
                        // re-volumed later.
                        if (time != -1 && isLooping(TimelineFXAnimation.this)) {
                            getPlayingSounds(TimelineFXAnimation.this).put(soundId, time);
                        }
                    }
                });
            }
        }
    }
    /**
     * Static accessors let the anonymous callback reach this instance's map and flag.
     */
    public static DictionaryKeyValue getPlayingSounds(TimelineFXAnimation object){
        return object.playingSounds;
    }
    public static boolean isLooping(TimelineFXAnimation object){
        return object.looping;
    }
    public void stop() {
        if (particleEffect != null) {
            particleEffect.stop();
            stopAllSounds();
        }
    }

    public final void stopAllSounds() {
        // Each entry is removed through the iterator after it is stopped, so the map ends empty.
        Iterator keysIterator = playingSounds.keyIterator();
        while (keysIterator.hasNext()) {
            Integer key = (Integer) keysIterator.next();
            stopSound(key, (Long) playingSounds.get(key));
            keysIterator.remove();
        }
    }

    public final void stopSound(Integer key, Long time) {
        // Passes the stored id and play time to SoundManager.seekSound.
        SoundManager.seekSound(key, time);
    }

    public final void updateSoundVolumes() {
        Iterator keysIterator = playingSounds.keyIterator();
        while (keysIterator.hasNext()) {
            Integer key = (Integer) keysIterator.next();
            Long time = (Long) playingSounds.get(key);
            Sound sound = SoundManager.getSound(key);
            // The volume is read per entry, so a volume of 0 or less stops and drops every tracked
            // sound in one pass. Otherwise each sound instance, addressed by its stored time, gets
            // the new volume.
            float currentVolume = entity.volume;
            if (currentVolume <= 0) {
                stopSound(key, time);
                keysIterator.remove();
            } else {
                // When no Sound is found for the id, the entry stays tracked.
                if (sound != null) {
                    sound.setVolume(time, currentVolume);
                }
            }
        }
    }

}
