/*
 * Remembers which topic ids were marked as reported, in a memory-only set held by one lazily
 * created shared instance; marking an id twice has no further effect.
 */
package com.lorrarex.doraemon.manager;

import java.util.HashSet;
import java.util.Set;

public class ReportManager {
    private static ReportManager instance;

    private final Set<Long> reportedIds = new HashSet<>();

    private ReportManager() {}

    public static ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }

        return instance;
    }

    public void markReported(Long topic) {
        reportedIds.add(topic);
    }

    public boolean isReported(Long topic) {
        return reportedIds.contains(topic);
    }
}
