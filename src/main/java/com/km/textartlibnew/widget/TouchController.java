package com.km.textartlibnew.widget;

/**
 * Shared by the items that fingers move, scale and turn on a canvas.
 */
public class TouchController {

    // True when (px, py) lies in a width x height box centred on (x, y), turned by angle radians.
    public static boolean contains(float x, float y, float angle, float width, float height, float px, float py) {
        double cos = Math.cos(-angle);
        double sin = Math.sin(-angle);
        double dx = px - x;
        double dy = py - y;
        return Math.abs(dx * cos - dy * sin) <= width / 2 && Math.abs(dx * sin + dy * cos) <= height / 2;
    }

    /**
     * An item's position (its centre), scale and angle (radians). The flags say which of uniform
     * scale, separate x/y scale and angle a gesture may change.
     */
    public static class Transform {
        private float x;
        private float y;
        private boolean updateScale;
        private float scale = 1.0f;
        private boolean updateScaleXY;
        private float scaleX = 1.0f;
        private float scaleY = 1.0f;
        private boolean updateAngle;
        private float angle;

        public void set(float x, float y, boolean updateScale, float scale, boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.x = x;
            this.y = y;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public boolean isUpdateScale() {
            return updateScale;
        }

        public float getScale() {
            return scale;
        }

        public boolean isUpdateScaleXY() {
            return updateScaleXY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public boolean isUpdateAngle() {
            return updateAngle;
        }

        public float getAngle() {
            return angle;
        }
    }
}
