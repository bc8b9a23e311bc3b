/*
 * Progress callback passed in UploadOptions by MediaUploadCallback; because progress reports are
 * ignored, callers see only the final result.
 */
package com.lorrarex.doraemon.api;

import com.qiniu.android.storage.UpProgressHandler;

/**
 * 文件上传进度回调，不做任何处理
 * */
class UploadProgressHandler implements UpProgressHandler {

    final MediaUploadCallback outer;

    UploadProgressHandler (MediaUploadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void progress (String key, double percent) {

    }
}
