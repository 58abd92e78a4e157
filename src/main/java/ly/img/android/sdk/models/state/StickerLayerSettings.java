/*
 * Holds the current sticker config and exposes one layer that draws it; only a TextStickerConfig
 * produces any output. The config is a copyValue revertible field, so saveInitState stores a
 * Parcel copy and revertState puts back a fresh copy of it. setStickerConfig dispatches CONFIG but
 * does not invalidate the state. A single StickerLayer serves as both the edit layer and the
 * normal layer. It reads stickerConfig at each draw, so it always shows the config current at that
 * moment.
 */
package ly.img.android.sdk.models.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.config.TextStickerConfig;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.tools.TextEditorTool;

/**
 * Holds the current sticker config and draws it as a layer.
 */
public class StickerLayerSettings extends Settings<StickerLayerSettings.Event> implements LayerListSettings.LayerSettings {
    public static final Parcelable.Creator<StickerLayerSettings> CREATOR = new Parcelable.Creator<StickerLayerSettings>() {
        @Override
        public StickerLayerSettings createFromParcel(Parcel in) {
            return new StickerLayerSettings(in);
        }

        @Override
        public StickerLayerSettings[] newArray(int size) {
            return new StickerLayerSettings[size];
        }
    };

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        CONFIG
    }

    @RevertibleField(copyValue = true)
    private AbstractConfig.StickerConfigInterface stickerConfig = null;

    /**
     * The inner layer reads this object's stickerConfig, so it needs no config of its own.
     */
    private final StickerLayer layer = new StickerLayer();

    public StickerLayerSettings() {
        super(Event.class);
    }

    protected StickerLayerSettings(Parcel in) {
        super(in);
        stickerConfig = in.readParcelable(StickerLayerSettings.class.getClassLoader());
    }

    public AbstractConfig.StickerConfigInterface getStickerConfig() {
        return stickerConfig;
    }

    public StickerLayerSettings setStickerConfig(AbstractConfig.StickerConfigInterface stickerConfig) {
        this.stickerConfig = stickerConfig;
        dispatchEvent(Event.CONFIG);
        return this;
    }

    @Override
    public LayerListSettings.Layer getEditLayer(Context context) {
        return layer;
    }

    @Override
    public void setEditMode(boolean editMode) {

    }

    @Override
    public LayerListSettings.Layer getLayer() {
        return layer;
    }

    @Override
    public Class<? extends AbstractEditorTool> getEditorToolClass() {
        return TextEditorTool.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(stickerConfig, flags);
    }

    /**
     * Draws a text sticker centred in the result rect, its text 1/10 of the rect's height.
     */
    private class StickerLayer implements LayerListSettings.Layer {
        @Override
        public void draw(Canvas canvas, Rect resultRect, Rect clip) {
            // A null or non-text config draws nothing.
            if (!(stickerConfig instanceof TextStickerConfig)) {
                return;
            }
            TextStickerConfig config = (TextStickerConfig) stickerConfig;
            String text = config.getText();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(config.getFont().getTypeface());
            // The text height scales with the result: a rect 1000 px high gives 100 px text.
            paint.setTextSize(resultRect.height() / 10f);
            paint.setTextAlign(config.getAlign());

            Rect bounds = new Rect();
            // getTextBounds returns the ink box relative to the baseline, so its top is negative
            // for text above the baseline.
            paint.getTextBounds(text, 0, text.length(), bounds);
            float width = paint.measureText(text);
            // Places the advance width centred horizontally; for example, a centre of 500 with a
            // width of 300 gives left 350.
            float left = resultRect.exactCenterX() - width / 2f;
            // Puts the ink's vertical middle on the centre line. With centre 500, top -70 and
            // bottom 20, the baseline is 525 and the ink spans 455 to 545.
            float baseline = resultRect.exactCenterY() - (bounds.top + bounds.bottom) / 2f;

            // A fully transparent background colour skips the box entirely.
            if (Color.alpha(config.getBackgroundColor()) != 0) {
                Paint background = new Paint();
                background.setColor(config.getBackgroundColor());
                // The box spans the advance width and the ink height around the baseline.
                canvas.drawRect(left, baseline + bounds.top, left + width, baseline + bounds.bottom, background);
            }

            float x = left;
            // Paint anchors x according to its alignment, so x is set to the left edge, middle or
            // right end of the box. That way the text lands in the same box whatever the
            // alignment.
            if (config.getAlign() == Paint.Align.CENTER) {
                x = left + width / 2f;
            } else if (config.getAlign() == Paint.Align.RIGHT) {
                x = left + width;
            }
            paint.setColor(config.getColor());
            canvas.drawText(text, x, baseline, paint);
        }
    }
}
