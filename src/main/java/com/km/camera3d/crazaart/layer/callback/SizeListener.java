package com.km.camera3d.crazaart.layer.callback;

/**
 * Puts a copy of the layer at a list position in front of it.
 */
public interface SizeListener {
    void duplicateLayer(int position);
}
