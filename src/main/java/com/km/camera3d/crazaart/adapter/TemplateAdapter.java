/*
 * Shows templates in a grid, each cell titled with the template's category. Each cell's thumbnail
 * is loaded through the Glide request manager, either from the template's remote address or from
 * the app's assets. A click passes a ready template to the click listener. Otherwise the template
 * is reloaded from local storage and, if it is still not ready, stored in the TemplateManager
 * singleton before the download screen starts. Pending image loads are cleared when a cell is
 * recycled.
 */
package com.km.camera3d.crazaart.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.km.camera3d.GlideHelper;
import com.km.camera3d.GlideRequests;
import com.km.camera3d.R;
import com.km.camera3d.TemplateDownloaderScreen;
import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.jsonutil.TemplateLoader;
import com.km.camera3d.crazaart.listener.TemplateClickListener;
import com.km.camera3d.crazaart.manager.TemplateManager;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

    private final List<Template> templates;
    private final TemplateClickListener clickListener;
    private View currentView;
    private GlideRequests imageLoader;
    private Context context;

    public TemplateAdapter(final List<Template> templates, TemplateClickListener clickListener,
                           Activity context, boolean allowAd) {
        this.templates = templates;
        this.clickListener = clickListener;
        this.context = context;
        // imageLoader stays null if the activity is already finishing or the call throws. Binding
        // then shows no thumbnails.
        try {
            if (!context.isFinishing()) {
                imageLoader = GlideHelper.with(context);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        measureScreen(context, 2);
    }

    private void measureScreen(Context context, int numColumns) {

        final WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowMgr.getDefaultDisplay().getMetrics(metrics);

    }

    private void openTemplate(int position) {
        TemplateManager.getInstance().reset();
        // The Intent below carries no extras, so the template is handed over only by storing it in
        // the TemplateManager singleton first, after a reset.
        TemplateManager.getInstance().setTemplate(templates.get(position));
        Intent i = new Intent(context, TemplateDownloaderScreen.class);
        context.startActivity(i);

    }

    @Override
    public void onBindViewHolder(final TemplateViewHolder holder, final int position) {
        final Template template = templates.get(position);
        // The holder keeps its own reference so the click handler can replace it with the reloaded
        // copy.
        holder.template = templates.get(position);

        holder.titleText.setText(holder.template.getCategory());
        holder.titleText.setVisibility(View.VISIBLE);
        // imageLoader is fixed at construction, so either every cell loads thumbnails or none do.
        if (imageLoader == null) {
            // No loader: the thumbnail stays empty.
        } else if (holder.template.isRemote()) {
            // The remote address is the base URL joined to the thumbnail path by plain
            // concatenation. DiskCacheStrategy.DATA keeps the fetched source bytes on disk, and
            // skipMemoryCache bypasses Glide's memory cache.
            imageLoader.load(templates.get(position).getBaseUrl() + templates.get(position).getThumbnailUrl())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true).into(holder.thumbnail);
        } else {
            // Local templates name a path inside the APK's assets, reached through the
            // android_asset file URI.
            imageLoader.load("file:///android_asset/" + templates.get(position).getThumbnailUrl())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .skipMemoryCache(true).into(holder.thumbnail);
        }
        // A new listener is set on every bind, replacing the one left by the position this reused
        // view showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the template is not ready, loadLocalTemplate's result replaces the holder's
                // template and readiness is checked again. With a null clickListener, every click
                // ends in openTemplate.
                if (clickListener != null && holder.template.isReady()) {
                    clickListener.onTemplateClick(holder.template);
                } else {
                    holder.template = TemplateLoader.loadLocalTemplate(context, holder.template);
                    if (clickListener != null && holder.template.isReady()) {
                        clickListener.onTemplateClick(holder.template);
                    } else {
                        // Uses the position captured when this row was bound.
                        openTemplate(position);
                    }
                }
            }
        });

    }

    @Override
    public TemplateViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        currentView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_grid_item, parent, false);
        TemplateViewHolder viewHolder = (TemplateViewHolder) currentView.getTag();
        if (viewHolder == null) {
            viewHolder = new TemplateViewHolder(currentView);
        }
        currentView.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onViewRecycled(final TemplateViewHolder holder) {
        // Clearing the Glide target cancels any pending load, so a late result cannot land in a
        // cell now showing another template.
        if (imageLoader != null) {
            imageLoader.clear(holder.thumbnail);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder {

        /**
         * Same view object as the base class's itemView, kept as a public final field.
         */
        public final View itemView;
        public Template template;
        public ImageView thumbnail;
        public TextView titleText;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbnail = itemView.findViewById(R.id.imageView);
            titleText = itemView.findViewById(R.id.textView);
        }
    }


}
