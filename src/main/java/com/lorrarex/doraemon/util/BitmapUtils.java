/*
 * Renders bitmaps for display: a QR code drawn from a text string, and a video frame cut to a
 * requested size. The QR path has ZXing encode the text into a bit matrix, copies each module into
 * an int pixel array, and gives that array to a new ARGB_8888 bitmap. The thumbnail path lets
 * ThumbnailUtils decode a frame, then crops and scales it.
 */
package com.lorrarex.doraemon.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class BitmapUtils {
    public static final Bitmap createQrCodeBitmap(String contents, int width, int height) {
        try {
            Bitmap bitmap = null;
            // Null or empty contents skip encoding, so the method returns null without calling
            // ZXing.
            if(contents != null && !"".equals(contents) && contents.length() >= 1) {
                Hashtable hints = new Hashtable();
                // The UTF-8 character-set hint lets non-ASCII contents be encoded.
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                QRCodeWriter writer = new QRCodeWriter();
                BitMatrix matrix = writer.encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
                // Pixels are stored row by row: for width 200, module (3, 2) lands at index 2 *
                // 200 + 3 = 403.
                int[] pixels = new int[width * height];

                for(int y = 0; y < height; ++y) {
                    for(int x = 0; x < width; ++x) {
                        if(matrix.get(x, y)) {
                            pixels[y * width + x] = -16777216;
                        } else {
                            pixels[y * width + x] = -1;
                        }
                    }
                }

                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }

            return bitmap;
        } catch (WriterException e) {
            // Only WriterException is caught here; it is logged and the method falls through to
            // return null, while other exceptions reach the caller.
            Log.i("log", "生成二维码错误" + e.getMessage());
        }
        return null;
    }

    public static final Bitmap createVideoThumbnail(String videoPath, int width, int height, int kind) {
        // Create
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // A null frame, such as from an unreadable path, returns null before any scaling;
        // otherwise OPTIONS_RECYCLE_INPUT makes extractThumbnail recycle the intermediate frame,
        // so only the returned bitmap stays usable.
        if (bitmap == null) {
            return null;
        }
        // Clip and scale
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
