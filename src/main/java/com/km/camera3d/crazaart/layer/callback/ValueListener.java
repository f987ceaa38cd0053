package com.km.camera3d.crazaart.layer.callback;

/**
 * Opens the editor of a layer (an image, a drawing or a text).
 */
public interface ValueListener {
    void editLayer(Object layer);
}
