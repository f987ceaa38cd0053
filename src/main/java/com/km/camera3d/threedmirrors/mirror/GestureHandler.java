package com.km.camera3d.threedmirrors.mirror;

import android.view.MotionEvent;

import com.km.textartlibnew.widget.TouchController;

/**
 * One- and two-finger gestures on the items of a GestureTarget: a drag moves the item under the
 * first finger (with two, their centre carries it), a second finger scales it by the change in finger distance and turns it by the
 * change in their angle, and a press released without moving is reported as a tap.
 */
public class GestureHandler {

    private static final float TAP_SLOP = 10.0f;

    private final GestureTarget target;
    private final TouchState state = new TouchState();
    private final TouchController.Transform start = new TouchController.Transform();
    private final TouchController.Transform next = new TouchController.Transform();
    private Object item;
    private float startX;
    private float startY;
    private float startDistance;
    private float startAngle;
    private float downX;
    private float downY;
    private boolean moved;

    public GestureHandler(GestureTarget target) {
        this.target = target;
    }

    public boolean dispatch(MotionEvent event) {
        int action = event.getActionMasked();
        boolean lifting = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        state.read(event, lifting ? event.getActionIndex() : -1);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                item = target.findItemAt(state);
                target.moveItem(item, state);
                moved = false;
                downX = state.getX();
                downY = state.getY();
                anchor();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                moved = true;
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(state.getX() - downX, state.getY() - downY) > TAP_SLOP) {
                    moved = true;
                }
                if (item != null) {
                    float factor = state.count > 1 && startDistance > 0 ? state.distance() / startDistance : 1.0f;
                    float turn = state.count > 1 ? state.angle() - startAngle : 0.0f;
                    next.set(start.getX() + state.midX() - startX, start.getY() + state.midY() - startY,
                            start.isUpdateScale(), start.getScale() * factor, start.isUpdateScaleXY(),
                            start.getScaleX() * factor, start.getScaleY() * factor, start.isUpdateAngle(),
                            start.isUpdateAngle() ? start.getAngle() + turn : start.getAngle());
                    target.transformItem(item, next, state);
                }
                break;
            default:
                if (action == MotionEvent.ACTION_UP && !moved) {
                    target.notifyTap(item, state);
                }
                target.moveItem(null, state);
                item = null;
                break;
        }
        return true;
    }

    // A gesture step starts from the item's current transform and the fingers now down.
    private void anchor() {
        if (item != null) {
            target.drawItem(item, start);
        }
        startX = state.midX();
        startY = state.midY();
        startDistance = state.distance();
        startAngle = state.angle();
    }

    /**
     * The fingers of the current event: positions, touch sizes and whether any is down. getX and
     * getY give the first finger.
     */
    public static class TouchState {
        private static final int MAX = 10;
        private final float[] xs = new float[MAX];
        private final float[] ys = new float[MAX];
        private final float[] radii = new float[MAX];
        private int count;
        private boolean pressed;

        void read(MotionEvent event, int skipIndex) {
            count = 0;
            for (int i = 0; i < event.getPointerCount() && count < MAX; i++) {
                if (i != skipIndex) {
                    xs[count] = event.getX(i);
                    ys[count] = event.getY(i);
                    radii[count] = event.getSize(i);
                    count++;
                }
            }
            pressed = count > 0;
        }

        // The centre of the fingers, which a move carries the item with.
        float midX() {
            return count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        float midY() {
            return count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        float distance() {
            return count > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0.0f;
        }

        float angle() {
            return count > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0.0f;
        }

        public boolean isPressed() {
            return pressed;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getRadii() {
            return radii;
        }

        public int getCount() {
            return count;
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        public void set(TouchState other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX);
            System.arraycopy(other.ys, 0, ys, 0, MAX);
            System.arraycopy(other.radii, 0, radii, 0, MAX);
            count = other.count;
            pressed = other.pressed;
        }
    }

    /**
     * What the gestures act on. drawItem fills the transform with the item's current position,
     * scale and angle.
     */
    public interface GestureTarget {
        void drawItem(Object item, TouchController.Transform transform);

        Object findItemAt(TouchState touchState);

        void moveItem(Object item, TouchState touchState);

        void notifyTap(Object item, TouchState touchState);

        boolean transformItem(Object item, TouchController.Transform transform, TouchState touchState);
    }
}
