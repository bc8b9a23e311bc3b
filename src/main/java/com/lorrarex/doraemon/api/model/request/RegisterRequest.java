/*
 * Immutable device registration payload: udid, device and client versions, and a push token. The
 * device type is fixed by the constructor.
 */
package com.lorrarex.doraemon.api.model.request;

public class RegisterRequest {
    private final String udid;
    private final String deviceType;
    private final String deviceVersion;
    private final String clientVersion;
    private final String getuiToken;

    public RegisterRequest(String udid, String deviceVersion, String clientVersion, String getuiToken) {
        // Capitalised "Android" here, unlike LogRequest's lowercase "android", so the two device
        // type fields carry different text.
        deviceType = "Android";
        this.udid = udid;
        this.deviceVersion = deviceVersion;
        this.clientVersion = clientVersion;
        this.getuiToken = getuiToken;
    }

    public String getUdid() {
        return udid;
    }

    public String getDeviceType() {
        return deviceType;
    }


    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getGetuiToken() {
        return getuiToken;
    }

}
