/*
 * Downloads a URL straight to a local file on the worker thread that runs it. Any existing file at
 * the path is deleted first. The response body is then copied in 1 KB chunks. On success a
 * CallbackNotifier is posted to the main looper, so onSuccess receives the path on the main
 * thread. The connection and both streams are released in the finally block whatever the outcome.
 */
package com.lorrarex.doraemon.manager;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.model.response.FailResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class FileDownloadTask implements Runnable {

    /**
     * The target path, which is also the value passed to onSuccess.
     */
    final String filePath;
    final String url;
    final DataCallback callback;

    FileDownloadTask(String filePath, String url, DataCallback downloadCallback) {
        this.filePath = filePath;
        this.url = url;
        this.callback = downloadCallback;
    }

    @Override
    public void run() {
        URL u = null;
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.getContentLength();
            is = connection.getInputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            os = new FileOutputStream(filePath);
            // read returns -1 at end of stream. Only the len bytes read in each pass are written,
            // because the last chunk is usually shorter than the buffer.
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            // Reached only after the whole body is written. An IOException, which an error status
            // also raises, is reported to onFailure on this thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new CallbackNotifier(this));
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is wrapped in a VolleyError inside a FailResponse, the type this
            // onFailure call takes.
            callback.onFailure(new FailResponse(new VolleyError(e)));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (os != null) {
                try {
                    // Close failures are only logged; by this point success has been posted or
                    // failure reported.
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }
}
