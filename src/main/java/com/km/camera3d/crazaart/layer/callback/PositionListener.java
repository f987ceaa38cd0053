package com.km.camera3d.crazaart.layer.callback;

/**
 * Moves the layer at a list position one place down.
 */
public interface PositionListener {
    void moveLayerDown(int position);
}
