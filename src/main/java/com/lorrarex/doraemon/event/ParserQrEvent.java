/*
 * Carries one QR URI string, fixed at construction, to the event's receiver.
 */
package com.lorrarex.doraemon.event;

public class ParserQrEvent
{
    private final String qrUri;

    public ParserQrEvent(String qrUri)
    {
        this.qrUri = qrUri;
    }

    public String getQrUri()
    {
        return qrUri;
    }
}
