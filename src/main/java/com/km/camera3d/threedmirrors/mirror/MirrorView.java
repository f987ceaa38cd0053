/*
 * Displays a photo split and mirrored by a MirrorComposer, with a frame bitmap, stickers,
 * overlays, text items, freehand brush strokes and touch guides drawn over it, and can export the
 * result as one bitmap. onTouchEvent picks one of three paths: freehand mode builds a Brush for
 * each stroke, mirror mode forwards touches inside squareRect to the composer, and otherwise
 * GestureHandler drives the item callbacks (findItemAt, drawItem, transformItem, moveItem,
 * notifyTap). The items list is shared by hit-testing and drawing, and its order sets which item
 * is found and drawn on top. finishedStrokes and strokeHistory hold the stroke undo and redo
 * state. The source bitmap, path lists and background clip are read only when a composer is built,
 * so they must be set before the set*MirrorType calls.
 */
package com.km.camera3d.threedmirrors.mirror;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.camera3d.threedmirrors.mirror.GestureHandler.TouchState;
import com.km.camera3d.threedmirrors.mirror.MirrorComposer.LayoutType;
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
import com.km.textartlibnew.widget.TextItem;
import com.km.textartlibnew.widget.TouchController;

import common.editor.shape.MirrorPiece;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi"})
public class MirrorView  extends View implements GestureHandler.GestureTarget{

    // Recycled and nulled by releaseBitmaps; nothing else in this class assigns it.
    Bitmap decodedBitmap;
    private int drawColor = Color.WHITE;
    // Default width for new strokes; init applies it to strokePaint, and each ACTION_DOWN copies
    // it into the new brush.
    private int brushSize = 10;
    // Copied from the brush given to setDrawingObject and passed to NEON, GLOW, EMBOSS, SHADOW and
    // PATTERN brushes when a stroke starts.
    private int brushParam;
    // Compared with the BrushStyle constants on ACTION_DOWN to choose which Brush class the next
    // stroke uses.
    private int brushStyle;
    // Passed only to DOTTED brushes, through setSpacing.
    private float brushSpacing;
    private int brushColor;
    private Paint cursorPaint;
    // Completed strokes, painted in list order by onDraw over the photo, frame and items.
    private List<Brush> finishedStrokes = new ArrayList<>();
    // Strokes taken off by undo, newest last; created empty in init.
    private ArrayList<Brush> strokeHistory;



    // Handed to every MirrorComposer this view builds, and to an existing one in setTwoMirrorType.
    private MirrorPiece backgroundClip;

    // Bit 0x2: scale x and y separately instead of uniformly; bit 0x1: allow rotation.
    public static int mirrorFlags = 1;
    private Bitmap maskBitmap;
    // Holds TextItem, MirrorSticker and MirrorOverlay objects; moveItem moves a touched item to
    // the end so later searches find it first.
    private ArrayList<Object> items = new ArrayList<>();
    // Null until a set*MirrorType call builds it; while null, onDraw skips the mirror and
    // mirror-mode touches are consumed unused.
    private MirrorComposer mirror;
    private TapListener tapListener;
    private Bitmap sourceBitmap;
    public  Paint strokePaint;
    // Calls back into this view through the GestureTarget methods when neither freehand nor mirror
    // mode is on.
    private GestureHandler gestureHandler = new GestureHandler(this);
    // Copy of the last gesture state passed to moveItem or transformItem, read by drawGuides.
    private TouchState touchState = new TouchState();
    // No method here changes it, so guides are drawn whenever a touch is pressed, including in
    // getFinalBitmap.
    private boolean guidesVisible = true;
    private Paint guidePaint = new Paint();
    private boolean mirrorMode;
    // Area of the view that accepts mirror touches and that composers receive through setRect.
    private RectF squareRect = null;
    // Its left and top hold the frame's offset inside the view, recomputed each onDraw that has a
    // frame.
    public RectF imageBounds;
    private Context context;
    private Bitmap photoFrame;

    // When set, onDraw draws the frame and then the stickers and text; while it is null, stickers
    // and text are not drawn.
    private Bitmap frameBitmap;
    private Bitmap texture;
    // Checked before mirrorMode in onTouchEvent, so freehand drawing wins when both are on.
    private boolean freeHandDrawMode;
    private List<Path> pathList;
    private List<MirrorPiece> pathSegments;

    // Frame area in view pixels, set during onDraw; later onDraw calls clip the mirror to it.
    public Rect drawRect = null;

    // Stroke in progress, drawn after finishedStrokes; it moves to finishedStrokes on ACTION_UP.
    private Brush currentBrush;



    // Height-to-width factor for squareRect; 1.0 gives a square as wide as the view.
    private float aspectRatio = 1.0F;



    // All three constructors create imageBounds before init, so it is never null once the view
    // exists.
    public MirrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.imageBounds = new RectF();

        this.init(context);
    }

    public MirrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.imageBounds = new RectF();

        this.init(context);
    }

    public MirrorView(Context context) {
        super(context);
        this.imageBounds = new RectF();

        this.init(context);
    }

    // Draws a green circle for each of at most two pressed pointers, with a radius of 40 times the
    // pointer's reported radius, so a radius of 0.5 gives a 20-pixel circle.
    private void drawGuides(Canvas canvas) {

        if (this.touchState.isPressed()) {
            this.guidePaint.setColor(Color.GREEN);
            this.guidePaint.setStrokeWidth(1.0F);
            this.guidePaint.setStyle(Paint.Style.STROKE);
            this.guidePaint.setAntiAlias(true);
            float[] xs = this.touchState.getXs();
            float[] ys = this.touchState.getYs();
            float[] radii = this.touchState.getRadii();
            // Extra pointers beyond the second are ignored.
            int j = Math.min(this.touchState.getCount(), 2);

            for (int i = 0; i < j; ++i) {
                canvas.drawCircle(xs[i], ys[i], radii[i] * 20.0F * 2.0F, this.guidePaint);
            }
            // With exactly two pointers, a thicker line joins them to show the pinch.
            if (j == 2) {
                this.guidePaint.setStrokeWidth(2.0F);
                canvas.drawLine(xs[0], ys[0], xs[1], ys[1], this.guidePaint);
            }
        }

    }

    @Override
    public void drawItem(Object item, TouchController.Transform transform) {
        if (item instanceof TextItem) {
            TextItem textItem = (TextItem) item;
            transform.set(textItem.getX(), textItem.getY(), (MirrorView.mirrorFlags & 0x2) == 0, (textItem.getScaleX() + textItem.getScaleY()) / 2.0F, (MirrorView.mirrorFlags & 0x2) != 0, textItem.getScaleX(), textItem.getScaleY(), (MirrorView.mirrorFlags & 0x1) != 0, textItem.getAngle());
        } else {
            if (item instanceof MirrorSticker) {
                MirrorSticker mirrorSticker = (MirrorSticker) item;
                transform.set(mirrorSticker.getX(), mirrorSticker.getY(), (MirrorView.mirrorFlags & 0x2) == 0, (mirrorSticker.getScaleX() + mirrorSticker.getScaleY()) / 2.0F, (MirrorView.mirrorFlags & 0x2) != 0, mirrorSticker.getScaleX(), mirrorSticker.getScaleY(), (MirrorView.mirrorFlags & 0x1) != 0, mirrorSticker.getAngle());
                return;
            }
            // Any item that is neither text nor a sticker is cast to MirrorOverlay here.
            MirrorOverlay mirrorOverlay = (MirrorOverlay) item;
            transform.set(mirrorOverlay.getX(), mirrorOverlay.getY(), (MirrorView.mirrorFlags & 0x2) == 0, (mirrorOverlay.getScaleX() + mirrorOverlay.getScaleY()) / 2.0F, (MirrorView.mirrorFlags & 0x2) != 0, mirrorOverlay.getScaleX(), mirrorOverlay.getScaleY(), (MirrorView.mirrorFlags & 0x1) != 0, mirrorOverlay.getAngle());
            return;
        }
    }

    @Override
    public Object findItemAt(TouchState touchState) {
        // Returns null when no item contains the point; within each type the scan runs from the
        // end, so the latest item wins.
        float x = touchState.getX();
        float y = touchState.getY();
        int last = items.size() - 1;

        // Topmost items first: text, then overlays, then stickers.
        for (int i = last; i >= 0; --i) {
            Object item = items.get(i);
            if (item instanceof TextItem && ((TextItem) item).contains(x, y)) {
                return item;
            }
        }

        for (int i = last; i >= 0; --i) {
            Object item = items.get(i);
            if ((item instanceof MirrorOverlay) && ((MirrorOverlay) item).contains(x, y)) {
                return item;
            }
        }

        for (int i = last; i >= 0; --i) {
            Object item = items.get(i);
            if ((item instanceof MirrorSticker) && ((MirrorSticker) item).contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void moveItem(Object item, TouchState touchState) {
        // The state is copied before the null check, so guides track the finger even when nothing
        // is under it.
        this.touchState.set(touchState);
        if (item != null) {
            // Removing and re-adding moves the item to the end, where it is drawn last among its
            // type and found first by findItemAt.
            this.items.remove(item);
            this.items.add(item);
        }
        invalidate();
    }

    @Override
    public void notifyTap(Object item, TouchState touchState) {
        // Sends the tap to the listener from setOnTapListener, which must be set before any tap
        // reaches this view.
        this.tapListener.onTap(item, touchState);
    }

    public void removeItem(Object item) {
        // Redraws at once; removing an item that is not in the list changes nothing but still
        // redraws.
        this.items.remove(item);
        invalidate();
    }

    @Override
    public boolean transformItem(Object item, TouchController.Transform transform, TouchState touchState) {
        this.touchState.set(touchState);
        boolean changed = false;
        if ((item instanceof MirrorSticker)) {
            changed = ((MirrorSticker) item).transform(transform);
        } else if ((item instanceof TextItem)) {
            changed = ((TextItem) item).transform(transform);
        }
        if (changed) {
            invalidate();
        }
        return changed;
    }

    public void addItem(Object item) {
        // Does not redraw; the item appears on the next onDraw.
        this.items.add(item);
    }

    // With isLast true, the colors go to the final item, and only if it is a sticker. Otherwise
    // they go to the first sticker that is selected or is the last item.
    public void applyToSelected(Context context, boolean isLast, int[] colors) {
        Resources resources = context.getResources();
        // Index of the last item; the branch below reads items.get(i), so the list must not be
        // empty there.
        int i = items.size() - 1;
        if(!isLast){
            // Scans from the front, so the earliest selected sticker wins. With stickers A, B and
            // a last text item and none selected, nothing receives the colors; with [text,
            // unselected sticker] the sticker still gets them because it is last.
            for (int index = 0; index < items.size(); ++index) {
                if ((items.get(index) instanceof MirrorSticker) && (((MirrorSticker) items.get(index)).isSelected() || items.size() == index + 1)) {
                    ((MirrorSticker) items.get(index)).apply(resources, colors);
                    return;
                }
            }
        }else if ((items.get(i) instanceof MirrorSticker)) {
            ((MirrorSticker) items.get(i)).apply(resources, colors);
            return;
        }
    }

    // onDraw paints finishedStrokes, not strokeHistory. Undo moves the newest painted stroke out
    // of finishedStrokes into strokeHistory, so it stops being drawn. With no painted strokes it
    // does nothing.
    public void undo(){
        if(finishedStrokes.size() > 0){
            this.strokeHistory.add(this.finishedStrokes.remove(this.finishedStrokes.size() - 1));
            invalidate();
        }
    }

    // Redo moves the newest entry of strokeHistory back into finishedStrokes. With strokeHistory
    // empty it does nothing.
    public void redo(){
        if(strokeHistory.size() > 0){
            this.finishedStrokes.add(this.strokeHistory.remove(this.strokeHistory.size() - 1));
            invalidate();
        }
    }

    public void releaseBitmaps() {
        // Each bitmap is checked with isRecycled and nulled after recycling, so a second call
        // skips it; sourceBitmap and texture are not recycled here.
        if (frameBitmap != null && !frameBitmap.isRecycled()){
            frameBitmap.recycle();
            frameBitmap = null;
        }

        if (photoFrame != null && !photoFrame.isRecycled()){
            photoFrame.recycle();
            photoFrame = null;
        }

        if (decodedBitmap != null && !decodedBitmap.isRecycled()) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }

        if (maskBitmap != null && !maskBitmap.isRecycled()){
            maskBitmap.recycle();
            maskBitmap = null;
        }

        // Lets the composer release its own resources; the field keeps its reference.
        if(mirror != null){
            mirror.release();
        }
    }

    public int setBitmap(Bitmap bm) {
        // Stored only for composers built later; an existing composer keeps the bitmap it was
        // given. Always returns 0.
        sourceBitmap = bm;
        invalidate();
        return 0;
    }

    // Stored as width / height, and updateSquareRect multiplies the view width by it. For example,
    // setAspectRatio(3, 4) gives 0.75, so a 1080-pixel-wide view gets an 810-pixel-tall square
    // rect. A height of 0 gives Infinity rather than an exception.
    public void setAspectRatio(int width, int height) {
        this.aspectRatio = (float) width / (float) height;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (this.mirror != null) {
            canvas.save();

            // Recomputes squareRect from the current size on every draw that has a mirror.
            updateSquareRect();
            if (drawRect != null) {
                canvas.clipRect(drawRect);
            }
            mirror.draw(canvas);
        }
        int size = this.items.size();

        if (this.frameBitmap != null && !this.frameBitmap.isRecycled()) {
            // Fits the frame by width first and by height when too tall. For a 1000x2000 frame in
            // a 1080x1920 view the width fit gives 2160 in height, so height becomes 1920, width
            // 960, left 60, top 0 and drawRect (60, 0, 1020, 1920).
            float ratio = (float) frameBitmap.getHeight() / frameBitmap.getWidth();
            float scaledHeight = this.getWidth() * ratio;
            float scaledWidth = this.getWidth();


            if (scaledHeight > this.getHeight()) {
                float widthRatio = (float) frameBitmap.getWidth() / frameBitmap.getHeight();
                scaledHeight = this.getHeight();
                scaledWidth = widthRatio * this.getHeight();
            }


            this.imageBounds.top = (this.getHeight() - scaledHeight) / 2.0F;
            this.imageBounds.bottom = (this.getHeight() - scaledHeight) / 2.0F;
            this.imageBounds.left = (this.getWidth() - scaledWidth) / 2.0F;
            this.imageBounds.right = (this.getWidth() - scaledWidth) / 2.0F;

            drawRect = new Rect((int) this.imageBounds.left, (int) this.imageBounds.top, (int) (scaledWidth + this.imageBounds.left), (int) (scaledHeight + this.imageBounds.top));

            // A null source rectangle draws the whole bitmap stretched into drawRect.
            canvas.drawBitmap(this.frameBitmap, null, drawRect, null);

            if (this.photoFrame != null) {
                canvas.drawBitmap(this.photoFrame, null, drawRect, null);
            }

            // The canvas is not restored afterward, so this clip, and the mirror clip above, also
            // bound the strokes and guides drawn below.
            canvas.clipRect(drawRect);

            int i;
            // All stickers are drawn before any text, so text always lies above stickers whatever
            // the list order.
            for (i = 0; i < size; ++i) {
                // An exception from one item is caught and dropped, so the other items still draw.
                try {
                    if (this.items.get(i) instanceof MirrorSticker) {
                        ((MirrorSticker) this.items.get(i)).draw(canvas);
                    }
                } catch (Exception e) {
                }
            }

            for (i = 0; i < size; ++i) {
                try {
                    if (this.items.get(i) instanceof TextItem) {
                        ((TextItem) this.items.get(i)).draw(canvas);
                    }
                } catch (Exception e) {
                }
            }
        }

        // Strokes are drawn in the order they finished, each newer one over the older ones.
        for (Brush brush : this.finishedStrokes) {
            brush.draw(canvas);
        }


        // Live preview of the stroke the finger is still drawing.
        if (this.currentBrush != null) {
            this.currentBrush.draw(canvas);
        }

        if (this.guidesVisible) {
            this.drawGuides(canvas);
        }

        super.onDraw(canvas);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.freeHandDrawMode) {
            // Any action other than down, up and move only triggers a redraw.
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each style builds a new brush with the current color and size and feeds it
                    // the down event. DOTTED also gets spacing; NEON, GLOW, EMBOSS and SHADOW also
                    // get the param; PATTERN gets the param, a round cap and the context; LAYER
                    // and SHADE get the view size. An unmatched style leaves currentBrush
                    // unchanged.
                    if (this.brushStyle == BrushStyle.PEN) {
                        this.currentBrush = new PenBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.MARKER) {
                        this.currentBrush = new MarkerBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.PENCIL) {
                        this.currentBrush = new PencilBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.HIGHLIGHTER) {
                        this.currentBrush = new HighlighterBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.LAYER) {
                        this.currentBrush = new LayerBrush(this.getWidth(), this.getHeight());
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.SHADE) {
                        this.currentBrush = new ShadeBrush(this.getWidth(), this.getHeight());
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.DOTTED) {
                        this.currentBrush = new DottedBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.setSpacing(this.brushSpacing);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.CRAYON) {
                        this.currentBrush = new CrayonBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.CHALK) {
                        this.currentBrush = new ChalkBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.CHARCOAL) {
                        this.currentBrush = new CharcoalBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.INK) {
                        this.currentBrush = new InkBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.CALLIGRAPHY) {
                        this.currentBrush = new CalligraphyBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.SKETCH) {
                        this.currentBrush = new SketchBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.NEON) {
                        this.currentBrush = new NeonBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.setParam(this.brushParam);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.GLOW) {
                        this.currentBrush = new GlowBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.setParam(this.brushParam);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.EMBOSS) {
                        this.currentBrush = new EmbossBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.setParam(this.brushParam);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.SHADOW) {
                        this.currentBrush = new ShadowBrush();
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.setParam(this.brushParam);
                        this.currentBrush.onTouch(event);
                    } else if (this.brushStyle == BrushStyle.PATTERN) {
                        this.currentBrush = new PatternBrush(this.context);
                        this.currentBrush.setColor(this.brushColor);
                        this.currentBrush.setSize(this.brushSize);
                        this.currentBrush.setParam(this.brushParam);
                        this.currentBrush.setStrokeCap(Paint.Cap.ROUND);
                        this.currentBrush.onTouch(event);
                    }
                    break;
                // The brush joins finishedStrokes before its final onTouch, which still reaches it
                // because it is the same object. strokeHistory is kept, so redo can bring back an
                // undone stroke after newer ones.
                case MotionEvent.ACTION_UP:
                    if (this.currentBrush != null) {
                        this.finishedStrokes.add(this.currentBrush);
                        this.currentBrush.onTouch(event);
                        this.currentBrush = null;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves with no stroke in progress, such as after an unmatched style, are
                    // ignored.
                    if (this.currentBrush != null) {
                        this.currentBrush.onTouch(event);
                    }
            }

            this.invalidate();
            return true;
        } else if (this.mirrorMode) {
            // squareRect stays null until updateSquareRect runs, from onDraw with a mirror or from a
            // set*MirrorType call. Until then, and for touches outside it, events are consumed
            // without reaching the mirror.
            if (this.mirror != null && this.squareRect != null && this.squareRect.contains(event.getX(), event.getY())) {
                this.mirror.handleTouch(event);
                Log.e("log","on touch view");
                this.invalidate();
            }

            return true;
        }else {
            // Text, sticker and overlay handling goes through the GestureTarget callbacks above.
            return this.gestureHandler.dispatch(event);
        }
    }

    // Rebuilds the composer from the current sourceBitmap, view size, paths and squareRect while
    // keeping the layout. Two-mirror carries over the mirror type, four-mirror the split type, and
    // any other layout becomes two-tild with pathSegments. Effect and reflection settings are not
    // copied, and mirror must already be non-null.
    public void switchMirrorType() {
        LayoutType currentType = this.mirror.getLayoutType();
        LayoutType layoutType = MirrorComposer.LayoutType.MIRROR_TYPE_FOUR;
        MirrorSplit.Type splitType;
        if (currentType == LayoutType.MIRROR_TYPE_TWO) {
            MirrorLayout.MirrorType mirrorType2 = this.mirror.getMirrorType();
            this.mirror = new MirrorComposer(this.getContext(), sourceBitmap, LayoutType.MIRROR_TYPE_TWO, getWidth(), getHeight(), backgroundClip);
            this.mirror.setPaths(this.pathList);
            this.mirror.setRect(this.squareRect);
            this.mirror.setMirrorType(mirrorType2);
        } else if (currentType == layoutType) {
            splitType = this.mirror.getSplitType();
            this.mirror = new MirrorComposer(this.getContext(), sourceBitmap, layoutType, getWidth(), getHeight(), backgroundClip);
            this.mirror.setPaths(this.pathList);
            this.mirror.setRect(this.squareRect);
            this.mirror.setSplitType(splitType);
        } else {
            this.mirror = new MirrorComposer(this.getContext(), sourceBitmap, LayoutType.MIRROR_TYPE_TWO_TILD, getWidth(), getHeight(), backgroundClip);
            this.mirror.setPaths(this.pathList);
            this.mirror.setRect(this.squareRect);
            this.mirror.setPieces(this.pathSegments);
            this.mirror.setLayoutType(LayoutType.MIRROR_TYPE_TWO_TILD);
        }
        this.invalidate();
    }

    public int getTwoMirrorEffect() {
        // This and the other mirror getters and setters below need a composer from a
        // set*MirrorType call first.
        return this.mirror.getEffect();
    }

    public MirrorLayout.MirrorType getTwoMirrorType() {
        return this.mirror.getMirrorType();
    }

    public Bitmap getBitmap() {
        return this.sourceBitmap;
    }

    public Bitmap getFinalBitmap() {
        // Renders the whole view through draw, so guides appear if a touch is pressed.
        // Bitmap.createBitmap throws if the view has zero width or height, as before layout.
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        this.draw(new Canvas(bitmap));

        return bitmap;
    }

    public Bitmap getMaskBitmap() {
        return this.maskBitmap;
    }

    public Bitmap getOriginalBitmap() {
        return this.sourceBitmap;
    }

    public void updateSquareRect() {
        // Builds a rect as wide as the view with height width times aspectRatio and centers it. In
        // a 1080x1920 view with ratio 1.0 it is 1080x1080, moved to (0, 420, 1080, 1500).
        RectF square = new RectF(0.0F, 0.0F, (float) this.getWidth(), (float) this.getWidth() * this.aspectRatio);
        RectF viewRect = new RectF(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());
        square.offsetTo(viewRect.centerX() - square.centerX(), viewRect.centerY() - square.centerY());
        this.squareRect = new RectF(square);
    }

    public Bitmap getTexture() {
        return this.texture;
    }

    public MirrorMode getTwoMirrorreflactionType() {
        return this.mirror.getReflectionType();
    }

    public void setBackgroundClip(MirrorPiece clip) {
        this.backgroundClip = clip;
    }

    public void setBrushSize(int brushSize) {
        // Also used by the next stroke; a stroke already in progress keeps its own size.
        this.brushSize = brushSize;
        this.strokePaint.setStrokeWidth(brushSize);
        this.invalidate();
    }

    public void setDrawColor(int color) {
        // Changes strokePaint and drawColor only; new strokes take their color from brushColor,
        // set by setDrawingObject.
        this.drawColor = color;
        this.strokePaint.setColor(color);
        this.invalidate();
    }

    public void setDrawingObject(Object object) {
        // The object must be a Brush or the cast throws. It becomes the in-progress brush, drawn
        // until the next ACTION_DOWN replaces it, and its color, size, spacing, param and style
        // become the settings for new strokes.
        this.currentBrush = (Brush) object;
        this.brushColor = this.currentBrush.getColor();
        this.brushSize = this.currentBrush.getSize();
        this.brushSpacing = this.currentBrush.getSpacing();
        this.brushParam = this.currentBrush.getParam();
        this.brushStyle = this.currentBrush.getStyle();
    }

    public void setFourMirrorType(MirrorSplit.Type fourMirrorType) {
        // Runs first so the composer receives a rect matching the current view size.
        this.updateSquareRect();
        if (this.mirror == null) {
            this.mirror = new MirrorComposer(this.getContext(), sourceBitmap, LayoutType.MIRROR_TYPE_FOUR, this.getWidth(), this.getHeight(), backgroundClip);
            this.mirror.setPaths(this.pathList);
            this.mirror.setRect(this.squareRect);
            this.mirror.setSplitType(fourMirrorType);
        } else {
            // An existing composer keeps its layout type and background clip here; only paths,
            // rect and split type change.
            this.mirror.setPaths(this.pathList);
            this.mirror.setRect(this.squareRect);
            this.mirror.setSplitType(fourMirrorType);
        }
        this.invalidate();
    }

    public void setFrame(int resId) {
        // Decodes the resource at full size; a non-null result turns on frame and item drawing in
        // onDraw.
        this.frameBitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    // The two-tilde layout: the split photo with the frame's pieces (setPathSegmentList) over it.
    public void setTwoTildMirrorType() {
        // Builds a two-tild composer so that switchMirrorType takes its last branch and rebuilds
        // it with the paths, rect and pieces; pathList and pathSegments should be set before this
        // call.
        this.updateSquareRect();
        this.mirror = new MirrorComposer(this.getContext(), sourceBitmap, LayoutType.MIRROR_TYPE_TWO_TILD, this.getWidth(), this.getHeight(), backgroundClip);
        this.switchMirrorType();
    }

    public void setFreHandDrawMode(boolean freHandDrawMode) {
        // Read on each touch event, so it takes effect from the next event.
        this.freeHandDrawMode = freHandDrawMode;
    }

    public void setMaskBitmap(Bitmap bitmap) {
        this.maskBitmap = bitmap;
        invalidate();
    }

    public void setMirrorMode(boolean enabled) {
        // Takes effect only while freehand mode is off.
        this.mirrorMode = enabled;
    }

    public void setOnButtonClickListener(ButtonClickListener btnClickListener) {
    }

    // Replaces any earlier listener; notifyTap calls it for every tap.
    public void setOnTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setPathList(List<Path> pathList) {
        // The list must be non-null because size is read here; composers receive it only on the
        // next set*MirrorType or switchMirrorType call.
        this.pathList = pathList;
        String msg = "changeframe " + this.pathList.size();
        this.invalidate();
    }
    public void setPathSegmentList(List<MirrorPiece> segPathList) {
        // Given to a composer only when switchMirrorType builds a two-tild layout.
        this.pathSegments = segPathList;
    }

    public void setPhotoFrame(Bitmap photoBitmap) {
        this.photoFrame = photoBitmap;
        invalidate();
    }

    public void setTexture(Bitmap bitmap) {
        // Stored only and returned by getTexture; nothing in this class draws it.
        this.texture = bitmap;
    }

    public void setTwoMirrorEffect(int effectType) {
        // Does not redraw; the change shows on the next invalidate.
        this.mirror.setEffect(effectType);
    }

    public void setTwoMirrorReflactionType(MirrorMode mirrorMode) {
        this.mirror.setReflectionType(mirrorMode);
    }

    public void setTwoMirrorType(MirrorLayout.MirrorType mirrorType) {

        // Computes squareRect first so the composer gets a rect for the current size even before
        // any onDraw.
        this.updateSquareRect();

        if (this.mirror == null) {
            this.mirror = new MirrorComposer(this.getContext(), sourceBitmap, LayoutType.MIRROR_TYPE_TWO, this.getWidth(), this.getHeight(), backgroundClip);
            this.mirror.setPaths(this.pathList);
            this.mirror.setRect(this.squareRect);
            this.mirror.setMirrorType(mirrorType);
        } else {
            this.mirror.setPaths(this.pathList);
            this.mirror.setRect(this.squareRect);
            // Unlike setFourMirrorType, an existing composer here also picks up the latest
            // background clip.
            this.mirror.setBackgroundClip(this.backgroundClip);
            this.mirror.setMirrorType(mirrorType);
        }
        this.invalidate();
    }



    public void init(Context context) {
        // Forces software rendering for this view from Honeycomb on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        this.context = context;

        this.strokePaint = new Paint();
        this.strokePaint.setStrokeWidth((float) this.brushSize);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setColor(this.drawColor);
        // A new empty history list; calling init again also clears finishedStrokes.
        this.strokeHistory = new ArrayList<>();
        this.finishedStrokes.clear();
        this.cursorPaint = new Paint();
        this.cursorPaint.setStrokeWidth(12.0F);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setColor(Color.WHITE);
        this.cursorPaint.setStrokeCap(Paint.Cap.SQUARE);
        this.cursorPaint.setAntiAlias(true);
        this.cursorPaint.setDither(true);
        this.invalidate();
    }

    // Receives the item and touch state that GestureHandler passes to notifyTap.
    public interface TapListener {
        void onTap(Object item, TouchState touchState);
    }

    // Has no methods, and setOnButtonClickListener keeps nothing it is given.
    public interface ButtonClickListener {
    }
}
