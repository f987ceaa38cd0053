/*
 * Drives the layer list screen against a shared TemplateManager seeded with four layers. From
 * bottom to top these are a background, a swap photo and two plain layers. Row buttons are tapped
 * through the RecyclerViews, and the picker, cut and editor screens are stood in for by feeding
 * their results back with Robolectric. The tests then check item order, selection, the modified
 * flag, the replacement layer's size, and the result code on exit.
 */
package com.km.camera3d.crazaart.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.km.aicut.AICutScreen;
import com.km.camera3d.R;
import com.km.camera3d.crazaart.EditActivity;
import com.km.camera3d.crazaart.ui.BottomBar;
import org.robolectric.shadows.ShadowActivity;
import com.km.camera3d.crazaart.addimage.EditCollageAddImageScreen;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.manager.TemplateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LayerListActivityTest {

    private final TemplateManager tm = TemplateManager.getInstance();
    /**
     * The four layers rebuilt before each test, kept so assertions can compare by identity.
     */
    private StickerImage bg, swap, a, b;

    private StickerImage layer(int color) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        StickerImage image = new StickerImage(bitmap, null);
        // Each layer is a 10x10 bitmap placed into the same 100x100 box from (50, 50) to (150,
        // 150).
        image.load(null, new RectF(50, 50, 150, 150));
        return image;
    }

    @Before
    public void setUp() {
        tm.reset();
        tm.setFrameRect(new RectF(0, 0, 300, 400));
        bg = layer(Color.GRAY);
        bg.setBackground(true);
        swap = layer(Color.BLUE);
        swap.setSwapPhoto(true);
        a = layer(Color.RED);
        b = layer(Color.YELLOW);
        // Item order is bottom to top, so b is the top layer.
        tm.getItems().addAll(Arrays.asList(bg, swap, a, b));
        // Any image picker will do.
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "picker";
        picker.activityInfo.name = "Picker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), picker);
    }

    private LayerListActivity open() {
        return Robolectric.buildActivity(LayerListActivity.class,
                new Intent().putExtra("hasbackground", true)).setup().get();
    }

    private void tap(LayerListActivity activity, int list, int position, int button) {
        // Idling for 100 ms lets the lists lay out and posted work run; before layout,
        // findViewHolderForAdapterPosition returns null and the click throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView recycler = activity.findViewById(list);
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
    }

    /**
     * Writes a 40x20 single-colour PNG to a temp file and returns its path; the 2:1 shape is what
     * the swap test's size checks rely on.
     */
    private String png(int color) throws Exception {
        File file = File.createTempFile("cut", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void eachRowActionChangesTheLayersAsNamed() {
        LayerListActivity activity = open();
        // Shown top first without the swap photo: b, a, bg.
        tap(activity, R.id.list, 1, R.id.btn_up);
        assertEquals(Arrays.asList(bg, swap, b, a), tm.getItems());
        assertSame(a, tm.getSelectedObject());
        // The list now shows a, b, bg, so row 0 is a, and moving it down restores the original
        // order.
        tap(activity, R.id.list, 0, R.id.btn_down);
        assertEquals(Arrays.asList(bg, swap, a, b), tm.getItems());
        // Row 0 is b again; its copy is a new object appended on top with the same centre.
        tap(activity, R.id.list, 0, R.id.btn_duplicate);
        assertEquals(5, tm.getItems().size());
        StickerImage copy = (StickerImage) tm.getItems().get(4);
        assertNotSame(b, copy);
        assertEquals(b.getCenterX(), copy.getCenterX(), 0.01);
        // Row 0 is now the copy, so deleting it restores the four layers and marks the collage
        // modified.
        tap(activity, R.id.list, 0, R.id.btn_delete);
        assertEquals(Arrays.asList(bg, swap, a, b), tm.getItems());
        assertTrue(tm.isModified());
        // Row 1 is a; editing selects it and starts the editor.
        tap(activity, R.id.list, 1, R.id.btn_edit);
        assertSame(a, tm.getSelectedObject());
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void swapReplacesTheSelectedPhotoWithTheCutResult() throws Exception {
        LayerListActivity activity = open();
        // The swap photo sits in its own list, not in the main one, so it is tapped there.
        tap(activity, R.id.list_swap_photo, 0, R.id.btn_swap);
        assertSame(swap, tm.getSelectedObject());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        Uri picked = Uri.fromFile(new File(png(Color.WHITE)));
        // The picked image is handed to the cut screen as the intent data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(AICutScreen.class.getName(), cut.getComponent().getClassName());
        assertEquals(picked, cut.getData());

        // The cut screen's result carries the file path under "path"; here it is a green 40x20
        // image.
        shadowOf(activity).receiveResult(cut, Activity.RESULT_OK, new Intent().putExtra("path", png(Color.GREEN)));
        // Index 1 is the swap photo's slot, which now holds a new object that is still flagged as
        // the swap photo.
        StickerImage swapped = (StickerImage) tm.getItems().get(1);
        assertNotSame(swap, swapped);
        assertTrue(swapped.isSwapPhoto());
        assertEquals(Color.GREEN, swapped.getBitmap().getPixel(1, 1));
        // The 40x20 cut takes the photo's place: same centre and height, twice as wide.
        assertEquals(swap.getCenterX(), swapped.getCenterX(), 0.5);
        assertEquals(100, swapped.getMaxY() - swapped.getMinY(), 0.5);
        assertEquals(200, swapped.getMaxX() - swapped.getMinX(), 0.5);
        assertSame(swapped, tm.getSelectedObject());
    }

    @Test
    public void aPickedPhotoBecomesANewLayer() throws Exception {
        LayerListActivity activity = open();
        activity.onClickImage(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        Uri picked = Uri.fromFile(new File(png(Color.GREEN)));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditCollageAddImageScreen.class.getName(), add.getComponent().getClassName());

        assertEquals(picked, add.getData());
    }

    @Test
    public void anEditedLayerComesBackIntoTheList() {
        LayerListActivity activity = open();
        // Row 1 is a; the editor is expected to be started for result with request code 143.
        tap(activity, R.id.list, 1, R.id.btn_edit);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(143, edit.requestCode);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit.intent).setup().get();
        ((BottomBar) editor.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.action_flip);
        // The 500 ms idle lets the flip selected on the bottom bar take effect before Done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        editor.onClickDone(null);
        // Robolectric does not pass results between activities, so the editor's result code and
        // intent are fed to the list by hand.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Index 2 was a's slot; it now holds a new StickerImage and the count stays at four.
        Object edited = tm.getItems().get(2);
        assertNotSame(a, edited);
        assertTrue(edited instanceof StickerImage);
        assertEquals(4, tm.getItems().size());
        // The list took the result: its handler moves the selection to the bottom layer.
        assertSame(bg, tm.getSelectedObject());
    }

    @Test
    public void anEmptyListReturns1000() {
        // With no layers at all, Back is expected to set result code 1000 and finish the screen.
        tm.getItems().clear();
        LayerListActivity activity = open();
        activity.onBackPressed();
        assertEquals(1000, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
