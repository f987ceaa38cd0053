/*
 * Adapts CreationItems to list cells, reusing recycled rows and filling each one with the item's
 * title and a thumbnail decoded from its path.
 */
package com.km.camera3d;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.aicut.utils.BitmapLoader;

import java.util.ArrayList;

/** The gallery's cells: a thumbnail of each creation with its title, inflated from the given row layout. */
public class CreationAdapter extends ArrayAdapter<CreationItem> {
    private final int layoutResourceId;
    private final BitmapLoader loader;

    public CreationAdapter(Context context, int layoutResourceId, ArrayList<CreationItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.loader = new BitmapLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views, so a row is inflated only when none is offered.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        CreationItem item = getItem(position);
        ((TextView) row.findViewById(R.id.text)).setText(item.getTitle());
        ((ImageView) row.findViewById(R.id.image)).setImageBitmap(loader.loadScaledBitmap(item.getPath(), 200, 200));
        return row;
    }
}
