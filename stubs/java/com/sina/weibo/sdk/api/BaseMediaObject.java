/* Stand-in for the Sina Weibo share SDK: base of the content objects of a Weibo message. */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

    public String title;
}
