package com.km.camera3d.crazaart.layer.callback;

/**
 * Callback that receives one int count from the caller.
 */
public interface CountListener {
    void onCount(int count);
}
