package com.km.camera3d.crazaart.layer.callback;

/**
 * Moves the layer at a list position one place up (toward the top).
 */
public interface FlagListener {
    void moveLayerUp(int position);
}
