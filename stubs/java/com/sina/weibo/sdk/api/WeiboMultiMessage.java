/* Stand-in for the Sina Weibo share SDK: a message with text and picture together. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
