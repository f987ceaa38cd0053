package com.km.camera3d.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.km.camera3d.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Writes an editor's bitmap as a JPEG creation (millis + three_d_camera_tag + ".jpg") into
 * viewCreationDir, where the gallery lists it, showing progressLayout meanwhile. On the main
 * thread it hands the listener the file's content Uri and path; a failed write hands on nothing.
 * The two flags are false at every call and change nothing here.
 */
public class SaveImageTask extends AsyncTask<Void, Void, File> {

    public interface SaveImageListener {
        void onSaved(Uri uri, String path);
    }

    private final Activity activity;
    private final Bitmap bitmap;
    private final SaveImageListener listener;
    private final LinearLayout progressLayout;

    public SaveImageTask(Activity activity, Bitmap bitmap, boolean flag, SaveImageListener listener,
                         boolean otherFlag, LinearLayout progressLayout) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.listener = listener;
        this.progressLayout = progressLayout;
    }

    @Override
    protected void onPreExecute() {
        if (progressLayout != null) progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected File doInBackground(Void... voids) {
        File dir = new File(AppDirectories.create(activity).viewCreationDir);
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + activity.getString(R.string.three_d_camera_tag) + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? file : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (progressLayout != null) progressLayout.setVisibility(View.GONE);
        if (file != null && listener != null) {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
            listener.onSaved(uri, file.getAbsolutePath());
        }
    }
}
