/*
 * Report of a subject or comment by id, with the reporting device's udid. The nested ReportType
 * tells which kind of item the id refers to.
 */
package com.lorrarex.doraemon.api.model.request;

public final class ReportPost {
    public enum ReportType {
        SUBJECT, COMMENT
    }

    private long id;
    private ReportType type;
    private String udid;

    public ReportPost(long id, ReportType type, String udid) {
        this.id = id;
        this.type = type;
        this.udid = udid;
    }

    public long getId() {
        return id;
    }

    public ReportType getType() {
        return type;
    }

    public String getUdid() {
        return udid;
    }
}
