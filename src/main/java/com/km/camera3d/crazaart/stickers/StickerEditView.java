/*
 * Draws every item of the shared TemplateManager list on a canvas and turns touches into moves,
 * scales and rotations of those items. Touch events pass to a StickerTouchHandler built with this
 * view as its listener. The view answers its callbacks by finding the item under a touch, reading
 * that item's centre, scale and angle into TransformParams, and writing the changed values back.
 * Items are drawn in list order and hit-tested from the end, so the last item is on top and picked
 * first, with back layers tried after all other items. Each draw also stores the canvas size in
 * static fields and in TemplateManager.
 */
package com.km.camera3d.crazaart.stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.camera3d.crazaart.collageedit.core.BackLayerItem;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.collageedit.core.StickerTouchHandler;
import com.km.camera3d.crazaart.collageedit.core.TextItem;
import com.km.camera3d.crazaart.drawing.DrawingItem;
import com.km.camera3d.crazaart.addText.sticker.AddTextItem;
import com.km.camera3d.crazaart.manager.TemplateManager;

import java.util.List;

public class StickerEditView extends View implements StickerTouchHandler.TouchListener {
    private Bitmap bitmap;
    /**
     * These fields are static, so the last drawn size is shared by every instance; onDraw updates
     * both.
     */
    public static float canvasHeight;
    public static float canvasWidth;
    /**
     * Copy of the latest touch points, kept for drawGuides.
     */
    private StickerTouchHandler.TouchPoint touchState;
    private boolean showGuides;
    private Paint guidePaint;
    /**
     * Bit value 2 picks which of the two scale flags passed to TransformParams is true, and bit
     * value 1 sets the third flag. The constructor sets 1.
     */
    private int editFlags;
    private StickerTouchHandler touchHandler;
    public Paint drawPaint;
    /**
     * Drawn over all items with drawPaint in each onDraw.
     */
    public Path drawPath;
    private int drawColor;
    private int strokeWidth;

    /**
     * Copies the item's centre, scales and angle into params for the touch handler. The single
     * scale passed is the mean of scaleX and scaleY, so 1.2 and 0.8 give 1.0. With editFlags at 1,
     * the three flags are true, false and true. An object that is neither a TextItem nor a
     * StickerImage is cast to BackLayerItem.
     */
    @Override
    public void getPositionAndScale(Object selected, BackLayerItem.TransformParams params) {
        if (selected instanceof TextItem) {
            TextItem textItem = (TextItem) selected;
            params.set(textItem.getCenterX(), textItem.getCenterY(),
                    (this.editFlags & 2) == 0, (textItem.getScaleX() + textItem.getScaleY()) / 2.0f,
                    (this.editFlags & 2) != 0, textItem.getScaleX(),
                    textItem.getScaleY(), (this.editFlags & 1) != 0, textItem.getAngle());
        } else if (selected instanceof StickerImage) {
            StickerImage objectImage = (StickerImage) selected;
            params.set(objectImage.getCenterX(), objectImage.getCenterY(),
                    (this.editFlags & 2) == 0, (objectImage.getScaleX() + objectImage.getScaleY()) / 2.0f,
                    (this.editFlags & 2) != 0, objectImage.getScaleX(),
                    objectImage.getScaleY(), (this.editFlags & 1) != 0, objectImage.getAngle());
        } else {
            BackLayerItem backitem = (BackLayerItem) selected;
            params.set(backitem.getCenterX(), backitem.getCenterY(),
                    (this.editFlags & 2) == 0, (backitem.getScaleX() + backitem.getScaleY()) / 2.0f,
                    (this.editFlags & 2) != 0, backitem.getScaleX(),
                    backitem.getScaleY(), (this.editFlags & 1) != 0, backitem.getAngle());
        }
    }

    /**
     * Records the touch for the guides, then hands params to the item, which reports whether it
     * changed. Only a change triggers a redraw, and that result goes back to the handler. Anything
     * that is not a StickerImage or a BackLayerItem is taken as a TextItem.
     */
    @Override
    public boolean setPositionAndScale(Object obj, BackLayerItem.TransformParams params, StickerTouchHandler.TouchPoint touchPoint) {
        boolean isTransformed;

        this.touchState.set(touchPoint);
        if (obj instanceof StickerImage) {
            isTransformed = ((StickerImage) obj).setPositionAndScale(params);
        } else if (obj instanceof BackLayerItem) {
            isTransformed = ((BackLayerItem) obj).setPositionAndScale(params);
        } else {
            isTransformed = ((TextItem) obj).setPositionAndScale(params);
        }
        if (isTransformed) {
            invalidate();
        }
        return isTransformed;
    }

    /**
     * Hit-tests from the end of the shared list, where the topmost drawn item is, in two passes:
     * text items and unlocked stickers first, then back layers. A back layer is therefore chosen
     * only where no text item or unlocked sticker lies under the point. Returns null when nothing
     * is hit; only TextItem, StickerImage or BackLayerItem instances can be returned.
     */
    @Override
    public Object getObjectAtPoint(StickerTouchHandler.TouchPoint touchPoint) {
        float touchX = touchPoint.getX();
        float touchY = touchPoint.getY();
        for (int i = TemplateManager.getInstance().getItems().size() - 1; i >= 0; i--) {
            Object obj = TemplateManager.getInstance().getItems().get(i);
            if (obj instanceof TextItem) {
                if (((TextItem) obj).containsPoint(touchX, touchY)) {
                    return obj;
                }
            } else if (obj instanceof StickerImage) {
                StickerImage objImage = (StickerImage) obj;
                // A locked sticker is passed over here, so a touch on it can reach a back layer
                // that contains the point.
                if (objImage.containsPoint(touchX, touchY) && !objImage.isLocked()) {
                    return obj;
                }
            }
        }
        for (int i = TemplateManager.getInstance().getItems().size() - 1; i >= 0; i--) {
            Object back = TemplateManager.getInstance().getItems().get(i);
            if (back instanceof BackLayerItem && ((BackLayerItem) back).containsPoint(touchX, touchY)) {
                return back;
            }
        }
        return null;
    }

    /**
     * The start and end of a touch need nothing here, since onTouchEvent already redraws on every
     * event.
     */
    @Override
    public void onTouchStart(Object obj, StickerTouchHandler.TouchPoint touchPoint) {
    }

    @Override
    public void onTouchEnd(Object obj, StickerTouchHandler.TouchPoint touchPoint) {
    }

    /**
     * Stores the touch so the guides show from the first contact with the chosen item.
     */
    @Override
    public void selectObject(Object obj, StickerTouchHandler.TouchPoint touchPoint) {
        this.touchState.set(touchPoint);
        invalidate();
    }

    /**
     * Both accessors return TemplateManager's item list, not a list held by this view.
     */
    public List<Object> getImageList() {
        return TemplateManager.getInstance().getItems();
    }

    public List<Object> getImages() {
        return TemplateManager.getInstance().getItems();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Changes the stroke colour of drawPath only, then redraws.
     */
    public void setDrawColor(int color) {
        this.drawColor = color;
        this.drawPaint.setColor(this.drawColor);
        invalidate();
    }

    /**
     * The shorter constructors chain to the three-argument form, which does all the setup.
     */
    public StickerEditView(Context context) {
        this(context, null);
    }

    public StickerEditView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }


    /**
     * Sets up the touch handler with this view as its listener, turns guides on, sets editFlags to
     * 1, and gives drawPath a white, round-capped stroke 10 pixels wide.
     */
    public StickerEditView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.touchHandler = new StickerTouchHandler(this);
        this.touchState = new StickerTouchHandler.TouchPoint();
        this.showGuides = true;
        this.editFlags = 1;
        this.guidePaint = new Paint();
        this.drawColor = Color.WHITE;
        this.strokeWidth = 10;
        this.drawPaint = new Paint();
        this.drawPaint.setStrokeWidth(this.strokeWidth);
        this.drawPaint.setAntiAlias(true);
        this.drawPaint.setDither(true);
        this.drawPaint.setStyle(Paint.Style.STROKE);
        this.drawPaint.setStrokeJoin(Paint.Join.ROUND);
        this.drawPaint.setStrokeCap(Paint.Cap.ROUND);
        this.drawPaint.setColor(this.drawColor);
        this.drawPath = new Path();
    }


    /**
     * Draws touch feedback only while a pointer is down. It draws a green circle at each of up to
     * two pointers with a radius of 40 times that pointer's pressure, so pressure 0.5 gives 20.
     * When two pointers are down it also draws a line joining them.
     */
    private void drawGuides(Canvas canvas) {
        if (this.touchState.isDown()) {
            this.guidePaint.setColor(Color.GREEN);
            this.guidePaint.setStrokeWidth(1.0f);
            this.guidePaint.setStyle(Paint.Style.STROKE);
            this.guidePaint.setAntiAlias(true);
            float[] xC = this.touchState.getXs();
            float[] yC = this.touchState.getYs();
            float[] radius = this.touchState.getPressures();
            int count = Math.min(this.touchState.getPointerCount(), 2);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(xC[i], yC[i], 20.0f * radius[i] * 2.0f, this.guidePaint);
            }
            if (count == 2) {
                this.guidePaint.setStrokeWidth(2.0f);
                canvas.drawLine(xC[0], yC[0], xC[1], yC[1], this.guidePaint);
            }

        }
    }

    /**
     * The canvas size is saved first, so TemplateManager has it before any item draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        TemplateManager.getInstance().setCanvasWidth(canvasWidth);
        TemplateManager.getInstance().setCanvasHeight(canvasHeight);

        // The size is read once, and items draw from index 0 upward, so later items cover earlier
        // ones.
        int size = TemplateManager.getInstance().getItems().size();
        for (int i = 0; i < size; i++) {
            // A failure in one item's draw is caught so the remaining items still draw.
            try {
                // Types are tested in this order, and an item matching none of them is not drawn.
                if (TemplateManager.getInstance().getItems().get(i) instanceof BackLayerItem) {
                    ((BackLayerItem) TemplateManager.getInstance().getItems().get(i)).draw(canvas);
                } else if (TemplateManager.getInstance().getItems().get(i) instanceof StickerImage) {
                    ((StickerImage) TemplateManager.getInstance().getItems().get(i)).draw(canvas);
                } else if (TemplateManager.getInstance().getItems().get(i) instanceof TextItem) {
                    ((TextItem) TemplateManager.getInstance().getItems().get(i)).draw(canvas);
                } else if (TemplateManager.getInstance().getItems().get(i) instanceof DrawingItem) {
                    ((DrawingItem) TemplateManager.getInstance().getItems().get(i)).draw(canvas);
                } else if (TemplateManager.getInstance().getItems().get(i) instanceof AddTextItem) {
                    ((AddTextItem) TemplateManager.getInstance().getItems().get(i)).draw(canvas);
                }
            } catch (Exception e) {
            }
        }

        // The free path and then the guides draw last, above every item.
        canvas.drawPath(this.drawPath, this.drawPaint);
        if (this.showGuides) {
            drawGuides(canvas);
        }
    }

    /**
     * Redraws on every event before the handler runs, keeping the guides in step with the fingers.
     * It returns the handler's result to say whether the event was consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        invalidate();
        return this.touchHandler.handleTouch(motionEvent);
    }
}
