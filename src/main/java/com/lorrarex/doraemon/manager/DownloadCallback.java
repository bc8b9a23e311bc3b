package com.lorrarex.doraemon.manager;

/**
 * Callbacks for one download. onSuccess receives the downloaded Result.
 */
public interface DownloadCallback<Result> {

    public void onStart();

    /** The system download service paused the download (e.g. waiting for a network). */
    public void onPause();

    /** The download is in progress. */
    public void onRunning();

    public void onSuccess(Result ret);

    public void onFinish();

    public void onCancel();

    public void onError();

}
