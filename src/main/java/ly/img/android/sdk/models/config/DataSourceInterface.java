package ly.img.android.sdk.models.config;

import android.os.Parcelable;
import android.view.View;

import ly.img.android.ui.adapter.DataSourceListAdapter;

/**
 * An item of a DataSourceListAdapter: its layout, view holder, bind data and selection.
 */
public interface DataSourceInterface<T> extends Parcelable {
    boolean isSelected();

    void setSelected(boolean selected);

    boolean isSelectable();

    int getLayout();

    int getLargeLayout();

    DataSourceListAdapter.DataSourceViewHolder<T> createViewHolder(View view, boolean isInChooser);

    Object getBindData();

    Object getBindDataWithThumbnail();
}
