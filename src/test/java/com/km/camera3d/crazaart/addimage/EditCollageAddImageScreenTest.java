/*
 * Checks EditCollageAddImageScreen given a picked image file as its intent data. It should add the
 * image to the shared TemplateManager as a layer fitted into the frame and mark the manager
 * modified. Back should remove that layer again.
 */
package com.km.camera3d.crazaart.addimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.manager.TemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditCollageAddImageScreenTest {

    @Test
    public void thePickedPhotoBecomesATopLayerFittedInTheFrameAndBackTakesItOff() throws Exception {
        TemplateManager tm = TemplateManager.getInstance();
        tm.reset();
        tm.setFrameRect(new RectF(0, 0, 300, 400));
        File file = File.createTempFile("picked", ".png");
        // A 600 by 200 picture in a 300 by 400 frame is scaled by 300 / 600 = 0.5 to 300 by 100,
        // so it spans the frame's width and is centred at y 200.
        Bitmap bitmap = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCollageAddImageScreen.class)
                .setData(Uri.fromFile(file));
        EditCollageAddImageScreen screen = Robolectric.buildActivity(EditCollageAddImageScreen.class, intent).setup().get();

        StickerImage added = (StickerImage) tm.getItems().get(0);
        assertEquals(Color.GREEN, added.getBitmap().getPixel(1, 1));
        assertEquals(0, added.getMinX(), 0.5);
        assertEquals(300, added.getMaxX(), 0.5);
        assertEquals(100, added.getMaxY() - added.getMinY(), 0.5);
        assertEquals(200, added.getCenterY(), 0.5);
        assertTrue(tm.isModified());

        screen.onBackPressed();
        // Back takes the added layer off, leaving no items.
        assertTrue(tm.getItems().isEmpty());
    }
}
