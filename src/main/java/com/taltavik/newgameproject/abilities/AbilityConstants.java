/*
 * Declares only an empty inner class named attributes, with no members.
 */
package com.taltavik.newgameproject.abilities;

public class AbilityConstants {
    public class attributes {
    }
}
