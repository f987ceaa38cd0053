package com.km.camera3d.crazaart.layer.callback;

/**
 * Callback that receives one int index; the meaning is left to the caller.
 */
public interface IndexListener {
    void onIndex(int index);
}
