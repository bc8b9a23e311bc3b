/*
 * Holds a list of Subject values in the field threads, plus a Bonus. The bonus is the only field
 * that has a setter.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;
import java.util.List;

public class Subjects implements Serializable {
    private static final long serialVersionUID = -4098878201808205704L;
    private List<Subject> threads;
    private Bonus bonus;

    public List<Subject> getThreads() {
        return threads;
    }

    public Bonus getBonus() {
        return bonus;
    }

    public void setBonus(Bonus bonus) {
        this.bonus = bonus;
    }
}
