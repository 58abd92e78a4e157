/*
 * Applies the rotation and flips from OrientationSettings as a single matrix around the center of
 * the previous step's result rect. getResultRect maps that rect through the matrix and rounds it
 * to get the new bounds. doOperation attaches the same matrix to the source request as its
 * transformation.
 */
package ly.img.android.sdk.operator;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.math.BigDecimal;

import ly.img.android.sdk.models.chunk.ChunkModelInterface;
import ly.img.android.sdk.models.state.OrientationSettings;

public class OrientationOperation extends AbstractOperation<OrientationSettings> {

    public OrientationOperation() {
        super(OrientationSettings.class);
    }

    private static Matrix createOrientationMatrix(RectF rect, OrientationSettings settings) {
        int degree = settings.getRotation();
        boolean verticalFlip = settings.isFlippedVertical();
        // A vertical flip is expressed as a 180 degree turn plus a toggled horizontal flip. When
        // both flips are set, only the turn remains, so rotation 0 with both flips gives a plain
        // 180 degree rotation.
        boolean horizontalFlip = verticalFlip ? !settings.isFlippedHorizontal() : settings.isFlippedHorizontal();
        if (verticalFlip) {
            degree += 180;
            degree %= 360;
        }

        Matrix matrix = new Matrix();

        if (horizontalFlip) {
            // With a horizontal flip, the angle is negated before the mirror is applied. For
            // example, rotation 90 with only a vertical flip gives degree 270, horizontalFlip
            // true, and then preRotate(270) followed by an x mirror.
            degree = -degree;
        }

        matrix.preRotate(-degree, rect.centerX(), rect.centerY());

        float sx = horizontalFlip ? -1 : 1;
        // postScale applies the mirror after the rotation, and both use the rect's center as
        // pivot, so the center stays fixed.
        matrix.postScale(sx, 1f, rect.centerX(), rect.centerY());

        return matrix;
    }

    @Override
    public boolean isReady(OrientationSettings stateObservable) {
        return true;
    }

    @Override
    public Rect getResultRect(Operator operator, float processScale) {
        OrientationSettings settings = getStateModel(operator);
        Rect rect = new Rect();
        RectF inRect = new RectF(getPreviousResultRect(operator, processScale));
        Matrix matrix = createOrientationMatrix(inRect, settings);
        // mapRect replaces inRect with the bounding box of the mapped corners. A 0,0 to 400,300
        // rect rotated 90 degrees becomes 50,-50 to 350,350.
        matrix.mapRect(inRect);
        inRect.round(rect);
        return rect;
    }

    @Override
    protected Enum getPriority() {
        return getDefaultPriority();
    }

    @Override
    protected String getIdentifier() {
        return OrientationOperation.class.getName();
    }

    protected Priority getDefaultPriority() {
        return Priority.ORIENTATION;
    }

    @Override
    protected BigDecimal getSizeFactor(Operator operator, OrientationSettings settings) {
        // The factor is a fixed 1, whatever the settings are.
        return new BigDecimal("1");
    }

    @Override
    protected ChunkModelInterface.RequestResult doOperation(
            Operator operator, OrientationSettings settings,
            ChunkModelInterface.ResultRegion outputRegion) {
        ChunkModelInterface.RequestResult result = outputRegion.obtainResult();
        // The matrix is built from the previous rect at the output region's scale, the same way
        // getResultRect builds it.
        Matrix matrix = createOrientationMatrix(new RectF(getPreviousResultRect(operator, outputRegion.getScale())), settings);
        ChunkModelInterface.Request request = outputRegion.obtainSourceRequest();

        // The transformation is passed along with the source request, not applied to a bitmap
        // here.
        request.setTransformation(matrix);

        result.setBitmap(requestSourceAnswer(operator, request).getBitmap());

        return result;
    }

}
