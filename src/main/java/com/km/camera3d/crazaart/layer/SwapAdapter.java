/*
 * Lists the template's photo layers as preview rows with a swap and an edit button, taking the
 * selection from the TemplateManager singleton. A click reads the row's current position, selects
 * that item, then hands the swap and edit actions the item itself and a plain row tap the
 * position.
 */
package com.km.camera3d.crazaart.layer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.km.camera3d.R;
import com.km.camera3d.crazaart.layer.callback.CountListener;
import com.km.camera3d.crazaart.layer.callback.ObjectListener;
import com.km.camera3d.crazaart.layer.callback.ValueListener;
import com.km.camera3d.crazaart.manager.TemplateManager;

import java.util.List;

/**
 * The template's photo slots: a preview of each with swap and edit buttons. A button first makes
 * its row's layer the selection, then acts on it.
 */
public class SwapAdapter extends RecyclerView.Adapter<SwapAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's list is held as given; the rows follow its contents whenever the adapter is
     * notified.
     */
    private final List layers;
    private final CountListener changeListener;
    private final ValueListener editListener;
    private final ObjectListener swapListener;

    public SwapAdapter(Context context, List layers, CountListener changeListener, ValueListener editListener,
                       ObjectListener swapListener, boolean hasBackground) {
        this.context = context;
        this.layers = layers;
        this.changeListener = changeListener;
        this.editListener = editListener;
        this.swapListener = swapListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_swap_layer, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object layer = layers.get(position);
        holder.preview.setItem(layer);
        // Only the object that is the session's selection by identity gets the tint; every other
        // row is transparent.
        holder.itemView.setBackgroundColor(layer == TemplateManager.getInstance().getSelectedObject()
                ? Color.parseColor("#FF00796B") : Color.TRANSPARENT);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time because the row may have moved since binding; NO_POSITION
                // while it is being removed or laid out.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                Object item = layers.get(pos);
                // Selecting first means the swap or edit listener finds this item already
                // selected.
                TemplateManager.getInstance().setSelectedObject(item);
                if (view == holder.swap) {
                    swapListener.swapLayer(item);
                } else if (view == holder.edit) {
                    editListener.editLayer(item);
                } else {
                    // Any other view, which here is the row itself, reports a change at that
                    // position.
                    changeListener.onLayersChanged(pos);
                }
            }
        };
        holder.itemView.setOnClickListener(onClick);
        holder.swap.setOnClickListener(onClick);
        holder.edit.setOnClickListener(onClick);
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }

    /**
     * Caches the preview and both buttons of one inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final CustomView preview;
        final View swap, edit;

        ViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.layer_preview);
            swap = itemView.findViewById(R.id.btn_swap);
            edit = itemView.findViewById(R.id.btn_edit);
        }
    }
}
