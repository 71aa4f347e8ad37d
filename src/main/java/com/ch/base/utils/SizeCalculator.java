/*
 * Fits width and height so the longer side lies within [minSize, maxSize], scaling the other side
 * by the aspect ratio and truncating, and returns {width, height}; in-range sizes are returned
 * unchanged.
 */
package com.ch.base.utils;

public class SizeCalculator {
    public static int[] calculateFitSize(int width, int height, int maxSize, int minSize) {
        float ratio = (float) width / height;
        int w0;
        int h0;
        // Landscape: 2000x1000 with maxSize 1000 gives ratio 2.0, width 1000 and height 500.
        if (width > height) {
            if (width > maxSize) {
                w0 = maxSize;
                h0 = (int) (w0 / ratio);
            } else if (width < minSize) {
                w0 = minSize;
                h0 = (int) (w0 / ratio);
            } else {
                w0 = width;
                h0 = height;
            }
        } else if (width < height) {
            if (height > maxSize) {
                h0 = maxSize;
                w0 = (int) (h0 * ratio);
            } else if (height < minSize) {
                h0 = minSize;
                w0 = (int) (h0 * ratio);
            } else {
                w0 = width;
                h0 = height;
            }
        } else {
            if (width > maxSize) {
                w0 = maxSize;
                h0 = maxSize;
            } else if (width < minSize) {
                w0 = minSize;
                h0 = minSize;
            } else {
                w0 = width;
                h0 = height;
            }
        }
        return new int[]{w0, h0};
    }
}
