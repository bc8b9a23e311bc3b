/* Stand-in for the Sina Weibo share SDK: the share interface (made by WeiboShareSDK). */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    /**
     * Registers the app key with the Weibo client; false when no client is installed.
     */
    boolean registerApp();

    /**
     * Whether a Weibo client that takes shares is installed.
     */
    boolean isWeiboAppSupportAPI();

    /**
     * The share level of the installed client, or -1 when none is installed.
     */
    int getWeiboAppSupportAPI();

    /**
     * Hands the request's content to the Weibo client; false when it could not be started.
     */
    boolean sendRequest(Activity activity, BaseRequest request);
}
