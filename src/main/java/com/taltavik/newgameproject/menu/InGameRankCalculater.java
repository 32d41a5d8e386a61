/*
 * Uses only integer arithmetic. The names cover the ranks in pairs up to 8, then give 9 and 10 a
 * name each.
 */
package com.taltavik.newgameproject.menu;

/**
 * The 1 to 10 rank of a finished level: a tenth of the accuracy percentage, less two per death.
 */
public class InGameRankCalculater {
    public static final int MIN_RANK = 1;
    public static final int MAX_RANK = 10;

    public static int calculateRank(int deaths, int accuracy) {
        // Integer division drops the remainder. Accuracy 87 with 2 deaths gives 8 - 4 = 4, named
        // "victory"; 100 with none gives 10, "perfect". Results below 1 clamp to 1.
        int rank = accuracy / 10 - 2 * deaths;
        return Math.max(MIN_RANK, Math.min(MAX_RANK, rank));
    }

    public static String getRankName(int rank) {
        if (rank <= 2) return "good";
        if (rank <= 4) return "victory";
        if (rank <= 6) return "welldone";
        if (rank <= 8) return "awesome";
        if (rank == 9) return "epic";
        return "perfect";
    }
}
