/*
 * Reports every single tap-up as handled so its GestureDetector flags taps; the constructor keeps
 * nothing.
 */
package com.km.camera3d.crazaart;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

    SingleTapListener(EditActivity editActivity) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

}
