/*
 * Shows the editor's tool menu as a horizontal list. On create, a DataSourceListAdapter is filled
 * with the tools from the SDK config, in the order getTools returns them, and the panel registers
 * itself as the click listener. A click hands the chosen tool config to the EditorToolMenu saved
 * in onCreate, which selects it. Destroying the panel does nothing.
 */
package ly.img.android.ui.panels;

import android.content.Context;
import android.view.View;

import ly.img.android.R;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.tools.AbstractToolPanel;
import ly.img.android.sdk.tools.EditorToolMenu;
import ly.img.android.ui.adapter.DataSourceListAdapter;
import ly.img.android.ui.widgets.HorizontalListView;

public class ToolPanel extends AbstractToolPanel<EditorToolMenu> implements DataSourceListAdapter.OnItemClickListener<AbstractConfig.ToolConfigInterface> {
    private final static int layoutResId = R.layout.imgly_panel_tool_menu;
    private EditorToolMenu toolMenu;

    @Override
    protected int getLayoutResId() {
        return layoutResId;
    }

    @Override
    protected void onCreate(Context context, View panelView, EditorToolMenu layoutInterface) {
        super.onCreate(context, panelView, layoutInterface);
        // Must be set before any click, since onItemClick uses it without a null check.
        this.toolMenu = layoutInterface;
        HorizontalListView listView = (HorizontalListView) panelView.findViewById(R.id.optionList);
        DataSourceListAdapter adapter = new DataSourceListAdapter(context);
        adapter.setData(layoutInterface.getSdkConfig().getTools());
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onItemClick(AbstractConfig.ToolConfigInterface data) {
        toolMenu.selectTool(data);
    }
}
