/*
 * Draws every layer of LayerListSettings over the source bitmap of one output region. The layers
 * are first recorded into a Picture in image coordinates, translated so the region's top-left
 * corner becomes the picture origin. The recording is then played onto the source bitmap itself,
 * and that same bitmap is returned. The operation is always ready and reports progress once per
 * layer.
 */
package ly.img.android.sdk.operator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;

import java.math.BigDecimal;
import java.util.List;

import ly.img.android.sdk.models.chunk.ChunkModelInterface;
import ly.img.android.sdk.models.state.LayerListSettings;

public class LayerOperation extends AbstractOperation<LayerListSettings> {

    public LayerOperation() {
        super(LayerListSettings.class);
    }

    @Override
    public boolean isReady(LayerListSettings stateObservable) {
        return true;
    }

    @Override
    public Rect getResultRect(Operator operator, float processScale) {
        return getPreviousResultRect(operator, processScale);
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
        return Priority.STICKER;
    }

    @Override
    protected BigDecimal getSizeFactor(Operator operator, LayerListSettings layerListSettings) {
        // The factor is a fixed 2 and does not depend on the layer list.
        return new BigDecimal("2");
    }

    @Override
    protected ChunkModelInterface.RequestResult doOperation(
            Operator operator, LayerListSettings layerListSettings,
            ChunkModelInterface.ResultRegion outputRegion) {
        ChunkModelInterface.RequestResult result = outputRegion.obtainResult();
        ChunkModelInterface.SourceRequestAnswer sourceAnswer = requestSourceAnswer(operator, outputRegion.obtainSourceRequest());
        Rect clip = outputRegion.getRect();

        Bitmap bitmap = sourceAnswer.getBitmap();
        Picture picture = new Picture();
        // The recording is exactly the region's size, so it holds only what falls inside the clip.
        Canvas canvas = picture.beginRecording(clip.width(), clip.height());

        canvas.save();
        // Layers draw in full-image coordinates, and shifting by the clip's negative origin moves
        // them into the picture. With clip left 200 and top 100, a point drawn at 250,120 lands at
        // 50,20.
        canvas.translate(-clip.left, -clip.top);
        // This clip is given in image coordinates, because it comes after the translate, so it
        // matches the region itself.
        canvas.clipRect(clip);

        List<LayerListSettings.LayerSettings> layers = layerListSettings.getLayerSettingsList();

        int numLayer = 0;
        for (LayerListSettings.LayerSettings layer : layers) {
            LayerListSettings.Layer iLayer = layer.getLayer();
            numLayer++;
            // Progress uses a zero-based index given before each layer is drawn, so three layers
            // report 0, 1 and 2. Null layers are counted too.
            reportProgress(operator, 2, layers.size(), numLayer - 1);

            if (iLayer != null) {
                // Each layer gets the whole result rect at the region's scale together with the
                // clip, so it can place itself relative to the full image.
                iLayer.draw(canvas, getResultRect(operator, outputRegion.getScale()), clip);
            }
        }
        // This restore pairs with the save above, which keeps the recording's state balanced.
        canvas.restore();

        // The bitmap from the source answer is drawn on in place, which requires it to be mutable
        // for Canvas.
        Canvas bitmapCanvas = new Canvas(bitmap);
        // Playback is limited to the region's size, starting at the bitmap origin.
        bitmapCanvas.clipRect(new Rect(0, 0, clip.width(), clip.height()));
        picture.draw(bitmapCanvas);

        result.setBitmap(bitmap);
        return result;
    }

}
