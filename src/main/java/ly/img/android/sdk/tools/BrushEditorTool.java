/*
 * Tool for painting with the brush. Opening it makes sure the brush layer is in the layer list and
 * puts the layer into edit mode, and leaving it ends edit mode. Its option panel lists the
 * configured brush colours, and clicking one sets the brush colour.
 */
package ly.img.android.sdk.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ly.img.android.R;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.config.DataSourceInterface;
import ly.img.android.sdk.models.state.BrushLayerSettings;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.ui.panels.OptionToolPanel;

/**
 * Painting on the photo: while open, the brush layer records strokes; its panel lists the brush
 * colours.
 */
public class BrushEditorTool extends AbstractEditorTool {
    /**
     * Rebuilds the tool from the list item data in a parcel; the panel class comes from the
     * constructor, not from the parcel.
     */
    public static final Parcelable.Creator<BrushEditorTool> CREATOR = new Parcelable.Creator<BrushEditorTool>() {
        @Override
        public BrushEditorTool createFromParcel(Parcel source) {
            return new BrushEditorTool(source);
        }

        @Override
        public BrushEditorTool[] newArray(int size) {
            return new BrushEditorTool[size];
        }
    };

    public BrushEditorTool() {
        super(R.string.imgly_tool_name_brush, R.drawable.imgly_icon_tool_brush, OptionToolPanel.class);
    }

    protected BrushEditorTool(Parcel in) {
        super(in, OptionToolPanel.class);
    }

    @Override
    public List<? extends DataSourceInterface> getOptions() {
        return getSdkConfig().getBrushColors();
    }

    @Override
    public void onOptionClick(DataSourceInterface item) {
        int color = ((AbstractConfig.ColorConfigInterface) item).getColor();
        getStateHandler().getStateModel(BrushLayerSettings.class).setColor(color);
    }

    @Override
    public void onOpen() {
        BrushLayerSettings brushLayer = getStateHandler().getStateModel(BrushLayerSettings.class);
        LayerListSettings layerList = getStateHandler().getStateModel(LayerListSettings.class);
        // The layer is added only once, so reopening the tool still leaves a single brush layer in
        // the list.
        if (!layerList.getLayerSettingsList().contains(brushLayer)) {
            layerList.addLayer(brushLayer);
        }
        brushLayer.setEditMode(true);
    }

    @Override
    public void onLeave(boolean cancelled) {
        // Edit mode ends whether the tool was cancelled or not.
        getStateHandler().getStateModel(BrushLayerSettings.class).setEditMode(false);
    }
}
