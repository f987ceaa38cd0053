package com.km.cropperlibrary;

/**
 * Called only after a successful crop. Failures are reported inside the fragment and never reach
 * this callback.
 */
public interface CropResultListener {
    void onCropFinished();
}
