/*
 * Records the latest crash in a text file on external storage, then passes the exception on to the
 * default handler that existed when this handler was constructed, so the usual crash handling
 * still follows.
 */
package com.lorrarex.doraemon.log;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 食用方法
 * Thread.UncaughtExceptionHandler handler = new DoraemonUncaughtExceptionHandler();
 * Thread.setDefaultUncaughtExceptionHandler(handler);
 */
public class DoraemonUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String DIAGNOSIS_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/example_doraemon/diagnosis/";
    Thread.UncaughtExceptionHandler defaultHandler;

    public DoraemonUncaughtExceptionHandler() {
        // Captured once, at construction: the handler that was default before this instance is
        // installed.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The file is written first; if writing fails, the error is printed and the exception is
        // still passed on.
        writeCrashLog(throwable);
        defaultHandler.uncaughtException(thread, throwable);
    }

    private void writeCrashLog(Throwable throwable) {
        File exceptionFileDir = new File(DIAGNOSIS_DIR);
        if (!exceptionFileDir.exists()) {
            // When the directory cannot be created, no log is written.
            if (!exceptionFileDir.mkdirs()) {
                return;
            }
        }
        PrintStream printStream = null;
        try {
            // Opening by name truncates any earlier file, so only the last crash is kept: a
            // timestamp line followed by the stack trace.
            printStream = new PrintStream(DIAGNOSIS_DIR + "last_crash_log.txt");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            printStream.println(simpleDateFormat.format(new Date()));
            throwable.printStackTrace(printStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (printStream != null) {
                printStream.close();
            }

        }

    }
}
