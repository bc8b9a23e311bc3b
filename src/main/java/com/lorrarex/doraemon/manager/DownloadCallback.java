package com.lorrarex.doraemon.manager;

/**
 * Callbacks for one download. onSuccess receives the downloaded Result.
 */
public interface DownloadCallback<Result> {

    public void onStart();

    public void onSuccess(Result ret);

    public void onFinish();

    public void onCancel();

    public void onError();

}
