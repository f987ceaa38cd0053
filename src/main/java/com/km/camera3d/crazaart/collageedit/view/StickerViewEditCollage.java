package com.km.camera3d.crazaart.collageedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.camera3d.crazaart.collageedit.core.BackLayerItem;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.collageedit.core.StickerTouchHandler;
import com.km.camera3d.crazaart.collageedit.core.TransformedItem;
import com.km.camera3d.crazaart.manager.TemplateManager;

import java.util.List;

/**
 * The collage editor's canvas: the frame, and every layer of TemplateManager drawn in list order
 * and cut to the frame. A finger moves, pinches and turns the topmost layer under it. The frame
 * and the layers may be set from a background thread; only drawing and touch need the UI thread.
 */
public class StickerViewEditCollage extends View implements StickerTouchHandler.TouchListener {

    private final StickerTouchHandler touchHandler = new StickerTouchHandler(this);
    private final StickerTouchHandler.TouchPoint touchPoint = new StickerTouchHandler.TouchPoint();
    private final Paint framePaint = new Paint();
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF frameRect;
    private StickerImage lastAdded;

    public StickerViewEditCollage(Context context) {
        this(context, null);
    }

    public StickerViewEditCollage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerViewEditCollage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        framePaint.setColor(Color.WHITE);
        guidePaint.setColor(Color.GREEN);
        guidePaint.setStyle(Paint.Style.STROKE);
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    /** The same rect is handed to TemplateManager, so the other screens use this frame. */
    public void setFrameRect(RectF rectF) {
        frameRect = rectF;
        TemplateManager.getInstance().setFrameRect(rectF);
    }

    /** Puts the image on top of the layers; placeImage then gives it its place. */
    public void addImage(StickerImage image) {
        lastAdded = image;
        TemplateManager.getInstance().addItem(image);
    }

    /** Stretches the image added last over rect. */
    public void placeImage(Context context, RectF rect) {
        if (lastAdded != null) {
            lastAdded.load(context.getResources(), rect);
        }
    }

    public List<Object> getImageList() {
        return TemplateManager.getInstance().getItems();
    }

    public void release() {
        lastAdded = null;
    }

    private RectF frameOrView() {
        return frameRect != null ? frameRect : new RectF(0, 0, getWidth(), getHeight());
    }

    private void drawLayers(Canvas canvas) {
        List<Object> items = TemplateManager.getInstance().getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof TransformedItem) {
                ((TransformedItem) items.get(i)).draw(canvas);
            }
        }
    }

    /** The frame's part of the collage, at the frame's size, without the touch guides. */
    public Bitmap getFinalBitmap() {
        RectF frame = frameOrView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(frame.width())),
                Math.max(1, Math.round(frame.height())), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(-frame.left, -frame.top);
        drawLayers(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = frameOrView();
        canvas.save();
        canvas.clipRect(frame);
        canvas.drawRect(frame, framePaint);
        drawLayers(canvas);
        canvas.restore();
        if (touchPoint.isDown()) {
            for (int i = 0; i < Math.min(touchPoint.getPointerCount(), 2); i++) {
                canvas.drawCircle(touchPoint.getXs()[i], touchPoint.getYs()[i], 40f, guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.handleTouch(event);
    }

    /** The topmost layer under the finger; a locked image is passed over. */
    @Override
    public Object getObjectAtPoint(StickerTouchHandler.TouchPoint p) {
        List<Object> items = TemplateManager.getInstance().getItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            Object obj = items.get(i);
            if (obj instanceof TransformedItem && ((TransformedItem) obj).containsPoint(p.getX(), p.getY())
                    && !(obj instanceof StickerImage && ((StickerImage) obj).isLocked())) {
                return obj;
            }
        }
        return null;
    }

    /** Uniform scale and turn. */
    @Override
    public void getPositionAndScale(Object obj, BackLayerItem.TransformParams params) {
        TransformedItem item = (TransformedItem) obj;
        params.set(item.getCenterX(), item.getCenterY(), true, (item.getScaleX() + item.getScaleY()) / 2f,
                false, item.getScaleX(), item.getScaleY(), true, item.getAngle());
    }

    /** A change marks the collage modified. */
    @Override
    public boolean setPositionAndScale(Object obj, BackLayerItem.TransformParams params, StickerTouchHandler.TouchPoint p) {
        touchPoint.set(p);
        boolean changed = ((TransformedItem) obj).setPositionAndScale(params);
        if (changed) {
            TemplateManager.getInstance().setModified(true);
            invalidate();
        }
        return changed;
    }

    @Override
    public void selectObject(Object obj, StickerTouchHandler.TouchPoint p) {
        touchPoint.set(p);
        invalidate();
    }

    @Override
    public void onTouchStart(Object obj, StickerTouchHandler.TouchPoint p) {
        TemplateManager.getInstance().setSelectedObject(obj);
    }

    @Override
    public void onTouchEnd(Object obj, StickerTouchHandler.TouchPoint p) {
    }
}
