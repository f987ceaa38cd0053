/*
 * Binds the shared layer list to rows of previews with up, down, delete, duplicate and edit
 * buttons. Each click is handed to one of six listener interfaces with the row's current position,
 * or with its item for edit. Selection lives in the TemplateManager singleton, which both the
 * highlight and the clicks use. The background flag can change later and makes every row bind
 * again.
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
import com.km.camera3d.crazaart.layer.callback.FlagListener;
import com.km.camera3d.crazaart.layer.callback.IndexListener;
import com.km.camera3d.crazaart.layer.callback.PositionListener;
import com.km.camera3d.crazaart.layer.callback.SizeListener;
import com.km.camera3d.crazaart.layer.callback.ValueListener;
import com.km.camera3d.crazaart.manager.TemplateManager;

import java.util.List;

/**
 * The layer list, top layer first: a preview of each layer with its buttons. A button first makes
 * its row's layer the selection, then acts on it. With a background, the bottom row is the
 * background and does not move.
 */
public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.ViewHolder> {

    private final Context context;
    /**
     * Kept as the very list passed in, not a copy, so the rows show whatever the caller's list
     * holds when notified.
     */
    private final List layers;
    private final FlagListener upListener;
    private final PositionListener downListener;
    private final IndexListener deleteListener;
    private final SizeListener duplicateListener;
    private final CountListener changeListener;
    private final ValueListener editListener;
    /**
     * Not final because setHasBackground can turn it on or off after construction.
     */
    private boolean hasBackground;

    public LayerAdapter(Context context, List layers, FlagListener upListener, PositionListener downListener,
                        IndexListener deleteListener, SizeListener duplicateListener, CountListener changeListener,
                        ValueListener editListener, boolean hasBackground) {
        this.context = context;
        this.layers = layers;
        this.upListener = upListener;
        this.downListener = downListener;
        this.deleteListener = deleteListener;
        this.duplicateListener = duplicateListener;
        this.changeListener = changeListener;
        this.editListener = editListener;
        this.hasBackground = hasBackground;
    }

    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
        // Each row is bound again because the bottom row's up and down buttons depend on this
        // flag.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView adds the row itself; parent is passed only so
        // the layout's size parameters apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_layer, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Object layer = layers.get(position);
        holder.preview.setItem(layer);
        // The comparison is by identity, so only the exact object held as the selection is tinted,
        // never an equal copy.
        holder.itemView.setBackgroundColor(layer == TemplateManager.getInstance().getSelectedObject()
                ? Color.parseColor("#FF00796B") : Color.TRANSPARENT);
        // With four layers and a background, only position 3 is fixed; INVISIBLE rather than GONE
        // keeps the row's buttons lined up with the others.
        boolean fixed = hasBackground && position == layers.size() - 1;
        holder.up.setVisibility(fixed ? View.INVISIBLE : View.VISIBLE);
        holder.down.setVisibility(fixed ? View.INVISIBLE : View.VISIBLE);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not taken from the bound position, because
                // rows can move after binding; NO_POSITION means the row is being removed or
                // awaiting layout.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                Object item = layers.get(pos);
                // The selection changes before any action, so each listener already finds this
                // row's item selected.
                TemplateManager.getInstance().setSelectedObject(item);
                if (view == holder.up) {
                    upListener.moveLayerUp(pos);
                } else if (view == holder.down) {
                    downListener.moveLayerDown(pos);
                } else if (view == holder.delete) {
                    deleteListener.deleteLayer(pos);
                } else if (view == holder.duplicate) {
                    duplicateListener.duplicateLayer(pos);
                } else if (view == holder.edit) {
                    editListener.editLayer(item);
                } else {
                    // A tap anywhere else on the row, meaning the row view itself, reports a
                    // change for that position.
                    changeListener.onLayersChanged(pos);
                }
            }
        };
        // One listener serves all six views and tells them apart by identity with the holder's
        // fields.
        holder.itemView.setOnClickListener(onClick);
        holder.up.setOnClickListener(onClick);
        holder.down.setOnClickListener(onClick);
        holder.delete.setOnClickListener(onClick);
        holder.duplicate.setOnClickListener(onClick);
        holder.edit.setOnClickListener(onClick);
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }

    /**
     * Looks up the preview and the five buttons once per inflated row so binding does no view
     * search.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final CustomView preview;
        final View up, down, delete, duplicate, edit;

        ViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.layer_preview);
            up = itemView.findViewById(R.id.btn_up);
            down = itemView.findViewById(R.id.btn_down);
            delete = itemView.findViewById(R.id.btn_delete);
            duplicate = itemView.findViewById(R.id.btn_duplicate);
            edit = itemView.findViewById(R.id.btn_edit);
        }
    }
}
