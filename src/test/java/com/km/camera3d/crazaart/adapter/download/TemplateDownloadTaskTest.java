/*
 * Tests TemplateDownloadTask against zip archives served by a local stub. The task fetches a zip,
 * unpacks it into the template's storage folder, drives the progress bar and preview, and hands
 * the loaded template to a DownloadCallback. Each test starts a task, then await polls the main
 * looper until the callback writes into a one-slot answer array, so callbacks posted to the main
 * thread get to run. The second test checks that building a task fetches nothing until execute is
 * called. The third checks that a truncated archive ends in onDownloadFailed.
 */
package com.km.camera3d.crazaart.adapter.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.km.camera3d.crazaart.data.storage.TemplateStorage;
import com.km.camera3d.crazaart.jsonutil.ImageObjectTemplate;
import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.listener.DownloadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StubServer;
import stubs.TemplateServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateDownloadTaskTest {

    @Test
    public void downloadsUnzipsAndLoadsTheTemplate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = serve("party", false);
        Template template = template(url);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        ImageView startView = new ImageView(context);
        template.setProgressBar(bar);
        template.setPreview(startView);
        // One slot the anonymous callback can write into; it stays null until a callback fires,
        // and that is what await waits on.
        Object[] answer = new Object[1];
        new TemplateDownloadTask(template, context, url, into(answer)).execute();
        await(answer);

        File dir = TemplateStorage.getTemplateDir(context, url);
        assertTrue(new File(dir, "template.txt").isFile());
        // A finished download leaves the horizontal bar at 100 and hides the start view.
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, startView.getVisibility());
        Template loaded = (Template) answer[0];
        assertTrue(loaded.isReady());
        ImageObjectTemplate slot = (ImageObjectTemplate) loaded.getStyles().get(0).getObjects().get(1);
        // The second object of the first style is an image slot whose path now points, as a file
        // URL, at photo.png inside the unpacked folder.
        assertEquals("file://" + dir + "/photo.png", slot.getImagePath());
    }

    /**
     * Serves the party template's files as name.zip, under one top folder named like the zip, as
     * the template server serves it; a cut archive is only its first half. Returns its URL.
     */
    private static String serve(String name, boolean cut) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The folder is resolved against the test's working directory; listFiles returns null
            // if it is not there.
            for (File f : new File("stubs/templates/party").listFiles()) {
                zip.putNextEntry(new ZipEntry(name + "/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
        }
        // Keeps the whole archive, or for a cut one only its first half: a 1000-byte zip is served
        // as its first 500 bytes.
        byte[] body = Arrays.copyOf(bytes.toByteArray(), cut ? bytes.size() / 2 : bytes.size());
        StubServer.handle("/3DCamera/templates/" + name + ".zip", exchange -> {
            // The declared length matches the possibly cut body, so the response itself is
            // complete even when the zip data inside it is not.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return "https://cdn.example/3DCamera/templates/" + name + ".zip";
    }

    /** A callback that puts the loaded template, or "failed", into answer[0]. */
    private static DownloadCallback into(Object[] answer) {
        return new DownloadCallback() {
            @Override
            public void onDownloadComplete(Template t) {
                answer[0] = t;
            }

            @Override
            public void onDownloadFailed() {
                answer[0] = "failed";
            }
        };
    }

    private static void await(Object[] answer) throws InterruptedException {
        // Waits at most 200 rounds of 25 ms, about 5 seconds, idling the main looper each round so
        // posted callbacks run; it returns early once answer[0] is set and leaves it null on
        // timeout.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Template template(String url) {
        Template template = new Template();
        template.setServerUrl(url);
        template.setType("SCENE_MAKER");
        return template;
    }

    @Test
    public void tasksBuiltTogetherEachFetchTheirOwnTemplate() throws Exception {
        TemplateServer.start();
        Context context = RuntimeEnvironment.getApplication();
        String party = "https://cdn.example/3DCamera/templates/party.zip";
        String beach = "https://cdn.example/3DCamera/templates/beach.zip";
        Object[] answer = new Object[1];
        TemplateDownloadTask first = new TemplateDownloadTask(template(party), context, party, into(answer));
        // Built but never executed, so its folder must not exist after the first task finishes.
        new TemplateDownloadTask(template(beach), context, beach, into(new Object[1]));
        first.execute();
        await(answer);

        assertTrue(((Template) answer[0]).isReady());
        assertTrue(new File(TemplateStorage.getTemplateDir(context, party), "template.txt").isFile());
        assertFalse(TemplateStorage.getTemplateDir(context, beach).exists());
    }

    @Test
    public void aCutOffArchiveIsReportedAsAFailedDownload() throws Exception {
        String url = serve("cut", true);
        Object[] answer = new Object[1];
        new TemplateDownloadTask(template(url), RuntimeEnvironment.getApplication(), url, into(answer)).execute();
        await(answer);

        // A half archive must reach onDownloadFailed, not onDownloadComplete.
        assertEquals("failed", answer[0]);
    }
}
