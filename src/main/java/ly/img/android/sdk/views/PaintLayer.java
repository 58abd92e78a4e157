package ly.img.android.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import ly.img.android.sdk.brush.models.Brush;
import ly.img.android.sdk.brush.models.Painting;
import ly.img.android.sdk.models.chunk.RelativeRect;
import ly.img.android.sdk.models.state.BrushLayerSettings;
import ly.img.android.sdk.models.state.CropSettings;
import ly.img.android.sdk.models.state.LayerListSettings;

/**
 * The brush layer: records strokes while the brush is in edit mode (the view lies exactly over the
 * shown photo) and draws the painting into the render chain's result. Strokes are kept relative to
 * the whole photo, so they stay on the spot painted whatever part of the photo is shown.
 */
public class PaintLayer extends View implements LayerListSettings.Layer {

    private final BrushLayerSettings settings;
    private Painting.Stroke currentStroke = null;

    public PaintLayer(Context context, BrushLayerSettings settings) {
        super(context);
        this.settings = settings;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!settings.isEditMode()) {
            return false;
        }
        Rect photo = getPhotoRect(new Rect(0, 0, getWidth(), getHeight()));
        float x = (event.getX() - photo.left) / photo.width();
        float y = (event.getY() - photo.top) / photo.height();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Brush brush = settings.createBrush();
                currentStroke = new Painting.Stroke(brush, brush.getSize() / photo.width());
                currentStroke.addPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                currentStroke.addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                currentStroke.addPoint(x, y);
                // read now: a revert replaces the painting object
                settings.getPainting().addStroke(currentStroke);
                currentStroke = null;
                settings.getSettingsModel(LayerListSettings.class).invalidateState();
                break;
            default:
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (currentStroke != null) {
            currentStroke.draw(canvas, getPhotoRect(new Rect(0, 0, getWidth(), getHeight())));
        }
    }

    @Override
    public void draw(Canvas canvas, Rect resultRect, Rect clip) {
        settings.getPainting().draw(canvas, getPhotoRect(resultRect));
    }

    /** Where the whole photo lies when its visible part fills the given rect. */
    private Rect getPhotoRect(Rect shown) {
        RelativeRect visible = settings.getSettingsModel(CropSettings.class).getVisibleRelativeRect();
        float width = shown.width() / visible.getWidth().floatValue();
        float height = shown.height() / visible.getHeight().floatValue();
        float left = shown.left - visible.getLeft().floatValue() * width;
        float top = shown.top - visible.getTop().floatValue() * height;
        return new Rect(Math.round(left), Math.round(top), Math.round(left + width), Math.round(top + height));
    }
}
