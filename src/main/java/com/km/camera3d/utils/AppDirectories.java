/*
 * Builds the app's folder paths as strings from the context's app-specific external files
 * directories: most sit under the Pictures directory, and two (the frame-download and cache
 * folders) sit under Downloads. Each instance computes every path once in its constructor and
 * exposes them as final fields; nothing here creates the folders on disk. The static suffix
 * strings and placeholder bitmap are shared, mutable class-wide state.
 */
package com.km.camera3d.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class AppDirectories {
    public static String CROPPED_SUFFIX = "_cropped";
    public static String TRIMMED_SUFFIX = "_trimmed";
    public static String ORIGINAL_SUFFIX = "_original";
    public static Bitmap placeholderBitmap;
    public final String outputDir;
    public final String viewCreationDir;
    public final String cameraOutputDir;
    public final String advanceCutDir;
    public final String frameDownloadedDir;
    public final String cacheDir;
    public final String viewCreationNoWatermarkDir;
    /** The AI cut's used-count file (a.txt) and its cut-out results. */
    public final String basePath;
    public final String resultDir;

    static {
        String cutDir = Environment.getExternalStorageDirectory() + File.separator + "acmeapps"
                + File.separator + "AICUT" + File.separator + "Cut";
    }

    /**
     * Private, so instances come only from create or getInstance.
     */
    private AppDirectories(Context ctx) {

        advanceCutDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator +"acmeapps"
                + File.separator + "AICUT" + File.separator + "AdvanceCut";

        viewCreationDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "acmeapps"
                + File.separator + "3DCamera"+ File.separator + ".ViewCreation";

        outputDir =ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "acmeapps"
                + File.separator + "3DCamera"+ File.separator + ".Output";

        cameraOutputDir =ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "acmeapps"
                + File.separator + "3DCamera"+ File.separator + ".CameraOutput";

        frameDownloadedDir =ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "acmeapps"
                + File.separator + "3DCamera"+ File.separator + ".FrameDownloaded";

        // Spelled with different capitalisation ("Acmeapps", "3dCamera") from the sibling paths,
        // so on a case-sensitive file system this resolves to its own folder tree.
        cacheDir =ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Acmeapps"
                + File.separator + "3dCamera"+ File.separator + "cache";

        viewCreationNoWatermarkDir = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "acmeapps"
                + File.separator + "3DCamera"+ File.separator + ".ViewCreationNoWatermark";

        basePath = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "acmeapps"
                + File.separator + "AICUT";

        // Derived from basePath, so the results folder always lies inside the AICUT folder.
        resultDir = basePath + File.separator + "Cut";
    }

    public static AppDirectories create(Context ctx) {
        return new AppDirectories(ctx);
    }

    /**
     * Not a cached singleton: each call builds a new instance through create.
     */
    public static AppDirectories getInstance(Context ctx) {
        return create(ctx);
    }

}
