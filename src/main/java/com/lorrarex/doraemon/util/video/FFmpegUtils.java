/*
 * Builds the argument array for a crop job and hands it to the shared FFmpeg runner, which reports
 * progress and results through the caller's handler.
 */
package com.lorrarex.doraemon.util.video;

import com.github.hiteshsondhi88.libffmpeg.CustomFFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

public class FFmpegUtils {
    public static void cropVideo(
            String srcVideoPath,
            String dstVideoPath,
            int cropWidth,
            int cropHeight,
            int offsetX,
            int offsetY,
            FFmpegExecuteResponseHandler responseHandler) {
        // -y overwrites the output and audio is copied unchanged, while video is re-encoded
        // because a filter cannot apply to a copied stream. For example, an 810x1080 crop at the
        // origin gives crop=810:1080:0:0.
        final String[] command = new String[] {
                "-y",
                "-i", srcVideoPath,
                "-c:a", "copy",
                "-c:v", "libx264",
                "-pix_fmt", "yuv420p",
                "-preset", "veryfast",
                "-filter:v", "crop=" + cropWidth + ":" + cropHeight + ":" + offsetX + ":" + offsetY,
                dstVideoPath};
        try {
            CustomFFmpeg.getInstance().execute(srcVideoPath, command, responseHandler);
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            responseHandler.onFailure(e.getMessage());
            responseHandler.onFinish();
        }
    }
}
