/* Stand-in for the ShareSDK WeChat module: the activity WeChat opens in the app. It reads the
 * request from the intent extras below, hands it to the matching callback and finishes. */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    /** What WeChat asks: COMMAND_GET (open the app) or COMMAND_SHOW (show a message). */
    public static final String EXTRA_COMMAND = "wechat_command";
    public static final String EXTRA_TITLE = "wechat_title";
    public static final String EXTRA_DESCRIPTION = "wechat_description";
    /** Text of an app-extend payload; absent = no payload. */
    public static final String EXTRA_EXT_INFO = "wechat_ext_info";
    public static final String COMMAND_GET = "get";
    public static final String COMMAND_SHOW = "show";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
        finish();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = intent.getStringExtra(EXTRA_TITLE);
        msg.description = intent.getStringExtra(EXTRA_DESCRIPTION);
        String extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
        if (extInfo != null) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = extInfo;
            msg.mediaObject = obj;
        }
        String command = intent.getStringExtra(EXTRA_COMMAND);
        if (COMMAND_GET.equals(command)) {
            onGetMessageFromWXReq(msg);
        } else if (COMMAND_SHOW.equals(command)) {
            onShowMessageFromWXReq(msg);
        }
    }

    /**
     * WeChat asks the app to open (to pick content for WeChat). Subclasses handle it.
     */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /**
     * WeChat asks the app to show a message. Subclasses handle it.
     */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
