/*
 * Backs a grid of saved images with a list of file paths. The adapter keeps a reference to the
 * caller's list, so paths the caller adds show up once it notifies the adapter. Each cell reuses a
 * recycled view when the grid offers one, and Glide loads the file at that position into the
 * cell's image.
 */
package com.velravik.piccam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of saved creations; the list is the caller's own (it edits it, then notifies).
 */
public class CreationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> paths;

    public CreationAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when entries before it are
        // removed from the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when the grid has no cell to recycle; a recycled cell keeps
        // its layout and only gets a new image.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_creation, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.creation_image);
        Glide.with(context).load(new File(paths.get(position))).into(image);
        return convertView;
    }
}
