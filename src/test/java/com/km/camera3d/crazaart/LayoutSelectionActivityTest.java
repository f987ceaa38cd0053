/*
 * Robolectric tests for what LayoutSelectionActivity does with a choice, in its two cases. With no
 * template, it returns the chosen layout as an int extra. With a template, it makes the matching
 * style current in the shared TemplateManager. Both tests read and write that singleton, so it is
 * reset before each one.
 */
package com.km.camera3d.crazaart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;

import com.km.camera3d.R;
import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.jsonutil.TemplateStyle;
import com.km.camera3d.crazaart.manager.TemplateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LayoutSelectionActivityTest {

    private final TemplateManager tm = TemplateManager.getInstance();

    @Before
    public void setUp() {
        // Clears what earlier tests left in the singleton, which outlives each test instance.
        tm.reset();
    }

    @Test
    public void withoutStyleTheChoiceIsReturned() {
        tm.setFrameRect(new RectF(0, 0, 100, 200));
        LayoutSelectionActivity activity = Robolectric.setupActivity(LayoutSelectionActivity.class);
        activity.findViewById(R.id.imageview_square).performClick();
        activity.onClickDone(null);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // After a frame rect is set, picking the square view is expected to return 2 under
        // "layoutsizeselected"; -1 would mean the extra is missing.
        assertEquals(2, shadow.getResultIntent().getIntExtra("layoutsizeselected", -1));
    }

    @Test
    public void withStyleTheChosenStyleBecomesCurrent() {
        Template template = new Template();
        for (int i = 0; i < 3; i++) {
            template.addStyle(new TemplateStyle());
        }
        tm.setTemplate(template);
        tm.setTemplateStyle(template.getStyles().get(0));
        LayoutSelectionActivity activity = Robolectric.setupActivity(LayoutSelectionActivity.class);
        // With three styles and style 0 current, the landscape choice is expected to make style 1
        // current, as the very same object.
        activity.findViewById(R.id.imageview_landscape).performClick();
        activity.onClickDone(null);
        assertSame(template.getStyles().get(1), tm.getTemplateStyle());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
