package com.km.camera3d.crazaart.layer.callback;

/**
 * Callback that receives one int position from the caller.
 */
public interface PositionListener {
    void onPosition(int position);
}
