/* Stand-in for the ShareSDK share service: a share target. share() hands the content to an
 * ACTION_SEND intent (for the target's app when it names one), started with the application
 * context, then reports onComplete, or onError when no app takes the intent. */
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    /** The action code a share reports to the listener. */
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String targetPackage;
    private PlatformActionListener listener;

    /**
     * @param targetPackage the app that takes the share, or null to let the system choose
     */
    protected Platform(Context context, String targetPackage) {
        this.context = context;
        this.targetPackage = targetPackage;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * A web page share sends title, text and link as text; any other share sends the local image
     * (imagePath, when it is a file) with the text.
     */
    public void share(ShareParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (targetPackage != null) {
            intent.setPackage(targetPackage);
        }
        File image = TextUtils.isEmpty(params.imagePath) ? null : new File(params.imagePath);
        if (params.shareType != SHARE_WEBPAGE && image != null && image.isFile()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        } else {
            intent.setType("text/plain");
        }
        if (!TextUtils.isEmpty(params.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        }
        String link = !TextUtils.isEmpty(params.url) ? params.url : params.titleUrl;
        String text = params.text == null ? "" : params.text;
        if (!TextUtils.isEmpty(link)) {
            text = text.isEmpty() ? link : text + " " + link;
        }
        if (!text.isEmpty()) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /**
     * The content of one share.
     */
    public static class ShareParams {
        public int shareType = SHARE_TEXT;
        public String title;
        public String text;
        public String url;
        public String titleUrl;
        public String imagePath;
        public String imageUrl;
        public String site;
        public String siteUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
