package com.lorrarex.doraemon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on external storage, file copies and deletes, and bitmap loading and saving.
 * Folder fields ending in "Dir" without a separator are joined with "/"; cacheDir and
 * postCacheDir end with one and are joined by plain concatenation.
 */
public class FileUtils {

    /** The app's own folder, e.g. saved pictures and splash images. */
    public static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/blink_doraemon";

    /** The gallery's camera folder, used where the gallery shows no other folder. */
    public static final String photoDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";

    /** Camera shots, recordings, downloads and upload records. */
    public static final String cacheDir = appDir + "/cache/";

    /** Pictures re-encoded for posts being sent; emptied once no post waits. */
    public static final String postCacheDir = appDir + "/post/";

    private static final String videoDir = appDir + "/video";

    /** cacheDir, created when missing. */
    public static String getCacheDir() {
        ensureDirectory(cacheDir);
        return cacheDir;
    }

    /** Where video thumbnails are written. */
    public static String getVideoDir() {
        return videoDir;
    }

    /** Where the user's saved videos go. */
    public static String getSaveDirectoryPath() {
        return appDir;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /** True when the folder exists or could be made. */
    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void deleteFileAsync(final String path) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                deleteFile(path);
            }
        });
    }

    /** Copies src to dst, making dst's folder. Returns false when the copy failed. */
    public static boolean copyFile(String src, String dst) {
        try {
            return copy(new FileInputStream(src), new File(dst));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copy(InputStream in, File dst) throws IOException {
        File dir = dst.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Copies a resource's file (e.g. a drawable) to cacheDir under fileName. Returns its path, or
     * null when it could not be written.
     */
    public static String copyRawResource(Context context, int resId, String fileName) {
        File file = new File(cacheDir + fileName);
        try {
            return copy(context.getResources().openRawResource(resId), file) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies a post's media into the gallery's camera folder (the keep-photo setting) and returns
     * the copy's path, or null when it could not be written.
     */
    public static String copyToPictureDir(String path) {
        String copyPath = photoDir + "/" + new File(path).getName();
        return copyFile(path, copyPath) ? copyPath : null;
    }

    /** The whole picture, or null when the file can't be decoded. */
    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The picture subsampled by the largest power of two that keeps it at least width x height
     * (whole for a size of 0), or null when the file can't be decoded.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Writes a JPEG to fileDir/fileName. Returns false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String fileDir, String fileName, int quality) {
        return writeBitmap(bitmap, new File(fileDir, fileName), Bitmap.CompressFormat.JPEG, quality);
    }

    /** Writes a JPEG to postCacheDir and returns its path, or null when it could not be written. */
    public static String saveJpegToPostDir(Bitmap bitmap, int quality) {
        File file = new File(postCacheDir + System.currentTimeMillis() + ".jpg");
        return writeBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, quality) ? file.getAbsolutePath() : null;
    }

    /** Writes a lossless PNG to path. Returns false when it could not be written. */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        return writeBitmap(bitmap, new File(path), Bitmap.CompressFormat.PNG, 100);
    }

    private static boolean writeBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
