/*
 * Receives requests passed in through the share library's handler activity. A get request opens
 * this app's launcher activity, and a show request toasts the extension info carried by an
 * app-extend message.
 */
package com.lorrarex.doraemon.wxapi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // 从微信启动应用
        // 启动自己的应用
        final PackageManager packageManager = getPackageManager();
        final Intent LaunchIntent = packageManager.getLaunchIntentForPackage(getPackageName());
        startActivity(LaunchIntent);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Any other media type, a null message or a null media object is ignored without feedback.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
