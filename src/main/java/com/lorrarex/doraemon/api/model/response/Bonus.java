package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class Bonus implements Serializable {

    private static final long serialVersionUID = -846901589781440230L;
    private String snowUrl;
    private String stampUrl;
    private long startTimestamp;
    private long endTimestamp;
    /**
     * Identity key taken from the clock at creation. equals and hashCode use only this key, so
     * bonuses with identical URLs and times differ unless they were created in the same
     * millisecond.
     */
    private long customKey = System.currentTimeMillis();

    public Bonus() {}

    public Bonus(String snowUrl, String stampUrl, long startTimestamp, long endTimestamp) {
        this.snowUrl = snowUrl;
        this.stampUrl = stampUrl;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    public String getSnowUrl() {
        return snowUrl;
    }

    public String getStampUrl() {
        return stampUrl;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Bonus)) return false;

        Bonus bonus = (Bonus) o;

        return customKey == bonus.customKey;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit key into an int the same way Long.hashCode does.
        return (int) (customKey ^ (customKey >>> 32));
    }
}
