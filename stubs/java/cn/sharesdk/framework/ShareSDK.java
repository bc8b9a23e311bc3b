/* Stand-in for the ShareSDK share service: hands out the Platform of a share target; the
 * platforms pass the content on to an ACTION_SEND intent. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private ShareSDK() {
    }

    /**
     * Nothing to set up: the platforms hand their content to other apps by intent.
     */
    public static void initSDK(Context context) {
    }

    /**
     * Returns a new platform for one of the NAME constants, or null for an unknown name.
     */
    public static Platform getPlatform(Context context, String name) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Wechat.NAME.equals(name)) {
            return new Wechat(appContext);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(appContext);
        } else if (QQ.NAME.equals(name)) {
            return new QQ(appContext);
        } else if (QZone.NAME.equals(name)) {
            return new QZone(appContext);
        } else if (ShortMessage.NAME.equals(name)) {
            return new ShortMessage(appContext);
        }
        return null;
    }
}
