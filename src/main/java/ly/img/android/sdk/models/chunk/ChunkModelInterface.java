package ly.img.android.sdk.models.chunk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * What the operations of the render chain pass each other: a request for a region, and its result.
 */
public interface ChunkModelInterface {

    interface Request {
        void setInBackground(boolean inBackground);

        /** Source pixels per output pixel. */
        void setScale(float scale);

        void setRegion(RectF region);

        void setTransformation(Matrix matrix);

        ResultRegion getRegion();
    }

    /** A region to render; equals and hashCode make it the cache key. */
    interface ResultRegion {
        RequestResult obtainResult();

        Request obtainSourceRequest();

        boolean isPreviewMode();

        /** null means the whole result rect. */
        Rect getRect();

        float getScale();

        Matrix getTransformation();
    }

    interface RequestResult {
        void setBitmap(Bitmap bitmap);

        Bitmap getBitmap();

        int getByteSize();

        RequestResult copy();

        SourceRequestAnswer toSourceAnswer();
    }

    interface SourceRequestAnswer {
        Bitmap getBitmap();
    }
}
