/*
 * Decodes bitmaps from a stream or a resource in two passes. A bounds-only decode first reads the
 * size, then sampled picks the largest power-of-two sample size that keeps the smaller side at
 * least requireMinSize, and a second decode uses that size. decodeSize runs only the first pass.
 */
package ly.img.android.sdk.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps downsampled so that the smaller side stays at least requireMinSize
 * (-1: full size).
 */
public class BitmapFactoryUtils {

    private static BitmapFactory.Options sampled(BitmapFactory.Options bounds, int requireMinSize) {
        int sampleSize = 1;
        if (requireMinSize > 0) {
            int minSide = Math.min(bounds.outWidth, bounds.outHeight);
            // Example: a 4000 by 3000 image with requireMinSize 700 passes at 3000/2 = 1500 and
            // 3000/4 = 750 but fails at 3000/8 = 375, so the sample size is 4 and the bitmap is
            // 1000 by 750. A requireMinSize of zero or less keeps the sample size at 1.
            while (minSide / (sampleSize * 2) >= requireMinSize) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return options;
    }

    private static BitmapFactory.Options bounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }

    public static Bitmap decodeStream(InputStream in, int requireMinSize) {
        // The stream is read once, so it is buffered for the two passes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // like BitmapFactory: null when the data cannot be read
            return null;
        }
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = bounds();
        // This first pass only fills outWidth and outHeight in options and builds no bitmap.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return BitmapFactory.decodeByteArray(data, 0, data.length, sampled(options, requireMinSize));
    }

    public static Bitmap decodeResource(Resources resources, int resId, int requireMinSize) {
        BitmapFactory.Options options = bounds();
        BitmapFactory.decodeResource(resources, resId, options);
        return BitmapFactory.decodeResource(resources, resId, sampled(options, requireMinSize));
    }

    public static float[] decodeSize(Resources resources, int resId) {
        BitmapFactory.Options options = bounds();
        BitmapFactory.decodeResource(resources, resId, options);
        // Returns the width and height as floats without decoding any pixels.
        return new float[]{options.outWidth, options.outHeight};
    }
}
