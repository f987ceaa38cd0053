package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

/**
 * One free-hand stroke: the touch points it is fed (down starts it, moves extend it, up ends it)
 * become a smoothed path, drawn with a paint of the brush's colour and size. Each kind of brush
 * changes the paint in style() or the drawing in drawStroke().
 */
public abstract class Brush {
    protected final Path path = new Path();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final int style;
    private int color;
    private int size = 10;
    private int param;
    private float spacing;
    private Paint.Cap strokeCap = Paint.Cap.ROUND;
    private float lastX;
    private float lastY;

    protected Brush(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getParam() {
        return param;
    }

    public void setParam(int param) {
        this.param = param;
    }

    public float getSpacing() {
        return spacing;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }

    // The param of the blur-like brushes, or the size when no param is set.
    protected float radius() {
        return Math.max(1, param > 0 ? param : size);
    }

    public void onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
            default:
                return;
        }
        lastX = x;
        lastY = y;
    }

    public void draw(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(strokeCap);
        paint.setColor(color);
        paint.setStrokeWidth(size);
        style(paint);
        drawStroke(canvas);
    }

    protected void style(Paint paint) {
    }

    protected void drawStroke(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
