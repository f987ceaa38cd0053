package com.km.camera3d.crazaart.layer.callback;

/**
 * Deletes the layer at a list position.
 */
public interface IndexListener {
    void deleteLayer(int position);
}
