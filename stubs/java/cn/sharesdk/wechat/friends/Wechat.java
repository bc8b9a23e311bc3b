/* Stand-in for the ShareSDK share service: WeChat chat share target (see Platform). */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context, "com.tencent.mm");
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
