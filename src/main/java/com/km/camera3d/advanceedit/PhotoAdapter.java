/*
 * Shows a grid of image files, given as path strings, and reports which path the user taps. Cell
 * size is computed from the screen width divided by the column count, and each image is loaded
 * through Glide at that square size. Loads are cleared when a cell is recycled, and taps are
 * resolved against the holder's current position, so they follow the list as it changes.
 */
package com.km.camera3d.advanceedit;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.camera3d.GlideRequests;
import com.km.camera3d.R;
import com.km.camera3d.utils.ActivityUtils;

import java.io.File;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private LayoutInflater inflater;
    private final List<String> photoPaths;
    private PhotoClickListener listener = null;

    private GlideRequests requestManager;

    /**
     * Default column count used by the three-argument constructor.
     */
    private int spanCount = 3;
    private int itemWidth;

    /**
     * Uses the full display width, not the parent view's width: 1080 px over 3 columns gives 360
     * px cells. A count of zero makes the division throw ArithmeticException.
     */
    private void computeItemWidth(Context context, int count) {
        spanCount = count;

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        itemWidth = displayMetrics.widthPixels / count;
    }

    public PhotoAdapter(Context context, GlideRequests glideRequests, List<String> photoPaths) {
        this.photoPaths = photoPaths;
        this.requestManager = glideRequests;
        inflater = LayoutInflater.from(context);
        computeItemWidth(context, spanCount);
    }

    public PhotoAdapter(Context context, GlideRequests glideRequests, List<String> photoPaths, int spanCount) {
        this(context, glideRequests, photoPaths);
        // Runs after the chained constructor has already computed a width for 3 columns, so this
        // call replaces itemWidth with the value for the requested count.
        computeItemWidth(context, spanCount);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cut_list_item, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onViewRecycled(PhotoViewHolder holder) {
        // Cancels any pending load and releases the image, so a reused cell does not show or
        // receive the old picture.
        requestManager.clear(holder.imageView);
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {
        // Images are only loaded while the view's context is still usable
        if (ActivityUtils.isContextAlive(holder.imageView.getContext())) {
            // Decoded as an itemWidth square and kept out of the memory cache, relying on the disk
            // cache for repeat loads; a half-size thumbnail shows first.
            requestManager.load(new File(photoPaths.get(position)))
                    .centerCrop()
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(itemWidth, itemWidth)
                    .placeholder(R.drawable.ic_loader_01)
                    .thumbnail(0.5f)
                    .into(holder.imageView);
        }

        // The tap handler is attached even when the load was skipped, so the cell still reports
        // taps.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The index comes from the holder at click time, not from the position
                    // captured when bound; a cell with no position (being removed) is ignored.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        listener.onPhotoClick(photoPaths.get(pos));
                }
            }
        });
    }

    public void setListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_photo);
        }
    }
}
