/*
 * Tests how StickerViewEditText draws a selected AddTextItem and moves, scales and turns it under
 * gestures. It also checks that a cloned text layer can be changed without touching its source.
 * Gestures are synthetic MotionEvents fed straight to onTouchEvent. ink() renders the view to a
 * 400 by 400 bitmap and measures where the blue text landed, so results are checked both on the
 * item and on the drawn pixels.
 */
package com.km.camera3d.crazaart.addText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.km.camera3d.Touches;
import com.km.camera3d.crazaart.addText.sticker.AddTextItem;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.textartlibnew.views.TextArtView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewEditTextTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh view, while the
     * TemplateManager singleton is shared.
     */
    private final StickerViewEditText view = new StickerViewEditText(context);

    private AddTextItem textLayer() {
        TextArtView textArtView = new TextArtView(context);
        textArtView.getPaint().setTextSize(40);
        textArtView.getPaint().setColor(Color.BLUE);
        // A 200 by 60 layer, so a top left corner of (100, 120) puts its centre at (100 + 100, 120
        // + 30).
        AddTextItem item = new AddTextItem(200, 60, textArtView, context.getResources());
        item.setText("Hello");
        // Placed as EditTextScreen centres it: its top left corner given, centre (200, 150).
        item.setPosition(context.getResources(), new int[]{100, 120});
        return item;
    }

    private void touch(int action, float... xy) {
        view.onTouchEvent(Touches.event(action, xy));
    }

    private Rect ink() {
        view.layout(0, 0, 400, 400);
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // Starts inverted so the first blue pixels set the edges; if no pixel is exactly blue the
        // box stays inverted and its width and height come out negative.
        Rect box = new Rect(400, 400, -1, -1);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Only pixels exactly equal to opaque blue count, so partly covered edge pixels
                // are left out.
                if (screen.getPixel(x, y) == Color.BLUE) {
                    box.union(x, y);
                }
            }
        }
        return box;
    }

    @Test
    public void theSelectedTextIsMovedScaledAndTurned() {
        TemplateManager.getInstance().reset();
        AddTextItem item = textLayer();
        TemplateManager.getInstance().addItem(item);
        view.setSelectedObject(item);
        Rect before = ink();
        assertTrue(before.width() > before.height());
        assertEquals(200, before.centerX(), 3);

        touch(MotionEvent.ACTION_DOWN, 200, 150);
        // A one-finger drag that starts on the centre moves it by (50, 20), to (250, 170).
        touch(MotionEvent.ACTION_MOVE, 250, 170);
        touch(MotionEvent.ACTION_UP, 250, 170);
        assertEquals(250, item.getCenterX(), 0.01);
        assertEquals(170, item.getCenterY(), 0.01);

        // Two fingers 100 px apart end 200 px apart and turned a quarter: twice the size, upright.
        touch(MotionEvent.ACTION_DOWN, 250, 170);
        // Pointer index 1 is packed above ACTION_POINTER_INDEX_SHIFT. The second finger starts 100
        // px right of the first and ends 200 px below it. The spacing doubles and the line between
        // them turns from pointing right to pointing down, +90 degrees with y growing downward.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 170, 350, 170);
        touch(MotionEvent.ACTION_MOVE, 250, 170, 250, 370);
        touch(MotionEvent.ACTION_UP, 250, 370);
        assertEquals(2, item.getScaleX(), 0.01);
        assertEquals(Math.PI / 2, item.getAngle(), 0.01);
        Rect after = ink();
        assertTrue(after.height() > before.width() * 3 / 2);
        // The doubled text now stands upright, so it is drawn taller than one and a half times its
        // old width and narrower than half its new height.
        assertTrue(after.width() < after.height() / 2);
    }

    @Test
    public void aDuplicatedTextIsEditedApartFromItsOriginal() throws Exception {
        AddTextItem item = textLayer();
        item.setCurvingAngle(90);
        AddTextItem copy = item.clone();
        // The clone needs its own Paint; a shared one would let the red set on the copy show on
        // the original.
        assertNotSame(item.getPaint(), copy.getPaint());
        assertEquals("Hello", copy.getText());
        assertEquals(90, copy.getCurvingAngle());
        assertEquals(item.getCenterX(), copy.getCenterX(), 0.01);

        copy.getPaint().setColor(Color.RED);
        copy.setText("Bye");
        assertEquals(Color.BLUE, item.getPaint().getColor());
        assertEquals("Hello", item.getText());
    }
}
