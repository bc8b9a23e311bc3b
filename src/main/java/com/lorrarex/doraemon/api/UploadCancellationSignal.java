/*
 * Cancellation check handed, inside its UploadOptions, to the Qiniu upload that
 * MediaUploadCallback starts.
 */
package com.lorrarex.doraemon.api;

import com.qiniu.android.storage.UpCancellationSignal;

/**
 * 文件上传 取消 标志符 Flag, 始终返回 false，上传不会被取消
 */
class UploadCancellationSignal implements UpCancellationSignal {

    final MediaUploadCallback outer;

    UploadCancellationSignal (MediaUploadCallback outer) {
        this.outer = outer;
    }

    @Override
    public boolean isCancelled () {
        return false;
    }
}
