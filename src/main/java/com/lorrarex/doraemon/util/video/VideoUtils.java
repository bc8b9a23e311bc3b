/*
 * Reads a video's width, height and rotation through MediaMetadataRetriever to decide whether the
 * frame is 4:3 and, for rotated videos, where a 3:4 crop would sit. Both public methods repeat the
 * same read-then-release sequence and parse each value with Integer.parseInt, so a missing or
 * non-numeric entry throws after the retriever has been released.
 */
package com.lorrarex.doraemon.util.video;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class VideoUtils {
    /**
     * Returns false only when the frame is exactly 4:3 in its displayed orientation, using integer
     * division. For example, 640x480 at rotation 0 gives 640*3/4 = 480, so false, while 1920x1080
     * gives 1440, not 1080, so true. Rotations other than the four right angles leave the result
     * true.
     */
    public static boolean isFullFrame(String videoPath) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        final int originVideoWidth;
        final int originVideoHeight;
        final int rotation;
        try {
            retriever.setDataSource(videoPath);
            originVideoWidth = Integer.parseInt(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            originVideoHeight = Integer.parseInt(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = Integer.parseInt(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // the metadata was read already or could not be read
                e.printStackTrace();
            }
        }

        boolean isFullFrame = true;
        if (rotation == 0 || rotation == 180) {
            if (originVideoHeight == originVideoWidth * 3 / 4) {
                isFullFrame = false;
            }
        } else if (rotation == 90 || rotation == 270) {
            if (originVideoWidth == originVideoHeight * 3 / 4) {
                isFullFrame = false;
            }
        }

        return isFullFrame;
    }

    /**
     * Only rotations of 90 and 270 produce a crop; 0, 180 and any other value return null, so
     * callers must check. The crop keeps the full stored height and takes a width of height*3/4.
     */
    public static CropParams getCropParams(String videoPath) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        final int originVideoWidth;
        final int originVideoHeight;
        final int rotation;
        try {
            retriever.setDataSource(videoPath);
            originVideoWidth = Integer.parseInt(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            originVideoHeight = Integer.parseInt(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = Integer.parseInt(retriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // the metadata was read already or could not be read
                e.printStackTrace();
            }
        }

        CropParams cropParams = null;
        switch (rotation) {
            case 0:
            case 180:
                break;
            // For 1920x1080 at rotation 90 the crop is 810x1080 at offset 0,0, the left edge of
            // the stored frame.
            case 90:
                final int leftCropWidth = originVideoHeight * 3 / 4;
                cropParams = new CropParams(leftCropWidth, originVideoHeight, 0, 0);
                break;
            // At 270 the same width is taken from the right edge: 1920 - 810 gives an offsetX of
            // 1110.
            case 270:
                final int rightCropWidth = originVideoHeight * 3 / 4;
                cropParams = new CropParams(rightCropWidth, originVideoHeight, originVideoWidth - rightCropWidth, 0);
                break;
        }
        return cropParams;
    }

    public static final class CropParams {
        public final int width;
        public final int height;
        public final int offsetX;
        public final int offsetY;

        public CropParams(int width, int height, int offsetX, int offsetY) {
            this.width = width;
            this.height = height;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }
}
