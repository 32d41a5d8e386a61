package com.taltavik.newgameproject.player.guns;

/**
 * Base of the shotguns ShotGun1 to ShotGun5.
 */
public abstract class ShotGun extends Gun {
}
