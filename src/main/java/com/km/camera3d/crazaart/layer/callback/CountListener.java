package com.km.camera3d.crazaart.layer.callback;

/**
 * Told when the layers shown have changed.
 */
public interface CountListener {
    void onLayersChanged(int position);
}
