/*
 * Keeps one bitmap and a crop window, cropRect, in that bitmap's pixel space, and maps between it
 * and the screen with a matrix rebuilt from the view's current size before each draw and each
 * touch. Touches are converted into bitmap pixels, so moves and resizes work in image coordinates
 * at any display size, and the window is kept inside the image. Loading a Uri replaces the bitmap
 * and resets the window on the main thread, and setters that change the window's proportions also
 * reset it. getCroppedImageAsync needs a loaded bitmap first, or its listener receives a null
 * bitmap and an error.
 */
package com.km.cropperlibrary.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image fitted into the view with a crop window over it, a rectangle or an oval. Dragging
 * inside the window moves it, dragging a corner resizes it (keeping the aspect ratio when it is
 * fixed). Loading and cropping run off the main thread and report to the listeners on it.
 */
public class CropImageView extends View {

    public enum CropShape {RECTANGLE, OVAL}

    public enum ScaleType {FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE}

    public enum Guidelines {OFF, ON_TOUCH, ON}

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnGetCroppedImageCompleteListener {
        void onCropImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    /** Longest side a loaded image is subsampled to. */
    private static final int MAX_SIZE = 2048;
    /** The crop window first covers this part of the largest window that fits the image. */
    private static final float WINDOW_SCALE = 0.8f;

    /**
     * Touch states are negative so that 0..3 can name a corner in touchMode.
     */
    private static final int TOUCH_NONE = -2;
    private static final int TOUCH_MOVE = -1;

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    /**
     * Corner reach in view pixels (24dp), converted to bitmap pixels at each touch; the drawn
     * handles use a quarter of it.
     */
    private final float touchRadius;

    private Bitmap bitmap;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private CropShape cropShape = CropShape.RECTANGLE;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;
    private boolean showCropOverlay = true;
    private boolean showProgressBar = true;
    private boolean autoZoomEnabled = true;
    private int maxZoom = 4;

    private OnSetImageUriCompleteListener onSetImageUriCompleteListener;
    private OnGetCroppedImageCompleteListener onGetCroppedImageCompleteListener;

    /** TOUCH_NONE, TOUCH_MOVE or the index 0..3 of the dragged corner (clockwise from top-left). */
    private int touchMode = TOUCH_NONE;
    /**
     * The anchor is the corner held still while another is dragged; lastX and lastY are the
     * previous finger position in bitmap pixels, used for move deltas.
     */
    private float anchorX, anchorY, lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
    }

    /**
     * Returns at once; the decode runs in the background and the result arrives through
     * OnSetImageUriCompleteListener.
     */
    public void setImageUriAsync(Uri uri) {
        new LoadTask(uri).execute();
    }

    public void getCroppedImageAsync() {
        // The window is rounded to whole pixels now and the current bitmap is handed over, so a
        // later load or rotate does not change what this task cuts.
        Rect rect = new Rect();
        cropRect.round(rect);
        new CropTask(bitmap, rect).execute();
    }

    public void rotateImage(int degrees) {
        if (bitmap != null) {
            // Rotates the whole bitmap; at 90 degrees a 1000x500 image becomes 500x1000, so the
            // old window no longer fits and is reset.
            Matrix rotation = new Matrix();
            rotation.postRotate(degrees);
            setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true));
        }
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The old window was in the old bitmap's pixels, so it is recentred for the new one.
        resetCropRect();
    }

    /** Centres the largest window that fits the image (at the fixed ratio, if any), scaled down. */
    private void resetCropRect() {
        if (bitmap == null) {
            return;
        }
        // Example: a 1000x500 bitmap at a fixed 1:1 ratio gives 500x500, scaled to 400x400 at
        // (300, 50); without a fixed ratio the window is 800x400 at (100, 50).
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            // The side that is too long for the ratio is cut down, so the window fits inside the
            // image.
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        width *= WINDOW_SCALE;
        height *= WINDOW_SCALE;
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        cropRect.set(left, top, left + width, top + height);
        invalidate();
    }

    /** Maps bitmap pixels to the view: the image fitted and centred inside the padding. */
    private void updateMatrix() {
        // ScaleToFit.CENTER keeps the image's proportions, scales it to fit the padded area and
        // centres it; it is rebuilt on each use because the view size can change between calls.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()),
                Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!showCropOverlay) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF window = new RectF();
        // Both rectangles become view pixels for drawing; cropRect itself stays in bitmap pixels.
        matrix.mapRect(image);
        matrix.mapRect(window, cropRect);
        Path outside = new Path();
        // With even-odd filling, the area covered by both the image rect and the window is left
        // unfilled, so only the image outside the window is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(image, Path.Direction.CW);
        if (cropShape == CropShape.OVAL) {
            outside.addOval(window, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawOval(window, borderPaint);
        } else {
            outside.addRect(window, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawRect(window, borderPaint);
        }
        // ON_TOUCH shows the rule-of-thirds lines only while a move or corner drag is in progress.
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touchMode != TOUCH_NONE)) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, borderPaint);
                canvas.drawLine(window.left, y, window.right, y, borderPaint);
            }
        }
        // Same corner order as the touch code: top-left, top-right, bottom-right, bottom-left.
        float[] corners = {window.left, window.top, window.right, window.top, window.right, window.bottom, window.left, window.bottom};
        for (int i = 0; i < 8; i += 2) {
            canvas.drawCircle(corners[i], corners[i + 1], touchRadius / 4, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Rebuilt so that its inverse matches the image as drawn at the current size.
        updateMatrix();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        // The clamped point drives moves and resizes; the hit test on down uses the unclamped
        // point, so corner distances are measured where the finger really is.
        float x = Math.max(0, Math.min(point[0], bitmap.getWidth()));
        float y = Math.max(0, Math.min(point[1], bitmap.getHeight()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // touchRadius in bitmap pixels: at density 2.0 it is 48 view pixels, and if the
                // image is drawn at half size that becomes 96 bitmap pixels.
                float radius = inverse.mapRadius(touchRadius);
                float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top, cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
                // A touch inside the window means move unless a corner check below overrides it;
                // if several corners are in reach, the last one in the loop wins.
                touchMode = cropRect.contains(point[0], point[1]) ? TOUCH_MOVE : TOUCH_NONE;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(point[0] - corners[2 * i], point[1] - corners[2 * i + 1]) <= radius) {
                        touchMode = i;
                        // (2i+4) mod 8 gives the opposite corner: i=0 (top-left) anchors at
                        // entries 4 and 5, the bottom-right, and i=1 (top-right) anchors at 6 and
                        // 7, the bottom-left.
                        anchorX = corners[(2 * i + 4) % 8];
                        anchorY = corners[(2 * i + 5) % 8];
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                // Returning false when nothing was hit means the view receives no further events
                // of this gesture.
                return touchMode != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    // The deltas are clamped so the window stays inside the image: with left at
                    // 10, a move of -30 becomes -10.
                    float dx = Math.max(-cropRect.left, Math.min(x - lastX, bitmap.getWidth() - cropRect.right));
                    float dy = Math.max(-cropRect.top, Math.min(y - lastY, bitmap.getHeight() - cropRect.bottom));
                    cropRect.offset(dx, dy);
                } else if (touchMode != TOUCH_NONE) {
                    // The minimum size is the corner reach in bitmap pixels, so a drag cannot make
                    // either side shorter than that.
                    resize(x, y, inverse.mapRadius(touchRadius));
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the gesture; the redraw hides ON_TOUCH guidelines.
                touchMode = TOUCH_NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** Spans the window from the anchor (the corner opposite the dragged one) to the finger. */
    private void resize(float x, float y, float minSize) {
        // The finger and the anchor are both in bitmap pixels inside the image, so the window
        // spanned between them is too.
        float width = Math.abs(x - anchorX);
        float height = Math.abs(y - anchorY);
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            // Example at 1:1: anchor (700, 450) and finger (400, 100) give 300 wide by 350 high,
            // so the height drops to 300 and the window becomes (400, 150, 700, 450). A zero
            // height gives an infinite or NaN ratio, and either path ends with a zero side that
            // the size check below rejects.
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        // An update that is too small is dropped and the window keeps its last size, so the corner
        // stops instead of collapsing the window.
        if (width < minSize || height < minSize) {
            return;
        }
        // The window goes on whichever side of the anchor the finger is, so dragging past the
        // anchor flips the window over it.
        float left = x < anchorX ? anchorX - width : anchorX;
        float top = y < anchorY ? anchorY - height : anchorY;
        cropRect.set(left, top, left + width, top + height);
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        // Only a redraw is needed; the window itself is kept.
        invalidate();
    }

    public Guidelines getGuidelines() {
        return guidelines;
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public Pair<Integer, Integer> getAspectRatio() {
        // A new Pair on each call, so changing the returned pair does not affect the view.
        return new Pair<>(aspectRatioX, aspectRatioY);
    }

    /** A new ratio resets the crop window when the ratio is fixed. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // The window is reset only when the ratio is fixed, so a free window stays where the user
        // put it.
        if (aspectRatioX != this.aspectRatioX || aspectRatioY != this.aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            if (fixAspectRatio) {
                resetCropRect();
            }
        }
    }

    public boolean isFixedAspectRatio() {
        return fixAspectRatio;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        // Switching either way recentres the window, fitted to the ratio when fixing is turned on.
        if (fixAspectRatio != this.fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            resetCropRect();
        }
    }

    public boolean isShowCropOverlay() {
        return showCropOverlay;
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        invalidate();
    }

    public boolean isShowProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    public boolean isAutoZoomEnabled() {
        return autoZoomEnabled;
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.onSetImageUriCompleteListener = listener;
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        this.onGetCroppedImageCompleteListener = listener;
    }

    /** Decodes the Uri, subsampled so that its longest side is at most MAX_SIZE. */
    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final Uri uri;
        private Exception error;

        LoadTask(Uri uri) {
            this.uri = uri;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // A null Uri fails through the same path as an unreadable file and ends as the
                // error passed to the listener.
                if (uri == null) {
                    throw new FileNotFoundException("No image Uri");
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the size and consumes the stream, so the second pass
                // opens the Uri again.
                options.inJustDecodeBounds = true;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Doubles the sample size until the longest side fits: a 5000x3000 image stops at
                // 4 and decodes at about 1250x750. If the size pass could not read the image, both
                // sizes are -1 and the loop does not run.
                while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                    options.inSampleSize *= 2;
                }
                Bitmap loaded;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    loaded = BitmapFactory.decodeStream(in, null, options);
                }
                if (loaded == null) {
                    throw new IOException("Not an image: " + uri);
                }
                return loaded;
            } catch (Exception e) {
                // Any failure, such as a missing file or denied access, is kept for onPostExecute
                // instead of being thrown.
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap loaded) {
            // On failure the previous bitmap and window stay; the listener is told either way,
            // with error null on success.
            if (loaded != null) {
                setBitmap(loaded);
            }
            if (onSetImageUriCompleteListener != null) {
                onSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, error);
            }
        }
    }

    /** Cuts the window out of the bitmap it was made for. */
    private class CropTask extends AsyncTask<Void, Void, Bitmap> {
        private final Bitmap source;
        private final Rect rect;
        private Exception error;

        CropTask(Bitmap source, Rect rect) {
            this.source = source;
            this.rect = rect;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // source is the bitmap as it was at request time; if none was loaded, there is nothing
            // to crop.
            if (source == null) {
                error = new IllegalStateException("No image loaded");
                return null;
            }
            // The rect was rounded from a window kept inside the image, so it stays within
            // source's bounds.
            return Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height());
        }

        @Override
        protected void onPostExecute(Bitmap cropped) {
            // Runs on the main thread; cropped is null only when error is set.
            if (onGetCroppedImageCompleteListener != null) {
                onGetCroppedImageCompleteListener.onCropImageComplete(CropImageView.this, cropped, error);
            }
        }
    }
}
