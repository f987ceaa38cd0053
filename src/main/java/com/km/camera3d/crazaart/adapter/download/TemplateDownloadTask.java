/*
 * Downloads a template archive from a URL into a shared templates folder under the app's
 * downloaded-frames directory, unpacks it there and reports back on the UI thread. The Template
 * object holds the shared state: download state, progress value, and optional progress bar and
 * preview views, which onProgressUpdate updates as bytes arrive. On success the callback receives
 * the template reloaded from local files by TemplateLoader. Any exception or failed unpack leads
 * to onDownloadFailed. The static path helpers let other code work out the archive and folder
 * locations from the same URL.
 */
package com.km.camera3d.crazaart.adapter.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.jsonutil.TemplateLoader;
import com.km.camera3d.crazaart.listener.DownloadCallback;
import com.km.camera3d.utils.AppDirectories;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TemplateDownloadTask extends AsyncTask<Void, Integer, Boolean> {

    private final Template template;
    private final DownloadCallback callback;
    private File targetFile;
    private Context context;
    private int bytesRead;
    private final String url;

    public TemplateDownloadTask(final Template template, final Context context,
                                final String url, DownloadCallback callback) {
        this.template = template;
        this.context = context;
        this.url = url;
        // The target path is fixed at construction from the URL's last segment, and its parent
        // folder is created then.
        this.targetFile = getDownloadFile(context, url);
        this.callback = callback;
    }

    public static File getExtractDir(Context context, String url) {
        // getName keeps only the last path segment, and replace removes every ".zip" in it, so a
        // URL ending in "cats.zip" gives a folder named "cats" under crazzart_templates.
        String fname = new File(url).getName().replace(".zip", "");
        File fileout = new File(AppDirectories.create(context).frameDownloadedDir +
                File.separatorChar +
                "crazzart_templates", fname);
        // The mkdirs result is not checked; a folder that cannot be created shows up later as a
        // write failure.
        if (!fileout.getParentFile().exists()) {
            fileout.getParentFile().mkdirs();
        }
        return fileout;
    }

    public static File getDownloadFile(Context context, String url) {
        File fileout = new File(AppDirectories.create(context).frameDownloadedDir +
                File.separatorChar +
                "crazzart_templates", new File(url).getName());
        if (!fileout.getParentFile().exists()) {
            fileout.getParentFile().mkdirs();
        }

        return fileout;
    }

    /**
     * Any exception here is logged and gives false, so doInBackground reports the failure.
     */
    private boolean unzip(File zipFile, File targetDirectory) {
        try (ZipInputStream zis = new ZipInputStream(
                    new FileInputStream(zipFile))) {

            ZipEntry ze;
            int count;
            byte[] buffer = new byte[4096];
            // Ends with a separator so each entry name is appended as a path relative to the
            // target directory.
            String destPath = targetDirectory.getPath() + File.separatorChar;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    File ft = new File(destPath, ze.getName());
                    // An entry whose canonical path falls outside the target directory, such as
                    // "../x", is skipped.
                    if (!isWithinDirectory(targetDirectory, ft)) {
                        continue;
                    }
                    if (!(ft.exists())) {
                        ft.mkdirs();
                    }
                    Log.e("zip entry dir", "" + ze.getName());
                } else {
                    File ft = new File(destPath + ze.getName());
                    if (!isWithinDirectory(targetDirectory, ft)) {
                        continue;
                    }
                    if (!ft.getParentFile().exists()) {
                        ft.getParentFile().mkdirs();
                    }
                    // zis.read returns -1 at the end of the current entry, so this loop copies
                    // exactly one entry's bytes.
                    try (FileOutputStream fout = new FileOutputStream(ft)) {
                        while ((count = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, count);
                        }
                    }
                    Log.e("zip entry file", "" + ze.getName());
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * keeps "/t/abc" from counting as inside "/t/ab".
     */
    private static boolean isWithinDirectory(File directory, File file) throws IOException {
        String dirPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }


    @Override
    protected Boolean doInBackground(Void... voids) {
        // Set again here although onPreExecute already did, so the state is DOWNLOADING before any
        // bytes are read.
        template.setDownloadState(Template.DownloadState.DOWNLOADING);

        try {
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();

            // getContentLength returns -1 when the server gives no length; then no progress is
            // published.
            int fileLength = connection.getContentLength();

            // openStream opens a second connection for the data; the first connection above is
            // used only to read the length.
            try (InputStream input = new BufferedInputStream(downloadUrl.openStream(), 8192);
                 OutputStream output = new FileOutputStream(targetFile)) {
                byte data[] = new byte[1024];
                long total = 0;

                while ((bytesRead = input.read(data)) != -1) {
                    total += bytesRead;
                    if (fileLength > 0) {
                        // Multiplying in long before dividing keeps precision and avoids int
                        // overflow. Example: 512 of 2048 bytes gives (512*100)/2048 = 25.
                        publishProgress((int) ((total * 100) / fileLength));
                    }
                    output.write(data, 0, bytesRead);
                }

                output.flush();
            }

            // Extracts into the archive's own folder, not into getExtractDir, and leaves the
            // archive file in place.
            if (!unzip(targetFile, targetFile.getParentFile())) {
                return false;
            }
            template.setDownloadState(Template.DownloadState.COMPLETE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            // Set again on the UI thread before the callback runs, so listeners see COMPLETE.
            template.setDownloadState(Template.DownloadState.COMPLETE);
            callback.onDownloadComplete(TemplateLoader.loadLocalTemplate(context, template));
        } else {
            callback.onDownloadFailed();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Progress is stored on the template whether or not a progress bar is attached.
        template.setDownloadProgress(values[0]);
        ProgressBar progressBar = template.getProgressBar();
        ImageView imageView = template.getPreview();

        if (progressBar != null) {
            Log.e("Progress Info", template.getDownloadProgress() + "");
            progressBar.setProgress(template.getDownloadProgress());
            // The preview is hidden on every update without a null check, so a template that has a
            // progress bar must also have a preview view.
            imageView.setVisibility(View.GONE);
            progressBar.invalidate();
        }
    }

    @Override
    protected void onPreExecute() {
        // Marked on the UI thread before the background work starts, so the UI can see the state
        // at once.
        template.setDownloadState(Template.DownloadState.DOWNLOADING);
    }
}
