package com.taltavik.newgameproject.events;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * Fluent holder of one player's record; each setter returns this so calls can be chained.
 */
public class PlayerProgress {
    public int wins;
    public int losses;
    public int draws;
    public int level;
    public int score;
    public boolean completed;
    public boolean unlocked;
    public DictionaryKeyValue defaults = new DictionaryKeyValue();

    public PlayerProgress setWins(int wins) {
        this.wins = wins;
        return this;
    }

    /**
     * A "default" key of 0 is always present, but entries in the passed map override it, including
     * a "default" of its own.
     */
    public PlayerProgress setDefaults(DictionaryKeyValue defaults) {
        this.defaults = new DictionaryKeyValue();
        this.defaults.put("default", 0);
        this.defaults.map.putAll(defaults.map);
        return this;
    }

    public PlayerProgress setLosses(int losses) {
        this.losses = losses;
        return this;
    }

    public PlayerProgress setLevel(int level) {
        this.level = level;
        return this;
    }

    public PlayerProgress setScore(int score) {
        this.score = score;
        return this;
    }

    public PlayerProgress setDraws(int draws) {
        this.draws = draws;
        return this;
    }

    public PlayerProgress markCompleted() {
        this.completed = true;
        return this;
    }

    public PlayerProgress setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        return this;
    }
}
