/*
 * Step one of a media post: once the server returns a Qiniu upload token, onSuccess uploads the
 * file at request.getMediaPath() with the Qiniu UploadManager. Each handler built here keeps a
 * reference back to this callback, and UploadCompletionHandler reads its request and callback to
 * start step two. Failures at either stage reach the same caller callback.
 */
package com.lorrarex.doraemon.api;

import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.model.request.SendSubjectRequest;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.UploadMediaToken;
import com.lorrarex.doraemon.util.FileUtils;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 文件上传的操作要分成两步
 * 1. 上传文件到七牛云Cloud
 * 2. 上传关于这个文件的Metadata到Doraemon
 * step1的上传到七牛Cloud 需要利用到MediaUploadCallback 之中的SDK DataClient 传来的回调来操作
 */
final class MediaUploadCallback implements DataCallback<UploadMediaToken> {

    /**
     * The post being sent: its media path selects the file, and the same object is reused when the
     * metadata is posted.
     */
    final SendSubjectRequest request;
    final DataCallback       callback;

    MediaUploadCallback (SendSubjectRequest request, DataCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onSuccess (UploadMediaToken token) {
        try {
            // Resume records are kept in the app cache directory, and creating the recorder can
            // throw the IOException handled below.
            FileRecorder recorder = new FileRecorder(FileUtils.getCacheDir());
            UploadManager manager = new UploadManager(recorder, new UploadKeyGenerator(this));
            if (System.getProperty("doraemon.api.host") != null) {
                // The setting that moves the API host moves uploads to <API host>/upload, one form
                // upload for every size (the chunked path builds its URL without the port).
                ServiceAddress upload = new ServiceAddress(DataClient.ApiUrlDefine.buildUrl("/upload"));
                manager = new UploadManager(new Configuration.Builder().zone(new Zone(upload, upload))
                        .putThreshhold(Integer.MAX_VALUE).recorder(recorder, new UploadKeyGenerator(this)).build());
            }
            File file = new File(request.getMediaPath());
            // No key is given here; the completion handler reads the key the upload ended with
            // from the response.
            manager.put(file, null, token.getToken(), new UploadCompletionHandler
                    (this, token), new UploadOptions(null, null, false, new UploadProgressHandler
                    (this), new UploadCancellationSignal(this)));
        } catch (IOException e) {
            e.printStackTrace();
            // The caller receives a FailResponse around a new VolleyError, not the IOException
            // itself.
            callback.onFailure(new FailResponse(new VolleyError()));
        }
    }

    @Override
    public void onFailure (FailResponse fail) {
        // A failed token request is forwarded as it is, so the upload in onSuccess never starts.
        callback.onFailure(fail);
    }


}
