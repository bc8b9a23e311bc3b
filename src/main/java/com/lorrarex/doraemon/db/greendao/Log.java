package com.lorrarex.doraemon.db.greendao;

/**
 * Entity mapped to table "LOG": one log waiting for upload. detail is the JSON of the log item,
 * retryTimes counts the failed uploads.
 */
public class Log {

    private Long id;
    private String detail;
    private int retryTimes;

    public Log() {
    }

    public Log(Long id, String detail, int retryTimes) {
        this.id = id;
        this.detail = detail;
        this.retryTimes = retryTimes;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }
}
