package com.km.camera3d.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes, reads and deletes the PNG snapshots that BitmapHistory keeps for undo and redo.
 */
public class ImageStore {

    public ImageStore(Context context) {
    }

    public void saveImage(String path, Bitmap bmp) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Null when the file cannot be decoded. */
    public Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public void deleteImage(String path) {
        new File(path).delete();
    }

    /** Nothing is kept besides the files, which BitmapHistory deletes itself. */
    public void clear() {
    }
}
