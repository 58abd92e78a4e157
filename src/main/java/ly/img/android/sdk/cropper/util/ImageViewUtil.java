/*
 * Scales a width×height content rect to fit inside a view while keeping its aspect ratio, and
 * centres it there. The integer variant rounds that float rect to whole pixels.
 */
package ly.img.android.sdk.cropper.util;

import android.graphics.Rect;
import android.graphics.RectF;

public class ImageViewUtil {

    /** A w×h rect scaled to fit inside the view and centred in it. */
    public static RectF getCenterInsideRectF(int width, int height, int viewWidth, int viewHeight) {
        // The smaller of the two ratios makes the limiting side fill the view. For example,
        // 400×200 in a 300×300 view gives min(0.75, 1.5) = 0.75, so the result is 300×150 at left
        // 0, top 75.
        float scale = Math.min((float) viewWidth / width, (float) viewHeight / height);
        float fitWidth = width * scale;
        float fitHeight = height * scale;
        float left = (viewWidth - fitWidth) / 2f;
        float top = (viewHeight - fitHeight) / 2f;
        return new RectF(left, top, left + fitWidth, top + fitHeight);
    }

    public static Rect getCenterInsideRect(int width, int height, int viewWidth, int viewHeight) {
        Rect rect = new Rect();
        // RectF.round rounds each edge to the nearest integer on its own.
        getCenterInsideRectF(width, height, viewWidth, viewHeight).round(rect);
        return rect;
    }
}
