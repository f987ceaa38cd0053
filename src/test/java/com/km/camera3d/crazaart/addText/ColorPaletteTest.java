/*
 * Tests ColorPalette.populate. It fills a row with one wrapper per colour, each holding a
 * RoundedImageView swatch whose id is that colour, and wires taps to a listener. A tap passes the
 * swatch's colour to the listener and leaves only that swatch selected. Populating again with no
 * colours empties the row.
 */
package com.km.camera3d.crazaart.addText;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorPaletteTest {

    @Test
    public void populateGivesEverySwatchInOrderAndATapSelectsThatOneAloneAndReportsItsColour() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout row = new LinearLayout(context);
        List<Integer> picked = new ArrayList<>();
        int[] given = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK};
        ColorPalette.populate(context, row, picked::add, given);

        assertEquals(given.length, row.getChildCount());
        for (int i = 0; i < given.length; i++) {
            assertEquals(given[i], swatch(row, i).getId());
        }
        swatch(row, 0).performClick();
        swatch(row, 3).performClick();
        assertEquals(List.of(Color.RED, Color.BLACK), picked);
        for (int i = 0; i < row.getChildCount(); i++) {
            // After tapping swatch 0 and then swatch 3, only index 3 stays selected, so a tap
            // clears the earlier selection.
            assertEquals(i == 3, swatch(row, i).isSelected());
        }

        ColorPalette.populate(context, row, picked::add, new int[0]);
        assertEquals(0, row.getChildCount());
    }

    /**
     * Each row child is a LinearLayout wrapper, and the swatch is its first child.
     */
    private static RoundedImageView swatch(LinearLayout row, int i) {
        return (RoundedImageView) ((LinearLayout) row.getChildAt(i)).getChildAt(0);
    }
}
