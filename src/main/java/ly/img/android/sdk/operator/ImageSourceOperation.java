/*
 * Produces the first result of the render chain by decoding the photo from its content URI and
 * drawing the part that CropSettings marks visible into the requested region. getResultRect reads
 * the photo's pixel size once with a bounds-only decode, caches it in the fields, and divides the
 * visible part by processScale. doOperation decodes with a power-of-two sample size no larger than
 * that scale, cuts the visible part out of the decoded bitmap and draws it, through the region's
 * transformation if it has one, into a new bitmap the size of the region.
 */
package ly.img.android.sdk.operator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import ly.img.android.ImgLySdk;
import ly.img.android.sdk.models.chunk.ChunkModelInterface;
import ly.img.android.sdk.models.state.CropSettings;

/**
 * The chain's source: the cropped part of the photo (the whole photo while the crop tool is open).
 */
public class ImageSourceOperation extends AbstractOperation<CropSettings> {

    private final Uri photo;
    /**
     * Stays -1 until readPhotoSize has run; the width also serves as the flag that the size has
     * been read.
     */
    private int photoWidth = -1;
    private int photoHeight = -1;

    public ImageSourceOperation(Uri photo) {
        super(CropSettings.class);
        this.photo = photo;
    }

    @Override
    protected Enum getPriority() {
        return Priority.SOURCE;
    }

    @Override
    protected String getIdentifier() {
        return getClass().getName();
    }

    @Override
    public boolean isReady(CropSettings stateModel) {
        // Always ready, so requestResult never skips the source and hands the request to a lower
        // operation.
        return true;
    }

    @Override
    protected BigDecimal getSizeFactor(Operator operator, CropSettings stateModel) {
        return BigDecimal.ONE;
    }

    private Bitmap decode(BitmapFactory.Options options) {
        try {
            InputStream in = ImgLySdk.getAppContext().getContentResolver().openInputStream(photo);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Can't read " + photo, e);
        }
    }

    private synchronized void readPhotoSize() {
        if (photoWidth < 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            photoWidth = options.outWidth;
            photoHeight = options.outHeight;
        }
    }

    /** The visible part of a photo of the given size. */
    private RectF getVisibleRect(Operator operator, int width, int height) {
        return getStateModel(operator).getVisibleRelativeRect().toRectF(new Rect(0, 0, width, height));
    }

    @Override
    public Rect getResultRect(Operator operator, float processScale) {
        readPhotoSize();
        RectF visible = getVisibleRect(operator, photoWidth, photoHeight);
        // Example: a visible part of 4000 by 3000 at processScale 2 gives the rect 0, 0, 2000,
        // 1500.
        return new Rect(0, 0, Math.round(visible.width() / processScale), Math.round(visible.height() / processScale));
    }

    @Override
    protected ChunkModelInterface.RequestResult doOperation(Operator operator, CropSettings stateModel,
                                                            ChunkModelInterface.ResultRegion region) {
        float scale = region.getScale();
        Rect resultRect = getResultRect(operator, scale);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Picks the largest power of two not above the scale: scale 3 gives 2, and scale 1 or 0.5
        // gives 1, so the decoded bitmap is never smaller than the output needs.
        while (options.inSampleSize * 2 <= scale) {
            options.inSampleSize *= 2;
        }
        Bitmap photoBitmap = decode(options);
        Rect visible = new Rect();
        // The visible rect is computed on the decoded bitmap's own size, so the cut matches
        // whatever sample size was used.
        getVisibleRect(operator, photoBitmap.getWidth(), photoBitmap.getHeight()).round(visible);

        // The region is given from the top left of the (transformed) result rect.
        Rect cut = region.getRect();
        Bitmap bitmap = Bitmap.createBitmap(cut.width(), cut.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-cut.left, -cut.top);
        Matrix transformation = region.getTransformation();
        if (transformation != null) {
            RectF mapped = new RectF(resultRect);
            transformation.mapRect(mapped);
            // Moving by the mapped rect's top left puts the transformed result at 0, 0, which is
            // where the region's coordinates start.
            canvas.translate(-mapped.left, -mapped.top);
            canvas.concat(transformation);
        }
        // The visible source rect is scaled into the result rect, and the filter flag smooths that
        // scaling.
        canvas.drawBitmap(photoBitmap, visible, new RectF(resultRect), new Paint(Paint.FILTER_BITMAP_FLAG));
        // The decoded photo is no longer needed once it is drawn, and recycling frees its pixels
        // immediately.
        photoBitmap.recycle();

        ChunkModelInterface.RequestResult result = region.obtainResult();
        result.setBitmap(bitmap);
        return result;
    }
}
