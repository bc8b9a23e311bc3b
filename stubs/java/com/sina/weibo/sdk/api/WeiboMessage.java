/* Stand-in for the Sina Weibo share SDK: a message with one content object. */
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
