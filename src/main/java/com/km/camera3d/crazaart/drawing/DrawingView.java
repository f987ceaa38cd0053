/*
 * Draws the collage into the view through one fit matrix and turns each finger gesture into a
 * brush stroke inside a DrawingItem. DrawingActivity hands over the drawing with setItem and
 * changes the brush through the three setters; only the next finger-down reads them, so a change
 * affects strokes started after it. onDraw and onTouchEvent both refit the frame first, so the
 * matrix they share always matches the current view size. setItem must come before the first draw
 * or touch, as both use the item without a null check.
 */
package com.km.camera3d.crazaart.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.camera3d.crazaart.collageedit.core.TransformedItem;
import com.km.camera3d.crazaart.manager.TemplateManager;
import com.km.drawonphotolib.brushes.Brush;
import com.km.drawonphotolib.brushes.CalligraphyBrush;
import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CharcoalBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.DottedBrush;
import com.km.drawonphotolib.brushes.EmbossBrush;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.HighlighterBrush;
import com.km.drawonphotolib.brushes.InkBrush;
import com.km.drawonphotolib.brushes.LayerBrush;
import com.km.drawonphotolib.brushes.MarkerBrush;
import com.km.drawonphotolib.brushes.NeonBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.ShadeBrush;
import com.km.drawonphotolib.brushes.ShadowBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * Shows the collage's frame and layers fitted into the view, with the drawing being made in place
 * of the one it edits; a finger draws a new stroke of the chosen brush into the drawing.
 */
public class DrawingView extends View {
    // Collage coordinates to this view's.
    private final Matrix viewMatrix = new Matrix();
    /**
     * The drawing that receives the strokes; its box and place change as strokes grow.
     */
    private DrawingItem item;
    /**
     * Matched by identity against the collage's layers; null when the drawing is new.
     */
    private Object replaced;
    /**
     * The stroke in progress, from finger-down to finger-up; null between strokes.
     */
    private Brush brush;
    /**
     * A BrushStyle constant, set from the spinner position.
     */
    private int brushStyle = BrushStyle.PEN;
    private int brushColor = Color.RED;
    /**
     * In the drawing's coordinates; it is both the stroke size and how far the layer's box grows
     * around each touch point.
     */
    private int brushSize = 10;

    /**
     * The constructor used when the view is inflated from a layout.
     */
    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The drawing to draw into, shown instead of replaced (null for a new one). */
    public void setItem(DrawingItem item, Object replaced) {
        this.item = item;
        this.replaced = replaced;
    }

    public void setBrushStyle(int brushStyle) {
        this.brushStyle = brushStyle;
    }

    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    /** The collage's frame (the whole view when there is none), fitted into the view. */
    private RectF fitFrame() {
        // The frame is in collage coordinates.
        RectF frame = TemplateManager.getInstance().getFrameRect();
        if (frame == null) {
            frame = new RectF(0, 0, getWidth(), getHeight());
        }
        // CENTER keeps the aspect ratio and centres the frame: a 1000x500 frame in a 500x500 view
        // scales by 0.5 to 500x250 and shifts down by 125.
        viewMatrix.setRectToRect(frame, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF frame = fitFrame();
        canvas.save();
        canvas.concat(viewMatrix);
        // Clipped after the concat, so the clip is the frame in collage coordinates and the white
        // fill covers only the frame.
        canvas.clipRect(frame);
        canvas.drawColor(Color.WHITE);
        // The drawing stands in the edited one's place among the layers, or on top when new.
        boolean drawn = false;
        // Layers that are not TransformedItem are skipped.
        for (Object obj : TemplateManager.getInstance().getItems()) {
            if (obj == replaced) {
                item.draw(canvas);
                drawn = true;
            } else if (obj instanceof TransformedItem) {
                ((TransformedItem) obj).draw(canvas);
            }
        }
        // A new drawing, or an edited one no longer among the layers, goes on top of them all.
        if (!drawn) {
            item.draw(canvas);
        }
        canvas.restore();
    }

    private Brush newBrush(RectF frame) {
        switch (brushStyle) {
            case BrushStyle.MARKER: return new MarkerBrush();
            case BrushStyle.PENCIL: return new PencilBrush();
            case BrushStyle.HIGHLIGHTER: return new HighlighterBrush();
            // These two brushes get the frame's right and bottom edges in collage coordinates,
            // which are its width and height when the frame starts at the origin.
            case BrushStyle.LAYER: return new LayerBrush((int) frame.right, (int) frame.bottom);
            case BrushStyle.SHADE: return new ShadeBrush((int) frame.right, (int) frame.bottom);
            case BrushStyle.DOTTED: return new DottedBrush();
            case BrushStyle.CRAYON: return new CrayonBrush();
            case BrushStyle.CHALK: return new ChalkBrush();
            case BrushStyle.CHARCOAL: return new CharcoalBrush();
            case BrushStyle.INK: return new InkBrush();
            case BrushStyle.CALLIGRAPHY: return new CalligraphyBrush();
            case BrushStyle.SKETCH: return new SketchBrush();
            case BrushStyle.NEON: return new NeonBrush();
            case BrushStyle.GLOW: return new GlowBrush();
            case BrushStyle.EMBOSS: return new EmbossBrush();
            case BrushStyle.SHADOW: return new ShadowBrush();
            case BrushStyle.PATTERN: return new PatternBrush(getContext());
            // PEN and any style number not listed above give a pen.
            default: return new PenBrush();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch goes into the drawing's own coordinates, through the view and the layer's place.
        RectF frame = fitFrame();
        // Stroke coordinates to collage, then collage to view; the inverse takes a touch back into
        // stroke coordinates. It is rebuilt on each event because include moves the layer's origin
        // and centre.
        Matrix toView = item.getMatrix();
        toView.postConcat(viewMatrix);
        Matrix toItem = new Matrix();
        toView.invert(toItem);
        // A copy is transformed so the caller's event stays as it was; it is recycled below.
        MotionEvent local = MotionEvent.obtain(event);
        local.transform(toItem);
        // The new stroke joins the drawing before its first point reaches the brush.
        if (local.getAction() == MotionEvent.ACTION_DOWN) {
            brush = newBrush(frame);
            brush.setColor(brushColor);
            brush.setSize(brushSize);
            item.addStroke(brush);
        }
        // Events with no stroke in progress, such as moves after finger-up, change nothing.
        if (brush != null) {
            brush.onTouch(local);
            // Example: a first point at (100, 50) with size 10 gives the box 90,40 to 110,60 and
            // puts the layer's origin at (100, 50).
            item.include(local.getX(), local.getY(), brushSize);
            // Clearing here ends the stroke, so the next gesture needs a fresh finger-down.
            if (local.getAction() == MotionEvent.ACTION_UP) {
                brush = null;
            }
        }
        local.recycle();
        invalidate();
        // True keeps the rest of the gesture coming to this view.
        return true;
    }
}
