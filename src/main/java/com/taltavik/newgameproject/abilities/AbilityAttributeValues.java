/*
 * Holds per-ability tuning numbers as public mutable fields, all zero by default except maxStacks,
 * which starts at 15.
 */
package com.taltavik.newgameproject.abilities;

public class AbilityAttributeValues {
    public int power;
    public int range;
    public int cooldown;
    public int duration;
    public float multiplier;
    public int count;
    public int maxStacks = 15;
    public int charges;
    public float speed;
}
