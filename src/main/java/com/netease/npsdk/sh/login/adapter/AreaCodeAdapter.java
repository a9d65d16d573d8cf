/*
 * List adapter that shows each string of the array unchanged in a one-line system row, using the
 * array index as the item id.
 */
package com.netease.npsdk.sh.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row a "name+code" entry of the area-code list.
 */
public class AreaCodeAdapter extends BaseAdapter {
    private final Context context;
    private final String[] areas;

    public AreaCodeAdapter(Context context, String[] areas) {
        this.context = context;
        this.areas = areas;
    }

    @Override
    public int getCount() {
        return areas.length;
    }

    @Override
    public Object getItem(int position) {
        return areas[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the cast holds because the root view of
        // simple_list_item_1 is a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(areas[position]);
        return row;
    }
}
