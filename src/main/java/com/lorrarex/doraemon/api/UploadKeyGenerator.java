/*
 * Key generator passed to the Qiniu UploadManager together with the FileRecorder in
 * MediaUploadCallback.
 */
package com.lorrarex.doraemon.api;

import com.qiniu.android.storage.KeyGenerator;

import java.io.File;

/**
 * 文件上传 生成 key：在传入的 key 后面拼上文件名
 */
class UploadKeyGenerator implements KeyGenerator {

    final MediaUploadCallback outer;

    UploadKeyGenerator (MediaUploadCallback outer) {
        this.outer = outer;
    }

    @Override
    public String gen (String mediaPath , File file) {
        // No separator is added, so "a/" and "b.jpg" give "a/b.jpg".
        return mediaPath+file.getName();
    }
}
