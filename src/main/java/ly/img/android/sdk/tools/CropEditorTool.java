/*
 * Option tool for cropping: getOptions reads the aspects from the SDK config, and a click passes
 * the chosen aspect to CropSettings and then invalidates that state.
 */
package ly.img.android.sdk.tools;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import ly.img.android.R;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.config.DataSourceInterface;
import ly.img.android.sdk.models.state.CropSettings;
import ly.img.android.ui.panels.OptionToolPanel;

/**
 * Lists the configured aspects; a chosen one becomes the crop aspect (CropSettings.setAspect fits
 * the crop rect to a fixed one).
 */
public class CropEditorTool extends AbstractEditorTool {
    /**
     * Parcel creator; the panel class is always OptionToolPanel, so only the list item data
     * travels in the parcel.
     */
    public static final Parcelable.Creator<CropEditorTool> CREATOR = new Parcelable.Creator<CropEditorTool>() {
        @Override
        public CropEditorTool createFromParcel(Parcel source) {
            return new CropEditorTool(source);
        }

        @Override
        public CropEditorTool[] newArray(int size) {
            return new CropEditorTool[size];
        }
    };

    public CropEditorTool() {
        super(R.string.imgly_tool_name_crop, R.drawable.imgly_icon_tool_crop, OptionToolPanel.class);
    }

    protected CropEditorTool(Parcel in) {
        super(in, OptionToolPanel.class);
    }

    @Override
    public List<? extends DataSourceInterface> getOptions() {
        return getSdkConfig().getAspects();
    }

    @Override
    public void onOptionClick(DataSourceInterface item) {
        CropSettings cropSettings = getStateHandler().getStateModel(CropSettings.class);
        cropSettings.setAspect((AbstractConfig.AspectConfigInterface) item);
        // The state is invalidated after the aspect is set, so anything reacting to the
        // invalidation sees the new aspect.
        cropSettings.invalidateState();
    }
}
