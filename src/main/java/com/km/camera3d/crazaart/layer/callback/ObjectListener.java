package com.km.camera3d.crazaart.layer.callback;

/**
 * Callback that receives one untyped object; the receiver must cast it.
 */
public interface ObjectListener {
    public void onObject(Object object);
}
