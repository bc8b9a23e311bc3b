/* Stand-in for the ShareSDK share service: text message (any app that takes it) share target (see Platform). */
package cn.sharesdk.system.text;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

    public static final String NAME = "ShortMessage";

    public ShortMessage(Context context) {
        super(context, null);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
