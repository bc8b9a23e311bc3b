/*
 * Lazily creates one shared Weibo share API object with the application context and registers it
 * on first use. Later calls return the same instance without registering again.
 */
package com.lorrarex.doraemon.model;

import com.lorrarex.doraemon.DoraemonApplication;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class SinaWeibo {

    private static IWeiboShareAPI api;

    public static IWeiboShareAPI getApi() {
        if (api == null) {
            api = WeiboShareSDK.createWeiboAPI(DoraemonApplication.getInstance(), "YOUR_WEIBO_APP_KEY");
            api.registerApp();
        }
        return api;
    }
}
