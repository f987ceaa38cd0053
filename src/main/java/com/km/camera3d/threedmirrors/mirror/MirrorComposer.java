/*
 * Keeps the settings a mirror composition is built from and the one Mirror they currently produce,
 * and forwards touches and drawing to it. The constructor builds nothing, so mirror stays null,
 * and handleTouch and draw do nothing, until one of the rebuilding setters runs. Each rebuild
 * first releases the previous Mirror, so at most one is held at a time. The plain setters take
 * effect only at the next rebuild.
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

/**
 * Holds the Mirror of one layout type. The setters store settings; setLayoutType, setMirrorType,
 * setSplitType, setEffect and setReflectionType (re)build the Mirror from them, the two type
 * setters also switching to their layout (two- or four-mirror).
 */
public class MirrorComposer {

    public enum LayoutType {
        MIRROR_TYPE_TWO,
        MIRROR_TYPE_FOUR,
        MIRROR_TYPE_TWO_TILD
    }

    private final Context context;
    private final Bitmap source;
    private final int width;
    private final int height;
    private LayoutType layoutType;
    private MirrorPiece backgroundClip;
    private List<Path> paths;
    private List<MirrorPiece> pieces;
    private RectF rect;
    private MirrorLayout.MirrorType mirrorType = MirrorLayout.MirrorType.LEFT_MIRROR;
    private MirrorSplit.Type splitType = MirrorSplit.Type.TOP_LEFT;
    /**
     * Passed to MirrorSplit in its angle argument, where it is only reported back by getAngle.
     */
    private int effect = -1;
    private MirrorMode reflectionType = MirrorMode.NORMAL;
    private Mirror mirror;

    public MirrorComposer(Context context, Bitmap source, LayoutType layoutType, int width, int height, MirrorPiece backgroundClip) {
        this.context = context;
        this.source = source;
        this.layoutType = layoutType;
        this.width = width;
        this.height = height;
        this.backgroundClip = backgroundClip;
    }

    /**
     * Each layout reads its own stored settings: the two-mirror one uses mirrorType, paths and
     * backgroundClip, the four-mirror one uses splitType, and the third uses pieces. All of them
     * share effect, reflectionType and bounds, and the two-photo layouts get source in both photo
     * positions.
     */
    private void build() {
        release();
        // The layouts get a copy of rect: MirrorLayout writes its bounds into the one it gets.
        RectF bounds = rect == null ? new RectF(0, 0, width, height) : new RectF(rect);
        if (layoutType == LayoutType.MIRROR_TYPE_TWO) {
            mirror = new MirrorLayout(context, source, source, width, height, mirrorType, effect, reflectionType, paths, bounds, backgroundClip);
        } else if (layoutType == LayoutType.MIRROR_TYPE_FOUR) {
            mirror = new MirrorSplit(context, source, splitType, effect, reflectionType, bounds);
        } else {
            // Reached by MIRROR_TYPE_TWO_TILD, and also by a null layoutType.
            mirror = new DualMirrorLayout(context, source, source, width, height, effect, reflectionType, pieces, bounds);
        }
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    /**
     * Rebuilds even when the type is unchanged, so calling it also refreshes the Mirror after
     * setRect, setPaths or setPieces.
     */
    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
        build();
    }

    public MirrorLayout.MirrorType getMirrorType() {
        return mirrorType;
    }

    /**
     * The type is stored before switching, so the rebuild sees it; this always lands on the
     * two-mirror layout, even when four was showing.
     */
    public void setMirrorType(MirrorLayout.MirrorType mirrorType) {
        this.mirrorType = mirrorType;
        setLayoutType(LayoutType.MIRROR_TYPE_TWO);
    }

    public MirrorSplit.Type getSplitType() {
        return splitType;
    }

    /**
     * Same order as setMirrorType, always landing on the four-mirror layout.
     */
    public void setSplitType(MirrorSplit.Type splitType) {
        this.splitType = splitType;
        setLayoutType(LayoutType.MIRROR_TYPE_FOUR);
    }

    /**
     * Like the other plain setters, this takes effect only at the next rebuild; the current Mirror
     * keeps what it was built with.
     */
    public void setPaths(List<Path> paths) {
        this.paths = paths;
    }

    public void setPieces(List<MirrorPiece> pieces) {
        this.pieces = pieces;
    }

    /**
     * Stored by reference and copied at each build, so changes the caller makes to this RectF
     * reach the next Mirror built.
     */
    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public void setBackgroundClip(MirrorPiece backgroundClip) {
        this.backgroundClip = backgroundClip;
    }

    public int getEffect() {
        return effect;
    }

    /**
     * Rebuilds in the current layout, unlike the two type setters.
     */
    public void setEffect(int effect) {
        this.effect = effect;
        build();
    }

    public MirrorMode getReflectionType() {
        return reflectionType;
    }

    public void setReflectionType(MirrorMode reflectionType) {
        this.reflectionType = reflectionType;
        build();
    }

    public void handleTouch(MotionEvent event) {
        if (mirror != null) {
            mirror.onTouch(event);
        }
    }

    public void draw(Canvas canvas) {
        if (mirror != null) {
            mirror.draw(canvas);
        }
    }

    // recycle, not onDestroy: MirrorLayout.onDestroy would recycle the shared source photo.
    public void release() {
        if (mirror != null) {
            mirror.recycle();
            mirror = null;
        }
    }
}
