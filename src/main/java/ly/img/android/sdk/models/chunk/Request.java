/*
 * Records a render request: preview flag, background flag, rounded-out pixel rect, scale and
 * transformation. The same object also acts as its own region and cache key. obtainSourceRequest
 * and getRegion build new Request objects with their own rect copy, so later setter calls on this
 * request do not alter a region already in use as a key. equals and hashCode cover previewMode,
 * scale, rect and the nine matrix values but not inBackground. Requests that differ only in that
 * flag therefore compare equal. obtainResult hands out an empty Result that the caller fills with
 * a bitmap.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Arrays;

/**
 * A request and, through getRegion(), its region: an independent snapshot usable as a cache key.
 */
public class Request implements ChunkModelInterface.Request, ChunkModelInterface.ResultRegion {

    private final boolean previewMode;
    private boolean inBackground = false;
    private Rect rect = null;
    private float scale = 1f;
    private Matrix transformation = null;

    public Request(boolean previewMode) {
        this.previewMode = previewMode;
    }

    @Override
    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void setRegion(RectF region) {
        rect = new Rect();
        // roundOut floors left and top and ceils right and bottom, so every partly covered pixel
        // is included. For example, (10.2, 5.7, 20.1, 9.0) becomes (10, 5, 21, 9).
        region.roundOut(rect);
    }

    @Override
    public void setTransformation(Matrix matrix) {
        // Keeps its own Matrix copy, so a caller that later changes its matrix cannot change this
        // request's equality or hash.
        transformation = matrix != null ? new Matrix(matrix) : null;
    }

    @Override
    public ChunkModelInterface.ResultRegion getRegion() {
        // obtainSourceRequest leaves the transformation out, so the region gets it set again here.
        Request region = (Request) obtainSourceRequest();
        region.setTransformation(transformation);
        return region;
    }

    @Override
    public ChunkModelInterface.RequestResult obtainResult() {
        return new Result();
    }

    @Override
    public ChunkModelInterface.Request obtainSourceRequest() {
        Request request = new Request(previewMode);
        // Only the rect needs copying, because scale is a primitive. The new request starts with
        // no transformation and inBackground false.
        request.rect = rect != null ? new Rect(rect) : null;
        request.scale = scale;
        return request;
    }

    @Override
    public boolean isPreviewMode() {
        return previewMode;
    }

    @Override
    public Rect getRect() {
        return rect;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public Matrix getTransformation() {
        return transformation;
    }

    private float[] transformationValues() {
        if (transformation == null) {
            return null;
        }
        // Comparing the nine values as arrays makes equals and hashCode agree on matrices with
        // equal entries. A null transformation yields null, which is equal only to another null.
        float[] values = new float[9];
        transformation.getValues(values);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check keeps a subclass from ever being equal to a plain Request.
        if (o == null || getClass() != o.getClass()) return false;

        Request other = (Request) o;
        // Float.compare treats NaN as equal to itself and 0.0 as unequal to -0.0. This matches the
        // floatToIntBits used in hashCode.
        return previewMode == other.previewMode
                && Float.compare(scale, other.scale) == 0
                && (rect != null ? rect.equals(other.rect) : other.rect == null)
                && Arrays.equals(transformationValues(), other.transformationValues());
    }

    @Override
    public int hashCode() {
        int result = rect != null ? rect.hashCode() : 0;
        result = 31 * result + Float.floatToIntBits(scale);
        result = 31 * result + (previewMode ? 1 : 0);
        result = 31 * result + Arrays.hashCode(transformationValues());
        return result;
    }

    /**
     * Holds one bitmap. getByteSize and copy dereference it, so a bitmap must be set before either
     * is called.
     */
    private static class Result implements ChunkModelInterface.RequestResult, ChunkModelInterface.SourceRequestAnswer {
        private Bitmap bitmap;

        @Override
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public int getByteSize() {
            return bitmap.getByteCount();
        }

        @Override
        public ChunkModelInterface.RequestResult copy() {
            Result copy = new Result();
            // The copy is a mutable bitmap with the same config, so it can be drawn into without
            // touching the original.
            copy.bitmap = bitmap.copy(bitmap.getConfig(), true);
            return copy;
        }

        @Override
        public ChunkModelInterface.SourceRequestAnswer toSourceAnswer() {
            // A Result serves directly as its own source answer, sharing the same bitmap.
            return this;
        }
    }
}
