/*
 * Shows each file of the given array as a thumbnail in a RecyclerView grid, loaded by Glide into a
 * plain ImageView built in code, and reports a tap with the item's position and the file's
 * absolute path. The array is held as given, so its order is the grid's order and its length is
 * the item count. The listener can be set at any time, and taps before one is set do nothing.
 */
package com.km.camera3d.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * The grid of earlier cut-out photos: a thumbnail each; a tap hands its path to the listener.
 */
public class RecentImagesAdapter extends RecyclerView.Adapter<RecentImagesAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int index, String path);
    }

    private final Context context;
    private final File[] files;
    private OnItemClickListener listener;

    public RecentImagesAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // The row height is 100 density-independent pixels turned into pixels, so a display with
        // density 2.0 gives 200 px, while the width fills the column.
        int size = (int) (100 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Glide.with(context).load(files[position]).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens rather than taken from bind time, and
                // NO_POSITION is skipped, so a holder no longer bound cannot index the array.
                int index = holder.getAdapterPosition();
                if (listener != null && index != RecyclerView.NO_POSITION) {
                    listener.onItemClick(index, files[index].getAbsolutePath());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
