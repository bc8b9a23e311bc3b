/*
 * Carries an id, a score, a bonus and a flag that Gson fills from the JSON key "remove". Unlike
 * most models here, it is not Serializable.
 */
package com.lorrarex.doraemon.api.model.response;

import com.google.gson.annotations.SerializedName;

public class ScoreResponse {
    private long id;

    private int score;

    private Bonus bonus;

    @SerializedName("remove")
    private boolean isRemove;

    public boolean isRemove() {
        return isRemove;
    }

    public long getId() {
        return id;
    }

    public int getScore() {
        return score;
    }

    public Bonus getBonus() {
        return bonus;
    }
}
