package com.km.camera3d.crazaart.layer.callback;

/**
 * Offers to swap the photo of a template photo layer.
 */
public interface ObjectListener {
    public void swapLayer(Object layer);
}
