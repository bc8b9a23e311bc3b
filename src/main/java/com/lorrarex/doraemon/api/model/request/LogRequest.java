/*
 * Immutable log event describing the client, device, channel, event name and free-form content.
 * Both the constructor and the builder's constructor are private, so instances come only from
 * newBuilder. The builder collects values and build passes them through unchanged. The device type
 * cannot be set and is fixed inside the constructor.
 */
package com.lorrarex.doraemon.api.model.request;

public class LogRequest {
    private final String udid;
    private final String clientVersion;
    private final String deviceVersion;
    private final String deviceName;
    /**
     * Always "android" in lowercase, set by the constructor rather than the builder.
     */
    private final String deviceType;
    private final String channel;
    private final String event;
    private final String content;


    /**
     * Parameter order differs from field order: deviceType is left out because it is constant.
     */
    private LogRequest(String udid, String clientVersion, String deviceVersion, String deviceName, String channel, String event, String content) {
        deviceType = "android";
        this.udid = udid;
        this.clientVersion = clientVersion;
        this.deviceVersion = deviceVersion;
        this.deviceName = deviceName;
        this.channel = channel;
        this.event = event;
        this.content = content;
    }

    public String getUdid() {
        return udid;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getChannel() {
        return channel;
    }

    public String getEvent() {
        return event;
    }

    public String getContent() {
        return content;
    }

    /**
     * The only way to create a LogRequest.
     */
    public static LogRequestBuilder newBuilder() {
        return new LogRequestBuilder();
    }

    /**
     * Setters return the builder for chaining; values left unset reach the request as null.
     */
    public static class LogRequestBuilder {
        private String udid;
        private String clientVersion;
        private String deviceVersion;
        private String deviceName;
        private String channel;
        private String event;
        private String content;

        private LogRequestBuilder() {
        }

        public LogRequestBuilder setUdid(String udid) {
            this.udid = udid;
            return this;
        }

        public LogRequestBuilder setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public LogRequestBuilder setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
            return this;
        }

        public LogRequestBuilder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public LogRequestBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public LogRequestBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public LogRequestBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Each call makes a new request from the current values, so the builder can be reused.
         */
        public LogRequest build() {
            return new LogRequest(udid, clientVersion, deviceVersion, deviceName, channel, event, content);
        }
    }

}
