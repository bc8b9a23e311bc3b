/* Stand-in for the ShareSDK WeChat module: an app-extend payload (free text for the app). */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
}
