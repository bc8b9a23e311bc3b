/*
 * Immutable holder that hands one Bonus, set at construction, to whoever receives the event.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.response.Bonus;

public class BonusEvent
{
    private final Bonus bonus;

    public BonusEvent(Bonus bonus)
    {
        this.bonus = bonus;
    }

    public Bonus getBonus()
    {
        return bonus;
    }
}
