/*
 * Renders a split mirror scene from one piece, whose path sets the bounds, and a list of paths for
 * extra layers, with the set-up chosen by MirrorType. For LEFT_MIRROR the photo and source stay as
 * given, and transformed copies from MirrorBitmaps fill the mirrored side; RIGHT_MIRROR swaps them
 * so the originals fill the mirrored side. The constructor builds the bitmaps, then the clip
 * areas, then the layout rectangles, and single-finger drags move all four rectangles together.
 * TOP_MIRROR and BOTTOM_MIRROR set up no areas or rectangles, so for them draw paints nothing and
 * drags have no effect.
 */
package com.km.camera3d.threedmirrors.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;

import common.editor.shape.MirrorPiece;

import java.util.List;

public class MirrorLayout implements Mirror {
    private int angle;
    /**
     * The caller's RectF, overwritten in the constructor with the bounds of basePiece's path.
     */
    private RectF bounds;
    private MirrorPiece basePiece;
    private Context context;
    private boolean dragging;
    /**
     * Drag delta in whole pixels for the current move; ACTION_DOWN stores the absolute point here,
     * but each move recomputes it before moveRects reads it.
     */
    private int dx;
    private int dy;
    private MirrorMode mode;
    private Bitmap mirrorBitmap;
    private RectF mirrorClip;
    private RectF mirrorRect;
    /**
     * Painted in the second path layer: a transformed copy of the source for LEFT_MIRROR, the
     * untouched source for RIGHT_MIRROR.
     */
    private Bitmap mirroredSource;
    /**
     * The first path layer needs at least two paths and the second at least three;
     * computeClipBounds and draw both apply these size tests.
     */
    private List<Path> paths;
    private Bitmap photo;
    private Bitmap sourceBitmap;
    private int viewHeight;
    private int viewWidth;
    /**
     * Fixed at 1.1 here, so each image is laid out 10% larger than the smallest size that covers
     * its area, which leaves room to drag.
     */
    private float zoom;
    private MirrorType mirrorType = MirrorType.LEFT_MIRROR;
    private int lastX;
    private int lastY;
    private RectF mainRect;
    private RectF mainClip;
    private RectF leftRect;
    private RectF rightRect;
    private RectF leftBounds;
    private RectF rightBounds;

    /**
     * Only LEFT_MIRROR and RIGHT_MIRROR have cases in this class; the other two reach default
     * branches that leave the bitmaps, clips and rectangles null.
     */
    public enum MirrorType {
        LEFT_MIRROR,
        RIGHT_MIRROR,
        TOP_MIRROR,
        BOTTOM_MIRROR
    }

    /**
     * mirrorPiece and paths are used at once without null checks, and rect is written into rather
     * than copied.
     */
    public MirrorLayout(Context context, Bitmap source, Bitmap canvasBitmap, int width, int height, MirrorType type, int rotationAngle, MirrorMode mirrorMode, List<Path> paths, RectF rect, MirrorPiece mirrorPiece) {
        this.mode = MirrorMode.NORMAL;
        this.angle = -1;
        this.zoom = 1.1f;
        this.basePiece = mirrorPiece;
        this.bounds = rect;
        // computeBounds writes into rect itself, so the caller's rect now holds the piece bounds;
        // false allows a bounds estimate that may be larger than the exact shape.
        mirrorPiece.getPath().computeBounds(this.bounds, false);
        this.mode = mirrorMode;
        this.angle = rotationAngle;
        this.context = context;
        this.mirrorType = type;
        this.sourceBitmap = source;
        this.viewWidth = width;
        this.viewHeight = height;
        this.paths = paths;
        this.photo = canvasBitmap;
        // initBitmaps must come first because RIGHT_MIRROR replaces photo and sourceBitmap, and
        // layoutRects must measure the replaced bitmaps.
        initBitmaps();
        computeClipBounds();
        layoutRects();
    }

    private void initBitmaps() {
        switch (this.mirrorType) {
            case LEFT_MIRROR:
                // Uses the angle and mode given at construction; later setAngle and setMode calls
                // do not rebuild these bitmaps.
                this.mirrorBitmap = MirrorBitmaps.create(this.context.getResources(), this.photo, this.angle, this.mode);
                this.mirroredSource = MirrorBitmaps.create(this.context.getResources(), this.sourceBitmap, this.angle, this.mode);
                return;
            case RIGHT_MIRROR:
                // The originals go to the mirrored side, the transformed copies replace them
                this.mirrorBitmap = this.photo;
                // photo is reassigned only after its old value is kept in mirrorBitmap, so the
                // original survives; sourceBitmap follows the same two-step swap below.
                this.photo = MirrorBitmaps.create(this.context.getResources(), this.photo, this.angle, this.mode);
                this.mirroredSource = this.sourceBitmap;
                this.sourceBitmap = MirrorBitmaps.create(this.context.getResources(), this.sourceBitmap, this.angle, this.mode);
                return;
            // For the other types, mirrorBitmap and mirroredSource stay null.
            default:
                return;
        }
    }

    /**
     * getAction is compared unmasked; onTouch passes only single-pointer events, so no pointer
     * index bits are present.
     */
    private void handleTouch(MotionEvent event) {
        int action = event.getAction();
        // The deltas are measured from the previous event.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE && this.dragging) {
                    this.dx = (int) (event.getX() - this.lastX);
                    this.dy = (int) (event.getY() - this.lastY);
                    // Both cases call moveRects; the switch keeps the other types, whose
                    // rectangles are null, from reaching it.
                    switch (this.mirrorType) {
                        case LEFT_MIRROR:
                            moveRects();
                            break;
                        case RIGHT_MIRROR:
                            moveRects();
                            break;
                        default:
                            break;
                    }
                    // The last position advances even when moveRects undoes the offset, so a
                    // blocked drag is not stored up and replayed.
                    this.lastX = (int) event.getX();
                    this.lastY = (int) event.getY();
                    return;
                }
                return;
            }
            this.dragging = false;
            return;
        }
        // A drag starts only on ACTION_DOWN; any action other than DOWN, UP and MOVE, such as
        // CANCEL, leaves dragging as it was.
        this.dragging = true;
        this.dx = (int) event.getX();
        this.dy = (int) event.getY();
        this.lastX = (int) event.getX();
        this.lastY = (int) event.getY();
    }

    // Right half shows the original, left half the mirrored copy
    private void computeClipBounds() {
        switch (this.mirrorType) {
            case LEFT_MIRROR:
                // Both types use the same split: main runs from the centre of bounds to its right
                // edge, mirror from x = 0 to that centre.
                this.mainClip = new RectF(this.bounds.centerX(), this.bounds.top, this.bounds.right, this.bounds.bottom);
                this.mirrorClip = new RectF(0.0f, this.bounds.top, this.bounds.centerX(), this.bounds.bottom);
                this.leftBounds = new RectF();
                this.rightBounds = new RectF();
                // Path 0 is measured only when there are at least two paths, and path 1 only when
                // there are at least three; otherwise the rect stays all zeros.
                if (this.paths.size() > 1) {
                    this.paths.get(0).computeBounds(this.leftBounds, false);
                }
                if (this.paths.size() > 2) {
                    this.paths.get(1).computeBounds(this.rightBounds, false);
                    return;
                }
                return;
            case RIGHT_MIRROR:
                this.mainClip = new RectF(this.bounds.centerX(), this.bounds.top, this.bounds.right, this.bounds.bottom);
                this.mirrorClip = new RectF(0.0f, this.bounds.top, this.bounds.centerX(), this.bounds.bottom);
                this.leftBounds = new RectF();
                this.rightBounds = new RectF();
                if (this.paths.size() > 1) {
                    this.paths.get(0).computeBounds(this.leftBounds, false);
                }
                if (this.paths.size() > 2) {
                    this.paths.get(1).computeBounds(this.rightBounds, false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Scales each bitmap to cover its area, enlarged by the zoom factor
    private void layoutRects() {
        switch (this.mirrorType) {
            case LEFT_MIRROR: {
                // Cover scale: fit the width first, then switch to the height fit if the image
                // would fall short. Clip 300x600 with a 600x400 bitmap: 0.5 gives 200 < 600, so
                // the scale becomes 1.5, and with zoom 1.1 the rect is 990x660 around the clip
                // centre.
                float mainScale = this.mainClip.width() / this.sourceBitmap.getWidth();
                if (this.sourceBitmap.getHeight() * mainScale < this.mainClip.height()) {
                    mainScale = this.mainClip.height() / this.sourceBitmap.getHeight();
                }
                // getWidth() / 2 is integer division, so an odd width loses half a pixel: 601
                // gives 300.
                float mainLeft = this.mainClip.centerX() - (((this.sourceBitmap.getWidth() / 2) * mainScale) * this.zoom);
                float mainRight = this.mainClip.centerX() + (((this.sourceBitmap.getWidth() / 2) * mainScale) * this.zoom);
                float mainTop = this.mainClip.centerY() - (((this.sourceBitmap.getHeight() / 2) * mainScale) * this.zoom);
                float mainBottom = this.mainClip.centerY() + (((this.sourceBitmap.getHeight() / 2) * mainScale) * this.zoom);
                this.mainRect = new RectF(mainLeft, mainTop, mainRight, mainBottom);
                float mirrorScale = this.mirrorClip.width() / this.mirrorBitmap.getWidth();
                if (this.mirrorBitmap.getHeight() * mirrorScale < this.mirrorClip.height()) {
                    mirrorScale = this.mirrorClip.height() / this.mirrorBitmap.getHeight();
                }
                float mirrorLeft = this.mirrorClip.centerX() - (((this.mirrorBitmap.getWidth() / 2) * mirrorScale) * this.zoom);
                float mirrorRight = this.mirrorClip.centerX() + (((this.mirrorBitmap.getWidth() / 2) * mirrorScale) * this.zoom);
                float mirrorTop = this.mirrorClip.centerY() - (((this.mirrorBitmap.getHeight() / 2) * mirrorScale) * this.zoom);
                float mirrorBottom = this.mirrorClip.centerY() + (((this.mirrorBitmap.getHeight() / 2) * mirrorScale) * this.zoom);
                this.mirrorRect = new RectF(mirrorLeft, mirrorTop, mirrorRight, mirrorBottom);
                // The first path layer takes its proportions from sourceBitmap and the second from
                // mirrorBitmap. With too few paths, leftBounds is empty, the scale is 0, and
                // leftRect collapses to the point (0, 0).
                float leftPieceScale = this.leftBounds.width() / this.sourceBitmap.getWidth();
                if (this.sourceBitmap.getHeight() * leftPieceScale < this.leftBounds.height()) {
                    leftPieceScale = this.leftBounds.height() / this.sourceBitmap.getHeight();
                }
                float leftPieceLeft = this.leftBounds.centerX() - (((this.sourceBitmap.getWidth() / 2) * leftPieceScale) * this.zoom);
                float leftPieceRight = this.leftBounds.centerX() + (((this.sourceBitmap.getWidth() / 2) * leftPieceScale) * this.zoom);
                float leftPieceTop = this.leftBounds.centerY() - (((this.sourceBitmap.getHeight() / 2) * leftPieceScale) * this.zoom);
                float leftPieceBottom = this.leftBounds.centerY() + (leftPieceScale * (this.sourceBitmap.getHeight() / 2) * this.zoom);
                this.leftRect = new RectF(leftPieceLeft, leftPieceTop, leftPieceRight, leftPieceBottom);
                float rightPieceScale = this.rightBounds.width() / this.mirrorBitmap.getWidth();
                if (this.mirrorBitmap.getHeight() * rightPieceScale < this.rightBounds.height()) {
                    rightPieceScale = this.rightBounds.height() / this.mirrorBitmap.getHeight();
                }
                float rightPieceLeft = this.rightBounds.centerX() - (((this.mirrorBitmap.getWidth() / 2) * rightPieceScale) * this.zoom);
                float rightPieceRight = this.rightBounds.centerX() + (((this.mirrorBitmap.getWidth() / 2) * rightPieceScale) * this.zoom);
                float rightPieceTop = this.rightBounds.centerY() - (((this.mirrorBitmap.getHeight() / 2) * rightPieceScale) * this.zoom);
                float rightPieceBottom = this.rightBounds.centerY() + (rightPieceScale * (this.mirrorBitmap.getHeight() / 2) * this.zoom);
                this.rightRect = new RectF(rightPieceLeft, rightPieceTop, rightPieceRight, rightPieceBottom);
                return;
            }
            // Repeats the LEFT_MIRROR arithmetic unchanged; the result differs only through the
            // bitmaps that initBitmaps placed in the fields.
            case RIGHT_MIRROR: {
                float mainScale = this.mainClip.width() / this.sourceBitmap.getWidth();
                if (this.sourceBitmap.getHeight() * mainScale < this.mainClip.height()) {
                    mainScale = this.mainClip.height() / this.sourceBitmap.getHeight();
                }
                float mainLeft = this.mainClip.centerX() - (((this.sourceBitmap.getWidth() / 2) * mainScale) * this.zoom);
                float mainRight = this.mainClip.centerX() + (((this.sourceBitmap.getWidth() / 2) * mainScale) * this.zoom);
                float mainTop = this.mainClip.centerY() - (((this.sourceBitmap.getHeight() / 2) * mainScale) * this.zoom);
                float mainBottom = this.mainClip.centerY() + (((this.sourceBitmap.getHeight() / 2) * mainScale) * this.zoom);
                this.mainRect = new RectF(mainLeft, mainTop, mainRight, mainBottom);
                float mirrorScale = this.mirrorClip.width() / this.mirrorBitmap.getWidth();
                if (this.mirrorBitmap.getHeight() * mirrorScale < this.mirrorClip.height()) {
                    mirrorScale = this.mirrorClip.height() / this.mirrorBitmap.getHeight();
                }
                float mirrorLeft = this.mirrorClip.centerX() - (((this.mirrorBitmap.getWidth() / 2) * mirrorScale) * this.zoom);
                float mirrorRight = this.mirrorClip.centerX() + (((this.mirrorBitmap.getWidth() / 2) * mirrorScale) * this.zoom);
                float mirrorTop = this.mirrorClip.centerY() - (((this.mirrorBitmap.getHeight() / 2) * mirrorScale) * this.zoom);
                float mirrorBottom = this.mirrorClip.centerY() + (((this.mirrorBitmap.getHeight() / 2) * mirrorScale) * this.zoom);
                this.mirrorRect = new RectF(mirrorLeft, mirrorTop, mirrorRight, mirrorBottom);
                float leftPieceScale = this.leftBounds.width() / this.sourceBitmap.getWidth();
                if (this.sourceBitmap.getHeight() * leftPieceScale < this.leftBounds.height()) {
                    leftPieceScale = this.leftBounds.height() / this.sourceBitmap.getHeight();
                }
                float leftPieceLeft = this.leftBounds.centerX() - (((this.sourceBitmap.getWidth() / 2) * leftPieceScale) * this.zoom);
                float leftPieceRight = this.leftBounds.centerX() + (((this.sourceBitmap.getWidth() / 2) * leftPieceScale) * this.zoom);
                float leftPieceTop = this.leftBounds.centerY() - (((this.sourceBitmap.getHeight() / 2) * leftPieceScale) * this.zoom);
                float leftPieceBottom = this.leftBounds.centerY() + (leftPieceScale * (this.sourceBitmap.getHeight() / 2) * this.zoom);
                this.leftRect = new RectF(leftPieceLeft, leftPieceTop, leftPieceRight, leftPieceBottom);
                float rightPieceScale = this.rightBounds.width() / this.mirrorBitmap.getWidth();
                if (this.mirrorBitmap.getHeight() * rightPieceScale < this.rightBounds.height()) {
                    rightPieceScale = this.rightBounds.height() / this.mirrorBitmap.getHeight();
                }
                float rightPieceLeft = this.rightBounds.centerX() - (((this.mirrorBitmap.getWidth() / 2) * rightPieceScale) * this.zoom);
                float rightPieceRight = this.rightBounds.centerX() + (((this.mirrorBitmap.getWidth() / 2) * rightPieceScale) * this.zoom);
                float rightPieceTop = this.rightBounds.centerY() - (((this.mirrorBitmap.getHeight() / 2) * rightPieceScale) * this.zoom);
                float rightPieceBottom = this.rightBounds.centerY() + (rightPieceScale * (this.mirrorBitmap.getHeight() / 2) * this.zoom);
                this.rightRect = new RectF(rightPieceLeft, rightPieceTop, rightPieceRight, rightPieceBottom);
                return;
            }
            default:
                return;
        }
    }

    // Moves the images with the drag, mirrored ones in the opposite horizontal direction,
    // and undoes the whole move when the halves would no longer be covered
    private void moveRects() {
        // Only the two halves are tested against their clips, and a failure undoes all four
        // offsets, so the path layers move exactly when the halves do.
        this.mainRect.offset(this.dx, this.dy);
        this.mirrorRect.offset(-this.dx, this.dy);
        this.leftRect.offset(-this.dx, this.dy);
        this.rightRect.offset(this.dx, this.dy);
        // mirrorRect moves by -dx: with mirrorRect.right at mirrorClip.right + 15 and dx = 20,
        // right becomes mirrorClip.right - 5, which would expose the clip, so everything is put
        // back.
        if (this.mainRect.left > this.mainClip.left || this.mainRect.right < this.mainClip.right || this.mirrorRect.left > this.mirrorClip.left || this.mainRect.top > this.mainClip.top || this.mainRect.bottom < this.mainClip.bottom || this.mirrorRect.right < this.mirrorClip.right || this.mirrorRect.top > this.mirrorClip.top || this.mirrorRect.bottom < this.mirrorClip.bottom) {
            this.mainRect.offset(-this.dx, -this.dy);
            this.mirrorRect.offset(this.dx, -this.dy);
            // Each undo flips the sign used above; leftRect moved by -dx, so it returns by +dx.
            this.leftRect.offset(this.dx, -this.dy);
            this.rightRect.offset(-this.dx, -this.dy);
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Events with more than one pointer are dropped entirely, so a second finger neither moves
        // nor ends a drag.
        if (event.getPointerCount() <= 1) {
            handleTouch(event);
        }
    }

    @Override
    public MirrorMode getMode() {
        return this.mode;
    }

    @Override
    public int getAngle() {
        return this.angle;
    }

    @Override
    public void setMode(MirrorMode mode) {
        this.mode = mode;
    }

    @Override
    public void draw(Canvas canvas) {
        // The halves are painted first and the path layers over them; each save/restore pair
        // confines one clip to one bitmap.
        if (this.mainClip != null) {
            canvas.save();
            canvas.clipRect(this.mainClip);
            canvas.drawBitmap(this.photo, null, this.mainRect, null);
            canvas.restore();
        }
        if (this.mirrorClip != null) {
            canvas.save();
            canvas.clipRect(this.mirrorClip);
            canvas.drawBitmap(this.mirrorBitmap, null, this.mirrorRect, null);
            canvas.restore();
        }
        // The path-count test matches computeClipBounds, so a layer is drawn only when its bounds
        // were measured.
        if (this.leftBounds != null && this.paths.size() > 1) {
            canvas.save();
            canvas.clipPath(this.paths.get(0));
            canvas.drawBitmap(this.sourceBitmap, null, this.leftRect, null);
            canvas.restore();
        }
        if (this.rightBounds != null && this.paths.size() > 2) {
            canvas.save();
            canvas.clipPath(this.paths.get(1));
            canvas.drawBitmap(this.mirroredSource, null, this.rightRect, null);
            canvas.restore();
        }
    }

    @Override
    public void setAngle(int angle) {
        // The value is only stored; the bitmaps built at construction are not rebuilt.
        this.angle = angle;
    }

    /**
     * Does nothing; in this class, bitmaps are released only by onDestroy.
     */
    @Override
    public void recycle() {
    }

    @Override
    public void onDestroy() {
        // Recycles all four bitmaps, including the caller's own (photo and source for LEFT_MIRROR,
        // mirrorBitmap and mirroredSource for RIGHT_MIRROR), so they cannot be drawn afterwards;
        // the null checks make a second call do nothing.
        if (this.sourceBitmap != null) {
            this.sourceBitmap.recycle();
            this.sourceBitmap = null;
        }
        if (this.photo != null) {
            this.photo.recycle();
            this.photo = null;
        }
        if (this.mirrorBitmap != null) {
            this.mirrorBitmap.recycle();
            this.mirrorBitmap = null;
        }
        if (this.mirroredSource != null) {
            this.mirroredSource.recycle();
            this.mirroredSource = null;
        }
    }
}
