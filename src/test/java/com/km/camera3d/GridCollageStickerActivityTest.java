/*
 * Tests GridCollageStickerActivity as it is started with a multi-pick. open writes n wide pictures
 * to the cache folder, packs their file Uris into the intent's ClipData and builds the activity.
 * cell and matrix read back a cell view and its image matrix. The tests cover the row layout for
 * two to four pictures, and a drag that pans only the touched cell's picture and is clamped at the
 * cell's edge. They also cover onSave, which writes a collage the size of the grid and opens
 * ShareActivity.
 */
package com.km.camera3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.km.camera3d.utils.AppDirectories;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GridCollageStickerActivityTest {
    /**
     * There is one colour per pick, so open supports at most four pictures.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA};
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Pictures.forgetFileProviderRoots();
    }

    /** The screen as CreateNewFeaturesScreen starts it with a multi-pick of n wide pictures. */
    private GridCollageStickerActivity open(int n) throws Exception {
        // The first Uri creates the ClipData with an empty label; each later Uri is added as a
        // further item.
        ClipData clip = null;
        for (int i = 0; i < n; i++) {
            // Each pick is 600x300, twice as wide as tall, with its left half in its own colour,
            // its right half yellow and a white disc in the middle.
            Uri uri = Uri.fromFile(Pictures.write(new File(context.getCacheDir(), "pick" + i + ".jpg"), 600, 300, COLORS[i], Color.YELLOW));
            if (clip == null) clip = ClipData.newRawUri("", uri);
            else clip.addItem(new ClipData.Item(uri));
        }
        Intent intent = new Intent(context, GridCollageStickerActivity.class);
        intent.setClipData(clip);
        return Robolectric.buildActivity(GridCollageStickerActivity.class, intent).setup().get();
    }

    /**
     * The casts assume that grid_layout holds one LinearLayout per row, whose children are
     * ZoomableImageView cells.
     */
    private static ZoomableImageView cell(GridCollageStickerActivity screen, int row, int column) {
        LinearLayout grid = screen.findViewById(R.id.grid_layout);
        return (ZoomableImageView) ((LinearLayout) grid.getChildAt(row)).getChildAt(column);
    }

    @Test
    public void laysTwoThreeAndFourPicturesOutInRows() throws Exception {
        // Expected cells per row, indexed by n - 2: two pictures give one row of two, three give
        // rows of two and one, and four give two rows of two.
        int[][] rowSizes = {{2}, {2, 1}, {2, 2}};
        for (int n = 2; n <= 4; n++) {
            GridCollageStickerActivity screen = open(n);
            LinearLayout grid = screen.findViewById(R.id.grid_layout);
            int[] sizes = rowSizes[n - 2];
            assertEquals(sizes.length, grid.getChildCount());
            for (int r = 0; r < sizes.length; r++) {
                assertEquals(sizes[r], ((LinearLayout) grid.getChildAt(r)).getChildCount());
                // A positive height shows the rows were actually laid out, not just added.
                assertTrue(grid.getChildAt(r).getHeight() > 0);
                for (int c = 0; c < sizes[r]; c++) assertNotNull(cell(screen, r, c).getDrawable());
            }
            if (n == 4) Pictures.savePng(screen.getWindow().getDecorView(), "GridCollageStickerActivity");
        }
    }

    /**
     * Sends down, move and up straight to the view, 10 ms apart, from (60, 50) to (60 + dx, 50 +
     * dy), so the parent layouts never see the gesture.
     */
    private static void drag(ZoomableImageView view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60 + dx, 50 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60 + dx, 50 + dy, 0));
    }

    @Test
    public void dragMovesOnlyThatCellsPictureWithinItsCell() throws Exception {
        GridCollageStickerActivity screen = open(3);
        ZoomableImageView dragged = cell(screen, 0, 1), other = cell(screen, 0, 0);
        float[] before = matrix(dragged), otherBefore = matrix(other);
        drag(dragged, -30, 40);
        float[] after = matrix(dragged);
        // The picture covers its cell and is wider than it, so it moves along x only.
        assertEquals(before[Matrix.MTRANS_X] - 30, after[Matrix.MTRANS_X], 0.5f);
        assertEquals(before[Matrix.MTRANS_Y], after[Matrix.MTRANS_Y], 0.5f);
        // A zero tolerance checks that the untouched neighbour's matrix did not move at all.
        assertEquals(otherBefore[Matrix.MTRANS_X], matrix(other)[Matrix.MTRANS_X], 0f);
        // A long drag stops with the picture's right edge at the cell's right edge.
        drag(dragged, -1000, 0);
        after = matrix(dragged);
        // 600 is the picture's pixel width, so translation plus 600 times the scale is its right
        // edge in view coordinates.
        assertEquals(dragged.getWidth(), after[Matrix.MTRANS_X] + 600 * after[Matrix.MSCALE_X], 0.5f);
    }

    /**
     * Copies the nine matrix values so callers can index them with Matrix.MTRANS_X, MSCALE_X and
     * the like.
     */
    private static float[] matrix(ZoomableImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void saveWritesTheCollageAndOpensTheShareScreen() throws Exception {
        final GridCollageStickerActivity screen = open(2);
        LinearLayout grid = screen.findViewById(R.id.grid_layout);
        // Saving finishes on other threads, so the started activity is polled for with waitFor.
        screen.onSave(null);
        final Intent[] share = new Intent[1];
        // The one-element array lets the lambda hand the captured intent back out.
        assertTrue(Pictures.waitFor(() -> (share[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        // The share intent carries the collage twice: as a content Uri in its data, and as a plain
        // file path in the "url" extra.
        assertEquals("content", share[0].getData().getScheme());
        File saved = new File(share[0].getStringExtra("url"));
        assertEquals(AppDirectories.create(context).viewCreationDir, saved.getParent());
        // The saved name ends with the three_d_camera_tag string plus ".jpg", which is the suffix
        // the gallery's listing picks up.
        assertTrue(saved.getName().endsWith(context.getString(R.string.three_d_camera_tag) + ".jpg"));
        Bitmap collage = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(grid.getWidth(), collage.getWidth());
        assertEquals(grid.getHeight(), collage.getHeight());
        // Above the pictures' white discs: the left cell is red, the right cell green.
        int left = collage.getPixel(grid.getWidth() / 8, grid.getHeight() / 8);
        int right = collage.getPixel(5 * grid.getWidth() / 8, grid.getHeight() / 8);
        assertTrue(Color.red(left) > 200 && Color.green(left) < 60);
        assertTrue(Color.green(right) > 200 && Color.red(right) < 60);
    }
}
