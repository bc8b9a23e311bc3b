/*
 * Carries one file path string, fixed at construction, for the event's receiver.
 */
package com.lorrarex.doraemon.event;

public class RecorderVideoEvent
{
    private final String filePath;

    public RecorderVideoEvent(String filePath)
    {
        this.filePath = filePath;
    }

    public String getFilePath()
    {
        return filePath;
    }
}
