/*
 * Lets the user remove parts of a bitmap by finger strokes, by a tap handed to a native remover,
 * or by a native cleanup pass, and lets them pan, zoom and rotate the image. Touch input is routed
 * by mode flags. Auto mode sends a tap to a background task. Plain mode builds a stroke path that
 * is baked into a new working bitmap on finger up. Zoom mode feeds the rotation and scale
 * detectors and pans with one finger. Each baked result is pushed into a BitmapHistory for undo
 * and redo, and is mostly also stored in the static AppDirectories.placeholderBitmap. The working
 * bitmap is static, so every instance of this view reads and replaces the same one.
 */
package com.km.camera3d.advanceedit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;
import com.km.camera3d.R;
import com.km.camera3d.utils.AppDirectories;
import com.km.camera3d.utils.BitmapHistory;
import com.km.camera3d.utils.BitmapUtils;
import com.km.camera3d.utils.PaintedPath;
import com.km.camera3d.utils.RotationDetector;
import com.km.camera3d.utils.ScaleDetector;

import java.util.ArrayList;

public class EraseView extends View implements RotationDetector.OnRotationListener, ScaleDetector.OnScaleListener {
    /**
     * Static, so it is shared by all instances; onDraw, both background tasks, undo, redo and
     * getErasedBitmap read or replace it.
     */
    private static Bitmap workBitmap;
    boolean maskMode;
    Paint bitmapPaint;
    private Canvas maskCanvas;
    private Path currentPath;
    private Paint strokePaint, circlePaint;
    private Paint fillPaint;
    private float loupeScale = 1.0f;
    private float lastX;
    private float lastY;
    /**
     * Finished strokes waiting to be baked; finishStroke adds the current one, bakes, then clears,
     * so the list is empty again once it returns.
     */
    private ArrayList<PaintedPath> strokes = new ArrayList<>();
    private boolean loupeOnLeft = true;
    private BitmapHistory editHistory;
    private RotationDetector rotationDetector;
    private ScaleDetector scaleDetector;
    private float scale;
    private float xTranslate;
    private float yTranslate;
    private Bitmap loupeBitmap;
    private Rect magnifierRect;
    private Rect loupeRect;
    private Bitmap glassBitmap;
    /**
     * Angle of the rotation gesture in progress; drawing always uses rotationAngle plus this, and
     * a finger up in zoom mode folds it into rotationAngle.
     */
    private float gestureRotation = 0.0f;
    private float downX;
    private float downY;
    private Rect destRect, sourceRect;
    private Path cursorPath;
    private Bitmap originalBitmap;
    public boolean zoomMode = false;
    private boolean effectMode = false;
    private float rotationAngle = 0.0f;
    /**
     * Touch point in bitmap space, written by getExactTouchPoint and read by drawLoupe to pick the
     * magnified area.
     */
    private float mappedX;
    private float mappedY;
    /**
     * Pan offset in view pixels, applied before zoom and rotation when drawing and undone first
     * when mapping touches back.
     */
    private float translateX = 0.0f, translateY = 0.0f;
    private boolean showLoupe = false;
    private boolean edited = false;
    int pointerCount = 0;
    private float lastTouchX = 0.0f, lastTouchY = 0.0f;
    public boolean autoMode = false;
    private float deltaX = 0.0f, deltaY = 0.0f;
    private boolean panning = false;
    private Context context;
    /**
     * Passed unchanged to the native remover by MagicEraseTask.
     */
    private float tolerance;
    private int strokeColor = Color.TRANSPARENT;
    private AutoRemoverListener autoRemoverListener;
    private int screenWidth;
    private float zoomScale = 1.0f;
    /**
     * Width in view pixels; baking divides it by zoomScale so the erased band matches what was
     * seen on screen.
     */
    private int strokeWidth = 50;

    /**
     * All three constructors share this setup: initialize builds paints, history and loupe
     * buffers, then both detectors are created with this view as their listener.
     */
    public EraseView(Context context) {
        super(context);
        this.context = context;
        initialize(this.context);
        rotationDetector = new RotationDetector(this);
        scaleDetector = new ScaleDetector(this);
    }

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize(this.context);
        rotationDetector = new RotationDetector(this);
        scaleDetector = new ScaleDetector(this);
    }

    public EraseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initialize(this.context);
        rotationDetector = new RotationDetector(this);
        scaleDetector = new ScaleDetector(this);
    }

    /**
     * Appends a straight segment and remembers its end, which finishStroke uses to close the path.
     */
    private void extendStroke(final float x, final float y) {
        this.currentPath.lineTo(x, y);
        this.lastX = x;
        this.lastY = y;

    }

    /**
     * Restarts the path at the touch point and clears the loupe cursor trail, so each stroke's
     * trail in the loupe starts fresh.
     */
    private void startStroke(final float x, final float y) {
        this.currentPath.reset();
        this.currentPath.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
        this.cursorPath.reset();
    }

    /**
     * Bakes the finished stroke into a new working bitmap and placeholder, records the working
     * bitmap in history, then empties the stroke list so the next stroke starts clean.
     */
    private void finishStroke() {
        this.currentPath.lineTo(this.lastX, this.lastY);
        this.strokes.add(new PaintedPath(currentPath, strokeWidth, strokeColor, strokePaint));
        // A fresh path is in place before baking, so getErasedBitmap draws the finished stroke
        // only through the strokes list.
        currentPath = new Path();
        workBitmap = getErasedBitmap();
        // Built from the previous placeholder plus the same strokes; it must run before strokes is
        // cleared below.
        AppDirectories.placeholderBitmap=getOrignalErasedBitmap();
        System.gc();
        editHistory.pushBitmap(workBitmap);
        strokes.clear();
        invalidate();
        cursorPath.reset();
    }

    // Maps the last touch point from view coordinates into the rotated and zoomed bitmap space.
    private void getExactTouchPoint() {
        mappedX = this.downX - translateX;
        mappedY = this.downY - translateY;
        Matrix rotateMatrix = new Matrix();
        // Rotating by 360 minus the total angle undoes the rotation; since it and the uniform zoom
        // share the view centre as pivot, their order does not change the result. Example: no pan,
        // no rotation, zoomScale 2, 1000x1000 view: a touch at (700, 500) becomes (500 + 200 *
        // 0.5, 500) = (600, 500).
        rotateMatrix.postRotate(360.0f - (rotationAngle + gestureRotation), getWidth() / 2, getHeight() / 2);
        rotateMatrix.postScale(1.0f / zoomScale, 1.0f / zoomScale, getWidth() / 2, getHeight() / 2);
        float[] coord = {mappedX, mappedY};
        rotateMatrix.mapPoints(coord);
        mappedX = coord[0];
        mappedY = coord[1];
    }

    /**
     * Fits the original bitmap's aspect ratio inside the view: full view width with centred height
     * first, and if that is too tall, full height with centred width. Example: a 2000x1000 bitmap
     * in a 1080x1920 view gives ratio 2, height 540 and top (1920 - 540) / 2 = 690, so destRect is
     * (0, 690, 1080, 1230).
     */
    private void computeDestRect() {
        float aspectRatio = 1.0f * this.originalBitmap.getWidth() / (1.0f * this.originalBitmap.getHeight());

        float tempHeight = getWidth() * 1.0f / aspectRatio;
        float tempWidth = getWidth() * 1.0f;

        RectF destRectF = new RectF();
        destRectF.top = (getHeight() - tempHeight) / 2.0f;
        destRectF.bottom = (getHeight() - tempHeight) / 2.0f;
        destRectF.left = 0.0f;
        destRectF.right = 0.0f;

        if (tempHeight > (1.0f * getHeight())) {
            tempHeight = getHeight() * 1.0f;
            tempWidth = (getHeight() * 1.0f) * aspectRatio;
            destRectF.left = (getWidth() - tempWidth) / 2.0f;
            destRectF.right = (getWidth() - tempWidth) / 2.0f;
            destRectF.top = 0.0f;
            destRectF.bottom = 0.0f;
        }

        this.destRect = new Rect((int) destRectF.left, (int) destRectF.top,
                (int) (destRectF.left + tempWidth), (int) (destRectF.top + tempHeight));

    }

    /**
     * Runs only when the working bitmap is smaller than the view in both directions. It then picks
     * the smaller of the two ratios, the largest zoom at which the whole bitmap fits, and seeds
     * the scale detector with it so pinches continue from that zoom. Example: 500x400 in 1000x1000
     * gives scaleX 2 and scaleY 2.5; 400 * 2 = 800 fits the height, so zoomScale becomes 2.
     */
    private void fitBitmapToView() {
        if (workBitmap.getWidth() >= getWidth() || workBitmap.getHeight() >= getHeight())
            return;

        float canvasViewWidth = getWidth() * 1.0f;
        float canvasViewHeight = getHeight() * 1.0f;
        float canvasBitmapWidth = workBitmap.getWidth();
        float canvasBitmapHeight = workBitmap.getHeight();

        float scaleY = canvasViewHeight / canvasBitmapHeight;
        float scaleX = canvasViewWidth / canvasBitmapWidth;

        if ((canvasBitmapHeight * scaleX) <= canvasViewHeight) {
            zoomScale = scaleX;
        } else {
            zoomScale = scaleY;
        }

        scaleDetector.setScale(zoomScale);

    }

    /**
     * The paint uses SRC_IN, so the original shows only where the canvas already holds alpha, that
     * is over the parts not erased.
     */
    private void drawOriginal(Canvas canvas) {
        if (this.originalBitmap != null)
            canvas.drawBitmap(this.originalBitmap, 0.0f, 0.0f, this.bitmapPaint);
    }

    /**
     * Changes the path in place: it is moved by the offset, then rotated and scaled about
     * (canvasWidth, canvasHeight), which callers pass as the canvas centre.
     */
    private void transformPath(Path path, float rotate, float translateX, float translateY, float scale, float canvasWidth, float canvasHeight) {
        path.offset(translateX, translateY, path);
        Matrix pathMatrix = new Matrix();
        pathMatrix.postRotate(rotate, canvasWidth, canvasHeight);
        pathMatrix.postScale(scale, scale, canvasWidth, canvasHeight);
        path.transform(pathMatrix);
    }

    // Maps a view point back into bitmap coordinates by undoing translation, zoom and rotation.
    private float[] mapPoint(float x, float y, float rotate, float translateX, float translateY, float scale, float canvasWidth, float canvasHeight) {
        Matrix rotateMatrix = new Matrix();
        // Steps run in the reverse of onDraw's transform. Example: translate (100, 0), scale 2, no
        // rotation, centre (500, 500): point (700, 500) becomes (600, 500), then 500 + 100 / 2
        // gives (550, 500).
        rotateMatrix.postTranslate(-translateX, -translateY);
        rotateMatrix.postScale(1.0f / scale, 1.0f / scale, canvasWidth, canvasHeight);
        rotateMatrix.postRotate(-rotate, canvasWidth, canvasHeight);

        float[] coord = {x, y};
        rotateMatrix.mapPoints(coord);
        return coord;
    }

    public float getScale() {
        return this.scale;
    }

    public float getXTranslate() {
        return this.xTranslate;
    }

    public float getYTranslate() {
        return this.yTranslate;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        if (workBitmap != null)
            workBitmap.recycle();
        if (AppDirectories.placeholderBitmap != null) {
            AppDirectories.placeholderBitmap.recycle();
            AppDirectories.placeholderBitmap = null;
        }
        System.gc();
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (!zoomMode && workBitmap != null && !workBitmap.isRecycled()) {

            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.scale(zoomScale, zoomScale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(rotationAngle + gestureRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawBitmap(workBitmap, 0.0f, 0.0f, null);
            canvas.restore();

            canvas.save();
            canvas.translate(0, 0);
            canvas.scale(1, 1, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(0, canvas.getWidth() / 2, canvas.getHeight() / 2);

            for (PaintedPath path : strokes) {
                path.draw(canvas);
            }

            // In erase mode the paint uses CLEAR, so the path cuts a transparent band through the
            // bitmap just drawn on this canvas.
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(currentPath, strokePaint);
            if (originalBitmap != null) {
                canvas.save();
                canvas.translate(translateX, translateY);
                canvas.scale(zoomScale, zoomScale, canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.rotate(rotationAngle + gestureRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
                canvas.drawBitmap(originalBitmap, 0.0f, 0.0f, bitmapPaint);
                canvas.restore();
            }
            canvas.restore();


        } else if (workBitmap != null && !workBitmap.isRecycled() && zoomMode) {

            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.scale(zoomScale, zoomScale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.rotate(rotationAngle + gestureRotation, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawBitmap(workBitmap, 0.0f, 0.0f, null);

            for (PaintedPath path : strokes) {
                path.draw(canvas);
            }

            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(currentPath, strokePaint);
            drawOriginal(canvas);
            canvas.restore();
        }


        // Drawn last so the loupe sits above the image; the touch point is remapped first because
        // drawLoupe samples around mappedX and mappedY.
        if (showLoupe && !zoomMode) {
            getExactTouchPoint();
            drawLoupe(canvas);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        pointerCount = event.getPointerCount();

        if (isAutoMode()) {
            setEdited(true);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Raw view coordinates; MagicEraseTask maps them into bitmap space itself.
                Integer[] point = {(int) event.getX(), (int) event.getY()};
                new MagicEraseTask().execute(point);
            }

        } else if (!isZoomMode() && !isEffectMode()) {
            setEdited(true);
            this.downX = event.getX();
            this.downY = event.getY();
            final int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(this.downX, this.downY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw view coordinates are stored; getErasedBitmap maps the path into bitmap
                    // space only when baking.
                    extendStroke(this.downX, this.downY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    showLoupe = false;
                    finishStroke();
                    break;
            }
        } else if (isZoomMode() && !isEffectMode()) {
            rotationDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            final int action = event.getAction();

            // getAction is compared unmasked, so secondary-pointer down and up events match none
            // of these cases.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture measures its rotation from zero; earlier turns are already
                    // kept in rotationAngle.
                    gestureRotation = 0;
                    if (pointerCount <= 1)
                        handlePan(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pointerCount = event.getPointerCount();
                    if (pointerCount <= 1)
                        handlePan(event);
                    break;
                case MotionEvent.ACTION_UP:
                    lastTouchX = 0.0f;
                    lastTouchY = 0.0f;
                    // Folds the gesture's angle into the stored rotation so the next gesture adds
                    // on top of it.
                    rotationAngle += gestureRotation;
                    gestureRotation = 0.0f;
                    break;
            }
        }
        return true;
    }

    /**
     * Moves the image by each move's finger delta. A down turns panning on; a scale or rotation
     * callback turns it off, so after a pinch the image stays put until the next single-finger
     * down. Example: last point (100, 200), move to (130, 190): translateX grows by 30 and
     * translateY shrinks by 10.
     */
    private void handlePan(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                panning = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (panning) {
                    deltaX = event.getX() - lastTouchX;
                    deltaY = event.getY() - lastTouchY;
                    translateX += deltaX;
                    translateY += deltaY;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                lastTouchX = 0.0f;
                lastTouchY = 0.0f;
                deltaX = 0.0f;
                deltaY = 0.0f;
                panning = false;
                break;
        }
    }


    /**
     * Takes the detector's running scale as the new absolute zoom rather than multiplying it in;
     * fitBitmapToView seeds that running value.
     */
    private void applyScale(float scaleFactor) {
        panning = false;
        zoomScale = scaleFactor;
    }


    @Override
    public void onRotation(RotationDetector rotationDetector) {
        if (isZoomMode()) {
            panning = false;
            gestureRotation = rotationDetector.getAngle();
            invalidate();
        }

    }

    @Override
    public void onScale(ScaleDetector scaleDetector) {
        if (isZoomMode()) {
            applyScale(scaleDetector.getScale());
            invalidate();
        }
    }

    public boolean isEdited() {
        return edited;
    }

    public boolean isEffectMode() {
        return effectMode;
    }

    public boolean isZoomMode() {
        return zoomMode;
    }

    public boolean isAutoMode() {
        return autoMode;
    }

    public void setAutoMode(boolean isAutoMode) {
        this.autoMode = isAutoMode;
    }

    @SuppressLint("NewApi")
    private void initialize(Context context) {
        screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        editHistory = new BitmapHistory(getContext());
        this.context = context;
        currentPath = new Path();
        cursorPath = new Path();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);

        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setColor(Color.TRANSPARENT);
        setMaskMode(false);

        // An offscreen software layer lets the CLEAR and SRC_IN modes used in drawing combine with
        // this view's own pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);

        glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
        magnifierRect = new Rect();
        loupeRect = new Rect(0, 0, screenWidth / 2 - 20, screenWidth / 2 - 20);
        sourceRect = new Rect(0, 0, loupeRect.width(), loupeRect.height());
        loupeBitmap = Bitmap.createBitmap(loupeRect.width(), loupeRect.height(), Bitmap.Config.ARGB_8888);
        // Every loupe frame is composed on this canvas into loupeBitmap before drawLoupe paints it
        // on screen.
        maskCanvas = new Canvas(loupeBitmap);
        BitmapFactory.decodeResource(getResources(), R.drawable.tr_tile);

        circlePaint = new Paint();
        circlePaint.setColor(Color.DKGRAY);

        bitmapPaint = new Paint();
        // SRC_IN keeps the destination's alpha, which is how the original overlay follows the
        // erased shape.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    }

    /**
     * Replaces the working bitmap and placeholder with the history's previous bitmap; a null
     * result leaves both as they were but still redraws.
     */
    public void undo() {
        if (editHistory.canUndo()) {
            Bitmap bmp = editHistory.undo();
            if (bmp != null) {
                workBitmap = bmp;
                AppDirectories.placeholderBitmap=bmp;
                System.gc();
            }
            invalidate();
        }
    }

    /**
     * Mirrors undo, stepping forward through the history instead.
     */
    public void redo() {

        if (editHistory.canRedo()) {
            Bitmap bmp = editHistory.redo();
            if (bmp != null) {
                workBitmap = bmp;
                AppDirectories.placeholderBitmap=bmp;
                System.gc();
            }
            invalidate();
        }
    }

    /**
     * Clears the history, then recycles and nulls both shared bitmaps; with workBitmap null,
     * onDraw draws no image afterwards.
     */
    public void recycleBitmaps() {
        editHistory.clearAll(context);
        if (workBitmap != null && !workBitmap.isRecycled()) {
            workBitmap.recycle();
            workBitmap = null;
        }
        if (AppDirectories.placeholderBitmap != null) {
            AppDirectories.placeholderBitmap.recycle();
            AppDirectories.placeholderBitmap = null;
        }
        System.gc();
    }

    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
    }

    public void startCleanup(int diameter) {
        new CleanupTask(diameter).execute();
    }

    /**
     * In mask mode strokes paint an opaque light grey instead of clearing; switching back restores
     * CLEAR with a transparent colour and drops any mask filter.
     */
    public void setMaskMode(boolean maskMode) {
        this.maskMode = maskMode;
        if (maskMode) {
            strokePaint.setXfermode(null);
            strokePaint.setColor(Color.parseColor("#e5e5e5"));
        } else {
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            strokePaint.setColor(Color.TRANSPARENT);
            strokePaint.setMaskFilter(null);
        }
    }


    /**
     * Swaps in the bitmap without scaling or fitting and records it in history; the placeholder
     * keeps its previous bitmap.
     */
    public void setEffectBitmap(Bitmap bmp) {
        workBitmap = bmp;
        editHistory.pushBitmap(bmp);
        invalidate();
    }


    public void setOnAutoRemoverCompleteListener(AutoRemoverListener listener) {
        this.autoRemoverListener = listener;
    }

    /**
     * Scales both bitmaps to the view's size, so the view must already be laid out. destRect is
     * computed from the original's size before it is scaled. A null display bitmap makes this a
     * no-op, and a null original keeps any earlier one.
     */
    public void setBitmaps(Bitmap displayBmp, final Bitmap orignalBitmap) {
        if (displayBmp == null)
            return;

        this.workBitmap = displayBmp;
        workBitmap = BitmapUtils.scaleBitmap(workBitmap, getWidth(), getHeight());

        if (orignalBitmap != null) {
            this.originalBitmap = orignalBitmap;
            computeDestRect();
            this.originalBitmap = BitmapUtils.scaleBitmap(this.originalBitmap, getWidth(), getHeight());
        }

        fitBitmapToView();

        // The scaled bitmap becomes both the placeholder and a new history entry.
        AppDirectories.placeholderBitmap=workBitmap;

        editHistory.pushBitmap(workBitmap);
        invalidate();
    }

    /**
     * The argument is not read: any live original is recycled and the field cleared, so later
     * draws skip the original overlay.
     */
    public void setOriginalBmp(Object object) {
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            System.gc();
        }
        originalBitmap = null;

    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
    }

    public void setZoom(boolean zoomMode) {
        this.zoomMode = zoomMode;
        invalidate();
    }

    public void setStrokeWidth(int w) {
        this.strokeWidth = w;
    }

    /**
     * Bakes pending strokes into a view-sized ARGB_4444 copy of the working bitmap. Each path is
     * moved back by the pan, rotated back and scaled by the inverse zoom about the canvas centre,
     * and the stroke width is divided the same way, so the erased band lands in bitmap
     * coordinates. Example: zoomScale 2 turns a 50-pixel stroke into 25. The paths are changed in
     * place, and the shared width is restored before the original is overlaid.
     */
    public Bitmap getErasedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        if (!workBitmap.isRecycled()) {
            canvas.drawBitmap(workBitmap, 0.0f, 0.0f, null);
        }
        for (PaintedPath path : strokes) {
            Path strokePath = path.getPath();
            strokePaint.setStrokeWidth(path.getStrokeWidth() * (1.0f / zoomScale));
            transformPath(strokePath, 360.0f - rotationAngle, -translateX, -translateY, 1.0f / zoomScale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            canvas.drawPath(strokePath, strokePaint);
        }
        strokePaint.setStrokeWidth(strokeWidth * (1.0f / zoomScale));
        transformPath(currentPath, 360.0f - rotationAngle, -translateX, -translateY, 1.0f / zoomScale, canvas.getWidth() / 2, canvas.getHeight() / 2);
        canvas.drawPath(currentPath, strokePaint);
        strokePaint.setStrokeWidth(strokeWidth);
        drawOriginal(canvas);
        return bitmap;
    }

    public Bitmap getOriginalBitmap() {
        return this.originalBitmap;
    }


    /**
     * Same bake onto the placeholder, but strokes are drawn as they are and only the current
     * path's width is divided by zoomScale. The placeholder must be non-null here, as its
     * isRecycled is called directly.
     */
    public Bitmap getOrignalErasedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        if (!AppDirectories.placeholderBitmap.isRecycled()) {
            canvas.drawBitmap(AppDirectories.placeholderBitmap, 0.0f, 0.0f, null);
        }
        for (PaintedPath path : strokes) {
            path.draw(canvas);
        }
        strokePaint.setStrokeWidth(strokeWidth * (1.0f / zoomScale));
        canvas.drawPath(currentPath, strokePaint);
        strokePaint.setStrokeWidth(strokeWidth);
        drawOriginal(canvas);
        return bitmap;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public Rect getDestRect() {
        return destRect;
    }

    /**
     * Renders a circular magnifier. The area around mappedX, mappedY is clipped to a circle in
     * loupeBitmap and overlaid with the cursor trail, the original and the glass frame. The result
     * is painted into loupeRect over a grey disc, turned by the image's rotation.
     */
    public void drawLoupe(Canvas canvas) {

        // A left edge of 0 means not yet placed; it starts 20 pixels from the left, centred
        // vertically.
        if (loupeRect.left == 0)
            this.loupeRect.offsetTo(20, canvas.getHeight() / 2 - loupeRect.height() / 2);
        if (getWidth() / 2 < loupeRect.right)
            loupeOnLeft = true;
        else if (getWidth() / 2 > loupeRect.left)
            loupeOnLeft = false;

        // When the finger is under the loupe it is moved to the left or the right edge, as
        // loupeOnLeft says, so it stops covering the touch point.
        if (loupeRect.contains((int) downX, (int) downY) && loupeOnLeft)
            loupeRect.offsetTo(20, canvas.getHeight() / 2 - loupeRect.height() / 2);

        if (loupeRect.contains((int) downX, (int) downY) && !loupeOnLeft)
            loupeRect.offsetTo(canvas.getWidth() - (loupeRect.width() + 20), canvas.getHeight() / 2 - loupeRect.height() / 2);

        // At loupeScale 1 the sampled square is half the loupe's width and is stretched over the
        // whole loupe, a 2x magnification. Example: a 520-pixel loupe gives side 130, so a
        // 260-pixel square around the touch fills it.
        int factor = 4;
        int side = (int) (loupeRect.width() / factor * loupeScale);
        magnifierRect = new Rect((int) mappedX - side, (int) mappedY - side, (int) mappedX + side, (int) mappedY + side);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Path path = new Path();
        path.addCircle(sourceRect.centerX(), sourceRect.centerY(), sourceRect.width() / 2, Path.Direction.CW);
        maskCanvas.clipPath(path); // Makes the clip circular
        // The opaque disc gives the SRC_IN draw below a circular area, so only that part of the
        // bitmap is copied.
        maskCanvas.drawCircle(sourceRect.centerX(), sourceRect.centerY(), sourceRect.width() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (workBitmap != null && !workBitmap.isRecycled()) {
            maskCanvas.drawBitmap(workBitmap, magnifierRect, sourceRect, paint);
        }

        Paint cursorPaintLoupe = new Paint(strokePaint);
        // Doubling width and coordinates matches the 2x view: with strokeWidth 50, loupeScale 1
        // and zoom 1 the cursor is 100 pixels wide.
        cursorPaintLoupe.setStrokeWidth(strokeWidth * (1.0f / loupeScale) * 2.0f / zoomScale);
        final float lastX = mappedX * 2.0f;
        final float lastY = mappedY * 2.0f;

        if (cursorPath.isEmpty())
            cursorPath.moveTo(lastX, lastY);
        else
            cursorPath.lineTo(lastX, lastY);

        // The trail is shifted so its newest point sits at the loupe centre for drawing, then
        // shifted back so later points append in the same doubled space.
        cursorPath.offset(-lastX, -lastY);
        cursorPath.offset(loupeRect.width() / 2, loupeRect.width() / 2);
        maskCanvas.drawPath(cursorPath, cursorPaintLoupe);
        cursorPath.offset(-(loupeRect.width() / 2), -(loupeRect.width() / 2));
        cursorPath.offset(lastX, lastY);

        if (originalBitmap != null) {
            maskCanvas.drawBitmap(originalBitmap, magnifierRect, sourceRect, bitmapPaint);
        }

        if (glassBitmap != null && !glassBitmap.isRecycled() && sourceRect != null && sourceRect.width() > 0 && sourceRect.height() > 0) {
            maskCanvas.drawBitmap(glassBitmap, null, sourceRect, null);
        } else if (glassBitmap == null || glassBitmap.isRecycled()) {
            glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);
        }
        canvas.drawCircle(loupeRect.centerX(), loupeRect.centerY(), loupeRect.width() / 2, circlePaint);
        canvas.save();
        // Turns the loupe by the image's angle so the magnified area matches the rotated image on
        // screen.
        canvas.rotate(rotationAngle + gestureRotation, loupeRect.centerX(), loupeRect.centerY());
        canvas.drawBitmap(loupeBitmap, null, loupeRect, null);
        canvas.restore();
    }

    /**
     * Recycles the glass, the loupe buffer and the working bitmap without nulling those fields,
     * and recycles and nulls the placeholder.
     */
    public void releaseResources() {
        if (glassBitmap != null) {
            glassBitmap.recycle();
        }
        if (loupeBitmap != null) {
            loupeBitmap.recycle();
        }
        if (workBitmap != null) {
            workBitmap.recycle();
        }
        if (AppDirectories.placeholderBitmap != null) {
            AppDirectories.placeholderBitmap.recycle();
            AppDirectories.placeholderBitmap = null;
        }
        System.gc();

    }

    /**
     * MagicEraseTask calls this after every tap, hit or miss, and without a null check, so a
     * listener must be set before auto mode is used.
     */
    public interface AutoRemoverListener {
        void onComplete();
    }

    /**
     * Runs the native cleanup with the working bitmap's centre and size and the given diameter. The
     * non-cancelable dialog blocks input until it finishes.
     */
    private class CleanupTask extends AsyncTask<Void, Integer, Void> {
        private int diameter;
        private ProgressDialog dialog;
        private boolean cleaned;

        public CleanupTask(int diameter) {
            this.diameter = diameter;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage("Applying Cleanup tool...");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Set before any work, so onPostExecute always records the result in history.
            cleaned = true;
            // Flattens the bitmap to ARGB ints with a row stride equal to the width for the native
            // call; the returned array is wrapped in a new bitmap of the same size.
            int[] pixel = new int[workBitmap.getWidth() * workBitmap.getHeight()];
            workBitmap.getPixels(pixel, 0, workBitmap.getWidth(), 0, 0, workBitmap.getWidth(), workBitmap.getHeight());
            workBitmap = Bitmap.createBitmap(AutoBgRemoverNdkClass.removerFromNdkCleanUp(pixel, workBitmap.getWidth() / 2, workBitmap.getHeight() / 2, workBitmap.getWidth(), workBitmap.getHeight(), this.diameter),
                    workBitmap.getWidth(), workBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Redraws with the new working bitmap before it is pushed to history.
            invalidate();
            if (cleaned)
                editHistory.pushBitmap(workBitmap);
            dialog.dismiss();
            super.onPostExecute(result);
        }

    }

    /**
     * Maps a tapped view point into bitmap space and passes the pixels, that point and the
     * tolerance to the native remover. The non-cancelable dialog blocks input until it finishes.
     */
    private class MagicEraseTask extends AsyncTask<Integer, Integer, Bitmap> {
        private ProgressDialog dialog;
        private boolean erased;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage(getContext().getString(R.string.applying_magic_erase_tool));
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Integer... point) {
            // Uses the total angle, including any gesture in progress, so the point matches what
            // is on screen.
            float[] coordinates = mapPoint(point[0], point[1], rotationAngle + gestureRotation, translateX, translateY, zoomScale, getWidth() / 2, getHeight() / 2);
            int mappedX = (int) coordinates[0];
            int mappedY = (int) coordinates[1];

            // Accepts x from 0 to the width - 1 and y from 0 to the height - 1; points outside give
            // the toast instead.
            if (mappedX < 0 || mappedY < 0 || mappedX >= workBitmap.getWidth() || mappedY >= workBitmap.getHeight()) {
                erased = false;
                return null;
            }

            erased = true;
            int[] pixel = new int[workBitmap.getWidth() * workBitmap.getHeight()];
            workBitmap.getPixels(pixel, 0, workBitmap.getWidth(), 0, 0, workBitmap.getWidth(), workBitmap.getHeight());
            workBitmap = Bitmap.createBitmap(AutoBgRemoverNdkClass.removerFromNdk(pixel, (int) coordinates[0], (int) coordinates[1], workBitmap.getWidth(), workBitmap.getHeight(), tolerance),
                    workBitmap.getWidth(), workBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            invalidate();
            // Called before the hit check, so it runs for misses too.
            autoRemoverListener.onComplete();
            if (erased) {
                // Only a hit updates the placeholder and history; a miss leaves both as they were.
                AppDirectories.placeholderBitmap=workBitmap;
                editHistory.pushBitmap(workBitmap);
            } else {
                Toast.makeText(context, R.string.please_touch_bitmap, Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
            super.onPostExecute(result);

        }

    }

}
