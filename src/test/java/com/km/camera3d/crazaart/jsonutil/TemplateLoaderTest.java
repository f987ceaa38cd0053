/*
 * Checks the template loader on three sources: the bundled remix list, a template whose files have
 * been copied into its storage directory, and a network feed cut off partway. For a downloaded
 * template, every image path is expected to resolve inside that directory. Loading a style with a
 * user photo must replace only the swap slot and publish the style and template to the shared
 * TemplateManager. A truncated feed must yield no templates and leave nothing cached.
 */
package com.km.camera3d.crazaart.jsonutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.km.camera3d.crazaart.data.storage.TemplateStorage;
import com.km.camera3d.crazaart.manager.TemplateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateLoaderTest {

    /**
     * One template URL is used both to find the entry in the remix list and to derive its storage
     * directory through TemplateStorage.
     */
    private static final String BEACH = "https://cdn.example/3DCamera/templates/beach.zip";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void remixAssetListsTheBundledTemplates() throws Exception {
        // Two entries are expected whatever file name is passed here.
        List<Template> templates = TemplateLoader.loadRemixTemplates(context, "ignored.json");

        assertEquals(2, templates.size());
        Template beach = templates.get(0);
        assertEquals("Beach", beach.getCategory());
        assertEquals(BEACH, beach.getServerUrl());
        assertEquals("SCENE_MAKER", beach.getType());
        assertEquals(1, beach.getTemplateId());
        assertEquals(2, beach.getSimilar()[0]);
        assertFalse(beach.isReady());
        assertFalse(beach.isRemote());
        // Opening the thumbnail as an asset throws an IOException if the path is not a bundled
        // asset, which fails the test; the stream is closed at once.
        context.getAssets().open(beach.getThumbnailUrl()).close();
    }

    @Test
    public void downloadedTemplateLoadsWithItsPhotoSlot() throws Exception {
        // Copying the stub files into the directory derived from the URL is what makes the loader
        // treat the template as downloaded.
        File dir = TemplateStorage.getTemplateDir(context, BEACH);
        dir.mkdirs();
        // The stub folder is relative to the working directory; listFiles returns null if it is
        // missing, which ends the test with a NullPointerException.
        for (File f : new File("stubs/templates/beach").listFiles()) {
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        }

        // The remix list swaps the scene-maker entry for its downloaded copy.
        Template beach = TemplateLoader.loadRemixTemplates(context, "ignored.json").get(0);
        assertTrue(beach.isReady());
        assertEquals(1, beach.getTemplateId());
        assertEquals(BEACH, beach.getServerUrl());
        assertEquals(new File(dir, "before.png").getPath(), beach.getThumbnailBefore());
        TemplateStyle style = beach.getStyles().get(0);
        assertEquals(360, style.getWidth());
        assertEquals("file://" + dir + "/preview.png", style.getPreviewImgUrl());
        ImageObjectTemplate slot = (ImageObjectTemplate) style.getObjects().get(1);
        assertTrue(slot.isSwapPhoto());
        assertEquals(300, slot.getRight());
        assertEquals("file://" + dir + "/photo.png", slot.getImagePath());

        // Object 1 is the swap slot, so only it takes the photo URI; object 0, the background,
        // keeps its file in the template directory.
        TemplateStyle withPhoto = TemplateLoader.loadStyleWithPhoto(context, beach, "file:///photos/me.jpg");
        assertEquals("file:///photos/me.jpg", ((ImageObjectTemplate) withPhoto.getObjects().get(1)).getImagePath());
        assertEquals("file://" + dir + "/background.png", ((ImageObjectTemplate) withPhoto.getObjects().get(0)).getImagePath());
        assertSame(withPhoto, TemplateManager.getInstance().getTemplateStyle());
        assertEquals(BEACH, TemplateManager.getInstance().getTemplate().getServerUrl());
    }

    @Test
    public void aFeedCutOffPartwayIsNotCachedAsTheFeed() throws Exception {
        byte[] feed = Files.readAllBytes(new File("stubs/templates/feed.json").toPath());
        // With the JDK HTTP server, a length of 0 means a chunked body of unknown length, so the
        // client reads half the feed before the handler throws and the stream breaks off.
        StubServer.handle("/3DCamera/cut_feed.json", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(feed, 0, feed.length / 2);
            out.flush();
            throw new IOException("connection lost");
        });

        // The cut feed must give an empty list, and the "cached_json" key must be absent from the
        // "template_prefs" preferences.
        assertTrue(TemplateLoader.fetchTemplates(context, "https://cdn.example/3DCamera/cut_feed.json").isEmpty());
        assertFalse(context.getSharedPreferences("template_prefs", Context.MODE_PRIVATE).contains("cached_json"));
    }
}
