/*
 * Renders the shared template items and the selected sticker, and lets the user move, scale and
 * rotate that sticker by touch. StickerTouchHandler receives every MotionEvent and calls back into
 * this view: it asks getObjectAtPoint what lies under the finger, reads the sticker's current
 * transform through getPositionAndScale, and pushes the new one through setPositionAndScale, which
 * redraws and notifies the ViewUpdatedListener. The item list and frame rectangle live in the
 * TemplateManager singleton, so other code sees the same state. A public Path with a round-capped
 * stroke paint is drawn above the items, and the last touch point is kept for a debug overlay.
 */
package com.km.camera3d.crazaart.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.camera3d.crazaart.collageedit.core.BackLayerItem;
import com.km.camera3d.crazaart.collageedit.core.StickerImage;
import com.km.camera3d.crazaart.collageedit.core.StickerTouchHandler;
import com.km.camera3d.crazaart.manager.TemplateManager;

import java.util.List;

public class StickerViewEditLayer extends View
    implements StickerTouchHandler.TouchListener {

  /**
   * Bit flags combined in handleMode; the default of rotate alone gives uniform scaling plus
   * rotation.
   */
  private static final int UI_MODE_ROTATE = 0x1;
  private static final int UI_MODE_ANISOTROPIC_SCALE = 0x2;
  private StickerTouchHandler touchHandler = new StickerTouchHandler(this);
  private StickerTouchHandler.TouchPoint touchPoint = new StickerTouchHandler.TouchPoint();
  private boolean drawEnabled = true;
  private StickerImage selectedImage;
  private OnTapListener tapListener;
  private int handleMode = UI_MODE_ROTATE;
  private ViewUpdatedListener viewUpdatedListener;
  private Paint debugPaint = new Paint();
  /**
   * Clip region for drawing; while null, onDraw draws over the whole view.
   */
  private RectF frameRect;
  private int drawColor = Color.WHITE;
  private int strokeWidth = 10;
  /**
   * Stroke for path; its width and style are fixed in the constructor and only its color changes,
   * through setDrawColor.
   */
  public Paint strokePaint;
  /**
   * Drawn over the items on each onDraw; this view only renders it and never adds to it.
   */
  public Path path;

  public StickerViewEditLayer(Context context) {
    this(context, null);
  }

  public StickerViewEditLayer(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Both shorter constructors chain here, so the paint and path are always created.
   */
  public StickerViewEditLayer(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    strokePaint=new Paint();
    strokePaint.setStrokeWidth(strokeWidth);
    strokePaint.setAntiAlias(true);
    strokePaint.setDither(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setColor(drawColor);
    path=new Path();
  }

  @Override public void onTouchEnd(Object obj, StickerTouchHandler.TouchPoint p) {

  }

  /**
   * Applies the handler's new transform to the selected sticker: obj is only type-checked, and the
   * change always goes to selectedImage. Redraw and listener notification happen only when the
   * sticker reports a change.
   */
  @Override public boolean setPositionAndScale(Object obj, BackLayerItem.TransformParams params, StickerTouchHandler.TouchPoint p) {
    boolean transformed = false;
    // Kept so drawTouchDebug can show the fingers on the next draw.
    touchPoint.set(p);
    if (obj instanceof StickerImage) {
      transformed = selectedImage.setPositionAndScale(params);
    }
    if (transformed) {
      invalidate();
      if (viewUpdatedListener != null) {
        viewUpdatedListener.onViewUpdated();
      }
    }
    return transformed;
  }

  @Override public void selectObject(Object obj, StickerTouchHandler.TouchPoint p) {
    touchPoint.set(p);
    invalidate();
  }

  /**
   * Draws one circle per finger, for at most two, with radius 20 × pressure × 2 (pressure 0.5
   * gives 20 px), plus a line joining two fingers.
   */
  private void drawTouchDebug(Canvas canvas) {
    if (!touchPoint.isDown()) {
      return;
    }
    debugPaint.setColor(Color.GREEN);
    debugPaint.setStrokeWidth(1f);
    debugPaint.setStyle(Paint.Style.STROKE);
    debugPaint.setAntiAlias(true);
    float x[] = touchPoint.getXs();
    float y[] = touchPoint.getYs();
    float area[] = touchPoint.getPressures();
    int toolSize = 20;
    int finger = Math.min(touchPoint.getPointerCount(), 2);
    for (int i = 0; i < finger; i++) {
      canvas.drawCircle(x[i], y[i], toolSize * area[i] * 2.0f, debugPaint);
    }
    if (finger == 2) {
      debugPaint.setStrokeWidth(2f);
      canvas.drawLine(x[0], y[0], x[1], y[1], debugPaint);
    }
  }

  /**
   * Every gesture goes to the handler, whose result tells Android whether the event was consumed.
   */
  @Override public boolean onTouchEvent(MotionEvent event) {
    return touchHandler.handleTouch(event);
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // save and restore share the same null check, so the clip is undone exactly when it was
    // applied.
    if (this.frameRect != null) {
      canvas.save();
      canvas.clipRect(frameRect);
    }
    // draw all layer items
    int itemCount = TemplateManager.getInstance().getItems().size();
    // The count is read once and each item is fetched again from the singleton; only BackLayerItem
    // entries are drawn.
    for (int i = 0; i < itemCount; i++) {
      // A failure while drawing one item is swallowed, so the remaining items still draw.
      try {
        if (TemplateManager.getInstance().getItems().get(i) instanceof BackLayerItem) {
          BackLayerItem item = (BackLayerItem) TemplateManager.getInstance().getItems().get(i);
          item.draw(canvas);
        }
      }
      catch (Exception e) {}
    }

    // draw selected item again to reflect selection
    if (selectedImage != null && selectedImage instanceof StickerImage) {
      // Drawn after all items so the selection stays on top; the path then goes above it.
      selectedImage.drawSelection(canvas);
    }
    canvas.drawPath(this.path, strokePaint);
    // draw scale tool guide
    if (drawEnabled) {
      drawTouchDebug(canvas);
    }
    if (this.frameRect != null) {
      canvas.restore();
    }
  }

  @Override public void onTouchStart(Object obj, StickerTouchHandler.TouchPoint p) {
    if (tapListener != null) {
      tapListener.onTap(obj, p);
    }
  }

  /**
   * Only the selected, unlocked sticker can be grabbed, and only when the point lies inside it;
   * any other case yields null.
   */
  @Override public Object getObjectAtPoint(StickerTouchHandler.TouchPoint p) {

    float x = p.getX();
    float y = p.getY();

    Object obj = null;
    if (selectedImage instanceof StickerImage
        && selectedImage.containsPoint(x, y) && !selectedImage.isLocked()) {
      obj = selectedImage;
    }
    return obj;
  }

  @Override public void getPositionAndScale(Object obj, BackLayerItem.TransformParams params) {
    if (obj instanceof StickerImage) {
      // Reads from selectedImage rather than obj, matching setPositionAndScale.
      StickerImage sticker = selectedImage;
      float centerX = sticker.getCenterX();
      float centerY = sticker.getCenterY();

      // The uniform scale is the mean of the X and Y scales, e.g. 1.2 and 0.8 give 1.0. The
      // anisotropic bit sets the flag before it false and the flag after it true. The rotate bit
      // drives the flag before the angle. With the default mode the flags are true, false, true.
      params.set(centerX, centerY, (handleMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
          (sticker.getScaleX() + sticker.getScaleY()) / 2.0f,
          (handleMode & UI_MODE_ANISOTROPIC_SCALE) != 0, sticker.getScaleX(), sticker.getScaleY(),
          (handleMode & UI_MODE_ROTATE) != 0, sticker.getAngle());
    }
  }

  public RectF getFrameRect() {
    return frameRect;
  }

  /**
   * Also stored in TemplateManager so the shared state matches; no redraw is requested here.
   */
  public void setFrameRect(RectF rectF) {
    this.frameRect = rectF;
    TemplateManager.getInstance().setFrameRect(rectF);
  }

  public void setOnTapListener(OnTapListener listener) {
    this.tapListener = listener;
  }

  /**
   * Both getters return what TemplateManager's getItems gives, the same list onDraw iterates.
   */
  public List<Object> getImageList() {
    return TemplateManager.getInstance().getItems();
  }

  public List<Object> getImages() {
    return TemplateManager.getInstance().getItems();
  }

  public void setSelectedImageObject(StickerImage sticker) {
    selectedImage = sticker;
  }

  /**
   * The original is not drawn into: a mutable ARGB_8888 copy is drawn through the filter into a
   * new bitmap of the same size, which replaces the selected sticker's bitmap. A sticker must
   * already be selected.
   */
  public void applyColorFilter(Bitmap origBitmap, ColorMatrixColorFilter filter) {
    Bitmap sourceBitmap = origBitmap.copy(Bitmap.Config.ARGB_8888, true);
    Bitmap finalBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(finalBitmap);
    Paint paint = new Paint();

    paint.setColorFilter(filter);

    canvas.drawBitmap(sourceBitmap, 0, 0, paint);
    selectedImage.setBitmap(finalBitmap);
    invalidate();
  }

  /**
   * Redraws so the existing path shows the new color at once.
   */
  public void setDrawColor(int colorCode) {
    drawColor = colorCode;
    strokePaint.setColor(drawColor);
    invalidate();
  }



  public interface ViewUpdatedListener {
    void onViewUpdated();
  }

  public void setViewUpdatedListener(ViewUpdatedListener viewUpdatedListener) {
    this.viewUpdatedListener = viewUpdatedListener;
  }

  public interface OnTapListener {
    void onTap(Object obj, StickerTouchHandler.TouchPoint p);
  }
}
