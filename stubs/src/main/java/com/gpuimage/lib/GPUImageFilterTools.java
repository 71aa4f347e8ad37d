// Stand-in for the app's GPUImage preset helper (com.gpuimage.lib, served by no registry): the GPUImage filter
// for a preset index, in the order of the app's filter list (0 normal, 1 Amaro, 2 Rise, 3 Hudson, 4 X-Pro II,
// 5 Sierra, 6 Lomo, 7 Earlybird, 8 Sutro, 9 Toaster, 10 Brannan, 11 Inkwell, 12 Walden, 13 Hefe, 14 Valencia,
// 15 Nashville, 16 1977, 17 Lord Kelvin), each built from GPUImage's own colour, contrast, saturation and
// vignette filters; an index outside the list gives the plain filter.
package com.gpuimage.lib;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public final class GPUImageFilterTools {

    private GPUImageFilterTools() {
    }

    public static GPUImageFilter createFilterForType(Context context, int type) {
        switch (type) {
            case 1: // Amaro: brighter, a little warm and faded
                return group(tint(1.1f, 1.05f, 0.95f), brightness(0.05f), saturation(0.9f));
            case 2: // Rise: soft warm glow
                return group(tint(1.08f, 1.02f, 0.9f), contrast(0.9f), brightness(0.04f));
            case 3: // Hudson: cool with a vignette
                return group(tint(0.92f, 1.0f, 1.12f), contrast(1.1f), vignette());
            case 4: // X-Pro II: strong contrast and vignette
                return group(tint(1.05f, 1.0f, 0.88f), contrast(1.3f), saturation(1.2f), vignette());
            case 5: // Sierra: faded and soft
                return group(contrast(0.85f), saturation(0.85f), tint(1.04f, 1.0f, 0.96f));
            case 6: // Lomo: saturated with dark corners
                return group(saturation(1.4f), contrast(1.2f), vignette());
            case 7: // Earlybird: sepia-warm, vignetted
                return group(sepia(0.4f), contrast(1.05f), vignette());
            case 8: // Sutro: dark and desaturated purple-brown
                return group(tint(1.0f, 0.9f, 1.0f), saturation(0.7f), brightness(-0.08f), vignette());
            case 9: // Toaster: hot orange centre
                return group(tint(1.2f, 1.0f, 0.8f), contrast(1.15f), vignette());
            case 10: // Brannan: high contrast, metallic
                return group(contrast(1.35f), saturation(0.8f), tint(1.05f, 1.0f, 0.95f));
            case 11: // Inkwell: black and white
                return group(new GPUImageGrayscaleFilter(), contrast(1.1f));
            case 12: // Walden: washed-out yellow
                return group(tint(1.05f, 1.05f, 0.85f), brightness(0.06f), saturation(0.85f));
            case 13: // Hefe: rich, contrasted, vignetted
                return group(contrast(1.25f), saturation(1.25f), vignette());
            case 14: // Valencia: warm and faded
                return group(tint(1.08f, 1.0f, 0.92f), contrast(0.95f), sepia(0.15f));
            case 15: // Nashville: pink-peach, soft
                return group(tint(1.12f, 1.0f, 1.05f), contrast(0.9f), brightness(0.05f));
            case 16: // 1977: rosy and bright
                return group(tint(1.15f, 0.95f, 1.0f), brightness(0.06f), saturation(0.9f));
            case 17: // Lord Kelvin: saturated warm orange
                return group(tint(1.25f, 1.05f, 0.75f), saturation(1.2f), contrast(1.1f));
            default: // 0 and anything else: the image as it is
                return new GPUImageFilter();
        }
    }

    private static GPUImageFilter group(GPUImageFilter... filters) {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        for (GPUImageFilter filter : filters) {
            group.addFilter(filter);
        }
        return group;
    }

    /** Scales red, green and blue. */
    private static GPUImageFilter tint(float red, float green, float blue) {
        return new GPUImageColorMatrixFilter(1f, new float[]{
                red, 0f, 0f, 0f,
                0f, green, 0f, 0f,
                0f, 0f, blue, 0f,
                0f, 0f, 0f, 1f});
    }

    private static GPUImageFilter contrast(float contrast) {
        return new GPUImageContrastFilter(contrast);
    }

    private static GPUImageFilter saturation(float saturation) {
        return new GPUImageSaturationFilter(saturation);
    }

    private static GPUImageFilter brightness(float brightness) {
        return new GPUImageBrightnessFilter(brightness);
    }

    private static GPUImageFilter sepia(float intensity) {
        return new GPUImageSepiaToneFilter(intensity);
    }

    private static GPUImageFilter vignette() {
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f);
    }
}
