/*
 * Binds a list of Template objects to inflated item views, loading each template's thumbnail with
 * Glide behind a loader placeholder. A tap gives the listener the position and the thumbnail path
 * as stored in the template, not the rewritten asset URL. The list is read live, so changes to it
 * show only after the adapter is notified.
 */
package com.km.camera3d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.km.camera3d.R;
import com.km.camera3d.crazaart.jsonutil.Template;

import java.util.ArrayList;

/**
 * The strip of templates like the one being edited: a thumbnail each; a tap tells the listener.
 */
public class SimilarTemplateAdapter extends RecyclerView.Adapter<SimilarTemplateAdapter.ViewHolder> {

    public interface SimilarTemplateListener {
        void onItemClick(int position, String path);
    }

    private final Context context;
    private final ArrayList<Template> templates;
    private SimilarTemplateListener listener;

    public SimilarTemplateAdapter(Context context, ArrayList<Template> templates) {
        this.context = context;
        this.templates = templates;
    }

    public void setListener(SimilarTemplateListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_similar_template, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String path = templates.get(position).getThumbnailUrl();
        // A bundled template's thumbnail is an asset path.
        String url = path != null && !path.contains("://") ? "file:///android_asset/" + path : path;
        Glide.with(context).load(url).placeholder(R.drawable.ic_loader_01).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read when tapped, so it can be RecyclerView.NO_POSITION (-1)
                    // for a holder that has been detached, and listeners must allow for that.
                    listener.onItemClick(holder.getAdapterPosition(), path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_similar);
        }
    }
}
