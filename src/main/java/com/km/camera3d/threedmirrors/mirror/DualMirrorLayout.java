/*
 * Renders a split mirror scene on a canvas. The right half of a bounding rectangle shows a photo,
 * the left half shows a transformed copy built by MirrorBitmaps, and two path-shaped pieces on top
 * show rotated copies of a source image. The constructor sorts the pieces, derives the clip areas,
 * builds the bitmaps and lays out one destination rectangle per layer, in that order, because each
 * step reads fields the previous one set. Single-finger drags then shift all four rectangles
 * through handleTouch and moveRects, and draw paints the layers, each under its own clip.
 */
package com.km.camera3d.threedmirrors.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import common.editor.shape.MirrorPiece;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DualMirrorLayout implements Mirror {
    private int angle;
    private RectF bounds;
    private Context context;
    private boolean dragging;
    /**
     * Drag delta in whole pixels for the current move, read by moveRects; ACTION_DOWN stores the
     * absolute touch point here, but every move recomputes it before moveRects reads it.
     */
    private int dx;
    private int dy;
    private MirrorMode mode;
    private Bitmap mirrorBitmap;
    private RectF mirrorClip;
    private RectF mirrorRect;
    private Bitmap originalBitmap;
    /**
     * Sorted in place by the constructor, so the caller's list is reordered too; index 0 feeds the
     * left piece and index 1 the right, so at least two entries are required.
     */
    private List<MirrorPiece> pieces;
    private Bitmap sourceBitmap;
    private int viewHeight;
    private int viewWidth;
    /**
     * Fixed at 1.1 and never changed in this class; it makes each laid-out image 10% larger than
     * the smallest size that covers its area, which leaves slack for dragging.
     */
    private float zoom;
    private int lastX;
    private int lastY;
    private RectF mainRect;
    private RectF mainClip;
    private RectF leftRect;
    private RectF rightRect;
    private RectF leftBounds;
    private RectF rightBounds;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    /**
     * The bounds rectangle is kept by reference, not copied; the NORMAL mode and -1 angle set
     * first are overwritten at once by the arguments.
     */
    public DualMirrorLayout(Context context, Bitmap source, Bitmap canvasBitmap, int width, int height, int rotation, MirrorMode mirrorMode, List<MirrorPiece> pieces, RectF bounds) {
        this.mode = MirrorMode.NORMAL;
        this.angle = -1;
        this.zoom = 1.1f;
        this.mode = mirrorMode;
        this.angle = rotation;
        this.context = context;
        this.sourceBitmap = source;
        this.viewWidth = width;
        this.viewHeight = height;
        this.pieces = pieces;
        this.originalBitmap = canvasBitmap;
        // Pieces are drawn in ascending order
        Collections.sort(pieces, new Comparator<MirrorPiece>() {
            @Override
            public int compare(MirrorPiece piece, MirrorPiece other) {
                // Negative when piece has the lower order; pieces with equal order keep their
                // relative position because Collections.sort is stable.
                return piece.getOrder() - other.getOrder();
            }
        });
        // computeClipBounds and initBitmaps must both run before layoutRects, which divides the
        // clip and piece bounds by the bitmap sizes.
        this.bounds = bounds;
        computeClipBounds();
        initBitmaps();
        layoutRects();
    }

    private void initBitmaps() {
        // Uses the angle and mode given at construction; later setAngle or setMode calls only
        // store values and do not rebuild this bitmap.
        this.mirrorBitmap = MirrorBitmaps.create(this.context.getResources(), this.originalBitmap, this.angle, this.mode);
        // Each piece gets its own rotated copy of the source, turned by that piece's rotation in
        // degrees.
        this.leftBitmap = rotateBitmap(this.sourceBitmap, this.pieces.get(0).getRotation());
        this.rightBitmap = rotateBitmap(this.sourceBitmap, this.pieces.get(1).getRotation());
    }

    private void handleTouch(MotionEvent event) {
        // Any other action, such as ACTION_CANCEL, leaves dragging unchanged.
        int action = event.getAction();
        // getAction is compared unmasked; onTouch passes only single-pointer events, so no pointer
        // index bits are set here.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE && this.dragging) {
                    // Positions are cut to int: with lastX 100 and getX 103.8 the delta is 3 and
                    // lastX becomes 103, so the dropped fraction is picked up by the next move.
                    this.dx = (int) (event.getX() - this.lastX);
                    this.dy = (int) (event.getY() - this.lastY);
                    // The last position advances even when moveRects undoes the offset, so a
                    // blocked drag is not stored up and replayed later.
                    moveRects();
                    this.lastX = (int) event.getX();
                    this.lastY = (int) event.getY();
                }
            } else {
                this.dragging = false;
            }
        } else {
            // A drag can only start on ACTION_DOWN, so a move stream without a preceding down is
            // ignored.
            this.dragging = true;
            this.dx = (int) event.getX();
            this.dy = (int) event.getY();
            this.lastX = (int) event.getX();
            this.lastY = (int) event.getY();
        }
    }

    // Right half shows the original, left half the mirrored copy
    private void computeClipBounds() {
        // mainClip runs from the centre of bounds to its right edge, mirrorClip from x = 0 to that
        // centre, both with the bounds' top and bottom.
        this.mainClip = new RectF(this.bounds.centerX(), this.bounds.top, this.bounds.right, this.bounds.bottom);
        this.mirrorClip = new RectF(0.0f, this.bounds.top, this.bounds.centerX(), this.bounds.bottom);
        this.leftBounds = new RectF();
        this.rightBounds = new RectF();
        // The exact bounds of each piece path are the area its image must cover and the limit that
        // moveRects enforces for it.
        this.pieces.get(0).getPath().computeBounds(this.leftBounds, true);
        this.pieces.get(1).getPath().computeBounds(this.rightBounds, true);
    }

    // Scales each bitmap to cover its area, enlarged by the zoom factor
    private void layoutRects() {
        // Cover scale: fit the width first, then switch to the height fit if the image would fall
        // short. Clip 500x1000 with a 1000x800 bitmap: 0.5 gives height 400 < 1000, so the scale
        // becomes 1.25, and with zoom 1.1 the rect is 1375x1100, centred on the clip.
        float mainScale = this.mainClip.width() / this.sourceBitmap.getWidth();
        if (this.sourceBitmap.getHeight() * mainScale < this.mainClip.height()) {
            mainScale = this.mainClip.height() / this.sourceBitmap.getHeight();
        }
        // getWidth() / 2 is integer division, so an odd width loses half a pixel: 801 gives 400.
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
        // The piece layers are measured from the rotated bitmaps, whose size can differ from the
        // source after rotation.
        float leftPieceScale = this.leftBounds.width() / this.leftBitmap.getWidth();
        if (this.leftBitmap.getHeight() * leftPieceScale < this.leftBounds.height()) {
            leftPieceScale = this.leftBounds.height() / this.leftBitmap.getHeight();
        }
        float leftPieceLeft = this.leftBounds.centerX() - (((this.leftBitmap.getWidth() / 2) * leftPieceScale) * this.zoom);
        float leftPieceRight = this.leftBounds.centerX() + (((this.leftBitmap.getWidth() / 2) * leftPieceScale) * this.zoom);
        float leftPieceTop = this.leftBounds.centerY() - (((this.leftBitmap.getHeight() / 2) * leftPieceScale) * this.zoom);
        float leftPieceBottom = this.leftBounds.centerY() + (leftPieceScale * (this.leftBitmap.getHeight() / 2) * this.zoom);
        this.leftRect = new RectF(leftPieceLeft, leftPieceTop, leftPieceRight, leftPieceBottom);
        float rightPieceScale = this.rightBounds.width() / this.rightBitmap.getWidth();
        if (this.rightBitmap.getHeight() * rightPieceScale < this.rightBounds.height()) {
            rightPieceScale = this.rightBounds.height() / this.rightBitmap.getHeight();
        }
        float rightPieceLeft = this.rightBounds.centerX() - (((this.rightBitmap.getWidth() / 2) * rightPieceScale) * this.zoom);
        float rightPieceRight = this.rightBounds.centerX() + (((this.rightBitmap.getWidth() / 2) * rightPieceScale) * this.zoom);
        float rightPieceTop = this.rightBounds.centerY() - (((this.rightBitmap.getHeight() / 2) * rightPieceScale) * this.zoom);
        float rightPieceBottom = this.rightBounds.centerY() + (rightPieceScale * (this.rightBitmap.getHeight() / 2) * this.zoom);
        this.rightRect = new RectF(rightPieceLeft, rightPieceTop, rightPieceRight, rightPieceBottom);
    }

    /**
     * Returns a new filtered bitmap from createBitmap, sized to hold the rotated image; for
     * example, a 400x300 bitmap turned 90 degrees comes back 300x400.
     */
    private Bitmap rotateBitmap(Bitmap original, float rotate) {
        Matrix m = new Matrix();
        m.postRotate(rotate, original.getWidth() / 2, original.getHeight() / 2);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
    }

    // Moves the images with the drag, mirrored ones in the opposite horizontal direction,
    // and undoes the move when an image would no longer cover its area
    private void moveRects() {
        // Right-side layers move with dx and left-side layers with -dx, so the two sides move
        // symmetrically about the centre, while vertical moves are shared.
        this.mainRect.offset(this.dx, this.dy);
        this.mirrorRect.offset(-this.dx, this.dy);
        this.leftRect.offset(-this.dx, this.dy);
        this.rightRect.offset(this.dx, this.dy);
        // The two halves are tested and undone as one pair, and the pieces as a separate pair, so
        // one pair can still move when the other reaches an edge. For example, mainRect.left at
        // clip.left - 20 with dx = 30 gives clip.left + 10, which would expose the clip, so the
        // pair goes back.
        if (this.mainRect.left > this.mainClip.left || this.mainRect.right < this.mainClip.right || this.mirrorRect.left > this.mirrorClip.left || this.mainRect.top > this.mainClip.top || this.mainRect.bottom < this.mainClip.bottom || this.mirrorRect.right < this.mirrorClip.right || this.mirrorRect.top > this.mirrorClip.top || this.mirrorRect.bottom < this.mirrorClip.bottom) {
            this.mainRect.offset(-this.dx, -this.dy);
            this.mirrorRect.offset(this.dx, -this.dy);
        }
        if (this.leftRect.left > this.leftBounds.left || this.leftRect.right < this.leftBounds.right || this.rightRect.left > this.rightBounds.left || this.rightRect.right < this.rightBounds.right || this.leftRect.top > this.leftBounds.top || this.leftRect.bottom < this.leftBounds.bottom || this.rightRect.top > this.rightBounds.top || this.rightRect.bottom < this.rightBounds.bottom) {
            // Each undo flips the sign used above: the left piece moved by -dx, so it returns by
            // +dx.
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
        // The halves are painted first and the pieces over them; each save/restore pair confines
        // one clip to one bitmap.
        if (this.mainClip != null) {
            canvas.save();
            canvas.clipRect(this.mainClip);
            // A null source rect draws the whole bitmap scaled into mainRect, and whatever falls
            // outside the clip is cut off.
            canvas.drawBitmap(this.originalBitmap, null, this.mainRect, null);
            canvas.restore();
        }
        if (this.mirrorClip != null) {
            canvas.save();
            canvas.clipRect(this.mirrorClip);
            canvas.drawBitmap(this.mirrorBitmap, null, this.mirrorRect, null);
            canvas.restore();
        }
        if (this.leftBounds != null) {
            canvas.save();
            // The clip is the piece path itself, not its bounding box, so only the piece's shape
            // shows.
            canvas.clipPath(this.pieces.get(0).getPath());
            canvas.drawBitmap(this.leftBitmap, null, this.leftRect, null);
            canvas.restore();
        }
        if (this.rightBounds != null) {
            canvas.save();
            canvas.clipPath(this.pieces.get(1).getPath());
            canvas.drawBitmap(this.rightBitmap, null, this.rightRect, null);
            canvas.restore();
        }
    }

    @Override
    public void setAngle(int angle) {
        // The value is only stored; the mirrored bitmap built at construction stays as it was.
        this.angle = angle;
    }

    @Override
    public void recycle() {
        // Frees only mirrorBitmap and clears the field, so a repeated call, or onDestroy
        // afterwards, does nothing.
        if (this.mirrorBitmap != null) {
            this.mirrorBitmap.recycle();
            this.mirrorBitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        // Same release as recycle; whichever of the two runs first frees the bitmap, and the other
        // finds null.
        if (this.mirrorBitmap != null) {
            this.mirrorBitmap.recycle();
            this.mirrorBitmap = null;
        }
    }
}
