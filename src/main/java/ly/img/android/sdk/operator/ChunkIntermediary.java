package ly.img.android.sdk.operator;

import android.graphics.RectF;

public class ChunkIntermediary {

    /** A new rect with all four coordinates multiplied by scale. */
    public static RectF scaleRect(RectF rect, float scale) {
        return new RectF(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale);
    }
}
