package com.km.camera3d.crazaart.collageedit.core;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A picture layer of the collage: a bitmap that can be moved, pinched and turned, with what the
 * layer list knows of it (its LayerData).
 */
public class StickerImage extends TransformedItem {

	/** Where the layer's picture came from and the part it plays in the template. */
	public static class LayerData {
		private String imagePath;
		private String imageType;
		private boolean background;
		private boolean swapPhoto;
		private boolean editable;
		private boolean fitToCanvas;

		public LayerData() {
		}

		public LayerData(LayerData other) {
			imagePath = other.imagePath;
			imageType = other.imageType;
			background = other.background;
			swapPhoto = other.swapPhoto;
			editable = other.editable;
			fitToCanvas = other.fitToCanvas;
		}
	}

	private Bitmap bitmap;
	private LayerData layerData = new LayerData();
	private int opacity = 255;
	private boolean keepAspectRatio;
	private boolean flipped;
	private boolean locked;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StickerImage(Bitmap bitmap, Resources res) {
		setBitmap(bitmap);
		selectionPaint.setStyle(Paint.Style.STROKE);
		selectionPaint.setColor(Color.WHITE);
	}

	public StickerImage(StickerImage other) {
		super(other);
		bitmap = other.bitmap;
		layerData = new LayerData(other.layerData);
		opacity = other.opacity;
		keepAspectRatio = other.keepAspectRatio;
		flipped = other.flipped;
		locked = other.locked;
		selectionPaint.set(other.selectionPaint);
	}

	/** Places the image so that it fills rect (fitted inside it with keepAspectRatio), unturned. */
	public void load(Resources res, RectF rect) {
		place(rect, keepAspectRatio, 0f);
	}

	/** Places the image into rect again, e.g. after a new bitmap; keepAngle keeps its turn. */
	public void reload(Resources res, RectF rect, boolean keepAngle) {
		place(rect, keepAspectRatio, keepAngle ? getAngle() : 0f);
	}

	/** The bounds stay as last placed until the next load or transform. */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		applyTransform(canvas);
		paint.setAlpha(opacity);
		canvas.drawBitmap(bitmap, -width / 2f, -height / 2f, paint);
		canvas.restore();
	}

	/** The image with a frame around it. */
	public void drawSelection(Canvas canvas) {
		draw(canvas);
		canvas.save();
		applyTransform(canvas);
		selectionPaint.setStrokeWidth(2f / Math.max(Math.abs(getScaleX()), 0.01f));
		canvas.drawRect(-width / 2f, -height / 2f, width / 2f, height / 2f, selectionPaint);
		canvas.restore();
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** 0 (clear) to 255 (solid). */
	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public void setKeepAspectRatio(boolean keepAspectRatio) {
		this.keepAspectRatio = keepAspectRatio;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public LayerData getLayerData() {
		return layerData;
	}

	public void copyLayerData(LayerData data) {
		layerData = new LayerData(data);
	}

	public String getImagePath() {
		return layerData.imagePath;
	}

	public void setImagePath(String imagePath) {
		layerData.imagePath = imagePath;
	}

	public void setImageType(String imageType) {
		layerData.imageType = imageType;
	}

	public boolean isBackground() {
		return layerData.background;
	}

	public void setBackground(boolean background) {
		layerData.background = background;
	}

	/** The template slot that holds the user's photo. */
	public boolean isSwapPhoto() {
		return layerData.swapPhoto;
	}

	public void setSwapPhoto(boolean swapPhoto) {
		layerData.swapPhoto = swapPhoto;
	}

	public void setEditable(boolean editable) {
		layerData.editable = editable;
	}

	public boolean isFitToCanvas() {
		return layerData.fitToCanvas;
	}

	public void setFitToCanvas(boolean fitToCanvas) {
		layerData.fitToCanvas = fitToCanvas;
	}
}
