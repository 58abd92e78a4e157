/*
 * Fits the area returned by getSourceRect centered inside the stage held by EditorShowState and
 * fetches a bitmap of exactly that fitted size from the source. The source is asked for a region
 * at the origin, scaled so the source's full height maps onto the fitted height. In preview mode
 * the fitted rect is halved first. Results are never cached, and the result rect passes through
 * from the previous step unchanged.
 */
package ly.img.android.sdk.operator;

import android.graphics.Rect;
import android.graphics.RectF;

import java.math.BigDecimal;
import java.math.MathContext;

import ly.img.android.sdk.cropper.util.ImageViewUtil;
import ly.img.android.sdk.models.chunk.ChunkModelInterface;
import ly.img.android.sdk.models.state.EditorShowState;

public class ImageTilePreviewOperation extends AbstractOperation<EditorShowState> {

    public ImageTilePreviewOperation() {
        super(EditorShowState.class);
    }

    @Override
    protected Enum getPriority() {
        return getDefaultPriority();
    }

    @Override
    protected String getIdentifier() {
        return getClass().getName();
    }

    protected Priority getDefaultPriority() {
        return Priority.SHOW;
    }

    @Override
    public boolean isReady(EditorShowState stateObservable) {
        // Both stage sides must be positive, because a zero stage yields a zero-height fitted
        // rect, and getSizeFactor and doOperation both divide by that height.
        return (stateObservable.getStageHeight() > 0
                && stateObservable.getStageWidth() > 0);
    }

    @Override
    protected boolean isCacheable() {
        // Returning false means Operator.onStateEvent never picks this operation when it moves the
        // cache.
        return false;
    }

    @Override
    protected BigDecimal getSizeFactor(Operator operator, EditorShowState settingsModel) {
        Rect clip = getSourceRect(operator);
        Rect tileRect = ImageViewUtil.getCenterInsideRect(
                clip.width(), clip.height(),
                settingsModel.getStageWidth(), settingsModel.getStageHeight());
        // The factor is source height over fitted height, with 16 significant digits; for example
        // a 3000-high clip fitted to a 750-high tile gives 4.
        return (new BigDecimal(clip.height()))
                .divide((new BigDecimal(tileRect.height())), new MathContext(16, roundingMode));
    }

    @Override
    public synchronized ChunkModelInterface.RequestResult doOperation(Operator operator,
                                                            EditorShowState stateModel, ChunkModelInterface.ResultRegion outputRegion) {
        ChunkModelInterface.RequestResult result = outputRegion.obtainResult();
        ChunkModelInterface.Request request = outputRegion.obtainSourceRequest();

        Rect cropCoordinates = getSourceRect(operator);
        RectF viewRect = ImageViewUtil.getCenterInsideRectF(
                cropCoordinates.width(), cropCoordinates.height(),
                stateModel.getStageWidth(), stateModel.getStageHeight());

        // Preview mode scales the fitted rect by 0.5, which doubles the scale set below and halves
        // the requested bitmap.
        if (outputRegion.isPreviewMode()) {
            viewRect = ChunkIntermediary.scaleRect(viewRect, 0.5f);
        }

        // The region starts at 0,0 and has only the fitted size, so the request does not depend on
        // where the tile sits on the stage.
        RectF bounds = new RectF(0, 0, viewRect.width(), viewRect.height());

        // The scale is source pixels per output pixel; a 3000-high crop with a 750-high view gives
        // 4, or 8 when preview mode halves the view to 375.
        request.setScale((cropCoordinates.height()) / viewRect.height());
        request.setRegion(bounds);

        ChunkModelInterface.SourceRequestAnswer answer = requestSourceAnswer(operator, request);

        result.setBitmap(answer.getBitmap());
        return result;
    }

    @Override
    public Rect getResultRect(Operator operator, float processScale) {
        return getPreviousResultRect(operator, processScale);
    }
}
