package com.km.camera3d.utils;

import android.net.Uri;

import java.io.File;

public class CustomProvider {

    /** The Uri under which a saved file's change is announced to the content resolver. */
    public static Uri getContentUri(File file) {
        return Uri.fromFile(file);
    }
}
