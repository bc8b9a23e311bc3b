/*
 * Hosts the album picker (ScanAlbumFragment) and turns a chosen picture into a square to open.
 * readQrCode decodes on the ThreadPool and posts the text on the default EventBus.
 * onEventMainThread gets it back on the main thread and either shows a warning or opens
 * RegionNewsActivity. The activity is subscribed from onCreate to onDestroy, so a result posted
 * after it is destroyed finds no subscriber here.
 */
package com.lorrarex.doraemon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.customview.WarnToast;
import com.lorrarex.doraemon.event.ParserQrEvent;
import com.lorrarex.doraemon.fragment.ScanAlbumFragment;
import com.lorrarex.doraemon.util.DataUtils;
import com.lorrarex.doraemon.util.FileUtils;
import com.lorrarex.doraemon.util.SystemUtils;
import com.lorrarex.doraemon.util.ThreadPool;

import de.greenrobot.event.EventBus;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a square's QR code from a picture of the album (ScanAlbumFragment). The text read is
 * posted as a ParserQrEvent; a square link, in either form DataUtils.normalizeUrl accepts, opens
 * that square.
 */
public class ScanQRActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new ScanAlbumFragment())
                    .commit();
        }
        // Registered after the fragment is added, so the picker's reads land in onEventMainThread
        // below.
        EventBus.getDefault().register(this);
    }

    /**
     * Decodes the picture on the pool and posts what it read; null when it holds no QR code.
     */
    public void readQrCode(final String imagePath) {
        // Decoding runs off the main thread. The result returns only through the event bus, never
        // as a return value.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ParserQrEvent(decodeQrCode(imagePath)));
            }
        });
    }

    static String decodeQrCode(String imagePath) {
        Bitmap bitmap = FileUtils.loadBitmap(imagePath, SystemUtils.getScreenWidth(), SystemUtils.getScreenHeight());
        // A picture that cannot be loaded gives null, the same as a picture holding no QR code.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel. For example, a 1080 x 1920 bitmap needs 2,073,600 ints, about 8
        // MB.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // TRY_HARDER trades decode time for accuracy. CHARACTER_SET makes the code's bytes read as
        // UTF-8 text.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    public void onEventMainThread(ParserQrEvent event) {
        // Null or empty text skips normalizeUrl and becomes "". An empty normalized result also
        // means the text is not a square link.
        String url = TextUtils.isEmpty(event.getQrUri()) ? "" : DataUtils.normalizeUrl(event.getQrUri());
        if (TextUtils.isEmpty(url)) {
            WarnToast.show(this, R.drawable.alarm, R.string.scan_qr_invalid);
            // The activity stays open, so the user can pick another picture.
            return;
        }
        Intent intent = new Intent(this, RegionNewsActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        // Finishing means Back from the square does not return to the scanner.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
