/*
 * Value holder filled once by its constructor with the AI's name and plane, both scores and the
 * objective; the fields stay public, so a screen can change the scores afterwards.
 */
package com.taltavik.newgameproject.events;

import com.taltavik.newgameproject.events.metadata.GalaxyEvent.Objective;

/**
 * The two sides of a daily competitive event as the versus screen shows them.
 */
public class DailyCompetitiveMatchInfo {
    public String aiName;
    public int playerScore;
    public int aiScore;
    public String aiPlane;
    public Objective challengeType;

    public DailyCompetitiveMatchInfo(String aiName, int playerScore, int aiScore, String aiPlane, Objective challengeType) {
        this.aiName = aiName;
        this.playerScore = playerScore;
        this.aiScore = aiScore;
        this.aiPlane = aiPlane;
        this.challengeType = challengeType;
    }
}
