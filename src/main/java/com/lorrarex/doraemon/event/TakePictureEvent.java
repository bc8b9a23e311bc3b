/*
 * Carries two file paths set at construction, the picture's path and a separate filter file path,
 * returned unchanged by the getters.
 */
package com.lorrarex.doraemon.event;

public class TakePictureEvent
{
    private final String filePath, filterFilePath;

    public TakePictureEvent(String filePath, String filterFilePath)
    {
        this.filePath = filePath;
        this.filterFilePath = filterFilePath;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public String getFilterFilePath()
    {
        return filterFilePath;
    }
}
