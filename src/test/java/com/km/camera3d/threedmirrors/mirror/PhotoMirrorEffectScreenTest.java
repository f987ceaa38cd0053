/*
 * Drives PhotoMirrorEffectScreen through its buttons and touch events on a fixed 360x640 dp
 * screen, and reads pixels back from MirrorView.getFinalBitmap. Before the activity is built, a
 * 40x40 half-blue, half-gray picture is handed to the screen through a static field. Any mirror
 * symmetry in the output therefore comes from the layout and not from the picture. The tests cover
 * the mirror layouts, a landscape frame's placement, filtering from the strip, brush strokes with
 * undo and redo, sticker selection, colouring and pinch scaling, and saving a JPEG.
 */
package com.km.camera3d.threedmirrors.mirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import com.km.camera3d.Pictures;
import com.km.camera3d.R;
import com.km.camera3d.Touches;
import com.km.camera3d.utils.AppDirectories;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhotoMirrorEffectScreenTest {
    private static final int BLUE = 0xFF2040C0;
    private static final int GRAY = 0xFF404040;

    private PhotoMirrorEffectScreen screen;
    private MirrorView view;

    @Before
    public void setUp() {
        // Left half blue, right half gray: no mirror symmetry of its own.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(GRAY);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 40; y++) {
                picture.setPixel(x, y, BLUE);
            }
        }
        // Set before the activity is built, since the screen takes its picture from this static
        // field while it starts.
        PhotoMirrorEffectScreen.mirrorBitmap = picture;
        screen = Robolectric.buildActivity(PhotoMirrorEffectScreen.class).setup().get();
        // Runs the main looper's pending work so the mirror view is laid out before its size is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        view = screen.findViewById(R.id.mirror_view);
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
    }

    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private int top() {
        // The picture area is a square as wide as the view and centred vertically; a 360-wide,
        // 600-high view would start it at row 120.
        return (view.getHeight() - view.getWidth()) / 2;
    }

    @Test
    public void eachLayoutMirrorsOneHalfIntoTheOther() {
        int w = view.getWidth();
        int top = top();
        // Two-mirror (right type, then left), four-mirror, two-tilde.
        int[] buttons = {R.id.mirror_two, R.id.mirror_two, R.id.mirror_four, R.id.mirror_tilde};
        for (int b = 0; b < buttons.length; b++) {
            click(buttons[b], 1);
            Bitmap out = view.getFinalBitmap();
            boolean blue = false;
            boolean gray = false;
            // Rows at the centre and near the edges miss the two-tilde circles.
            for (int y : new int[]{top + 4, top + w / 2 - 1, top + w - 5}) {
                // Samples every 20th column of the left half and compares each column x with its
                // mirror column w - 1 - x; with w = 360, column 6 pairs with 353.
                for (int x = 6; x < w / 2; x += 20) {
                    int pixel = out.getPixel(x, y);
                    blue |= pixel == BLUE;
                    gray |= pixel == GRAY;
                    assertEquals("layout " + b + " at " + x + "," + y, pixel, out.getPixel(w - 1 - x, y));
                    if (b == 2) {
                        // The four-mirror layout is also mirrored top to bottom about the square's
                        // centre, so row top + 4 pairs with row top + w - 5.
                        assertEquals("four-mirror rows", pixel, out.getPixel(x, 2 * top + w - 1 - y));
                    }
                }
            }
            // Requiring both colours rules out an output that is symmetric only because it is
            // blank or a single fill.
            assertTrue("layout " + b + " shows the picture", blue && gray);
        }
    }

    @Test
    public void aLandscapeFrameKeepsItsShapeCentred() {
        // 160x96: across the view's width it stands 0.6 of that high.
        view.setFrame(R.drawable.car_wall);
        // Called for its drawing, which sets drawRect before the assertions read it.
        view.getFinalBitmap();
        assertEquals(view.getWidth(), view.drawRect.width());
        // A view 360 wide would give 360 * 96 / 160 = 216 rows; the delta of 1 allows for
        // rounding.
        assertEquals(view.getWidth() * 96 / 160, view.drawRect.height(), 1);
        assertEquals((view.getHeight() - view.drawRect.height()) / 2, view.drawRect.top, 1);
    }

    @Test
    public void filterFromTheStripChangesThePhoto() {
        int x = 10;
        // Column 10, ten rows into the square, lies in the picture's blue half.
        int y = top() + 10;
        int before = view.getFinalBitmap().getPixel(x, y);
        // Thumbnail 1 is Sepia; each thumbnail's id is its index.
        screen.findViewById(R.id.mirror_filters).findViewById(1).performClick();
        int after = view.getFinalBitmap().getPixel(x, y);
        assertNotEquals(before, after);
        // Sepia output leans toward red, so red above blue on a pixel that was blue shows the
        // filter took effect; the hex value is printed on failure.
        assertTrue(Integer.toHexString(after), Color.red(after) > Color.blue(after));
    }

    @Test
    public void strokeMarksAndUndoRedo() {
        // Two presses of the mode button and one of the brush button come before the stroke.
        click(R.id.mirror_mode, 2);
        click(R.id.mirror_brush, 1);
        float y = top() + 30;
        // Column 100 lies between the stroke's ends at 40 and 160, so it is read before the stroke
        // and after it.
        int before = view.getFinalBitmap().getPixel(100, (int) y);
        touch(MotionEvent.ACTION_DOWN, 40, y);
        touch(MotionEvent.ACTION_MOVE, 100, y);
        touch(MotionEvent.ACTION_MOVE, 160, y);
        touch(MotionEvent.ACTION_UP, 160, y);
        int marked = view.getFinalBitmap().getPixel(100, (int) y);
        // The stroke's pixel must be strongly red and carry little blue.
        assertTrue(Integer.toHexString(marked), Color.red(marked) > 180 && Color.blue(marked) < 60);
        click(R.id.mirror_undo, 1);
        // Undo must restore the exact earlier colour, not merely a close one.
        assertEquals(before, view.getFinalBitmap().getPixel(100, (int) y));
        click(R.id.mirror_redo, 1);
        assertNotEquals(before, view.getFinalBitmap().getPixel(100, (int) y));
    }

    @Test
    public void colourGoesToTheTappedSticker() {
        // One press of the mode button and then the sticker button places a sticker at the view's
        // centre.
        click(R.id.mirror_mode, 1);
        click(R.id.mirror_sticker, 1);
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        // The sticker is dragged up in two moves and ends 100 pixels above the centre.
        touch(MotionEvent.ACTION_MOVE, cx, cy - 60);
        touch(MotionEvent.ACTION_MOVE, cx, cy - 100);
        touch(MotionEvent.ACTION_UP, cx, cy - 100);
        // A second sticker is placed at the centre, where the following tap selects it.
        click(R.id.mirror_sticker, 1);
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_UP, cx, cy);
        click(R.id.mirror_color, 1);
        Bitmap out = view.getFinalBitmap();
        // Only the tapped sticker turns yellow; the dragged one keeps the 0xFFE0245E colour.
        assertEquals(Color.YELLOW, out.getPixel((int) cx, (int) cy));
        assertEquals(0xFFE0245E, out.getPixel((int) cx, (int) cy - 100));
    }

    private void touch2(int action, float x0, float x1, float y) {
        // Both pointers share one height, so the finger distance is just the gap between x0 and
        // x1.
        view.dispatchTouchEvent(Touches.event(action, x0, y, x1, y));
    }

    @Test
    public void pinchScalesTheSticker() {
        click(R.id.mirror_mode, 1);
        click(R.id.mirror_sticker, 1);
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        // Before the pinch, the point 100 pixels right of the centre lies outside the sticker.
        assertNotEquals(0xFFE0245E, view.getFinalBitmap().getPixel(cx + 100, cy));
        touch(MotionEvent.ACTION_DOWN, cx - 20, cy);
        // Shifting 1 into the pointer-index bits marks the second pointer, index 1, as the one
        // going down.
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cx + 20, cy);
        // The fingers move from 40 to 120 pixels apart.
        touch2(MotionEvent.ACTION_MOVE, cx - 60, cx + 60, cy);
        touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 60, cx + 60, cy);
        touch(MotionEvent.ACTION_UP, cx - 60, cy);
        // Three times the finger distance: the 96-px heart now reaches 144 px from its centre.
        assertEquals(0xFFE0245E, view.getFinalBitmap().getPixel(cx + 100, cy));
    }

    @Test
    public void saveWritesTaggedJpegIntoTheCreationFolder() throws Exception {
        click(R.id.mirror_frame, 1);
        click(R.id.mirror_sticker, 1);
        click(R.id.mirror_mode, 2);
        touch(MotionEvent.ACTION_DOWN, 40, top() + 40);
        touch(MotionEvent.ACTION_MOVE, 120, top() + 80);
        touch(MotionEvent.ACTION_UP, 200, top() + 40);
        click(R.id.mirror_save, 1);
        // The creation folder comes from AppDirectories, and exactly one file must appear in it.
        File[] files = new File(AppDirectories.create(screen).viewCreationDir).listFiles();
        assertEquals(1, files.length);
        String name = files[0].getName();
        assertTrue(name, name.endsWith(".jpg") && name.contains(screen.getString(R.string.three_d_camera_tag)));
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(saved);
        // The saved JPEG keeps the view's width.
        assertEquals(view.getWidth(), saved.getWidth());

        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper has settled, saves an image of the whole window under the screen's name.
        Pictures.savePng(screen.getWindow().getDecorView(), "PhotoMirrorEffectScreen");
    }
}
