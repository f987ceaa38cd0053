/*
 * Custom view that draws the shared TemplateManager item list, clipped to the template frame, with
 * background layers first and image and text stickers on top, then a free path and touch markers.
 * Touches go to a StickerTouchHandler, which calls back into this view to find the grabbed object,
 * read its current transform and apply the new one. Only the object given through
 * setSelectedObject can be grabbed, so that setter must be called before the user touches the
 * view.
 */
package com.km.camera3d.crazaart.addText;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.camera3d.crazaart.addText.sticker.AddTextItem;
import com.km.camera3d.crazaart.collageedit.core.BackLayerItem;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.collageedit.core.StickerTouchHandler;
import com.km.camera3d.crazaart.manager.TemplateManager;

import java.util.List;

/**
 * Implements the TouchListener callbacks that StickerTouchHandler uses to hit-test, read and
 * update the dragged text item.
 */
public class StickerViewEditText extends View implements StickerTouchHandler.TouchListener {
    private StickerTouchHandler gestureHandler = new StickerTouchHandler(this);
    /**
     * Copy of the latest touch state, kept so onDraw can show where fingers are.
     */
    private StickerTouchHandler.TouchPoint touchState = new StickerTouchHandler.TouchPoint();
    private boolean drawControls = true;
    /**
     * Bit mask read in getPositionAndScale; the default 1 enables rotation with uniform scaling.
     */
    private int touchMode = 1;

    private Paint controlPaint = new Paint();

    public Paint drawPaint;
    public Path drawPath;
    private int drawColor = Color.WHITE;

    private int strokeWidth = 10;
    /**
     * The only item getObjectAtPoint will return; it must be set before the first touch because it
     * is dereferenced without a null check.
     */
    private AddTextItem selectedObject;

    private Bitmap bitmap;

    public StickerViewEditText(Context context) {
        this(context, null);
    }

    public StickerViewEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerViewEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawPaint = new Paint();
        drawPaint.setStrokeWidth(strokeWidth);
        drawPaint.setAntiAlias(true);
        drawPaint.setDither(true);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setColor(drawColor);

        drawPath = new Path();

    }

    /**
     * Draws a circle under each of at most two pointers, radius = pressure x 40 (pressure 0.5
     * gives 20 px), and joins them with a line when exactly two are down.
     */
    private void drawTouchIndicators(Canvas c) {
        if (touchState.isDown()) {
            controlPaint.setColor(Color.GREEN);
            controlPaint.setStrokeWidth(1.f);
            controlPaint.setStyle(Paint.Style.STROKE);
            controlPaint.setAntiAlias(true);

            float[] xs = touchState.getXs();
            float[] ys = touchState.getYs();
            float[] radius = touchState.getPressures();

            int pointerCount = touchState.getPointerCount();
            if (pointerCount > 2)
                pointerCount = 2;

            for (int i = 0; i < pointerCount; ++i)
                c.drawCircle(xs[i], ys[i], radius[i] * 20.f * 2f, controlPaint);

            if (pointerCount == 2) {
                controlPaint.setStrokeWidth(2.f);
                c.drawLine(xs[0], ys[0], xs[1], ys[1], controlPaint);
            }
        }
    }

    @Override
    public void onTouchStart(Object grabbedObject, StickerTouchHandler.TouchPoint touchPoint) {
    }

    @Override
    public void onTouchEnd(Object grabbedObject, StickerTouchHandler.TouchPoint touchPoint) {
    }

    @Override
    public void selectObject(Object grabbedObject, StickerTouchHandler.TouchPoint touchPoint) {
        // Stores the touch so the indicators follow it and redraws.
        touchState.set(touchPoint);
        invalidate();
    }

    @Override
    public void getPositionAndScale(Object object, BackLayerItem.TransformParams renderer) {
        // Non-text objects leave the transform untouched.
        if (object instanceof AddTextItem) {
            AddTextItem item = (AddTextItem) object;

            // touchMode is a bit mask: bit 1 toggles rotation, bit 2 toggles separate x/y scaling
            renderer.set(
                    item.getCenterX(),
                    item.getCenterY(),
                    (touchMode & 2) == 0,
                    (item.getScaleX() + item.getScaleY()) / 2f,
                    (touchMode & 2) != 0,
                    item.getScaleX(),
                    item.getScaleY(),
                    (touchMode & 1) != 0,
                    item.getAngle());
        }
    }

    /**
     * Redraws only when the item accepts the new transform; the boolean goes back to the touch
     * handler.
     */
    @Override
    public boolean setPositionAndScale(Object grabbedObject, BackLayerItem.TransformParams renderer, StickerTouchHandler.TouchPoint touchPoint) {
        touchState.set(touchPoint);
        boolean res = false;

        if (grabbedObject instanceof AddTextItem)
            res = ((AddTextItem) grabbedObject).setPositionAndScale(renderer);

        if (res)
            invalidate();

        return res;
    }

    @Override
    public Object getObjectAtPoint(StickerTouchHandler.TouchPoint touchPoint) {
        Log.e("test","getDraggableObjectAtPoint "+selectedObject);
        float x = touchPoint.getX();
        float y = touchPoint.getY();

        Object result = null;
        // Only the selected text item is hit-tested, so other items in the list cannot be picked
        // up here; a touch outside it returns null and grabs nothing.
        if (selectedObject.containsPoint(x, y)){
            Log.e("test","getDraggableObjectAtPoint 1111 " );

            return selectedObject;
        }

        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The clip keeps items from drawing outside the template's crop rectangle when one is set.
        if (TemplateManager.getInstance().getFrameRect()!=null) {
            canvas.save();
            canvas.clipRect(TemplateManager.getInstance().getFrameRect());
        }
        // The list size is read once, before the two passes.
        int size = TemplateManager.getInstance().getItems().size();

        // First pass draws only background layers, so they stay under stickers whatever their
        // order in the list.
        for (int i=0;i<size;i++){
            try {
                if (TemplateManager.getInstance().getItems().get(i) instanceof BackLayerItem) {
                    ((BackLayerItem) TemplateManager.getInstance().getItems().get(i)).draw(canvas);
                }
            } catch (Exception e) {
            }
        }
        // Second pass draws image and text stickers in list order, so later items appear on top;
        // an exception from one item is swallowed so the others still draw.
        for (int i=0;i<size;i++){
            try {
                if (TemplateManager.getInstance().getItems().get(i) instanceof StickerImage) {
                    ((StickerImage) TemplateManager.getInstance().getItems().get(i)).draw(canvas);
                } else if (TemplateManager.getInstance().getItems().get(i) instanceof AddTextItem) {
                    ((AddTextItem) TemplateManager.getInstance().getItems().get(i)).draw(canvas);

                }
            } catch (Exception e) {
            }
        }
        // The free path is drawn above all items, then the touch markers if enabled.
        canvas.drawPath(drawPath, drawPaint);

        if (drawControls) {
            drawTouchIndicators(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Redraws on every event so the touch markers track the fingers, then lets the handler
        // decide whether the event was used.
        invalidate();
        return gestureHandler.handleTouch(event);
    }

    /**
     * Returns TemplateManager's item list directly rather than a copy.
     */
    public List<Object> getImageList() {
        return TemplateManager.getInstance().getItems();

    }
    /**
     * Changes only the colour of the free path paint and redraws.
     */
    public void setDrawColor(int drawColor) {

        this.drawColor = drawColor;
        drawPaint.setColor(drawColor);
        invalidate();
    }
    public Bitmap getBitmap(){
        return bitmap;}
    public void setSelectedObject(AddTextItem selectedObject){
        this.selectedObject=selectedObject;

    }
    public List<Object> getImages() {
        return TemplateManager.getInstance().getItems();
    }
}
