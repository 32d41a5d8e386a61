/*
 * Pairs a rank number with a name and score value; toString prints the name and value but not the
 * rank.
 */
package com.taltavik.newgameproject.events;

public class RankValue {
    public RankValue(int rankName, String name, float value) {
        this.rank = rankName;
        this.name = name;
        this.value = value;
    }

    public int getRank()
    {
        return rank;
    }

    public String getName()
    {
        return name;
    }

    public float getValue()
    {
        return value;
    }

    public int rank;
    public String name;
    public float value;


    @Override
    public String toString() {
        return "{" +
                "rankName='" + name + '\'' +
                ", value=" + value +
                '}';
    }
}
