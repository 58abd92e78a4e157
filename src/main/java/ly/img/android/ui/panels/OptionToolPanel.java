/*
 * Shows a tool's options in a horizontal list. onCreate feeds tool.getOptions() into a
 * DataSourceListAdapter, registers this panel as its click listener and attaches the adapter to
 * the list view. onItemClick forwards each clicked option to the tool's onOptionClick. The tool is
 * stored in onCreate, so clicks reach it only after that call.
 */
package ly.img.android.ui.panels;

import android.content.Context;
import android.view.View;

import ly.img.android.R;
import ly.img.android.sdk.models.config.DataSourceInterface;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.tools.AbstractToolPanel;
import ly.img.android.ui.adapter.DataSourceListAdapter;
import ly.img.android.ui.widgets.HorizontalListView;

/**
 * Horizontal list of a tool's options; a tap hands the option back to the tool.
 */
public class OptionToolPanel extends AbstractToolPanel<AbstractEditorTool> implements DataSourceListAdapter.OnItemClickListener<DataSourceInterface> {
    private AbstractEditorTool tool;

    @Override
    protected int getLayoutResId() {
        return R.layout.imgly_panel_tool_menu;
    }

    @Override
    protected void onCreate(Context context, View panelView, AbstractEditorTool tool) {
        super.onCreate(context, panelView, tool);
        this.tool = tool;
        // The panel layout must hold a HorizontalListView with id optionList, or this cast fails.
        HorizontalListView listView = (HorizontalListView) panelView.findViewById(R.id.optionList);
        DataSourceListAdapter adapter = new DataSourceListAdapter(context);
        adapter.setData(tool.getOptions());
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onItemClick(DataSourceInterface item) {
        tool.onOptionClick(item);
    }
}
