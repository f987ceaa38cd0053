package com.km.camera3d.crazaart.layer.callback;

/**
 * Callback that receives one int size from the caller.
 */
public interface SizeListener {
    void onSize(int size);
}
