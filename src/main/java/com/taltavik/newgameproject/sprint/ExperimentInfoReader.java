package com.taltavik.newgameproject.sprint;

/**
 * Holds no state or behaviour yet; kept as a placeholder type in the sprint package.
 */
public class ExperimentInfoReader {
}
