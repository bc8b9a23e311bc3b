/*
 * Sends app content to Sina Weibo, WeChat, WeChat Moments, QQ, QZone and SMS, one pair of link and
 * image methods per target, chosen by shareInfoToTarget (links from a ShareInfo) or
 * shareContentToTarget (image files). Most methods first ask SystemUtils.isPackageInstalled for
 * the client package and otherwise only show a toast built by showUninstallToast. The WeChat,
 * Moments, QQ and QZone link shares copy the launcher icon to a file on an AsyncTask worker
 * thread, then build ShareSDK params in onPostExecute on the UI thread, using that file as the
 * picture only when no imageUrl is given. For the ShareSDK routes, the Umeng event and reportShare
 * run only from the platform listener's onComplete, and reportShare posts a SHARE score and stores
 * the returned score in Config. Weibo goes through the Sina SDK's IWeiboShareAPI instead, sending
 * requests against the activity that DoraemonApplication reports as current.
 */
package com.lorrarex.doraemon.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.model.request.PostScoreType;
import com.lorrarex.doraemon.api.model.request.ShareTarget;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.ShareInfo;
import com.lorrarex.doraemon.customview.Toast;
import com.lorrarex.doraemon.image.cache.ImageCacheManager;
import com.lorrarex.doraemon.model.SinaWeibo;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Share content to App such as Wechat, Sina Weibo, Share by SMS
 */
public class ShareUtils {

    /**
     * Logs the Umeng event tagged "sina_weibo" before the install check, so it is recorded even
     * when only the uninstall toast follows. When the Weibo package is present, the file at
     * imagePath is sent as a single ImageObject through sendWeiboMessage. This route never calls
     * reportShare.
     */
    public static void shareImageToWeibo(String imagePath, String eventName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", "sina_weibo");
        MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);

        IWeiboShareAPI weiboShareAPI = SinaWeibo.getApi();
        if (SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.sina.weibo")) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = imagePath;
            sendWeiboMessage(weiboShareAPI, imageObject);
        } else {
            showUninstallToast(getResourceString(R.string.weibo));
        }
    }


    /**
     * Weibo link share. The picture at imageUrl is loaded through the app's shared Volley
     * ImageLoader, and the Weibo request is built and sent only inside the load callback, so
     * nothing reaches Weibo until the image request answers.
     */
    public static void shareLinkToWeibo(String title, String body, String url, String imageUrl, final String eventName) {
        if (!SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.sina.weibo")) {
            showUninstallToast(getResourceString(R.string.weibo));
        } else {
            ImageCacheManager.getInstance().getImageLoader().get(imageUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may call onResponse at once with a null bitmap when the
                    // image is not cached, and again once it has loaded. This check skips that
                    // empty first call, so the message is sent only once a real bitmap exists.
                    if (response.getBitmap() != null) {
                        IWeiboShareAPI weiboShareAPI = SinaWeibo.getApi();

                        // When the installed client reports no SDK API support, the method does
                        // nothing at all: no event, no toast and no request.
                        if (weiboShareAPI.isWeiboAppSupportAPI()) {
                            // The analytics event is logged here, after the bitmap arrives and
                            // support is confirmed, not when the share is requested.
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("platform", "sina_weibo");
                            MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);

                            TextObject textObject = new TextObject();
                            textObject.title = title;
                            textObject.text = body;

                            ImageObject imageObject = new ImageObject();
                            // The bitmap goes into the ImageObject itself rather than as a file
                            // path, unlike shareImageToWeibo.
                            imageObject.setImageObject(response.getBitmap());

                            // Clients at or above this API level accept multi-messages
                            if (weiboShareAPI.getWeiboAppSupportAPI() >= 10351) {
                                // Title, body and bitmap travel together in one multi-message
                                // request.
                                sendWeiboMultiMessage(weiboShareAPI, textObject, imageObject);
                            } else {
                                // Older clients take one media object per WeiboMessage, so only
                                // the text object is sent on this branch and the loaded bitmap is
                                // not used.
                                sendWeiboMessage(weiboShareAPI, textObject);
                            }

                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed image load ends the share with the generic failure toast, and no
                    // Weibo request is made.
                    Toast.show(DoraemonApplication.getContext(), R.string.fail_to_share, 0);
                }
            });
        }
    }

    /**
     * Assigns only the non-null parts, so a caller can pass just text or just an image and the
     * other field of the WeiboMultiMessage stays unset.
     */
    static void sendWeiboMultiMessage(IWeiboShareAPI weiboShareAPI, TextObject textObject, ImageObject imageObject) {
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        if (textObject != null) {
            weiboMultiMessage.textObject = textObject;
        }
        if (imageObject != null) {
            weiboMultiMessage.imageObject = imageObject;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds as a decimal string, so two
        // requests built in the same millisecond get the same id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMultiMessage;
        // The Sina SDK launches from DoraemonApplication.getCurrentActivity(), so what happens
        // depends on which activity is current at the moment of the call.
        weiboShareAPI.sendRequest(DoraemonApplication.getCurrentActivity(), request);
    }

    /**
     * Single-media counterpart used for image-path shares and for clients below the multi-message
     * level. It wraps one BaseMediaObject, a TextObject or an ImageObject, in a WeiboMessage with
     * the same millisecond transaction id.
     */
    private static void sendWeiboMessage(IWeiboShareAPI weiboShareAPI, BaseMediaObject mediaObject) {
        WeiboMessage message = new WeiboMessage();
        message.mediaObject = mediaObject;

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;

        weiboShareAPI.sendRequest(DoraemonApplication.getCurrentActivity(), request);
    }


    /**
     * WeChat image share through ShareSDK with share type SHARE_IMAGE and a local file path. The
     * "wechat" event and reportShare happen only in onComplete, so an error or a cancel records
     * nothing.
     */
    public static void shareImageToWechat(String imagePath, final String eventName) {
        if (SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mm")) {
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setShareType(Platform.SHARE_IMAGE);
            sp.imagePath = imagePath;

            // The listener is attached before share() is called so that the callbacks for this
            // share reach it.
            Platform wechat = ShareSDK.getPlatform(DoraemonApplication.getContext(), Wechat.NAME);
            wechat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i,
                                       HashMap<String, Object> hashMap) {
                    // A fresh attribute map is built on each completion and names the platform for
                    // the Umeng event given by the caller.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("platform", "wechat");
                    MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);
                    reportShare();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            wechat.share(sp);
        } else {
            showUninstallToast(getResourceString(R.string.wechat));
        }
    }

    public static void shareLinkToWechat(String title, String body, String url, String imageUrl, final String eventName) {
        // The install check runs first on the calling thread. The icon copy and the share run only
        // when WeChat is present.
        if (SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mm")) {
            // doInBackground copies the launcher icon to share_logo.png off the main thread.
            // onPostExecute then gets that path on the UI thread, where the ShareSDK params are
            // built and share() is called.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String path = FileUtils.copyRawResource(DoraemonApplication.getContext(),
                            R.drawable.ic_launcher, "share_logo.png");
                    return path;
                }

                @Override
                protected void onPostExecute(String localPath) {
                    // A webpage share carries the title, the body text and the link url.
                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle(title);
                    sp.setText(body);
                    sp.setUrl(url);
                    // Picking the picture works like this: a non-empty imageUrl is passed as a
                    // remote URL, and only a null or empty imageUrl lets the copied icon become
                    // imagePath, and then only if the path names an existing regular file. For
                    // example, imageUrl "" with a good copy gives imagePath = localPath, while a
                    // null localPath leaves the share without a picture.
                    if (android.text.TextUtils.isEmpty(imageUrl)) {
                        if (!android.text.TextUtils.isEmpty(localPath)) {
                            File localFile = new File(localPath);
                            if (localFile.isFile()) {
                                sp.imagePath = localPath;
                            }
                        }
                    } else {
                        sp.setImageUrl(imageUrl);
                    }

                    // The platform object is fetched only after the background copy, so the
                    // listener and share() both run on the UI thread.
                    Platform wechat = ShareSDK.getPlatform(DoraemonApplication.getContext(), Wechat.NAME);
                    wechat.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i,
                                               HashMap<String, Object> hashMap) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("platform", "wechat");
                            MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);
                            reportShare();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });
                    wechat.share(sp);
                }

            }.execute();
        } else {
            showUninstallToast(getResourceString(R.string.wechat));
        }
    }

    /**
     * 分享图片到朋友圈
     */
    public static void shareImageToMoments(String imagePath, final String eventName) {
        // Same flow as shareImageToWechat, but through the WechatMoments platform and tagged
        // "wechat_moments". The install check still looks for the WeChat package, because Moments
        // is reached through that client, and the toast names Moments.
        if (SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mm")) {
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.setShareType(Platform.SHARE_IMAGE);
            sp.imagePath = imagePath;

            Platform wechat = ShareSDK.getPlatform(DoraemonApplication.getContext(), WechatMoments.NAME);
            wechat.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i,
                                       HashMap<String, Object> hashMap) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("platform", "wechat_moments");
                    MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);
                    reportShare();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            wechat.share(sp);
        } else {
            showUninstallToast(getResourceString(R.string.moments));
        }
    }

    /**
     * Moments link share. It follows shareLinkToWechat step by step: the icon copy in the
     * background, then a webpage share with the same rule for choosing the picture. Only the
     * platform, the analytics tag and the toast string differ.
     */
    public static void shareLinkToMoments(String title, String body, String url, String imageUrl, final String eventName) {
        if (SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mm")) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String path = FileUtils.copyRawResource(DoraemonApplication.getContext(),
                            R.drawable.ic_launcher, "share_logo.png");
                    return path;
                }

                @Override
                protected void onPostExecute(String localPath) {
                    WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle(title);
                    sp.setText(body);
                    sp.setUrl(url);
                    // A non-empty imageUrl takes priority as a remote image. The copied icon is
                    // used only when imageUrl is null or empty and the copy produced a real file.
                    if (android.text.TextUtils.isEmpty(imageUrl)) {
                        if (!android.text.TextUtils.isEmpty(localPath)) {
                            File localFile = new File(localPath);
                            if (localFile.isFile()) {
                                sp.imagePath = localPath;
                            }
                        }
                    } else {
                        sp.setImageUrl(imageUrl);
                    }

                    Platform wechat = ShareSDK.getPlatform(DoraemonApplication.getContext(), WechatMoments.NAME);
                    wechat.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i,
                                               HashMap<String, Object> hashMap) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("platform", "wechat_moments");
                            MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);
                            reportShare();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });
                    wechat.share(sp);
                }

            }.execute();
        } else {
            showUninstallToast(getResourceString(R.string.moments));
        }
    }

    /**
     * QQ link share, checked against the QQ mobile package, with the same background icon copy
     * before the params are built on the UI thread.
     */
    public static void shareLinkToQq(String title, String body, String url, String imageUrl, final String eventName) {
        if (SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mobileqq")) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String path = FileUtils.copyRawResource(DoraemonApplication.getContext(),
                            R.drawable.ic_launcher, "share_logo.png");
                    return path;
                }

                @Override
                protected void onPostExecute(String localPath) {
                    QQ.ShareParams sp = new QQ.ShareParams();
                    sp.setTitle(title);
                    sp.setText(body);
                    // The title link and the content link both point at the same url.
                    sp.setTitleUrl(url);
                    sp.setUrl(url);

                    // When imageUrl is empty, the copied icon file is the fallback. When imageUrl
                    // is non-empty, it is put into imagePath as given, and the icon file is not
                    // used.
                    if (android.text.TextUtils.isEmpty(imageUrl)) {
                        if (!android.text.TextUtils.isEmpty(localPath)) {
                            File localFile = new File(localPath);
                            if (localFile.isFile()) {
                                sp.imagePath = localPath;
                            }
                        }
                    } else {
                        sp.imagePath = imageUrl;
                    }

                    Platform qq = ShareSDK.getPlatform(DoraemonApplication.getContext(), QQ.NAME);
                    qq.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i,
                                               HashMap<String, Object> hashMap) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("platform", "qq");
                            MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);
                            reportShare();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });
                    // Completion is tagged "qq" and triggers reportShare, like the other ShareSDK
                    // routes.
                    qq.share(sp);
                }

            }.execute();
        } else {
            showUninstallToast(getResourceString(R.string.qq));
        }
    }

    /**
     * QQ image share. Only imagePath is set, with no title, text or share type. The "qq" event and
     * reportShare fire on completion.
     */
    public static void shareImageToQq(String imagePath, final String eventName) {
        if (SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mobileqq")) {
            QQ.ShareParams sp = new QQ.ShareParams();
            sp.imagePath = imagePath;

            Platform qq = ShareSDK.getPlatform(DoraemonApplication.getContext(), QQ.NAME);
            qq.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i,
                                       HashMap<String, Object> hashMap) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("platform", "qq");
                    MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);
                    reportShare();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {

                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            qq.share(sp);
        } else {
            showUninstallToast(getResourceString(R.string.qq));
        }
    }

    /**
     * QZone link share tries up to three routes in order. With the QQ mobile package, it uses the
     * ShareSDK QZone platform. Without QQ but with the standalone com.qzone app, it sends an
     * explicit ACTION_SEND intent to that app. With neither, it shows the uninstall toast. Both
     * installed routes copy the icon in the background first.
     */
    public static void shareLinkToQzone(String title, String body, String url, String imageUrl, final String eventName) {
        if (SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mobileqq")) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String path = FileUtils.copyRawResource(DoraemonApplication.getContext(),
                            R.drawable.ic_launcher, "share_logo.png");
                    return path;
                }

                @Override
                protected void onPostExecute(String localPath) {
                    QZone.ShareParams sp = new QZone.ShareParams();
                    sp.setTitle(title);
                    sp.setText(body);
                    sp.setTitleUrl(url);
                    sp.setUrl(url);

                    // Same picture choice as the other link shares: a remote imageUrl wins, and
                    // otherwise an existing copied icon file is used.
                    if (android.text.TextUtils.isEmpty(imageUrl)) {
                        if (!android.text.TextUtils.isEmpty(localPath)) {
                            File localFile = new File(localPath);
                            if (localFile.isFile()) {
                                sp.imagePath = localPath;
                            }
                        }
                    } else {
                        sp.setImageUrl(imageUrl);
                    }
                    // The site name comes from the app_name string, and the site URL reuses the
                    // shared link.
                    sp.setSite(DoraemonApplication.getContext().getString(R.string.app_name));
                    sp.setSiteUrl(url);

                    Platform qzone = ShareSDK.getPlatform(DoraemonApplication.getContext(),
                            QZone.NAME);
                    qzone.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i,
                                               HashMap<String, Object> hashMap) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("platform", "qzone");
                            MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);
                            reportShare();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(Platform platform, int i) {

                        }
                    });
                    qzone.share(sp);

                }

            }.execute();
        } else if (SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.qzone")) {
            // Standalone QZone route. It is reached only when QQ is missing, and only the body
            // text and optionally the icon file travel; the title, url and imageUrl are not put on
            // this intent.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String path = FileUtils.copyRawResource(DoraemonApplication.getContext(),
                            R.drawable.ic_launcher, "share_logo.png");
                    return path;
                }

                @Override
                protected void onPostExecute(String localPath) {
                    // findActivityInfo picks the com.qzone activity that accepts a text/plain
                    // ACTION_SEND. If none is found, the uninstall toast appears even though the
                    // package is installed.
                    ActivityInfo ai = findActivityInfo(DoraemonApplication.getContext(), "com.qzone");
                    if (ai != null) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(new ComponentName("com.qzone", ai.name));
                        // The copied icon becomes EXTRA_STREAM with type image/png only when the
                        // path names an existing file. A missing or empty path falls back to
                        // text/plain.
                        if (!android.text.TextUtils.isEmpty(localPath)) {
                            File localFile = new File(localPath);
                            if (localFile.isFile()) {
                                intent.setType("image/png");
                                Uri imageUri = Uri.fromFile(localFile);
                                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            } else {
                                intent.setType("text/plain");
                            }
                        } else {
                            intent.setType("text/plain");
                        }
                        intent.putExtra(Intent.EXTRA_TEXT, body);
                        // Starting an activity from a context that is not an Activity needs
                        // FLAG_ACTIVITY_NEW_TASK. setFlags also replaces any flags already on the
                        // intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        DoraemonApplication.getContext().startActivity(intent);
                    } else {
                        showUninstallToast(getResourceString(R.string.qzone));
                    }
                }

            }.execute();
        } else {
            showUninstallToast(getResourceString(R.string.qzone));
        }
    }

    /**
     * QZone image share with the same QQ-first, com.qzone-second fallback as shareLinkToQzone, but
     * no AsyncTask, because the image file is given. The ShareSDK route fills the title and site
     * from app_name, uses fixed title and site URLs, and takes its text from qr_share_text. Its
     * onError prints the stack trace.
     */
    public static void shareImageToQzone(String imagePath, final String eventName) {
        if (SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.tencent.mobileqq")) {
            QZone.ShareParams sp = new QZone.ShareParams();
            sp.imagePath = imagePath;
            sp.title = getResourceString(R.string.app_name);
            sp.site = getResourceString(R.string.app_name);
            sp.titleUrl = "http://share.example/";
            sp.siteUrl = "http://share.example/";
            sp.text = getResourceString(R.string.qr_share_text);

            Platform qzone = ShareSDK.getPlatform(DoraemonApplication.getContext(),
                    QZone.NAME);
            qzone.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i,
                                       HashMap<String, Object> hashMap) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("platform", "qzone");
                    MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);
                    reportShare();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onCancel(Platform platform, int i) {

                }
            });
            qzone.share(sp);

        } else if (SystemUtils.isPackageInstalled(DoraemonApplication.getContext(), "com.qzone")) {
            // On the standalone route, the target activity is found the same way as in the link
            // share. A null result shows the uninstall toast.
            ActivityInfo ai = findActivityInfo(DoraemonApplication.getContext(), "com.qzone");
            if (ai != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setComponent(new ComponentName("com.qzone", ai.name));

                // The stream and the image/png type are added only for a non-empty imagePath that
                // names an existing file. Otherwise the intent carries EXTRA_TEXT alone, with no
                // type set.
                if (!android.text.TextUtils.isEmpty(imagePath)) {
                    File localFile = new File(imagePath);
                    if (localFile.isFile()) {
                        intent.setType("image/png");
                        Uri imageUri = Uri.fromFile(localFile);
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    }
                }
                // The standalone route always sends the qr_share_text string as its text.
                intent.putExtra(Intent.EXTRA_TEXT, getResourceString(R.string.qr_share_text));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DoraemonApplication.getContext().startActivity(intent);
            } else {
                showUninstallToast(getResourceString(R.string.qzone));
            }
        } else {
            showUninstallToast(getResourceString(R.string.qzone));
        }
    }

    /**
     * SMS image share through ShareSDK's ShortMessage platform. No install check is made, and the
     * "sms" event and reportShare fire only on completion.
     */
    public static void shareImageToSms(String imagePath, final String eventName) {
        ShortMessage.ShareParams sp = new ShortMessage.ShareParams();
        sp.imagePath = imagePath;

        Platform sms = ShareSDK.getPlatform(DoraemonApplication.getContext(), ShortMessage.NAME);
        sms.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> hashMap) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("platform", "sms");
                MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);
                reportShare();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        sms.share(sp);
    }

    /**
     * Opens an SMS composer through ACTION_SENDTO with an "smsto:" URI that has no recipient. The
     * "sms_body" extra prefills the text as body and url joined with no separator, so body "See "
     * with url "u" gives "See u".
     */
    public static void shareBySms(String body, String url, final String eventName) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", body + url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DoraemonApplication.getContext().startActivity(intent);

        // The event is logged as soon as the composer is launched, not after a message is sent,
        // and this route does not call reportShare.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("platform", "sms");
        MobclickAgent.onEvent(DoraemonApplication.getContext(), eventName, map);
    }

    /**
     * Maps a ShareTarget to the link-share method for that platform, passing the ShareInfo fields.
     * SMS gets only the body and url. A target with no case here does nothing, and a null target
     * makes the enum switch throw NullPointerException.
     */
    public static void shareInfoToTarget(ShareTarget target, ShareInfo shareInfo, String eventName) {
        switch (target) {
            case WEIXIN:
                shareLinkToWechat(shareInfo.getTitle(), shareInfo.getBody(),
                        shareInfo.getUrl(), shareInfo.getImageUrl(), eventName);
                break;
            case MOMENTS:
                shareLinkToMoments(shareInfo.getTitle(), shareInfo.getBody(),
                        shareInfo.getUrl(), shareInfo.getImageUrl(), eventName);
                break;
            case WEIBO:
                shareLinkToWeibo(shareInfo.getTitle(), shareInfo.getBody(),
                        shareInfo.getUrl(), shareInfo.getImageUrl(), eventName);
                break;
            case QQ:
                shareLinkToQq(shareInfo.getTitle(), shareInfo.getBody(),
                        shareInfo.getUrl(), shareInfo.getImageUrl(), eventName);
                break;
            case QZONE:
                shareLinkToQzone(shareInfo.getTitle(), shareInfo.getBody(),
                        shareInfo.getUrl(), shareInfo.getImageUrl(), eventName);
                break;
            case SMS:
                shareBySms(shareInfo.getBody(), shareInfo.getUrl(), eventName);
                break;
        }
    }

    /**
     * Image counterpart of shareInfoToTarget: each ShareTarget goes to its shareImageTo method
     * with the same file path and event name, and a null target throws NullPointerException in the
     * switch.
     */
    public static void shareContentToTarget(ShareTarget target, String imagePath, String eventName) {
        switch (target) {
            case WEIXIN:
                shareImageToWechat(imagePath, eventName);
                break;
            case MOMENTS:
                shareImageToMoments(imagePath, eventName);
                break;
            case WEIBO:
                shareImageToWeibo(imagePath, eventName);
                break;
            case QQ:
                shareImageToQq(imagePath, eventName);
                break;
            case QZONE:
                shareImageToQzone(imagePath, eventName);
                break;
            case SMS:
                shareImageToSms(imagePath, eventName);
                break;
        }
    }

    /**
     * The toast text is the share_uninstall_app string, then the client name passed in, then a
     * closing "!". Callers pass the platform's own name resource, such as R.string.wechat or
     * R.string.qzone.
     */
    private static void showUninstallToast(String clientType) {
        Toast.show(DoraemonApplication.getContext(), getResourceString(R.string.share_uninstall_app) + clientType + "!", 0);
    }

    /**
     * Resolves string resources through DoraemonApplication's context. It is used for toast text
     * and for the QZone share fields.
     */
    private static String getResourceString(int resourceId) {
        return DoraemonApplication.getContext().getString(resourceId);
    }

    /**
     * Lists every activity in the default category that accepts a text/plain ACTION_SEND and
     * returns the first one whose package equals packageName, in PackageManager's result order, or
     * null when none matches. The query is always for text/plain, even when the caller later sends
     * an image/png intent.
     */
    public static ActivityInfo findActivityInfo(Context context, String packageName) {
        final Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);

        ActivityInfo result;
        for (ResolveInfo info : infos) {
            if (packageName.equals(info.activityInfo.packageName)) {
                result = info.activityInfo;
                return result;
            }
        }
        result = null;
        return result;
    }

    /**
     * Posts a SHARE score entry for this device's UDID through DataClient. A non-null returned
     * value is stored with Config.setScore, and failures are ignored. Every ShareSDK onComplete in
     * this class calls it, so each completed share posts once.
     */
    static void reportShare() {
        DataClient.postScoreByType(UDIDUtils.getUDID(), PostScoreType.SHARE, new DataCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                if (data != null) {
                    Config.setScore(data);
                }
            }

            @Override
            public void onFailure(FailResponse failResponse) {

            }
        });
    }

}
