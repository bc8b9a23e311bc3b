/* Stand-in for the Sina Weibo share SDK: makes the share interface, which hands the content
 * to an ACTION_SEND intent for the Weibo client (com.sina.weibo), started with the
 * application context. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WeiboShareSDK {

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        // appKey is ignored in this stub, while the SDK keeps it to identify the app to the Weibo
        // client.
        return new ShareApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static class ShareApi implements IWeiboShareAPI {

        private static final String WEIBO_PACKAGE = "com.sina.weibo";
        /** The intent takes text and picture together, so an installed client takes multi-messages. */
        private static final int MULTI_MESSAGE_LEVEL = 10351;

        private final Context context;

        ShareApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp() {
            // This stub registers nothing and only checks that the client is installed; the SDK
            // registers the app key with the client.
            return isWeiboAppSupportAPI();
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public int getWeiboAppSupportAPI() {
            // This stub gives a fixed level for any installed client, while the SDK reads the
            // level the installed client reports.
            return isWeiboAppSupportAPI() ? MULTI_MESSAGE_LEVEL : -1;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            TextObject text = null;
            ImageObject image = null;
            if (request instanceof SendMultiMessageToWeiboRequest) {
                text = ((SendMultiMessageToWeiboRequest) request).multiMessage.textObject;
                image = ((SendMultiMessageToWeiboRequest) request).multiMessage.imageObject;
            } else if (request instanceof SendMessageToWeiboRequest) {
                BaseMediaObject media = ((SendMessageToWeiboRequest) request).message.mediaObject;
                if (media instanceof TextObject) {
                    text = (TextObject) media;
                } else if (media instanceof ImageObject) {
                    image = (ImageObject) media;
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEIBO_PACKAGE);
            Uri imageUri = image == null ? null : imageUri(image);
            if (imageUri != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                intent.setType("text/plain");
            }
            if (text != null) {
                if (!TextUtils.isEmpty(text.title)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, text.title);
                }
                if (!TextUtils.isEmpty(text.text)) {
                    intent.putExtra(Intent.EXTRA_TEXT, text.text);
                }
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // activity goes unused here, so starting from the stored context needs
                // FLAG_ACTIVITY_NEW_TASK; the SDK starts the client from that activity.
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        /**
         * The picture as a file Uri: its own file, or its JPEG data written to the cache folder.
         */
        private Uri imageUri(ImageObject image) {
            if (!TextUtils.isEmpty(image.imagePath) && new File(image.imagePath).isFile()) {
                return Uri.fromFile(new File(image.imagePath));
            }
            if (image.imageData == null) {
                return null;
            }
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            File file = new File(dir, "weibo_share.jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image.imageData);
                return Uri.fromFile(file);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
