package com.km.camera3d.crazaart.addText;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.km.camera3d.R;

/**
 * ColorPalette is in charge of rendering the available color list.
 * By using populate, we can set the drawable color list
 */
public class ColorPalette {


    /**
     * Fills the container with one wrapper LinearLayout per color, each holding a RoundedImageView
     * swatch. container is null-checked only for clearing; addView below still needs it non-null.
     */
    public static void populate(final Context context, final LinearLayout container, final ColorSelectListener listener, int[] colors) {

        if (container != null)
            container.removeAllViewsInLayout();

        final int colorViewSize = (int) context.getResources().getDimension(R.dimen.color_view_size);

        // A parent layout will be responsible for displaying a RoundedImageView that will contain
        // the specified sticker color.
        LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainParam.gravity = Gravity.CENTER;
        // Rendering the colors in the form of a ImageView as per the colors array
        final LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(colorViewSize, colorViewSize);
        // Margins are raw pixels, not dp.
        viewParam.setMargins(5, 5, 5, 5);
        // One swatch per color, in order. An empty array gives none.
        for (int i = 0; i < colors.length; i++) {

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(mainParam);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            RoundedImageView colorView = new RoundedImageView(context);
            colorView.setLayoutParams(viewParam);
            // The color doubles as the view id so onClick can return it through v.getId().
            // Duplicate colors give duplicate ids.
            colorView.setId(colors[i]);
            colorView.setColor(colors[i]);
            colorView.setSelected(false);
            colorView.setImageResource(R.drawable.ic_launcher);

            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every swatch is cleared first so only one ring shows. This assumes each
                    // container child is a LinearLayout holding only RoundedImageViews.
                    for (int i = 0; i < container.getChildCount(); i++) {
                        LinearLayout colorLayout = (LinearLayout) container.getChildAt(i);
                        for (int j = 0; j < colorLayout.getChildCount(); j++) {
                            RoundedImageView colorView = (RoundedImageView) colorLayout.getChildAt(j);
                            colorView.setSelected(false);
                            colorView.invalidate();
                        }
                    }

                    RoundedImageView colorView = (RoundedImageView) v;
                    colorView.setSelected(true);
                    colorView.invalidate();

                    listener.onColorSelected(v.getId());
                }

            });

            linearLayout.addView(colorView);
            container.addView(linearLayout);
        }

    }
}
