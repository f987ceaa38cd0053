package com.km.camera3d.crazaart.layer.callback;

/**
 * Callback that receives one untyped value; the receiver must cast it.
 */
public interface ValueListener {
    void onValue(Object value);
}
