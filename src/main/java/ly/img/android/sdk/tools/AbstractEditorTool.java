package ly.img.android.sdk.tools;

import android.os.Parcel;

import java.util.Collections;
import java.util.List;

import ly.img.android.R;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.config.DataSourceInterface;
import ly.img.android.sdk.models.state.ImgLyConfig;
import ly.img.android.sdk.models.state.manager.StateHandler;

/**
 * A tool of the editor: a list item in the tool menu that opens its own panel. The panel class is
 * fixed per tool class, so only the list item data is parcelled.
 */
public abstract class AbstractEditorTool extends AbstractConfig implements AbstractConfig.ToolConfigInterface {
    private final Class<? extends AbstractToolPanel> panelClass;
    private StateHandler stateHandler;

    protected AbstractEditorTool(int nameRes, int drawableRes, Class<? extends AbstractToolPanel> panelClass) {
        super(nameRes, drawableRes);
        this.panelClass = panelClass;
    }

    protected AbstractEditorTool(Parcel in, Class<? extends AbstractToolPanel> panelClass) {
        super(in);
        this.panelClass = panelClass;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_sticker;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    public AbstractToolPanel createPanel() {
        try {
            return panelClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setStateHandler(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    public ImgLyConfig getSdkConfig() {
        return stateHandler.getStateModel(ImgLyConfig.class);
    }

    /**
     * The items an option panel lists for this tool.
     */
    public List<? extends DataSourceInterface> getOptions() {
        return Collections.<DataSourceInterface>emptyList();
    }

    public void onOptionClick(DataSourceInterface item) {

    }

    public void onOpen() {

    }

    public void onLeave(boolean cancelled) {

    }
}
