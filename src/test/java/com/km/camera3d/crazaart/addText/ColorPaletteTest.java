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
    public void populateFillsTheRowWithSwatchesAndATapSelectsThatOneAloneAndReportsItsColour() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout row = new LinearLayout(context);
        List<Integer> picked = new ArrayList<>();
        ColorPalette.populate(context, row, picked::add, new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.BLACK});

        RoundedImageView red = swatch(row, 0), green = swatch(row, 1);
        assertEquals(Color.RED, red.getId());
        red.performClick();
        green.performClick();
        assertEquals(List.of(Color.RED, Color.GREEN), picked);
        for (int i = 0; i < row.getChildCount(); i++) {
            assertEquals(i == 1, swatch(row, i).isSelected());
        }
    }

    private static RoundedImageView swatch(LinearLayout row, int i) {
        return (RoundedImageView) ((LinearLayout) row.getChildAt(i)).getChildAt(0);
    }
}
