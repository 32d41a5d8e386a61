package com.taltavik.newgameproject.player.guns;

/**
 * A gun of the shop list; it shoots like the base gun.
 */
public class MachineGun5 extends Gun {
}
