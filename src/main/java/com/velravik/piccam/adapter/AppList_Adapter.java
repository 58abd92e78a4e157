/*
 * Turns three parallel lists into a grid of catalog apps. The name list sets the count. Each cell
 * shows the name at its index and has Glide load the icon URL at the same index. getItem returns
 * the link at that index for the screen's click handler.
 */
package com.velravik.piccam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velravik.piccam.R;

import java.util.ArrayList;

/**
 * Grid of catalog apps: index i of the three lists is one app (icon, name; the link is opened by
 * the screen's item click).
 */
public class AppList_Adapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> links;
    private ArrayList<String> iconUrls;
    private ArrayList<String> names;

    public AppList_Adapter(Context context, ArrayList<String> links, ArrayList<String> iconUrls, ArrayList<String> names) {
        this.context = context;
        this.links = links;
        this.iconUrls = iconUrls;
        this.names = names;
    }

    @Override
    public int getCount() {
        // Only names sets the count, so links and iconUrls need at least as many entries for
        // getItem and getView to find an element at every position.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return links.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its layout, but both the text and the icon are set again for the
        // new position. Glide replaces any load still pending on a recycled icon view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_app, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
        TextView name = (TextView) convertView.findViewById(R.id.app_name);
        name.setText(names.get(position));
        Glide.with(context).load(iconUrls.get(position)).into(icon);
        return convertView;
    }
}
