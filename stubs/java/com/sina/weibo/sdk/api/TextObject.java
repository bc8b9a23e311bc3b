/* Stand-in for the Sina Weibo share SDK: the text of a Weibo message. */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
