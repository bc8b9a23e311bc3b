/*
 * Serializable value holding two URLs and a start and end timestamp. The two constructors give
 * either an empty instance or a filled one, and no setters follow. equals and hashCode agree on
 * the same four fields, so an instance works as a key in hash-based collections.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class Bonus implements Serializable {

    private static final long serialVersionUID = -846901589781440230L;
    private String snowUrl;
    private String stampUrl;
    private long startTimestamp;
    private long endTimestamp;
    /**
     * Key taken from the clock at creation. It stays in the serialized form; equals and
     * hashCode compare the URLs and times instead.
     */
    private long customKey = System.currentTimeMillis();

    /**
     * Leaves both URLs null and both timestamps 0, while customKey is still set from the clock.
     */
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
        // instanceof rejects null and also accepts subclasses of Bonus.
        if (!(o instanceof Bonus)) return false;

        Bonus bonus = (Bonus) o;

        // A null URL matches only a null URL, for example two instances with snowUrl null and
        // otherwise equal values compare equal.
        return startTimestamp == bonus.startTimestamp
                && endTimestamp == bonus.endTimestamp
                && (snowUrl != null ? snowUrl.equals(bonus.snowUrl) : bonus.snowUrl == null)
                && (stampUrl != null ? stampUrl.equals(bonus.stampUrl) : bonus.stampUrl == null);
    }

    @Override
    public int hashCode() {
        // Combines the URLs and times that equals compares.
        int result = snowUrl != null ? snowUrl.hashCode() : 0;
        result = 31 * result + (stampUrl != null ? stampUrl.hashCode() : 0);
        // Folds each 64-bit timestamp into 32 bits by XORing its high and low halves, for example
        // 1L << 32 contributes 1.
        result = 31 * result + (int) (startTimestamp ^ (startTimestamp >>> 32));
        return 31 * result + (int) (endTimestamp ^ (endTimestamp >>> 32));
    }
}
