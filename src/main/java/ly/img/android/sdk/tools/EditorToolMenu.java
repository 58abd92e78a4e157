/*
 * Root tool whose ToolPanel lists the configured tools; selecting one asks EditorMenuState to open
 * it.
 */
package ly.img.android.sdk.tools;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.R;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.state.EditorMenuState;
import ly.img.android.ui.panels.ToolPanel;

/**
 * The root tool: its panel lists the configured tools.
 */
public class EditorToolMenu extends AbstractEditorTool {
    public static final Parcelable.Creator<EditorToolMenu> CREATOR = new Parcelable.Creator<EditorToolMenu>() {
        @Override
        public EditorToolMenu createFromParcel(Parcel source) {
            return new EditorToolMenu(source);
        }

        @Override
        public EditorToolMenu[] newArray(int size) {
            return new EditorToolMenu[size];
        }
    };

    public EditorToolMenu() {
        super(R.string.imgly_tool_name_menu, R.drawable.imgly_icon_tool_menu, ToolPanel.class);
    }

    protected EditorToolMenu(Parcel in) {
        super(in, ToolPanel.class);
    }

    public void selectTool(AbstractConfig.ToolConfigInterface tool) {
        // The panel hands over the config interface, so a cast is needed, and a tool that is not
        // an AbstractEditorTool fails at this cast.
        getStateHandler().getStateModel(EditorMenuState.class).openTool((AbstractEditorTool) tool);
    }
}
