/* Stand-in for the app's customised FFmpeg runner (not in the served FFmpegAndroid AAR): hands
 * the command to the system's ffmpeg program (/usr/bin/ffmpeg, Debian package ffmpeg) on a
 * background thread and reports to the handler on the main thread. The member names are the
 * ones the app calls. */
package com.github.hiteshsondhi88.libffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomFFmpeg {

    private static final String PROGRAM = "/usr/bin/ffmpeg";
    private static CustomFFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;

    private CustomFFmpeg() {
    }

    /**
     * The single instance.
     */
    public static synchronized CustomFFmpeg getInstance() {
        if (instance == null) {
            instance = new CustomFFmpeg();
        }
        return instance;
    }

    /**
     * Whether ffmpeg can be used: the program is installed.
     */
    public boolean isUsable() {
        File program = new File(PROGRAM);
        return program.isFile() && program.canExecute();
    }

    /**
     * Runs ffmpeg with cmd (its arguments, without the program name). Each output line goes to
     * onProgress; exit code 0 gives onSuccess, anything else onFailure, both with the whole
     * output; onFinish ends every run.
     *
     * @param srcPath the input file (cmd names it too)
     * @throws FFmpegCommandAlreadyRunningException while an earlier command still runs
     */
    public synchronized void execute(String srcPath, String[] cmd, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        command.add(PROGRAM);
        // The app gives crops in stored pixels (VideoUtils.getCropParams), so frames are not turned
        // by the rotation tag before the filters; the tag stays on the output.
        command.add("-noautorotate");
        command.addAll(Arrays.asList(cmd));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(command, handler);
            }
        }, "ffmpeg").start();
    }

    private void execute(List<String> command, final FFmpegExecuteResponseHandler handler) {
        final StringBuilder output = new StringBuilder();
        boolean success;
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectInput(new File("/dev/null"))
                    .start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(progress);
                        }
                    });
                }
            }
            success = process.waitFor() == 0;
        } catch (IOException e) {
            output.append(e.getMessage());
            success = false;
        } catch (InterruptedException e) {
            output.append("interrupted");
            success = false;
        }
        synchronized (this) {
            running = false;
        }
        final boolean ok = success;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            }
        });
    }
}
