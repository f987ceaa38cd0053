/*
 * Robolectric tests for the cut-refining screen. start writes PNG cuts into the result folder and
 * launches the activity with the intents extras the layer list uses, and open taps the first grid
 * cell so the erase view appears. Helpers convert cut coordinates to view coordinates with at,
 * send touches to eraseView, and read pixels back from its erased bitmap. Magic erase and cleanup
 * run in the background, so the tests wait for them by idling the main looper until the latest
 * dialog is no longer showing. eraseView is only set once start has run.
 */
package com.km.camera3d.advanceedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.km.camera3d.Pictures;
import com.km.camera3d.R;
import com.km.camera3d.Touches;
import com.km.camera3d.utils.AppDirectories;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CutPhotoListViewerScreenTest {

    /**
     * BLUE2 differs from BLUE only in its green channel (0x22). The blue block therefore has two
     * near shades, and the magic-erase test expects both to clear together at tolerance 40.
     */
    private static final int RED = Color.RED, BLUE = 0xFF0000FF, BLUE2 = 0xFF0022FF, GREEN = Color.GREEN;
    private CutPhotoListViewerScreen screen;
    private EraseView eraseView;

    /**
     * A 200x200 cut: red over rows 0-139 with a blue block (two shades) at 20-80, a 4x4 green speck
     * at (150,180), transparent elsewhere.
     */
    private static Bitmap cut() {
        // The speck sits in the transparent rows below 140, so no red touches it.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Rows 0-139 are opaque red and the rest are 0, which is fully transparent. The
                // later ifs paint over this base colour.
                int c = y < 140 ? RED : 0;
                if (x >= 20 && x < 80 && y >= 20 && y < 80) c = x < 50 ? BLUE : BLUE2;
                if (x >= 150 && x < 154 && y >= 180 && y < 184) c = GREEN;
                bitmap.setPixel(x, y, c);
            }
        }
        return bitmap;
    }

    /** Writes the cuts into the AI cut's result folder and starts the screen as the layer list does. */
    private void start(int cuts) throws Exception {
        // The result folder may not exist yet in a fresh test environment, so mkdirs creates it
        // before any cut is written.
        File dir = new File(AppDirectories.create(RuntimeEnvironment.getApplication()).resultDir);
        dir.mkdirs();
        for (int i = 0; i < cuts; i++) {
            // Cuts are named 0_trimmed.png, 1_trimmed.png, and so on; the screen lists these in
            // its grid.
            try (FileOutputStream out = new FileOutputStream(new File(dir, i + "_trimmed.png"))) {
                cut().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutPhotoListViewerScreen.class);
        intent.putExtra("title", "Refine cut photo");
        intent.putExtra("isFromCrazart", true);
        // setup runs the activity through create, start and resume, so the grid and eraseView
        // exist before any helper uses them.
        screen = Robolectric.buildActivity(CutPhotoListViewerScreen.class, intent).setup().get();
        eraseView = screen.findViewById(R.id.eraseView);
    }

    private void open() throws Exception {
        start(1);
        RecyclerView grid = screen.findViewById(R.id.recyclerView_cut_photos);
        // A tap on a cell's photo switches the screen to the erase layout for that cut.
        grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
    }

    /**
     * Each round polls the condition, runs pending main-looper work so posted results can land,
     * and sleeps 10 ms. That allows up to 1000 rounds, about 10 s, and the test fails if the
     * condition is still false afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void awaitTask() throws InterruptedException {
        // This needs the task to have shown a dialog. The task counts as done once that dialog is
        // dismissed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The view point of a point of the 200x200 cut, which setBitmaps fits centred into the view. */
    private float[] at(float x, float y) {
        // Worked example: for a 400x600 view, s = 2 and the offsets are (0, 100), so cut point
        // (100,100) maps to view point (200, 300).
        float s = Math.min(eraseView.getWidth(), eraseView.getHeight()) / 200f;
        return new float[]{(eraseView.getWidth() - 200 * s) / 2 + x * s, (eraseView.getHeight() - 200 * s) / 2 + y * s};
    }

    private int pixel(float x, float y) {
        float[] p = at(x, y);
        // The erased bitmap is read at view coordinates, so every cut point is first mapped
        // through at.
        return eraseView.getErasedBitmap().getPixel((int) p[0], (int) p[1]);
    }

    private void touch(int action, float x, float y) throws InterruptedException {
        float[] p = at(x, y);
        touchView(action, p[0], p[1]);
    }

    /** A touch at view points x, y: one pointer, or two with the second at x[1], y[1]. */
    private void touchView(int action, float... xy) throws InterruptedException {
        eraseView.dispatchTouchEvent(Touches.event(action, xy));
        // The history names its snapshots by the millisecond.
        Thread.sleep(2);
    }

    /**
     * Sends a down, a single move and an up, which draws a horizontal stroke from x1 to x2 along
     * row y.
     */
    private void stroke(float x1, float x2, float y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x1, y);
        touch(MotionEvent.ACTION_MOVE, x2, y);
        touch(MotionEvent.ACTION_UP, x2, y);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * The decor view is measured and laid out at its current size before the PNG is written, so
     * any pending layout change shows in the picture.
     */
    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Pictures.savePng(root, name);
    }

    @Test
    public void gridListsTheCutPhotosAndATapOpensOneForErasing() throws Exception {
        // Four cuts give four cells, and the fourth cell is checked.
        start(4);
        assertEquals("Refine cut photo", screen.getTitle().toString());
        RecyclerView grid = screen.findViewById(R.id.recyclerView_cut_photos);
        assertEquals(4, grid.getAdapter().getItemCount());
        ImageView cell = grid.getChildAt(3).findViewById(R.id.iv_photo);
        // Thumbnails load asynchronously, so the test waits until the cell shows a bitmap before
        // taking the picture.
        await(() -> cell.getDrawable() instanceof BitmapDrawable);
        save(screen, "CutPhotoListViewerScreen");

        cell.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_erase).getVisibility());
        assertEquals(RED, pixel(100, 100));
    }

    @Test
    public void eraseAndRestoreStrokesStepBackAndForthWithUndoAndRedo() throws Exception {
        open();
        stroke(100, 120, 110);
        // The default tool erases, so the stroke clears the alpha under it.
        assertEquals(0, Color.alpha(pixel(110, 110)));

        click(R.id.button_restore);
        // The same stroke in restore mode paints the original red back.
        stroke(100, 120, 110);
        assertEquals(RED, pixel(110, 110));

        View toolbar = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_erase).getView();
        // The first undo takes back the restore, the second takes back the erase, and redo applies
        // the erase again.
        toolbar.findViewById(R.id.imageViewUndo).performClick();
        assertEquals(0, Color.alpha(pixel(110, 110)));
        toolbar.findViewById(R.id.imageViewUndo).performClick();
        assertEquals(RED, pixel(110, 110));
        toolbar.findViewById(R.id.imageViewRedo).performClick();
        assertEquals(0, Color.alpha(pixel(110, 110)));
    }

    @Test
    public void zoomAndPanMoveTheViewAndLaterStrokesEraseWhereTheyAreShown() throws Exception {
        open();
        click(R.id.button_zoom);
        // In zoom mode a one-finger drag of 20 px to the right pans the view.
        touchView(MotionEvent.ACTION_DOWN, 100, 100);
        touchView(MotionEvent.ACTION_MOVE, 120, 100);
        touchView(MotionEvent.ACTION_UP, 120, 100);
        touchView(MotionEvent.ACTION_DOWN, 140, 100);
        // The second finger joins at pointer index 1, which goes into the action's index bits. The
        // fingers start 40 px apart (140 and 180) and end 80 px apart (120 and 200), which doubles
        // the scale.
        touchView(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 140, 100, 180, 100);
        touchView(MotionEvent.ACTION_MOVE, 120, 100, 200, 100);
        touchView(MotionEvent.ACTION_POINTER_UP | (1 << 8), 120, 100, 200, 100);
        touchView(MotionEvent.ACTION_UP, 120, 100);
        // Zooming and panning only move the view; the cut itself is unchanged.
        assertEquals(RED, pixel(120, 110));

        // Panned 20 px right and zoomed 2x about the centre: the cut's (120,110) shows at v.
        click(R.id.button_erase);
        float[] q = at(120, 110);
        float vx = eraseView.getWidth() / 2f + 2 * (q[0] - eraseView.getWidth() / 2f) + 20;
        float vy = eraseView.getHeight() / 2f + 2 * (q[1] - eraseView.getHeight() / 2f);
        touchView(MotionEvent.ACTION_DOWN, vx, vy);
        touchView(MotionEvent.ACTION_MOVE, vx + 2, vy);
        touchView(MotionEvent.ACTION_UP, vx + 2, vy);
        assertEquals(0, Color.alpha(pixel(120, 110)));
        // The raw touch point in the erased bitmap is still red. This shows the stroke was mapped
        // back through the zoom and pan instead of being applied where the finger was.
        assertEquals(RED, eraseView.getErasedBitmap().getPixel((int) vx, (int) vy));
    }

    @Test
    public void magicEraseClearsTheSimilarColoursAroundTheTapAndCleanupTheSpecks() throws Exception {
        open();
        click(R.id.button_magic);
        View toolbar = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_erase).getView();
        SeekBar tolerance = toolbar.findViewById(R.id.seekbar_AutoTolerance);
        assertEquals(View.VISIBLE, tolerance.getVisibility());
        // Tolerance 40 on this seekbar is what this test relies on so that both blue shades clear.
        tolerance.setProgress(40);
        // The tap lands in the first shade (x < 50). The clear at (70,50), which is BLUE2, shows
        // the fill crossed into the second shade, while the red around the block and the separate
        // green speck stay.
        touch(MotionEvent.ACTION_DOWN, 30, 50);
        awaitTask();
        assertEquals(0, Color.alpha(pixel(30, 50)));
        assertEquals(0, Color.alpha(pixel(70, 50)));
        assertEquals(RED, pixel(100, 50));
        assertEquals(GREEN, pixel(152, 182));
        save(screen, "CutPhotoListViewerScreen_erase");

        // A tap off the bitmap, just past its last column and row, erases nothing and says so.
        eraseView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, eraseView.getWidth(), eraseView.getHeight(), 0));
        awaitTask();
        assertEquals(screen.getString(R.string.please_touch_bitmap), ShadowToast.getTextOfLatestToast());

        // Cleanup removes the isolated 4x4 green speck and keeps the large red region.
        click(R.id.button_cleanup);
        awaitTask();
        assertEquals(0, Color.alpha(pixel(152, 182)));
        assertEquals(RED, pixel(100, 50));
    }

    @Test
    public void magicEraseAndCleanupWorkOnABitmapSmallerThanTheView() throws Exception {
        open();
        // The 200x200 cut at the view's top left, with a 1x55 red line below it, too tall to be a speck.
        Bitmap small = cut();
        // Rows 140-144 stay transparent, so this line is separate from the red area above it. It
        // survives cleanup even though the speck does not.
        for (int y = 145; y < 200; y++) {
            small.setPixel(100, y, RED);
        }
        // The original is set to null before the effect bitmap is replaced, so the 200x200 bitmap
        // is used as it is. The assertions then index it with raw view coordinates.
        eraseView.setOriginalBmp(null);
        eraseView.setEffectBitmap(small);
        click(R.id.button_magic);
        ((SeekBar) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_erase).getView()
                .findViewById(R.id.seekbar_AutoTolerance)).setProgress(40);
        touchView(MotionEvent.ACTION_DOWN, 30, 50);
        awaitTask();
        Bitmap erased = eraseView.getErasedBitmap();
        assertEquals(0, Color.alpha(erased.getPixel(30, 50)));
        assertEquals(0, Color.alpha(erased.getPixel(70, 50)));
        assertEquals(RED, erased.getPixel(100, 50));

        click(R.id.button_cleanup);
        awaitTask();
        erased = eraseView.getErasedBitmap();
        assertEquals(0, Color.alpha(erased.getPixel(152, 182)));
        assertEquals(RED, erased.getPixel(100, 170));
    }

    @Test
    public void anEffectChangesTheCutRestoreBringsItBackAndDoneReturnsTheRefinedPng() throws Exception {
        open();
        // This stroke leaves a hole at (110,110), and the end of the test checks that the hole is
        // still there in the saved PNG.
        stroke(100, 120, 110);
        click(R.id.button_effects);
        ViewGroup strip = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.effect_strip)).getChildAt(0);
        // The strip's first child holds one view per effect, and this test expects 68 of them.
        assertEquals(68, strip.getChildCount());
        assertEquals(RED, pixel(100, 50));
        // Item 8 is Invert.
        strip.getChildAt(8).findViewById(8).performClick();
        int inverted = pixel(100, 50);
        // Inverting opaque red 0xFFFF0000 gives 0xFF00FFFF.
        assertEquals(0xFF00FFFF, inverted);
        save(screen, "CutPhotoListViewerScreen_effects");
        // Restore after an effect paints the effect's pixels back.
        click(R.id.button_erase);
        stroke(90, 110, 50);
        assertEquals(0, Color.alpha(pixel(100, 50)));
        click(R.id.button_restore);
        stroke(90, 110, 50);
        assertEquals(inverted, pixel(100, 50));

        click(R.id.button_done);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String path = shadowOf(screen).getResultIntent().getStringExtra("imgPath");
        // The result intent carries the saved file's path under imgPath, and the file lies in the
        // advance-cut folder.
        assertTrue(path.startsWith(AppDirectories.create(screen).advanceCutDir));
        Bitmap saved = BitmapFactory.decodeFile(path);
        float[] p = at(100, 50), hole = at(110, 110);
        // The saved PNG is read at view coordinates, like the erased bitmap. It keeps the inverted
        // colour and the transparent hole.
        assertEquals(inverted, saved.getPixel((int) p[0], (int) p[1]));
        assertEquals(0, Color.alpha(saved.getPixel((int) hole[0], (int) hole[1])));
    }
}
