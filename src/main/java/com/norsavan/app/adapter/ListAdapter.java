/*
 * Shared base for list adapters. It holds the caller's list and an item layout, inflates that
 * layout only when the ListView offers no view to reuse, and hands every row to bind.
 */
package com.norsavan.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

// A list of models shown with one item layout; subclasses fill the item's views.
public abstract class ListAdapter<T> extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list itself is stored, not a copy, so later changes to it show after
     * notifyDataSetChanged.
     */
    private final List<T> list;
    private final int layout;

    ListAdapter(Context context, List<T> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    /**
     * Runs for fresh and reused views alike, so implementations must set every view state they
     * touch, not just non-default ones.
     */
    abstract void bind(View view, T model);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        bind(view, list.get(position));
        return view;
    }
}
