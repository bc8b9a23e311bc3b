/* Stand-in for the Sina Weibo share SDK: base of the requests sent to the Weibo client. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

    /** Tells one request from another (the callers use the send time). */
    public String transaction;
}
