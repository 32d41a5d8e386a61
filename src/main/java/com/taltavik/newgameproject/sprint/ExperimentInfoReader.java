package com.taltavik.newgameproject.sprint;

import com.taltavik.newgameproject.Game;

/**
 * The A/B experiment this install takes part in, as remote config names it: the experiment name
 * ("experimentName") and the variant assigned ("experimentVariant"). Both are "" when unset.
 */
public class ExperimentInfoReader {

    public static String getExperimentName() {
        return Game.getRemoteString("experimentName");
    }

    public static String getVariant() {
        return Game.getRemoteString("experimentVariant");
    }
}
