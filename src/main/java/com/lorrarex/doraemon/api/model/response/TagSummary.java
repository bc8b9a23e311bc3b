/*
 * Three read-only counts that summarise tags: characters, threads and tiles.
 */
package com.lorrarex.doraemon.api.model.response;

import java.io.Serializable;

public class TagSummary implements Serializable {
    private static final long serialVersionUID = -3998448017506948005L;
    private int characterCount;
    private int threadCount;
    private int tileCount;

    public int getCharacterCount() {
        return characterCount;
    }

    public int getTileCount() {
        return tileCount;
    }

    public int getThreadCount() {
        return threadCount;
    }
}
