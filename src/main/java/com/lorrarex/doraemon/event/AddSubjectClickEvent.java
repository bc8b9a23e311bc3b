/*
 * Carries no data, so receivers can tell it apart only by its type.
 */
package com.lorrarex.doraemon.event;

public class AddSubjectClickEvent
{
    public AddSubjectClickEvent()
    {
    }
}
