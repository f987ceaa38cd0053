package com.km.camera3d.crazaart.layer.callback;

/**
 * Callback that receives one int flag value from the caller.
 */
public interface FlagListener {
    void onFlag(int flag);    
}
