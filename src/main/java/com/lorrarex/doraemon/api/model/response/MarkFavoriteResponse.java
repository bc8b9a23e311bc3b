/*
 * Serializable response carrying one Bonus, read-only.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class MarkFavoriteResponse implements Serializable {

    private Bonus bonus;

    public Bonus getBonus() {
        return bonus;
    }
}
