/* Stand-in for the ShareSDK share service: WeChat Moments share target (see Platform). */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
        super(context, "com.tencent.mm");
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
