/*
 * Only a mutable static experiment name, kept in a nested class.
 */
package com.taltavik.newgameproject;

/**
 * Names used in analytics events.
 */
public class AnalyticsConstants {

    public static class Experiments {
        // The A/B experiment the level clear screen reports on
        public static String activeExperiment = "levelClearRewards";
    }
}
