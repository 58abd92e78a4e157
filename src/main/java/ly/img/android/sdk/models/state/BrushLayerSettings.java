/*
 * Stores the brush size, hardness and color, and the painting drawn with them, and turns these
 * values into a Brush on request. The edit layer is created lazily by getEditLayer and held only
 * weakly, so it can be rebuilt after being collected. When attached to a state handler, the color
 * is taken from the configured brush colors before the initial state is saved. Size, hardness,
 * color and painting travel through a Parcel in a fixed order, while edit mode does not.
 */
package ly.img.android.sdk.models.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;

import ly.img.android.sdk.brush.models.Brush;
import ly.img.android.sdk.brush.models.Painting;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.tools.BrushEditorTool;
import ly.img.android.sdk.views.PaintLayer;

/**
 * Saves all paintings and settings for the brush
 */
public class BrushLayerSettings extends Settings<BrushLayerSettings.Event> implements LayerListSettings.LayerSettings {
    public static final Parcelable.Creator<BrushLayerSettings> CREATOR = new Parcelable.Creator<BrushLayerSettings>() {
        @Override
        public BrushLayerSettings createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public BrushLayerSettings[] newArray(int size) {
            return createArray(size);
        }

        public BrushLayerSettings[] createArray(int size) {
            return new BrushLayerSettings[size];
        }

        public BrushLayerSettings parseParcel(Parcel parcel) {
            return new BrushLayerSettings(parcel);
        }
    };

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        SIZE, COLOR, HARDNESS, EDIT_MODE
    }

    /**
     * A fresh instance starts with an empty Painting; the parcel constructor restores the stored
     * one instead.
     */
    public BrushLayerSettings() {
        super(Event.class);
        painting = new Painting();
    }

    /**
     * Reads in exactly the order writeToParcel writes: size, hardness, color, painting. Edit mode
     * is not parcelled, so a restored instance always starts outside it.
     */
    protected BrushLayerSettings(Parcel in) {
        super(in);
        size = in.readFloat();
        hardness = in.readFloat();
        color = in.readInt();
        painting = in.readParcelable(Painting.class.getClassLoader());
        editMode = false;
    }

    private boolean editMode = false;

    /**
     * Saves the brush size.
     */
    @RevertibleField
    private float size = 25F;
    /**
     * Saves the brush hardness.
     */
    @RevertibleField
    private float hardness = 0.5F;
    /**
     * Saves the brush color.
     */
    @RevertibleField
    private int color = 0;
    /**
     * This variable is used for caching the current painting layer.
     */
    private WeakReference<LayerListSettings.Layer> layerRef = null;

    @RevertibleField(copyValue = true, deepCopy = true)
    private Painting painting;

    public float getSize() {
        return size;
    }

    /**
     * Unlike setEditMode, the size, hardness and color setters dispatch no event; they return this
     * so calls can be chained.
     */
    public BrushLayerSettings setSize(float size) {
        this.size = size;
        return this;
    }

    @Override
    public LayerListSettings.Layer getEditLayer(Context context) {
        LayerListSettings.Layer layer = null;
        if (layerRef != null) {
            layer = layerRef.get();
        }
        if (layer == null) {
            layer = new PaintLayer(context, this);
            layerRef = new WeakReference<>(layer);
        }

        return layer;
    }

    @Override
    protected void onAttached(StateHandler stateHandler) {
        super.onAttached(stateHandler);
        ImgLyConfig config = stateHandler.getStateModel(ImgLyConfig.class);
        // The first configured brush color replaces the default of 0 only when the list is not
        // empty; saveInitState runs afterwards so it sees that color.
        if(config.getBrushColors().size() > 0) this.color = config.getBrushColors().get(0).getColor();
        saveInitState();

    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        dispatchEvent(Event.EDIT_MODE);
    }

    public float getHardness() {
        return hardness;
    }

    public BrushLayerSettings setHardness(float hardness) {
        this.hardness = hardness;
        return this;
    }

    public BrushLayerSettings setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    /**
     * Copies the current primitive values into a new Brush, so later setter calls do not change
     * brushes already made.
     */
    public Brush createBrush() {
        return new Brush(size, hardness, color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Painting getPainting() {
        return painting;
    }

    @Override
    public LayerListSettings.Layer getLayer() {
        // Returns only what getEditLayer cached; this method never creates a layer itself.
        return layerRef.get();
    }

    @Override
    public Class<? extends AbstractEditorTool> getEditorToolClass() {
        return BrushEditorTool.class;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Superclass state goes first; the field order here must match the parcel constructor.
        super.writeToParcel(out, flags);
        out.writeFloat(size);
        out.writeFloat(hardness);
        out.writeInt(color);
        out.writeParcelable(painting, flags);
    }
}
