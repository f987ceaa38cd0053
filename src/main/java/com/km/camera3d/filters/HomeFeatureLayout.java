/*
 * Builds a horizontal scrolling strip of category buttons in loadItems, from a list of names and a
 * parallel array of effects. Each button's view id is its index, so a click reports that index to
 * the ItemLockedListener. That listener must be set through setOnItemLockedListener before
 * loadItems, which also calls it for index 0 once the strip is built. Icons start with the locked
 * bitmap, and the FilterImageLoader is handed each effect together with its button and progress
 * bar.
 */
package com.km.camera3d.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.camera3d.R;
import com.km.camera3d.effect.FilterCatalog.FilterEffect;

import java.util.ArrayList;

public class HomeFeatureLayout extends HorizontalScrollView {

    private int selectedIndex;
    private ItemLockedListener listener;

    public HomeFeatureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectedIndex = 0;
    }

    public HomeFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedIndex = 0;
    }

    public HomeFeatureLayout(Context context) {
        super(context);

        selectedIndex = 0;
    }

    /**
     * Rebuilds from scratch: old children are removed and the selection resets to 0. effect needs
     * at least as many entries as categoriesList.
     */
    public void loadItems(Context activity, FilterImageLoader imgLoader, Bitmap lockedBitmap, Bitmap unLockedBitmap, ArrayList<String> categoriesList, Point screenSize, FilterEffect effect[]) {

        selectedIndex = 0;
        this.removeAllViews();
        Context context = this.getContext();
        LinearLayout itemLayout = new LinearLayout(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        itemLayout.setLayoutParams(flp);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(itemLayout);
        // Four items span the screen width, and each is 0.57 times as tall as it is wide; a 1080
        // px screen gives 270 × 153 items.
        int itemWidth = screenSize.x / 4;
        for (int i = 0; i < categoriesList.size(); i++) {

            RelativeLayout itemView = (RelativeLayout) View.inflate(this.getContext(), R.layout.layout_effect_item_filter, null);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemWidth, (int) (itemWidth * 0.57));
            itemView.setLayoutParams(lp);
            TextView label = (TextView) itemView.findViewById(R.id.textView_cat_name);

            // category name set properly even it is big;
            try {
                // A failing lookup leaves the label empty rather than aborting the strip.
                label.setText(categoriesList.get(i));
            } catch (Exception e) {
                label.setText("");
            }

            ImageButton categoryIcon = (ImageButton) itemView.findViewById(R.id.imageViewCategoryIcon);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);

            // The index is stored as the id so the one click handler per button can recover it.
            categoryIcon.setId(i);

            categoryIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("clicked", "you clicked item " + v.getId());
                    HomeFeatureLayout.this.selectedIndex = v.getId();
                    HomeFeatureLayout.this.listener.onItemSelected(selectedIndex);
                }
            });
            categoryIcon.setImageBitmap(lockedBitmap);

            // The button is tagged with its effect before loading starts.
            categoryIcon.setTag(effect[i]);
            imgLoader.load(effect[i], "", activity, categoryIcon, progressBar);

            itemLayout.addView(itemView);
        }
        selectedIndex = 0;
        // Selects the first item by default; an empty category list still reports index 0.
        listener.onItemSelected(selectedIndex);

    }

    public void setOnItemLockedListener(ItemLockedListener listener) {
        this.listener = listener;
    }

    public interface ItemLockedListener {
        void onItemSelected(int index);
    }

    /**
     * Defers entirely to HorizontalScrollView with no custom measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
