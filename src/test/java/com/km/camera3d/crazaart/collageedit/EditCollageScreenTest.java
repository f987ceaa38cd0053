/*
 * Tests EditCollageScreen, the collage editor, on a 360 by 720 dp screen, using the beach template
 * that setUp copies into TemplateStorage. Each test opens the screen through open(), which polls
 * the main looper until the shared TemplateManager has a frame rect and at least three layers.
 * Then it checks one path: the photo placed in a template style, or a drag and a pinch moving the
 * photo while the background and frame layers stay put. The others are a layout choice reshaping
 * the frame, done saving the frame and starting ShareActivity, the layer list result closing the
 * editor, and back asking first after a change.
 */
package com.km.camera3d.crazaart.collageedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.km.camera3d.Pictures;
import com.km.camera3d.R;
import com.km.camera3d.ShareActivity;
import com.km.camera3d.Touches;
import com.km.camera3d.crazaart.LayoutSelectionActivity;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.collageedit.view.StickerViewEditCollage;
import com.km.camera3d.crazaart.data.storage.TemplateStorage;
import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.jsonutil.TemplateLoader;
import com.km.camera3d.crazaart.layer.LayerListActivity;
import com.km.camera3d.crazaart.manager.TemplateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class EditCollageScreenTest {

    private static final String BEACH = "https://cdn.example/3DCamera/templates/beach.zip";
    private final Context context = RuntimeEnvironment.getApplication();
    private final TemplateManager tm = TemplateManager.getInstance();
    private Template beach;

    @Before
    public void setUp() throws Exception {
        tm.reset();
        // Puts the template's files on disk under the folder for this URL before the loader reads
        // them.
        File dir = TemplateStorage.getTemplateDir(context, BEACH);
        dir.mkdirs();
        for (File f : new File("stubs/templates/beach").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }
        beach = TemplateLoader.loadRemixTemplates(context, "ignored.json").get(0);
    }

    private EditCollageScreen open() {
        EditCollageScreen screen = Robolectric.setupActivity(EditCollageScreen.class);
        // Idles the main looper and sleeps 50 ms for up to 100 rounds, about 5 seconds, until the
        // manager has a frame rect and at least three layers; when the rounds run out it returns
        // anyway and the test's own checks decide.
        for (int i = 0; i < 100 && (tm.getFrameRect() == null || tm.getItems().size() < 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs any work posted after the loop's condition became true.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private String photo() throws Exception {
        // Writes a 120 by 160 green PNG to the cache folder and returns it as a file URL for
        // loadStyleWithPhoto.
        File file = new File(context.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getPath();
    }

    @Test
    public void theTemplateStyleOpensWithThePhotoInItsFrame() throws Exception {
        TemplateLoader.loadStyleWithPhoto(context, beach, photo());
        EditCollageScreen screen = open();
        StickerViewEditCollage view = screen.findViewById(R.id.sticker);

        RectF frame = tm.getFrameRect();
        // The frame is expected to have a 360:640 shape, about 0.5625, and to fill the view's
        // height.
        assertEquals(360f / 640f, frame.width() / frame.height(), 0.01);
        assertEquals(view.getHeight(), frame.height(), 1);
        StickerImage photo = (StickerImage) tm.getItems().get(1);
        assertTrue(photo.isSwapPhoto());
        // Template positions are given on a 360-wide frame and scaled by the frame's actual width:
        // with a 337.5 px frame the scale is 0.9375, so the photo's left edge is expected at
        // frame.left + 56.25.
        float scale = frame.width() / 360f;
        assertEquals(frame.left + 60 * scale, photo.getMinX(), 1);
        assertEquals(frame.top + 440 * scale, photo.getMaxY(), 1);
        assertEquals(Color.GREEN, photo.getBitmap().getPixel(5, 5));

        Pictures.savePng(screen.getWindow().getDecorView(), "EditCollageScreen");
    }

    /** A touch on the view at points x, y: one pointer, or two with the second at xy[2], xy[3]. */
    private static void touch(View view, int action, float... xy) {
        view.dispatchTouchEvent(Touches.event(action, xy));
    }

    @Test
    public void aDragAndAPinchOnThePhotoMoveAndScaleThePhotoWhileTheLockedLayersStay() throws Exception {
        TemplateLoader.loadStyleWithPhoto(context, beach, photo());
        EditCollageScreen screen = open();
        StickerViewEditCollage view = screen.findViewById(R.id.sticker);
        StickerImage background = (StickerImage) tm.getItems().get(0);
        StickerImage photo = (StickerImage) tm.getItems().get(1);
        StickerImage frame = (StickerImage) tm.getItems().get(2);
        RectF backgroundPlace = new RectF(background.getMinX(), background.getMinY(), background.getMaxX(), background.getMaxY());
        RectF framePlace = new RectF(frame.getMinX(), frame.getMinY(), frame.getMaxX(), frame.getMaxY());
        float x = photo.getCenterX(), y = photo.getCenterY(), width = photo.getMaxX() - photo.getMinX();

        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A one-finger drag from the photo's centre by (20, 10) should move its centre by the same
        // amount.
        touch(view, MotionEvent.ACTION_MOVE, x + 20, y + 10);
        touch(view, MotionEvent.ACTION_UP, x + 20, y + 10);
        assertEquals(x + 20, photo.getCenterX(), 1);
        assertEquals(y + 10, photo.getCenterY(), 1);

        x = photo.getCenterX();
        y = photo.getCenterY();
        touch(view, MotionEvent.ACTION_DOWN, x - 10, y);
        // (1 << 8) puts pointer index 1 above the pointer-index shift; the fingers start 20 px
        // apart around the centre and end 40 px apart, so the photo should double its width.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), x - 10, y, x + 10, y);
        touch(view, MotionEvent.ACTION_MOVE, x - 20, y, x + 20, y);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << 8), x - 20, y, x + 20, y);
        touch(view, MotionEvent.ACTION_UP, x - 20, y);
        assertEquals(2 * width, photo.getMaxX() - photo.getMinX(), 2);
        // The background and frame layers are expected to keep their exact bounds through both
        // gestures.
        assertEquals(backgroundPlace, new RectF(background.getMinX(), background.getMinY(), background.getMaxX(), background.getMaxY()));
        assertEquals(framePlace, new RectF(frame.getMinX(), frame.getMinY(), frame.getMaxX(), frame.getMaxY()));
    }

    @Test
    public void aLayoutChoiceReshapesTheFrame() {
        tm.setTemplate(beach);
        EditCollageScreen screen = open();
        StickerViewEditCollage view = screen.findViewById(R.id.sticker);
        assertEquals(view.getWidth(), tm.getFrameRect().width(), 0.5);
        assertEquals(view.getHeight(), tm.getFrameRect().height(), 0.5);

        // cropImage starts LayoutSelectionActivity; answering with 2 should make the frame a
        // square as wide as the view and centred on the view's height.
        screen.cropImage(null);
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(LayoutSelectionActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("layoutsizeselected", 2));
        RectF frame = tm.getFrameRect();
        assertEquals(view.getWidth(), frame.width(), 0.5);
        assertEquals(frame.width(), frame.height(), 0.5);
        assertEquals(view.getHeight() / 2f, frame.centerY(), 0.5);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void doneSavesTheFrameWithItsLayersAndOpensSharing() throws Exception {
        TemplateLoader.loadStyleWithPhoto(context, beach, photo());
        EditCollageScreen screen = open();
        RectF frame = tm.getFrameRect();
        // The loop idles and sleeps up to 100 times 50 ms until a started activity appears; share
        // stays null if none does.
        screen.onClickDone(null);
        Intent share = null;
        for (int i = 0; i < 100 && share == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            share = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The saved file's path comes under "url", and the picture's size should equal the frame's
        // rounded width and height.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("url"));
        assertEquals(Math.round(frame.width()), saved.getWidth());
        assertEquals(Math.round(frame.height()), saved.getHeight());
        StickerImage photo = (StickerImage) tm.getItems().get(1);
        // The photo's centre, shifted by the frame's top left corner into the saved picture,
        // should show the green photo; the check allows some give rather than matching Color.GREEN
        // exactly.
        int x = Math.round(photo.getCenterX() - frame.left);
        int y = Math.round(photo.getCenterY() - frame.top);
        int pixel = saved.getPixel(x, y);
        assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void theLayerListOpensWithTheLayersAndItsResult1000ClosesTheEditor() throws Exception {
        TemplateLoader.loadStyleWithPhoto(context, beach, photo());
        EditCollageScreen screen = open();
        screen.layerImage(null);
        Intent layers = shadowOf(screen).getNextStartedActivity();
        assertEquals(LayerListActivity.class.getName(), layers.getComponent().getClassName());
        // This style should send the background flag as true; the default false makes the check
        // fail if the extra is missing.
        assertTrue(layers.getBooleanExtra("hasbackground", false));
        // Result code 1000, with the request intent as its data, is expected to finish the editor.
        shadowOf(screen).receiveResult(layers, 1000, layers);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backAfterAChangeAsksFirst() {
        tm.setTemplate(beach);
        EditCollageScreen screen = open();
        // With no change, back finishes at once.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        screen = open();
        // A change makes back show a dialog instead of finishing, and the negative button then
        // finishes the screen.
        tm.setModified(true);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
