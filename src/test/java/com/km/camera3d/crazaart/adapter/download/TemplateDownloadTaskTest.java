package com.km.camera3d.crazaart.adapter.download;

import static org.junit.Assert.assertEquals;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TemplateDownloadTaskTest {

    @Test
    public void downloadsUnzipsAndLoadsTheTemplate() throws Exception {
        // The zip holds one top folder named like the zip, as the template server serves it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : new File("stubs/templates/party").listFiles()) {
                zip.putNextEntry(new ZipEntry("party/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
        }
        byte[] body = bytes.toByteArray();
        StubServer.handle("/3DCamera/templates/party.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });

        Context context = RuntimeEnvironment.getApplication();
        String url = "https://cdn.example/3DCamera/templates/party.zip";
        Template template = new Template();
        template.setServerUrl(url);
        template.setType("SCENE_MAKER");
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        ImageView startView = new ImageView(context);
        template.setProgressBar(bar);
        template.setPreview(startView);
        Template[] loaded = new Template[1];
        new TemplateDownloadTask(template, context, url, new DownloadCallback() {
            @Override
            public void onDownloadComplete(Template t) {
                loaded[0] = t;
            }

            @Override
            public void onDownloadFailed() {
            }
        }).execute();
        for (int i = 0; i < 200 && loaded[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File dir = TemplateStorage.getTemplateDir(context, url);
        assertTrue(new File(dir, "template.txt").isFile());
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, startView.getVisibility());
        assertTrue(loaded[0].isReady());
        ImageObjectTemplate slot = (ImageObjectTemplate) loaded[0].getStyles().get(0).getObjects().get(1);
        assertEquals("file://" + dir + "/photo.png", slot.getImagePath());
    }
}
