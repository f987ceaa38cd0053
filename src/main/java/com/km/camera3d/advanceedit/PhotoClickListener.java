/*
 * Callback that receives the file path of a tapped photo.
 */
package com.km.camera3d.advanceedit;

public interface PhotoClickListener {
    void onPhotoClick(String path);
}
