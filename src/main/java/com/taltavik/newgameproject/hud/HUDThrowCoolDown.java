/*
 * Declares an empty HUD class with no fields or behaviour.
 */
package com.taltavik.newgameproject.hud;

public class HUDThrowCoolDown{
}
