package com.lorrarex.doraemon.util.filter;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

/**
 * The camera's photo filters, by index; the name is what the filter row shows and what Config
 * keeps. Index 0 leaves the picture unchanged (the video camera always uses it).
 */
public class FilterTools {

    public static final List<String> filterNames = Arrays.asList(
            "Original", "Vivid", "Mono", "Sepia", "Bright", "Contrast", "Fade", "Cool", "Warm");

    public static int getFilterCount() {
        return filterNames.size();
    }

    public static String getFilterName(int index) {
        return filterNames.get(index);
    }

    /** An unknown name (e.g. one saved by another version) gives 0. */
    public static int getFilterIndex(String name) {
        return Math.max(0, filterNames.indexOf(name));
    }

    /** A new filter object each time. */
    public static GPUImageFilter createFilter(int index) {
        switch (index) {
            case 1:
                return new GPUImageSaturationFilter(1.4f);
            case 2:
                return new GPUImageGrayscaleFilter();
            case 3:
                return new GPUImageSepiaFilter();
            case 4:
                return new GPUImageBrightnessFilter(0.12f);
            case 5:
                return new GPUImageContrastFilter(1.3f);
            case 6:
                return new GPUImageSaturationFilter(0.5f);
            case 7:
                return new GPUImageColorMatrixFilter(1f, new float[] {
                        0.9f, 0f, 0f, 0f,
                        0f, 1f, 0f, 0f,
                        0f, 0f, 1.2f, 0f,
                        0f, 0f, 0f, 1f});
            case 8:
                return new GPUImageColorMatrixFilter(1f, new float[] {
                        1.2f, 0f, 0f, 0f,
                        0f, 1.05f, 0f, 0f,
                        0f, 0f, 0.85f, 0f,
                        0f, 0f, 0f, 1f});
            default:
                return new GPUImageFilter();
        }
    }
}
