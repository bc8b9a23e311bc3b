/*
 * Carries one int position, fixed at construction, for the event's receiver.
 */
package com.lorrarex.doraemon.event;

public class DeleteNotificationMessageEvent
{
    private final int position;

    public DeleteNotificationMessageEvent(int position)
    {
        this.position = position;
    }

    public int getPosition()
    {
        return position;
    }
}
