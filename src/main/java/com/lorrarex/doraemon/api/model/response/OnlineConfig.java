/*
 * Serializable configuration with three millisecond intervals and three FFmpeg download URLs, one
 * each for x86, armv7a and armv7a with NEON. Gson's SerializedName maps the interval fields to
 * JSON keys that lack the Ms suffix, so the JSON name and the Java field name differ.
 */
package com.lorrarex.doraemon.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnlineConfig implements Serializable {

    private static final long serialVersionUID = 7734389085461741418L;
    /**
     * Gson reads the key exactly as spelled here, so changing this string without changing the
     * data it is read from leaves the field at 0.
     */
    @SerializedName(value = "nextworkFailRetryInterval")
    private long nextworkFailRetryIntervalMs;
    @SerializedName(value = "worldSubjectNumberFetchInterval")
    private long worldSubjectNumberFetchIntervalMs;
    @SerializedName(value = "worldRecentSubjectFetchInterval")
    private long worldRecentSubjectFetchIntervalMs;
    /**
     * The three URL fields carry no SerializedName, so their JSON keys must match the field names
     * exactly, including case.
     */
    private String x86FFmpegUrl;
    private String armv7aFFmpegUrl;
    private String armv7aNeonFFmpegUrl;

    public long getWorldSubjectNumberFetchIntervalMs() {
        return worldSubjectNumberFetchIntervalMs;
    }

    public long getWorldRecentSubjectFetchIntervalMs() {
        return worldRecentSubjectFetchIntervalMs;
    }

    public long getNextworkFailRetryIntervalMs() {
        return nextworkFailRetryIntervalMs;
    }

    public String getX86FFmpegUrl() {
        return x86FFmpegUrl;
    }

    public String getArmv7aFFmpegUrl() {
        return armv7aFFmpegUrl;
    }

    public String getArmv7aNeonFFmpegUrl() {
        return armv7aNeonFFmpegUrl;
    }
}
