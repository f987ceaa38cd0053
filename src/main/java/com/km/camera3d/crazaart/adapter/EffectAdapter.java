/*
 * Lists image effects in a RecyclerView, each row showing the effect's name and a preview made by
 * running that effect over one source bitmap. The constructor starts one background task per
 * entry. Each task renders its preview with EffectProcessor, stores it on the shared EffectEntry
 * and rebinds that row. Binding reads the entry's thumbnail, which is null until its task
 * finishes, and gives the selected row's name the accent color. Clicks record the selected
 * position and pass the position and filter kind to the registered listener.
 */
package com.km.camera3d.crazaart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.km.camera3d.R;
import com.km.camera3d.crazaart.filter.EffectProcessor;
import com.km.camera3d.crazaart.effect.Effect;
import com.km.camera3d.crazaart.effect.EffectEntry;
import com.km.camera3d.effect.FilterCatalog.FilterEffect;

import java.util.ArrayList;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

    private final Context context;
    /**
     * Used only to choose which rows to refresh; binding decides a row's look from
     * selectedPosition alone.
     */
    private int highlightedPosition = 0;
    private int selectedPosition = 0;
    private ArrayList<EffectEntry> effects;
    private Bitmap sourceBitmap;
    private OnEffectSelectedListener listener;

    public EffectAdapter(final Context context,
                         final Bitmap sourceBitmap, final ArrayList<EffectEntry> effects) {
        this.sourceBitmap = sourceBitmap;
        this.context = context;
        this.effects = effects;

        // Each task reads the sourceBitmap field when it runs in the background, not when it is
        // created, so setSourceBitmap before a task runs changes that task's preview.
        loadThumbnails();
    }

    public void loadThumbnails() {
        for (int i = 0; i < effects.size(); i++) {
            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(effects.get(i), effects.get(i).effect.getKind(), i);
            // execute() queues tasks on AsyncTask's shared serial executor, so previews render one
            // at a time in list order.
            bitmapLoadTask.execute();
        }
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        final String name = effects.get(position).effect.getName();
        final FilterEffect filter = effects.get(position).effect.getKind();

        holder.nameText.setText(name);
        // Null until that entry's BitmapLoadTask finishes, so the ImageView shows nothing until
        // then.
        holder.thumbnail.setImageBitmap(effects.get(position).thumbnail);
        // The filter kind rides on the view's tag for any code that reads it back from the
        // ImageView.
        holder.thumbnail.setTag(filter);

        // Both branches set the selected state and the text color because holders are reused
        // across positions and would otherwise keep an old row's look.
        if (selectedPosition == position) {
            holder.thumbnail.setSelected(true);
            holder.nameText.setTextColor(ContextCompat.getColor(context, (R.color.colorAccent)));
        } else {
            holder.thumbnail.setSelected(false);
            holder.nameText.setTextColor(ContextCompat.getColor(context, (android.R.color.white)));
        }

    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.effect_filter_list_item, parent, false);
        EffectViewHolder viewHolder = (EffectViewHolder) itemView.getTag();
        if (viewHolder == null) {
            viewHolder = new EffectViewHolder(itemView);
        }
        itemView.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * Rebinds the previously highlighted row and the new one; selectedPosition is not changed
     * here.
     */
    public void setHighlight(int position) {
        notifyItemChanged(highlightedPosition);
        notifyItemChanged(position);
        highlightedPosition = position;
    }

    /**
     * Scans every entry and keeps the last match. With no match, index stays 0 and the first entry
     * becomes selected. Example: kinds [A, B, A] with filter A gives index 2.
     */
    public void selectEffect(final FilterEffect filter) {
        int index = 0;
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).effect.getKind() == filter) {
                index = i;
            }
        }
        this.selectedPosition = index;
        // The old row rebinds to drop its selected look and the new row rebinds to gain it.
        notifyItemChanged(highlightedPosition);
        notifyItemChanged(index);
        highlightedPosition = index;
    }

    public void setSourceBitmap(Bitmap source) {
        sourceBitmap = source;
    }

    public void setListener(OnEffectSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        TextView nameText;

        public EffectViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.effect_imageview);
            nameText = itemView.findViewById(R.id.effect_textview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is dereferenced without a check, so setListener must be called before
            // any row can be clicked.
            selectedPosition = getAdapterPosition();
            listener.onEffectSelected(getAdapterPosition(), effects.get(getAdapterPosition()).effect.getKind());
        }
    }

    public class BitmapLoadTask extends AsyncTask<Object, Object, Bitmap> {

        EffectEntry item;
        FilterEffect filter;
        private final int position;

        public BitmapLoadTask(EffectEntry item, FilterEffect filter, final int position) {
            this.item = item;
            this.filter = filter;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {
            // Runs off the UI thread and returns whatever EffectProcessor produces for the current
            // source bitmap.
            return EffectProcessor.applyEffect(sourceBitmap, filter);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the UI thread. The bitmap is written into the shared EffectEntry, so
            // later binds show it.
            item.thumbnail = bitmap;
            // Rebinds only this row, so the new thumbnail appears at once.
            notifyItemChanged(position);
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Holds the name and filter kind read from an Effect at construction time.
     */
    public static class EffectItem {
        private String name;
        private FilterEffect filter;

        public EffectItem(final Effect effect) {
            this.name = effect.getName();
            this.filter = effect.getKind();
        }

        public String getName() {
            return name;
        }

        public FilterEffect getFilter() {
            return filter;
        }
    }

    /**
     * Receives the clicked adapter position and that entry's filter kind.
     */
    public interface OnEffectSelectedListener {
        void onEffectSelected(final int position, final FilterEffect effect);
    }
}
