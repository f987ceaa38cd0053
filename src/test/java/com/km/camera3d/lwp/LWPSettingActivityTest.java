/*
 * Drives LWPSettingActivity under Robolectric. Its radio buttons must save a slide interval
 * through WallpaperPrefs and show the saved one as checked. Its plain button must start the system
 * live-wallpaper preview for GLWallpaperService and finish the activity. The first test also saves
 * a PNG of the screen through Pictures.savePng.
 */
package com.km.camera3d.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.km.camera3d.Pictures;
import com.km.camera3d.R;
import com.km.camera3d.lwp.service.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LWPSettingActivityTest {

    /**
     * Radio button ids listed in the order of the seconds they save: 1, 3, 5 and 7.
     */
    private static final int[] BUTTONS = {R.id.radioButton1, R.id.radioButton3, R.id.radioButton5, R.id.radioButton7};

    @Test
    public void intervalButtonsSaveTheirValuesAndTheSavedOneIsChecked() throws Exception {
        // Saved before the activity starts, so the screen must read it at creation. 5000 ms
        // belongs to radioButton5.
        WallpaperPrefs.setInterval(RuntimeEnvironment.getApplication(), 5000);
        LWPSettingActivity activity = Robolectric.buildActivity(LWPSettingActivity.class).setup().get();
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton5)).isChecked());
        Pictures.savePng(activity.getWindow().getDecorView().getRootView(), "LWPSettingActivity");

        int[] seconds = {1, 3, 5, 7};
        for (int i = 0; i < BUTTONS.length; i++) {
            activity.findViewById(BUTTONS[i]).performClick();
            // Intervals are stored in milliseconds.
            assertEquals(seconds[i] * 1000, WallpaperPrefs.getInterval(activity));
            // Only the clicked button may be checked, so the four act as one group.
            for (int id : BUTTONS) {
                assertEquals(id == BUTTONS[i], ((RadioButton) activity.findViewById(id)).isChecked());
            }
        }
    }

    @Test
    public void doneOpensTheLiveWallpaperPreviewOfThisServiceAndCloses() {
        LWPSettingActivity activity = Robolectric.buildActivity(LWPSettingActivity.class).setup().get();
        // The plain button is found as a sibling of the first radio button. RadioButton extends
        // Button, so it must be excluded for only the plain button to be clicked.
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.radioButton1).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            if (child instanceof Button && !(child instanceof RadioButton)) {
                child.performClick();
            }
        }
        // The started activity is the live-wallpaper changer, aimed at this app's own service
        // component.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, GLWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(activity.isFinishing());
    }
}
