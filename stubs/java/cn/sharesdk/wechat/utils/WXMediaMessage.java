/* Stand-in for the ShareSDK WeChat module: a message WeChat hands to the app. */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    /** The payload of a message. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;
}
