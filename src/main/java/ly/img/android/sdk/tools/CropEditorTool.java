package ly.img.android.sdk.tools;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.List;

import ly.img.android.R;
import ly.img.android.sdk.models.chunk.RelativeRect;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.config.DataSourceInterface;
import ly.img.android.sdk.models.state.CropSettings;
import ly.img.android.sdk.models.state.EditorShowState;
import ly.img.android.ui.panels.OptionToolPanel;

/**
 * Lists the configured aspects; a chosen fixed aspect resets the crop rect to the largest
 * centred rect of that aspect.
 */
public class CropEditorTool extends AbstractEditorTool {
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
        AbstractConfig.AspectConfigInterface aspect = (AbstractConfig.AspectConfigInterface) item;
        CropSettings cropSettings = getStateHandler().getStateModel(CropSettings.class);
        cropSettings.setAspect(aspect);
        if (!aspect.isFreeAspect()) {
            Rect imageRect = getStateHandler().getStateModel(EditorShowState.class).getImageRect();
            BigDecimal imageAspect = new BigDecimal(imageRect.width())
                    .divide(new BigDecimal(imageRect.height()), RelativeRect.MATH_CONTEXT);
            BigDecimal cropAspect = new BigDecimal(aspect.getAspectRatio());
            // Relative sizes: the crop spans the whole width or the whole height of the image.
            BigDecimal width = RelativeRect.ONE;
            BigDecimal height = RelativeRect.ONE;
            if (cropAspect.compareTo(imageAspect) > 0) {
                height = imageAspect.divide(cropAspect, RelativeRect.MATH_CONTEXT);
            } else {
                width = cropAspect.divide(imageAspect, RelativeRect.MATH_CONTEXT);
            }
            BigDecimal two = new BigDecimal(2);
            BigDecimal left = RelativeRect.ONE.subtract(width).divide(two, RelativeRect.MATH_CONTEXT);
            BigDecimal top = RelativeRect.ONE.subtract(height).divide(two, RelativeRect.MATH_CONTEXT);
            cropSettings.getCropRect().setRelativeRect(
                    new RelativeRect(left, top, left.add(width), top.add(height), BigDecimal.ONE));
        }
        cropSettings.invalidateState();
    }
}
