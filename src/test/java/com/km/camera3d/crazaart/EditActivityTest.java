/*
 * Robolectric tests for the layer editor. setUp builds a collage in the singleton TemplateManager:
 * a white background filling a 300x300 frame and a 40x40 picture layer, red on its left half and
 * blue on its right, placed at 50..250. It selects that layer and starts EditActivity. Helpers
 * choose bottom-bar items, move sliders, and render the editing view into a 300x300 bitmap to read
 * what the screen shows. Background effect work is waited on with waitFor. Because TemplateManager
 * is a singleton, setUp resets it before each test.
 */
package com.km.camera3d.crazaart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.km.aicut.AICutScreen;
import com.km.camera3d.Pictures;
import com.km.camera3d.R;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.camera3d.crazaart.ui.BottomBar;
import com.km.camera3d.crazaart.ui.StickerViewEditLayer;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.inapppurchase.InAppPurchaseOptionsActivityNew;
import com.km.inapppurchase.PurchaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private StickerImage layer;
    private Bitmap original;
    private EditActivity activity;
    private ActivityController<EditActivity> controller;

    /** A collage of a background and a picture layer, red on its left half and blue on its right. */
    @Before
    public void setUp() {
        // The whole bitmap is filled red first. Clipping to x 20..40 then limits the blue fill to
        // the right half.
        original = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        original.eraseColor(Color.rgb(200, 40, 40));
        Canvas canvas = new Canvas(original);
        canvas.clipRect(20, 0, 40, 40);
        canvas.drawColor(Color.rgb(40, 40, 200));
        TemplateManager tm = TemplateManager.getInstance();
        // reset clears any items and selection left in the singleton by an earlier test.
        tm.reset();
        tm.setFrameRect(new RectF(0, 0, 300, 300));
        Bitmap white = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        StickerImage background = new StickerImage(white, null);
        background.load(null, new RectF(0, 0, 300, 300));
        layer = new StickerImage(original, null);
        // The 40x40 layer is stretched over 200x200 screen pixels, 5 per layer pixel. Screen x 100
        // therefore falls in the red half and x 200 in the blue half.
        layer.load(null, new RectF(50, 50, 250, 250));
        tm.getItems().add(background);
        tm.getItems().add(layer);
        tm.setSelectedObject(layer);
        start(false);
    }

    /** As the layer list starts it (request 143). */
    private void start(boolean background) {
        // The cast picks the String overload of putExtra, so imageUrl is present but null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("imageUrl", (String) null).putExtra("isbackground", background);
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work has given its result. */
    private void waitFor(BooleanSupplier done) {
        // The loop polls for up to 60 s, idling the main looper and sleeping 20 ms each round.
        // InterruptedException is rethrown unchecked so callers need not declare it.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The editing view's pixel at (x, y), as the screen shows the working copy. */
    private int shown(int x, int y) {
        StickerViewEditLayer view = activity.findViewById(R.id.stickerViewEditLayer);
        // The 300x300 size matches the frame rect, so screen coordinates line up with the layer's
        // 50..250 placement.
        Bitmap screen = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen.getPixel(x, y);
    }

    private void menu(int id) {
        ((BottomBar) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(id);
        idle();
    }

    private void slide(int id, int progress) {
        ((SeekBar) activity.findViewById(id)).setProgress(progress);
        idle();
    }

    @Test
    public void eachAdjustmentAndAnEffectChangeTheLayerAndCancelRestoresIt() {
        int red = shown(100, 150);
        assertEquals(Color.rgb(200, 40, 40), red);

        int[] sliders = {R.id.seekbar_adjust_brightness, R.id.seekbar_adjust_contrast, R.id.seekbar_adjust_saturation};
        // These are the neutral positions of brightness, contrast and saturation, and +60 moves
        // each slider away from neutral.
        int[] neutral = {100, 1, 100};
        menu(R.id.action_adjust);
        for (int i = 0; i < sliders.length; i++) {
            slide(sliders[i], neutral[i] + 60);
            assertNotEquals(red, shown(100, 150));
            activity.onAdjustCancel(null);
            assertEquals(red, shown(100, 150));
        }

        menu(R.id.action_opacity);
        slide(R.id.seekbar_adjust_opacity, 60);
        // Opacity 60 is expected to show as alpha near 60, within 2, because of rounding in the
        // rendering.
        assertEquals(60, Color.alpha(shown(100, 150)), 2);
        activity.onOpacityCancel(null);
        assertEquals(red, shown(100, 150));

        // Sepia from the effect sheet, then Cancel goes back to the applied effect (Original).
        menu(R.id.action_effects);
        RecyclerView list = activity.findViewById(R.id.recycler_view_effect);
        // The effect list is not laid out on its own here, so it is measured and laid out by hand.
        // Without that, the view holder at position 1 would not exist to be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 100);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> shown(100, 150) != red);
        int sepia = shown(100, 150);
        // Sepia is recognised by its warm tone, with red and green both above blue.
        assertTrue(Color.red(sepia) > Color.blue(sepia) && Color.green(sepia) > Color.blue(sepia));
        activity.onEffectCancel(null);
        waitFor(() -> shown(100, 150) == red);
    }

    @Test
    public void flipMirrorsTheLayerAndDoneHandsItToTheLayerList() {
        menu(R.id.action_flip);
        // After a horizontal flip the blue half shows on the left at x 100 and the red half on the
        // right at x 200.
        waitFor(() -> shown(100, 150) == Color.rgb(40, 40, 200));
        assertEquals(Color.rgb(200, 40, 40), shown(200, 150));
        // The collage keeps its layer until Done.
        assertSame(layer, TemplateManager.getInstance().getItems().get(1));
        assertSame(original, layer.getBitmap());

        activity.onClickDone(null);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Object edited = TemplateManager.getInstance().getItems().get(1);
        // Done puts a new StickerImage in the layer's slot. It selects the new one and keeps the
        // item count at 2.
        assertNotEquals(layer, edited);
        assertSame(edited, TemplateManager.getInstance().getSelectedObject());
        // Pixel (5,20) lies in the left half of the layer's bitmap, which is blue after the flip.
        assertEquals(Color.rgb(40, 40, 200), ((StickerImage) edited).getBitmap().getPixel(5, 20));
        assertEquals(2, TemplateManager.getInstance().getItems().size());
    }

    @Test
    public void tapOnThePreviewOpensTheLayerPanelAndBackLeavesTheLayerAsItWas() {
        menu(R.id.action_adjust);
        slide(R.id.seekbar_adjust_brightness, 180);
        activity.onAdjustApply(null);
        View preview = activity.findViewById(R.id.movingImageView);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point count as a tap on the preview.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 40, 0));
        View panel = activity.findViewById(R.id.rootlayout);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Back first closes the panel without finishing the activity. onClickBack then leaves with
        // RESULT_CANCELED and does not touch the collage's layer, bitmap or opacity.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onClickBack(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertSame(layer, TemplateManager.getInstance().getItems().get(1));
        assertSame(original, layer.getBitmap());
        assertEquals(255, layer.getOpacity());
    }

    @Test
    public void anAppliedAdjustmentIsNotAppliedAgainWhenASliderMoves() {
        menu(R.id.action_adjust);
        slide(R.id.seekbar_adjust_brightness, 160);
        activity.onAdjustApply(null);
        int applied = shown(100, 150);
        assertNotEquals(Color.rgb(200, 40, 40), applied);

        menu(R.id.action_adjust);
        // Moving to 101 and back to 100 makes the listener fire even if the slider already sits at
        // 100. The shown pixel stays the same, so the brightness applied earlier is not added a
        // second time.
        slide(R.id.seekbar_adjust_saturation, 101);
        slide(R.id.seekbar_adjust_saturation, 100);
        assertEquals(applied, shown(100, 150));
    }

    private File greenPng() throws Exception {
        File picked = new File(activity.getCacheDir(), "picked.png");
        // The 80x40 green image has a 2:1 ratio. The AI-cut test uses this ratio to check how the
        // layer is resized.
        Bitmap green = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picked;
    }

    @Test
    public void aPickedImageBecomesTheBackgroundLayersPicture() throws Exception {
        ComponentName picker = new ComponentName("com.example.photos", "com.example.photos.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
        // A fresh activity is started in background mode, after the picker has been registered.
        start(true);
        menu(R.id.action_change_bg);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(greenPng())));
        assertEquals(Color.GREEN, shown(150, 150));
        assertEquals(Color.GREEN, shown(60, 60));
    }

    @Test
    public void anAddedImageGoesThroughThePaywallUnpaidAndThroughTheAiCutPaid() throws Exception {
        File picked = greenPng();
        ShadowActivity shadow = shadowOf(activity);
        Intent galleryResult = new Intent().putExtra("path", picked.getPath());

        menu(R.id.action_cut);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog opens the gallery for a result, with IS_PRO false while the user
        // is unpaid.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryTabActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertFalse(gallery.intent.getBooleanExtra("IS_PRO", true));

        // Unpaid: the paywall opens for its answer, and the image is dropped.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, galleryResult);
        ShadowActivity.IntentForResult paywall = shadow.getNextStartedActivityForResult();
        assertEquals(InAppPurchaseOptionsActivityNew.class.getName(), paywall.intent.getComponent().getClassName());
        // The choice goes to the store (which answers unpaid here).
        PurchaseHelper.productId = null;
        shadow.receiveResult(paywall.intent, Activity.RESULT_OK, new Intent().putExtra("purcaseType", "threedcamera.onetime02"));
        assertEquals("threedcamera.onetime02", PurchaseHelper.productId);
        assertFalse(PurchaseHelper.isPurchased(activity));

        // Paid: the AI cut gets the image as its data, and its cut-out becomes the layer's picture.
        PurchaseHelper.setPurchased(activity, true);
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, galleryResult);
        ShadowActivity.IntentForResult cut = shadow.getNextStartedActivityForResult();
        assertEquals(AICutScreen.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(picked), cut.intent.getData());
        assertTrue(cut.intent.getBooleanExtra("paid_user", false));
        assertTrue(cut.intent.getIntExtra("total_count", 0) > 0);
        shadow.receiveResult(cut.intent, Activity.RESULT_OK, new Intent().putExtra("path", picked.getPath()));
        idle();
        assertEquals(Color.GREEN, shown(150, 150));
        // The 80x40 cut-out keeps the layer's centre and height (50..250) and is twice as wide.
        assertEquals(Color.GREEN, shown(60, 150));
        // Keeping height 200 at 2:1 gives a width of 400 centred on x 150, which spans -50..350
        // and covers x 60. The height still spans 50..250, so y 45 lies outside the picture.
        assertNotEquals(Color.GREEN, shown(150, 45));
        // The purchased flag is reset so that later tests start unpaid.
        PurchaseHelper.setPurchased(activity, false);
    }

    @Test
    public void screenPng() throws Exception {
        menu(R.id.action_effects);
        // The test waits until the effect at position 1 has its thumbnail drawable, so the saved
        // screen shows loaded previews.
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recycler_view_effect);
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1);
            return first != null && ((android.widget.ImageView) first.itemView.findViewById(R.id.effect_imageview)).getDrawable() != null;
        });
        Pictures.savePng(activity.getWindow().getDecorView(), "EditActivity");
    }
}
