/*
 * Static helpers for storage and bitmap work. They check the storage write permission, choose a
 * camera folder on shared storage, open the app's settings page, test or crop transparent areas,
 * mask one bitmap with another, and save or read a short text in a.txt under the AppDirectories
 * base path. The methods share no state; saveText and readSavedText meet only through that file.
 * cropTransparentEdges passes the pixel scan to the native
 * AutoBgRemoverNdkClass.CropTransparentArea and crops to the bounds it returns.
 */
package com.km.aicut.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Environment;

import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.camera3d.utils.AppDirectories;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ImageStorageHelper {

    public static boolean checkStoragePermission(Context context) {
        // checkCallingOrSelfPermission also counts the permission as held when the calling process
        // has it, not only this app.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return checkStoragePermission(context);
    }

    /**
     * Swallows any Throwable from close, errors included; a null argument is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns DCIM/Camera when it exists as a directory. Otherwise it picks a DCIM subfolder, and
     * as a last resort falls back to the public Pictures directory.
     */
    public static File getCameraFolder(Context context) {
        String cameraFolderPath;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        cameraFolderPath = new File(dir, "Camera").toString();
        File file = new File(cameraFolderPath);
        if (file != null && file.exists() && file.isDirectory()) {

        } else {
            // Fall back to the DCIM subfolder holding the most entries
            File largestDirectory = null;
            // listFiles gives null when DCIM is missing or unreadable; a null or empty listing
            // goes straight to Pictures.
            File[] dirs = dir.listFiles();
            if (dirs == null || dirs.length <= 0) {
                cameraFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            } else {
                int largestSize = 0;
                for (File folder : dirs) {
                    if (folder.isDirectory()) {
                        File[] entries = folder.listFiles();
                        int size = entries == null ? 0 : entries.length;
                        // Only a strictly larger count replaces the pick, so empty folders are
                        // never chosen and a tie keeps whichever folder listFiles returned first.
                        // Example: A with 3 entries, .thumbnails with 100 and B with 7 gives B.
                        if (size > largestSize && !folder.getName().equalsIgnoreCase(".thumbnails") && !folder.getName().equalsIgnoreCase("Facebook")) {
                            largestSize = size;
                            largestDirectory = folder;
                        }
                    }
                }
                // Null here means every entry was empty, excluded or not a directory.
                if (largestDirectory != null)
                    cameraFolderPath = largestDirectory.toString();
                else
                    cameraFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            }
        }
        return new File(cameraFolderPath);
    }

    /**
     * Opens this app's details page in system settings; FLAG_ACTIVITY_NEW_TASK starts it in its
     * own task.
     */
    public static void openAppSettings(final Activity context) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                .fromParts("package", context.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

    /**
     * Stops at the first pixel that is not 0. Color.TRANSPARENT is 0, so a pixel with zero alpha
     * but nonzero colour bits counts as non-transparent.
     */
    public static boolean isTransparent(Bitmap bitmap) {
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                if (bitmap.getPixel(i, j) != Color.TRANSPARENT) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Draws original at the origin, then draws mask with DST_IN, which keeps the drawn pixels
     * scaled by the mask's alpha. The result is width by height ARGB_8888, so larger inputs are
     * clipped. Both inputs are recycled afterwards, so callers must not use them again.
     */
    public static Bitmap applyAlphaMask(Bitmap original, Bitmap mask, int width,
                                        int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(255, 255, 0, 255));
        fillPaint.setAlpha(255);
        Canvas c = new Canvas(b);
        c.drawBitmap(original, 0, 0, null);
        c.drawBitmap(mask, 0, 0, maskPaint);
        if (mask != null && !mask.isRecycled()) {
            mask.recycle();
            System.gc();
        }
        if (original != null && !original.isRecycled()) {
            original.recycle();
            System.gc();
        }
        return b;
    }

    /**
     * Joins every line of a.txt with no separator: "a" and "b" on two lines come back as "ab".
     * Returns an empty string when the file is absent and null when reading throws IOException.
     */
    public static String readSavedText(Context context) {
        String k = "";
        try {
            File myFile = new File(AppDirectories.getInstance(context).basePath, "a.txt");
            if (myFile.exists()) {
                FileInputStream files = new FileInputStream(myFile);
                DataInputStream in = new DataInputStream(files);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    k = k + strLine;
                }
                in.close();
                return k;

            } else {
                return k;
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * On any exception, or when the bounds give a zero or negative size, the input bitmap comes
     * back unchanged.
     */
    public static Bitmap cropTransparentEdges(Bitmap bitmap) {
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Holds width times height ints: a 4000x3000 bitmap needs 12,000,000 entries, about 48
            // MB.
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            int[] newPos = AutoBgRemoverNdkClass.CropTransparentArea(pixels, bitmapWidth, bitmapHeight);

            // The order is left, right, top, bottom, and size is the difference of the ends.
            // Example: 10, 50, 5, 25 crops a 40x20 region starting at (10, 5).
            int newLeftPos = newPos[0];
            int newRightPos = newPos[1];
            int newTopPos = newPos[2];
            int newBottomPos = newPos[3];

            int cropImgWidth = newRightPos - newLeftPos;
            int cropImgHeight = (newBottomPos - newTopPos);
            if (cropImgWidth > 0 && cropImgHeight > 0) {
                bitmap = Bitmap.createBitmap(bitmap, newLeftPos, newTopPos, cropImgWidth, cropImgHeight);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Creates the base directory if needed and overwrites a.txt with the string's bytes in the
     * platform default charset; write failures are only printed.
     */
    public static void saveText(Context context, String modified_path) {
        File mediaStorage = new File(AppDirectories.getInstance(context).basePath);
        if (!mediaStorage.exists()) {
            mediaStorage.mkdirs();
        }
        File myFile = new File(mediaStorage, "a.txt");
        try {
            FileOutputStream fOut = new FileOutputStream(myFile);
            fOut.write(modified_path.toString().getBytes());
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
