package com.km.camera3d.crazaart.drawing;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.km.camera3d.crazaart.collageedit.core.BackLayerItem;
import com.km.camera3d.crazaart.collageedit.core.TransformedItem;
import com.km.drawonphotolib.brushes.Brush;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing layer of the collage: brush strokes, kept in the coordinates they were drawn in, that
 * the collage moves, pinches and turns like its other layers. The layer's box is the strokes'
 * extent.
 */
public class DrawingItem extends TransformedItem {
    private final List<Brush> strokes;
    private final RectF bounds;
    // The point of the strokes' coordinates that the layer's centre stands for.
    private float originX;
    private float originY;

    public DrawingItem() {
        strokes = new ArrayList<>();
        bounds = new RectF();
    }

    /** The copy shares the finished strokes; strokes added later go to one of the two only. */
    public DrawingItem(DrawingItem other) {
        super(other);
        strokes = new ArrayList<>(other.strokes);
        bounds = new RectF(other.bounds);
        originX = other.originX;
        originY = other.originY;
    }

    public void addStroke(Brush brush) {
        strokes.add(brush);
    }

    public List<Brush> getStrokes() {
        return strokes;
    }

    /** Grows the layer's box over (x, y) of the strokes' coordinates, r around it; nothing moves. */
    public void include(float x, float y, float r) {
        Matrix matrix = getMatrix();
        if (bounds.isEmpty()) {
            bounds.set(x - r, y - r, x + r, y + r);
        } else {
            bounds.union(x - r, y - r, x + r, y + r);
        }
        float[] centre = {bounds.centerX(), bounds.centerY()};
        matrix.mapPoints(centre);
        width = bounds.width();
        height = bounds.height();
        originX = bounds.centerX();
        originY = bounds.centerY();
        BackLayerItem.TransformParams params = new BackLayerItem.TransformParams();
        params.set(centre[0], centre[1], false, 0, false, 0, 0, false, 0);
        setPositionAndScale(params);
    }

    /** Maps the strokes' coordinates to where the layer stands. */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.setTranslate(-originX, -originY);
        matrix.postScale(getScaleX(), getScaleY());
        matrix.postRotate((float) Math.toDegrees(getAngle()));
        matrix.postTranslate(getCenterX(), getCenterY());
        return matrix;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        for (Brush brush : strokes) {
            brush.draw(canvas);
        }
        canvas.restore();
    }
}
