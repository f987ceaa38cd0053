/*
 * Drives the drawing screen end to end. The layer list starts it, either for a new drawing or to
 * edit the selected layer. The helper then picks a colour swatch and feeds a vertical stroke,
 * mapped from collage units into view pixels. Done or Back is called on the screen. The shared
 * TemplateManager is then inspected for layers, selection and the modified flag, and a collage
 * view renders the result so its pixels can be checked.
 */
package com.km.camera3d.crazaart.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.km.camera3d.Pictures;
import com.km.camera3d.R;
import com.km.camera3d.crazaart.collageedit.core.BackLayerItem;
import com.km.camera3d.crazaart.collageedit.view.StickerViewEditCollage;
import com.km.camera3d.crazaart.layer.LayerListActivity;
import com.km.camera3d.crazaart.manager.TemplateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawingActivityTest {
    private final TemplateManager tm = TemplateManager.getInstance();

    @Before
    public void setUp() {
        tm.reset();
        // A 400x400 frame makes collage units and the 400 used in the helper's scale match.
        tm.setFrameRect(new RectF(0, 0, 400, 400));
    }

    /** Opens the screen from the layer list (a new drawing, or edits the selected layer), chooses a
     * swatch and draws a vertical stroke through the collage points (200, y0)..(200, y1); the
     * frame is fitted to the view's middle. */
    private DrawingActivity draw(boolean mode, int swatch, float y0, float y1) {
        LayerListActivity list = Robolectric.buildActivity(LayerListActivity.class).setup().get();
        if (mode) {
            list.editLayer(tm.getSelectedObject());
        } else {
            list.openDrawing(null);
        }
        Intent intent = shadowOf(list).getNextStartedActivity();
        DrawingActivity activity = Robolectric.buildActivity(DrawingActivity.class, intent).setup().visible().get();
        ((LinearLayout) activity.findViewById(R.id.layout_colors)).getChildAt(swatch).performClick();
        View view = activity.findViewById(R.id.drawing_view);
        // The 400-unit frame is fitted to the view's shorter side and centred vertically; e.g. a
        // 1080x1500 view gives scale 2.7 and top (1500 - 1080) / 2 = 210, so collage y 150 lands
        // at 210 + 405 = 615.
        float scale = Math.min(view.getWidth(), view.getHeight()) / 400f;
        float top = (view.getHeight() - 400 * scale) / 2;
        float x = view.getWidth() / 2f;
        // The extra move halfway gives the stroke an inner point between the down and the up; the
        // up ends the stroke at y1.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, top + y0 * scale, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, top + (y0 + y1) / 2 * scale, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, top + y1 * scale, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, top + y1 * scale, 0));
        return activity;
    }

    /** The collage as its editor saves it. */
    private Bitmap collage() {
        // A fresh view given only the manager's frame renders whatever layers the manager holds,
        // so it shows what the drawing screen committed.
        StickerViewEditCollage view = new StickerViewEditCollage(RuntimeEnvironment.getApplication());
        view.setFrameRect(tm.getFrameRect());
        return view.getFinalBitmap();
    }

    @Test
    public void aStrokeBecomesADrawingLayerThatMarksTheCollage() throws Exception {
        // Swatch 3 is the one the pixel checks expect to be blue; the stroke runs at collage x 200
        // from y 150 to y 250.
        DrawingActivity activity = draw(false, 3, 150, 250);
        Pictures.savePng(activity.getWindow().getDecorView(), "DrawingActivity");
        activity.onClickDone(null);

        assertEquals(1, tm.getItems().size());
        DrawingItem item = (DrawingItem) tm.getItems().get(0);
        assertSame(item, tm.getSelectedObject());
        assertTrue(tm.isModified());
        Bitmap collage = collage();
        // (200, 200) and (200, 160) lie on the stroke, while (100, 200) is 100 px to its side and
        // stays the white background.
        assertEquals(Color.BLUE, collage.getPixel(200, 200));
        assertEquals(Color.BLUE, collage.getPixel(200, 160));
        assertEquals(Color.WHITE, collage.getPixel(100, 200));
        // The layer's box is the stroke's, so the collage grabs it there only.
        assertTrue(item.containsPoint(200, 240));
        assertFalse(item.containsPoint(100, 200));

        // A screen left without a stroke adds no layer.
        Robolectric.buildActivity(DrawingActivity.class).setup().get().onClickDone(null);
        assertEquals(1, tm.getItems().size());
    }

    @Test
    public void editingADrawingKeepsItsStrokesAndBackKeepsItAsItWas() {
        // Swatch 0 draws the stroke the later checks expect to be red, at x 200 from y 50 to y
        // 100.
        draw(false, 0, 50, 100).onClickDone(null);
        DrawingItem first = (DrawingItem) tm.getItems().get(0);
        // The collage moved the layer 100 px right before it is edited.
        BackLayerItem.TransformParams params = new BackLayerItem.TransformParams();
        // Only the centre changes, by +100 in x, so the red stroke now shows at collage x 300.
        params.set(first.getCenterX() + 100, first.getCenterY(), false, 1, false, 1, 1, false, 0);
        first.setPositionAndScale(params);

        // Back after drawing must leave the very same layer object with its single original
        // stroke.
        draw(true, 3, 250, 350).onClickBack(null);
        assertSame(first, tm.getItems().get(0));
        assertEquals(1, first.getStrokes().size());

        // Done on the edit keeps one layer and adds the new blue stroke to it. The blue stroke at
        // x 200, y 250..350 covers (200, 300), and the red one keeps its moved place: red at (300,
        // 75), not at (200, 75).
        draw(true, 3, 250, 350).onClickDone(null);
        assertEquals(1, tm.getItems().size());
        DrawingItem edited = (DrawingItem) tm.getItems().get(0);
        assertEquals(2, edited.getStrokes().size());
        Bitmap collage = collage();
        assertEquals(Color.RED, collage.getPixel(300, 75));
        assertEquals(Color.BLUE, collage.getPixel(200, 300));
        assertNotEquals(Color.RED, collage.getPixel(200, 75));
    }
}
