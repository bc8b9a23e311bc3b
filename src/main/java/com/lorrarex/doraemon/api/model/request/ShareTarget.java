/*
 * Lists the six destinations a share request can name.
 */
package com.lorrarex.doraemon.api.model.request;

public enum ShareTarget {

    WEIXIN,
    MOMENTS,
    WEIBO,
    QQ,
    QZONE,
    SMS
}
