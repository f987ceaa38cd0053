/*
 * Builds a horizontally scrolling row of effect thumbnails, one per name. loadItems clears the
 * row, inflates an item for each name with a placeholder image, and hands each thumbnail to the
 * filtered-image cache to fill in. Tapping a thumbnail records its position and reports it to the
 * listener. A listener must be set before loadItems, because loadItems reports position 0 when it
 * finishes and every tap reports again.
 */
package com.km.camera3d.threedmirrors.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.camera3d.R;
import com.km.camera3d.effect.FilterCatalog.FilterEffect;
import com.km.camera3d.view.CircleImageView;

import java.util.ArrayList;

public class HomeFeatureLayout extends HorizontalScrollView {

    /**
     * Position last reported to the listener; set to 0 by each constructor and by each load.
     */
    private int selectedIndex;
    private ItemLockedListener itemLockedListener;

    public void loadItems(Context context, FilteredImageCache filteredImageCache, Bitmap bitmapPlaceHolder, Bitmap bitmap, ArrayList<String> names, Point windowSize, FilterEffect[] effects) {
        this.selectedIndex = 0;
        // A HorizontalScrollView takes a single direct child, so the old row goes before the new
        // one is added.
        removeAllViews();
        Context effectItemLayoutContext = getContext();
        LinearLayout effectLayout = new LinearLayout(effectItemLayoutContext);
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        effectLayout.setLayoutParams(params);
        effectLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(effectLayout);
        // Item height derives from a quarter of the window width: a 1080-pixel window gives 270,
        // so each item is 153 pixels tall (270 × 0.57 = 153.9, truncated).
        int itemWidth = windowSize.x / 4;

        // effects must hold at least as many entries as names, or indexing it throws.
        for (int i = 0; i < names.size(); i += 1) {

            RelativeLayout imageLayout=(RelativeLayout) View.inflate(getContext(),R.layout.layout_effect_item_crazymirror,null);
            ViewGroup.LayoutParams imageLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(itemWidth*0.57));
            imageLayout.setLayoutParams(imageLayoutParams);

            TextView titleTextView = (TextView) imageLayout.findViewById(R.id.textView_cat_name);
            try {

                titleTextView.setText(names.get(i));
            } catch (Exception ex) {
                // If reading the name throws, the title is left blank rather than aborting the
                // load.
                titleTextView.setText("");
            }

            CircleImageView imageView = (CircleImageView) imageLayout.findViewById(R.id.imageViewCategoryIcon);
            ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.progressBar1);

            // The view id carries the item's position for the click handler
            imageView.setId(i);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("clicked", "you clicked item "+view.getId());
                    HomeFeatureLayout.this.selectedIndex = view.getId();
                    itemLockedListener.onItemLocked(selectedIndex);
                }
            });
            // The placeholder shows until the cache delivers the filtered image; the tag ties the
            // thumbnail to its effect.
            imageView.setImageBitmap(bitmapPlaceHolder);
            imageView.setTag(effects[i]);
            filteredImageCache.loadImage(effects[i], "", context, imageView, progressBar);

            effectLayout.addView(imageLayout);
        }
        // After all items are added, position 0 is reported so the first effect starts selected;
        // this happens even when names is empty.
        this.selectedIndex = 0;
        itemLockedListener.onItemLocked(this.selectedIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement is left entirely to HorizontalScrollView.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnItemLockedListener(ItemLockedListener itemLockedListener) {
        this.itemLockedListener = itemLockedListener;
    }
    public HomeFeatureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.selectedIndex = 0;
    }

    public HomeFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectedIndex = 0;
    }

    public HomeFeatureLayout(Context context) {
        super(context);
        this.selectedIndex = 0;
    }


    /**
     * Receives the position of the item chosen by a tap, or 0 after a load.
     */
    public interface ItemLockedListener {
        void onItemLocked(int i);
    }

}
