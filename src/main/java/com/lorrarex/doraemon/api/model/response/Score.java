package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

/**
 * Pairs a score with a Bonus; both can only be read through getters.
 */
public class Score implements Serializable {
    private static final long serialVersionUID = 7414057110048619737L;

    private int score;
    private Bonus bonus;

    public int getScore() {
        return score;
    }

    public Bonus getBonus() {
        return bonus;
    }
}
