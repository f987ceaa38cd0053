/*
 * Turns a list of drawable resource ids into square image cells for a grid. setItems swaps the
 * list without notifying the adapter, so the grid shows the new list only once the adapter is
 * notified.
 */
package com.km.textartlibnew.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid cells showing the texture pictures of one shader tab.
 */
public class ShaderAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds the caller's list itself, not a copy, so the caller's later changes show on the next
     * refresh.
     */
    private ArrayList<Integer> items;

    public ShaderAdapter(Context context, ArrayList<Integer> drawableIds) {
        this.context = context;
        this.items = drawableIds;
    }

    public void setItems(ArrayList<Integer> drawableIds) {
        this.items = drawableIds;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already has its size and scale type, so only its image is set again.
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            cell = new ImageView(context);
            // 56 dp in pixels, e.g. 147 at density 2.625.
            int size = Math.round(56 * context.getResources().getDisplayMetrics().density);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        cell.setImageResource(items.get(position));
        return cell;
    }
}
