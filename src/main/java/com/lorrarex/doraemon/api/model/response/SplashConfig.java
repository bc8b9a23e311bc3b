/*
 * Describes one splash image: its URL, a start and end timestamp, a display duration, a times
 * count and a priority. It also works out where the image is stored on the device. Only times can
 * be changed after creation.
 */
package com.lorrarex.doraemon.api.model.response;

import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.MD5Utils;

import java.io.File;
import java.io.Serializable;

public class SplashConfig implements Serializable {
    private static final long serialVersionUID = -2761413157157341483L;
    private long id;
    private String imageUrl;
    private long startTimestamp;
    private long endTimestamp;
    private long duration;
    private int times;
    private int priority;

    public String getImageUrl() {
        return imageUrl;
    }

    public long getDuration() {
        // A stored 0 counts as unset and becomes 3000.
        return duration == 0 ? 3000 : duration;
    }

    public long getId() {
        return id;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public int getTimes() {
        return times;
    }

    public int getPriority() {
        return priority;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public String getLocalSplashImagePath() {
        // Names the local file by the MD5 of the URL inside the app directory. Appending "" turns
        // a null URL into the text "null" instead of failing, so every config gets a path.
        return FileUtils.appDir + File.separator + MD5Utils.md5(getImageUrl() + "");
    }
}
