/*
 * Keeps the ordered list of layer settings whose layers are drawn over the photo. addLayer appends
 * to the list, dispatches LAYER_LIST and then invalidates the state. The list is not a
 * @RevertibleField, so saveInitState and revertState leave it untouched. In the Parcel it follows
 * the Settings fields, and each entry must be something Parcel.writeList can write.
 */
package ly.img.android.sdk.models.state;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.tools.AbstractEditorTool;

/**
 * The layers drawn over the photo (brush, text), in drawing order.
 */
public class LayerListSettings extends Settings<LayerListSettings.Event> {
    public static final Parcelable.Creator<LayerListSettings> CREATOR = new Parcelable.Creator<LayerListSettings>() {
        @Override
        public LayerListSettings createFromParcel(Parcel in) {
            return new LayerListSettings(in);
        }

        @Override
        public LayerListSettings[] newArray(int size) {
            return new LayerListSettings[size];
        }
    };

    public enum Event {
        STATE_REVERTED,
        STATE_INVALID,
        LAYER_LIST
    }

    /**
     * Supplies a layer for normal drawing, another for edit mode, and the tool class that edits
     * it.
     */
    public interface LayerSettings {
        Layer getEditLayer(Context context);

        void setEditMode(boolean editMode);

        Layer getLayer();

        Class<? extends AbstractEditorTool> getEditorToolClass();
    }

    public interface Layer {
        /**
         * draw receives the canvas, the full result rect and the clip rect currently being
         * rendered.
         */
        void draw(Canvas canvas, Rect resultRect, Rect clip);
    }

    // copy-on-write: the render thread iterates it while layers are added
    private final List<LayerSettings> layerSettingsList = new CopyOnWriteArrayList<LayerSettings>();

    public LayerListSettings() {
        super(Event.class);
    }

    protected LayerListSettings(Parcel in) {
        super(in);
        // readList fills the final list in place, using this class's loader for the entries.
        in.readList(layerSettingsList, LayerListSettings.class.getClassLoader());
    }

    public List<LayerSettings> getLayerSettingsList() {
        return layerSettingsList;
    }

    public LayerListSettings addLayer(LayerSettings layer) {
        // Duplicates are not checked, so a layer added twice is drawn twice.
        layerSettingsList.add(layer);
        dispatchEvent(Event.LAYER_LIST);
        // Invalidation follows the LAYER_LIST event, so listeners for the list see the change
        // before the state is marked invalid.
        invalidateState();
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeList(layerSettingsList);
    }
}
