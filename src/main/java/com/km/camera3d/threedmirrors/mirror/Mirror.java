package com.km.camera3d.threedmirrors.mirror;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * One mirror composition of a photo: it is built once, then panned by touch and drawn.
 */
public interface Mirror {
    void onTouch(MotionEvent event);

    MirrorMode getMode();

    void setMode(MirrorMode mode);

    int getAngle();

    void setAngle(int angle);

    void draw(Canvas canvas);

    void recycle();

    void onDestroy();
}
