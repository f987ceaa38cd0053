/*
 * Follows a sticker from the category picker through the layer list into the sticker editing
 * screen. It checks that the chosen sticker becomes a layer fitted and centred in the frame, and
 * that one- and two-finger gestures move, scale and turn it. It also checks that Back removes only
 * that sticker. A second test presses Back while stickers are still loading and expects none to be
 * added later. Background work is awaited by sleeping and idling the main looper in bounded loops.
 */
package com.km.camera3d.crazaart.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.km.camera3d.Pictures;
import com.km.camera3d.R;
import com.km.camera3d.Touches;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.layer.LayerListActivity;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditStickerScreenTest {
    private final TemplateManager tm = TemplateManager.getInstance();

    /**
     * Each pair of values in xy is the x and y of one pointer, as the calls below pass them.
     */
    private static void touch(View view, int action, float... xy) {
        view.onTouchEvent(Touches.event(action, xy));
    }

    @Test
    public void aChosenStickerBecomesALayerInsideTheFrameAndBackRemovesIt() throws Exception {
        tm.reset();
        tm.setFrameRect(new RectF(20, 40, 120, 140));
        StickerImage photo = new StickerImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), null);
        // An existing photo layer lets the last check prove that Back removes only the sticker.
        tm.addItem(photo);

        // The layer list opens the picker: the "shapes" category, its purple bar.
        LayerListActivity list = Robolectric.buildActivity(LayerListActivity.class).setup().get();
        list.openStickers(null);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(StickerCategoryActivity.class, pick).setup().visible().get();
        LinearLayout categories = picker.findViewById(R.id.layout_categories);
        // The picker is expected to offer three categories; the second one's grid holds three
        // stickers, and the first is chosen.
        assertEquals(3, categories.getChildCount());
        categories.getChildAt(1).performClick();
        GridView grid = picker.findViewById(R.id.grid_stickers);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // Loading runs off the main thread, so the loop sleeps and then idles the main looper up
        // to 25 times to let results post back.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Pictures.savePng(picker.getWindow().getDecorView(), "StickerCategoryActivity");
        ((StickerCategoryActivity) picker).onClickDone(null);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra("StickerpathList");
        assertEquals("file:///android_asset/stickers/shapes/bar_purple.png", paths.get(0));

        // The list hands the choice on to the sticker screen.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent intent = shadowOf(list).getNextStartedActivity();
        EditStickerScreen screen = Robolectric.buildActivity(EditStickerScreen.class, intent).setup().visible().get();
        // Waits up to 200 rounds of 20 ms for the sticker layer to appear, stopping as soon as
        // there are two items.
        for (int i = 0; i < 200 && tm.getItems().size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, tm.getItems().size());
        // The 160x64 bar is fitted into the 100x100 frame and centred in it.
        StickerImage sticker = (StickerImage) tm.getItems().get(1);
        // A scale of 100 / 160 = 0.625 makes the bar 100x40; the frame's centre y of 90 gives
        // 70..110.
        assertEquals(20, sticker.getMinX(), 0.5);
        assertEquals(120, sticker.getMaxX(), 0.5);
        assertEquals(70, sticker.getMinY(), 0.5);
        assertEquals(110, sticker.getMaxY(), 0.5);

        // On the sticker view a finger moves it, two fingers scale and turn it.
        View view = screen.findViewById(R.id.sticker);
        // A one-finger drag of +30 in x moves the centre from 70 to 100.
        touch(view, MotionEvent.ACTION_DOWN, 70, 90);
        touch(view, MotionEvent.ACTION_MOVE, 100, 90);
        assertEquals(100, sticker.getCenterX(), 0.5);
        float scale = sticker.getScaleX();
        // The second finger goes down 20 px to the right; the move puts it 40 px below the first,
        // so the distance doubles and the line turns a quarter.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 90, 120, 90);
        touch(view, MotionEvent.ACTION_MOVE, 100, 90, 100, 130);
        // The up carries only the remaining pointer.
        touch(view, MotionEvent.ACTION_UP, 100, 130);
        assertEquals(2 * scale, sticker.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, sticker.getAngle(), 0.01);
        Pictures.savePng(screen.getWindow().getDecorView(), "EditStickerScreen");

        // Back takes away this screen's sticker only.
        screen.onBackPressed();
        assertEquals(1, tm.getItems().size());
        assertTrue(tm.getItems().contains(photo));
    }

    @Test
    public void backWhileTheStickersLoadLeavesNoneOfThem() throws Exception {
        // Two copies of the same sticker are requested; the screen is only created, then Back is
        // pressed before loading ends.
        tm.reset();
        tm.setFrameRect(new RectF(20, 40, 120, 140));
        ArrayList<String> paths = new ArrayList<>();
        paths.add("file:///android_asset/stickers/shapes/bar_purple.png");
        paths.add("file:///android_asset/stickers/shapes/bar_purple.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditStickerScreen.class)
                .putStringArrayListExtra("stickerPath", paths);
        EditStickerScreen screen = Robolectric.buildActivity(EditStickerScreen.class, intent).create().get();
        screen.onBackPressed();
        // Waiting about 2 s lets any loading still under way finish, and no layer may be added
        // afterwards.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tm.getItems().isEmpty());
    }
}
