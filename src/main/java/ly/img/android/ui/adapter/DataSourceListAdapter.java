/*
 * Turns a list of config items into row views. getView inflates each item's own layout, asks the
 * item for a view holder, links the holder back to this adapter and the item, binds data and shows
 * the selection flag. Holders report taps through dispatchSelection and dispatchClick, which call
 * the adapter's private select and click. select rewrites the selection flags across the whole
 * list and notifies observers, so attached views rebuild.
 */
package ly.img.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.sdk.models.config.DataSourceInterface;

/**
 * Lists config items; each item gives its layout and view holder. A selectable item that is
 * tapped becomes the only selected one.
 */
public class DataSourceListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so getCount returns 0 before setData. setData keeps the caller's list
     * reference, so later changes to that list show only after the next notification.
     */
    private List<? extends DataSourceInterface> data = new ArrayList<DataSourceInterface>();
    private OnItemClickListener onItemClickListener = null;

    public interface OnItemClickListener<T> {
        void onItemClick(T data);
    }

    public DataSourceListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<? extends DataSourceInterface> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        DataSourceInterface item = data.get(position);
        // A fresh view is inflated on every call and convertView is never reused, so each holder
        // is built anew.
        View view = LayoutInflater.from(context).inflate(item.getLayout(), parent, false);
        DataSourceViewHolder holder = item.createViewHolder(view, false);
        holder.adapter = this;
        holder.item = item;
        // When the item has thumbnail data, binding runs twice: first with the plain bind data,
        // then with the thumbnail variant, so the holder sees the thumbnail variant last.
        holder.bindData(item.getBindData());
        Object withThumbnail = item.getBindDataWithThumbnail();
        if (withThumbnail != null) {
            holder.bindData(withThumbnail);
        }
        holder.setSelectedState(item.isSelected());
        return view;
    }

    /**
     * Only selectable items change the selection; for a non-selectable item nothing is cleared and
     * no notification is sent. Clearing every item first leaves the tapped item as the only
     * selected one in the list.
     */
    private void select(DataSourceInterface item) {
        if (item.isSelectable()) {
            for (DataSourceInterface other : data) {
                other.setSelected(false);
            }
            item.setSelected(true);
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private void click(DataSourceInterface item) {
        // With no listener set, a click is dropped.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(item);
        }
    }

    /**
     * Each item creates its own holder. getView sets the adapter and item fields after
     * construction, so dispatchSelection and dispatchClick work only once getView has run for that
     * holder.
     */
    public static abstract class DataSourceViewHolder<T> {
        private DataSourceListAdapter adapter;
        private DataSourceInterface item;

        /**
         * The view is not stored; subclasses keep whatever child views they need.
         */
        public DataSourceViewHolder(View itemView) {
        }

        protected abstract void bindData(T data);

        public abstract void setSelectedState(boolean selected);

        protected void dispatchSelection() {
            adapter.select(item);
        }

        protected void dispatchClick() {
            adapter.click(item);
        }
    }
}
