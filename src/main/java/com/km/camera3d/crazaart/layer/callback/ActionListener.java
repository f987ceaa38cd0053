/*
 * Callback pair told when an action starts and when it stops.
 */
package com.km.camera3d.crazaart.layer.callback;

public interface ActionListener {
    public void onStart();
    public void onStop();
}
