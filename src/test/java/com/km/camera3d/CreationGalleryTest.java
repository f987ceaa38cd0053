/*
 * Robolectric tests of the gallery of saved creations. Each test writes JPEGs with chosen
 * modification times into the folder the gallery reads, then builds CreationGallery and checks
 * what its grid lists and which screen a tap starts. The first test follows a tap through
 * ShareActivity and reads the shared content Uri back. The second checks the empty-folder warning,
 * and that a pause and resume pick up a file saved in between.
 */
package com.km.camera3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.camera3d.utils.AppDirectories;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class CreationGalleryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The view-creation folder that AppDirectories derives for the test application, where the
     * gallery looks for creations.
     */
    private final File dir = new File(AppDirectories.create(context).viewCreationDir);

    @Before
    public void setUp() {
        Pictures.forgetFileProviderRoots();
    }

    /**
     * Writes a 400x300 picture split between the given colour and yellow, then sets its
     * modification time, which is the only thing the newest-first ordering assertions depend on.
     */
    private File creation(String name, long modified, int color) throws Exception {
        File file = Pictures.write(new File(dir, name), 400, 300, color, Color.YELLOW);
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void listsCreationsNewestFirstAndOpensViewerOrShareScreen() throws Exception {
        // Only three of these five files are expected in the grid: the tagged .jpg and .JPG ones.
        // The untagged 400.jpg and the tagged .png are not listed, although they are the newest.
        File older = creation("100_3dcamera_.jpg", 1_000_000L, Color.RED);
        File panorama = creation("300_3dcamera__panorama_.jpg", 3_000_000L, Color.BLUE);
        creation("200_3dcamera_.JPG", 2_000_000L, Color.GREEN);
        creation("400.jpg", 4_000_000L, Color.BLACK);
        creation("500_3dcamera_.png", 5_000_000L, Color.BLACK);

        Activity gallery = Robolectric.buildActivity(CreationGallery.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        // Titles drop the "_3dcamera_" tag and the extension, so "300_3dcamera__panorama_.jpg"
        // shows as "300_panorama_". The order follows the times 3,000,000 > 2,000,000 > 1,000,000.
        String[] titles = {"300_panorama_", "200", "100"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((CreationItem) grid.getAdapter().getItem(i)).getTitle());
        }
        Pictures.savePng(gallery.getWindow().getDecorView(), "CreationGallery");

        // The panorama at position 0 starts Photo3DViewer, while the plain creation at position 2
        // starts ShareActivity. Both pass the file's absolute path as the "url" extra.
        grid.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Photo3DViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(panorama.getAbsolutePath(), viewer.getStringExtra("url"));

        grid.performItemClick(null, 2, 2);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(older.getAbsolutePath(), share.getStringExtra("url"));

        // The share screen shows the creation and sends it as a readable content Uri.
        Activity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertNotNull(((ImageView) shareScreen.findViewById(R.id.imageView)).getDrawable());
        ((ShareActivity) shareScreen).onShare(null);
        Intent send = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Opening the Uri through the content resolver and decoding a 400-pixel-wide bitmap shows
        // it resolves to the file written above.
        try (InputStream in = context.getContentResolver().openInputStream(stream)) {
            assertEquals(400, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void emptyFolderShowsTheWarningAndACreationSavedMeanwhileShowsOnReturn() throws Exception {
        // The controller is kept so the same activity instance can be paused and resumed later.
        ActivityController<CreationGallery> controller = Robolectric.buildActivity(CreationGallery.class).setup();
        Activity gallery = controller.get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.textWarn).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.gridView).getVisibility());

        creation("100_3dcamera_.jpg", 1_000_000L, Color.RED);
        // A pause and resume is enough for the grid to list the file written while the gallery was
        // open.
        controller.pause().resume();
        assertEquals(View.GONE, gallery.findViewById(R.id.textWarn).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.gridView).getVisibility());
        assertEquals(1, ((GridView) gallery.findViewById(R.id.gridView)).getAdapter().getCount());
    }
}
