/*
 * Provides a persistent device identifier kept in three places: a file under /data/local/tmp, the
 * app preferences, and a file on external storage. getUDID checks these stores in that order and
 * takes the first value that is non-empty and passes the native isUDIDValid check. Whatever value
 * it settles on is copied into the other stores by background threads, and it is cached in memory
 * for later calls. The native generateUDID and isUDIDValid come from the "udid" library, which
 * loads when the class is initialized. Every shell chmod goes through runCommand.
 */
package com.lorrarex.doraemon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.lorrarex.doraemon.DoraemonApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

/**
 * 生成并存储UDID
 */
public class UDIDUtils {

    static {
        // This runs once, at class initialization, so both native methods are bound before getUDID
        // can call them; if the library cannot be loaded, the class fails to initialize.
        System.loadLibrary("udid");
    }

    /**
     * Once this field holds a non-empty value, getUDID returns it without touching any store; it
     * is read and written under the class lock.
     */
    private static String cachedUDID = null;

    private UDIDUtils() {
    }

    /**
     * Each source tried is rewritten to none of the stores, but every store that failed is
     * refilled. For example, a valid value found only in preferences is saved back to the system
     * file and the external file. The preference and external-file writers lock on
     * UDIDUtils.class, so they wait until this synchronized method returns.
     */
    public synchronized static String getUDID() {
        final Context mContext = DoraemonApplication.getContext();
        if (TextUtils.isEmpty(cachedUDID)) {
            cachedUDID = readUDIDFromSystemFile();
            // A store's value counts only if it is non-empty and the native isUDIDValid accepts
            // it; an invalid value falls through to the next store.
            if (TextUtils.isEmpty(cachedUDID) || !isUDIDValid(cachedUDID)) {
                cachedUDID = readUDIDFromPreferences();
                if (TextUtils.isEmpty(cachedUDID) || !isUDIDValid(cachedUDID)) {
                    cachedUDID = readUDIDFromExternalFile(mContext);
                    if (TextUtils.isEmpty(cachedUDID) || !isUDIDValid(cachedUDID)) {
                        // No store had a usable value, so a new identifier is written to all
                        // three.
                        cachedUDID = createUDID();
                        saveUDIDToSystemFile(cachedUDID);
                        saveUDIDToPreferences(cachedUDID);
                        saveUDIDToExternalFile(mContext, cachedUDID);
                    } else {
                        saveUDIDToSystemFile(cachedUDID);
                        saveUDIDToPreferences(cachedUDID);
                    }
                } else {
                    saveUDIDToSystemFile(cachedUDID);
                    saveUDIDToExternalFile(mContext, cachedUDID);
                }
            } else {
                saveUDIDToPreferences(cachedUDID);
                saveUDIDToExternalFile(mContext, cachedUDID);
            }
        }
        return cachedUDID;
    }

    /**
     * A random UUID such as 8-4-4-4-12 hex groups (36 characters) loses its dashes, leaving 32 hex
     * characters, which the native generateUDID turns into the identifier.
     */
    private static String createUDID() {
        String uuid = UUID.randomUUID().toString();
        return generateUDID(uuid.replaceAll("-", ""));
    }

    native private static String generateUDID(String uuid);

    native public static boolean isUDIDValid(String tmpUdid);


    /**
     * The file's first line is either a bare identifier or "identifier<TAB>check". With the check
     * field present, the identifier is accepted only if it is non-empty and the check equals
     * DigestUtils.digest of the current SystemUtils.getDeviceId value; otherwise null is returned
     * and getUDID moves on.
     */
    private static String readUDIDFromExternalFile(Context mContext) {
        String udid = null;
        String externalFilePath = getExternalUDIDPath();
        if (!TextUtils.isEmpty(externalFilePath) && FileUtils.fileExists(externalFilePath)) {
            String firstLine = readFirstLine(externalFilePath);
            if (!TextUtils.isEmpty(firstLine)) {
                String[] fields = firstLine.split("\t");
                if (fields.length >= 2) {
                    String imei = SystemUtils.getDeviceId(mContext);
                    if (!TextUtils.isEmpty(fields[0]) && fields[1].equals(DigestUtils.digest(imei))) {
                        udid = fields[0];
                    }
                } else {
                    udid = firstLine;
                }
            }
        }
        return udid;
    }

    /**
     * An empty string means no SD card is mounted; readers and writers both skip external storage
     * in that case.
     */
    static String getExternalUDIDPath() {
        String externalUDIDPath = "";
        if (SystemUtils.isSdCardMounted()) {
            externalUDIDPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/blink_doraemon/.config/.udid";
        }
        return externalUDIDPath;
    }

    /**
     * The file is overwritten in the same tab-separated format the reader expects. The check field
     * is added only when the device id and its digest are both non-empty, which leaves a bare
     * identifier line for the reader to accept as is.
     */
    private static void saveUDIDToExternalFile(final Context mContext, final String udid) {
        new Thread() {
            @Override
            public void run() {
                synchronized (UDIDUtils.class) {
                    String externalFilePath = getExternalUDIDPath();
                    if (!TextUtils.isEmpty(externalFilePath)) {
                        File file = new File(externalFilePath);
                        file.getParentFile().mkdirs();
                        BufferedWriter bufferedWriter = null;
                        try {
                            bufferedWriter = new BufferedWriter(new FileWriter(file));
                            StringBuilder builder = new StringBuilder();
                            String imei = SystemUtils.getDeviceId(mContext);
                            builder.append(udid);
                            if (!TextUtils.isEmpty(imei)) {
                                String imeiDigest = DigestUtils.digest(imei);
                                if (!TextUtils.isEmpty(imeiDigest)) {
                                    builder.append("\t").append(imeiDigest);
                                }
                            }
                            bufferedWriter.write(builder.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (bufferedWriter != null) try {
                                bufferedWriter.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * A missing key yields "", which getUDID treats as absent.
     */
    private static String readUDIDFromPreferences() {
        return Config.getPreferences().getString("udid", "");
    }

    /**
     * Empty identifiers are not stored; apply() commits the edit asynchronously.
     */
    private static void saveUDIDToPreferences(final String udid) {
        new Thread() {
            @Override
            public void run() {
                synchronized (UDIDUtils.class) {
                    if (!TextUtils.isEmpty(udid)) {
                        SharedPreferences.Editor editor = Config.getPreferences().edit();
                        editor.putString("udid", udid);
                        editor.apply();
                    }
                }
            }
        }.start();
    }

    /**
     * The directory permissions are loosened before the existence check. The file permissions are
     * loosened before the read, so the file stays readable to this process.
     */
    private static String readUDIDFromSystemFile() {
        makeTmpDirAccessible();
        String resultUDID = "";
        if (FileUtils.fileExists("/data/local/tmp/.doraemon_config/.udid")) {
            makeConfigFilesAccessible();
            resultUDID = readFirstLine("/data/local/tmp/.doraemon_config/.udid");
        }
        return resultUDID;
    }

    /**
     * The old file is deleted before writing. After a successful close, the directory and file are
     * re-permissioned so that other processes can read them.
     */
    private static void saveUDIDToSystemFile(final String udid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Writer writer = null;
                try {
                    makeTmpDirAccessible();
                    FileUtils.deleteFile("/data/local/tmp/.doraemon_config/.udid");
                    File file = new File("/data/local/tmp/.doraemon_config/.udid");
                    file.getParentFile().mkdirs();
                    writer = new BufferedWriter(new FileWriter(file));
                    writer.write(udid);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                            makeConfigFilesAccessible();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * The directory becomes 755 and the file 644: the owner can write, everyone can read. Failures
     * are only logged.
     */
    static void makeConfigFilesAccessible() {
        try {
            runCommand("chmod 755 /data/local/tmp/.doraemon_config");
            runCommand("chmod 644 /data/local/tmp/.doraemon_config/.udid");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 1777 makes /data/local/tmp writable by all, with the sticky bit set so that only an
     * entry's owner can remove it.
     */
    static void makeTmpDirAccessible() {
        try {
            runCommand("chmod 1777 /data/local/tmp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The exit status is never inspected, so a chmod that runs but fails goes unnoticed. Only exec
     * or an interrupted waitFor throws, and callers catch that. The process is destroyed and its
     * three streams are closed even when waiting fails.
     */
    private static void runCommand(String command) throws Exception {
        Process process = Runtime.getRuntime().exec(command);
        try {
            process.waitFor();
        } finally {
            process.destroy();
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        }
    }

    /**
     * Returns "" if the file cannot be opened, null if the file is empty (readLine at end of
     * stream), and otherwise the first line without its terminator; callers check with
     * TextUtils.isEmpty, which covers both.
     */
    private static String readFirstLine(String filePath) {
        BufferedReader reader = null;
        String firstLine = "";
        try {
            reader = new BufferedReader(new FileReader(filePath));
            firstLine = reader.readLine();
        } catch (IOException e) {
            // ignore
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return firstLine;
    }
}
