package com.km.camera3d.crazaart.collageedit.core;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A layer placed by its centre, X and Y scale and angle (radians) over its own size, as the
 * StickerTouchHandler moves, pinches and turns it. The bounds are kept as last placed.
 */
public abstract class TransformedItem {

	protected float width;
	protected float height;
	private float centerX;
	private float centerY;
	private float scaleX = 1f;
	private float scaleY = 1f;
	private float angle;
	private float minX, minY, maxX, maxY;

	protected TransformedItem() {
	}

	protected TransformedItem(TransformedItem other) {
		width = other.width;
		height = other.height;
		centerX = other.centerX;
		centerY = other.centerY;
		scaleX = other.scaleX;
		scaleY = other.scaleY;
		angle = other.angle;
		updateBounds();
	}

	public abstract void draw(Canvas canvas);

	/** Puts the item's size into rect: stretched to fill it, or fitted inside when keepAspect. */
	protected void place(RectF rect, boolean keepAspect, float angle) {
		float sx = rect.width() / width;
		float sy = rect.height() / height;
		if (keepAspect) {
			sx = sy = Math.min(sx, sy);
		}
		centerX = rect.centerX();
		centerY = rect.centerY();
		scaleX = sx;
		scaleY = sy;
		this.angle = angle;
		updateBounds();
	}

	/**
	 * Takes the centre, the angle if its flag is set, and the scale: both axes if updateScaleXY,
	 * else the mean scale with the X:Y ratio kept. True when anything changed.
	 */
	public boolean setPositionAndScale(BackLayerItem.TransformParams params) {
		float sx = scaleX;
		float sy = scaleY;
		if (params.isUpdateScaleXY()) {
			sx = params.getScaleX();
			sy = params.getScaleY();
		} else if (params.isUpdateScale()) {
			float factor = params.getScale() / ((scaleX + scaleY) / 2f);
			sx *= factor;
			sy *= factor;
		}
		float a = params.isUpdateAngle() ? params.getAngle() : angle;
		boolean changed = centerX != params.getCenterX() || centerY != params.getCenterY()
				|| sx != scaleX || sy != scaleY || a != angle;
		centerX = params.getCenterX();
		centerY = params.getCenterY();
		scaleX = sx;
		scaleY = sy;
		angle = a;
		updateBounds();
		return changed;
	}

	/** Hit test on the turned outline. */
	public boolean containsPoint(float x, float y) {
		float dx = x - centerX;
		float dy = y - centerY;
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		double localX = dx * cos + dy * sin;
		double localY = -dx * sin + dy * cos;
		return Math.abs(localX) <= width * Math.abs(scaleX) / 2f
				&& Math.abs(localY) <= height * Math.abs(scaleY) / 2f;
	}

	/** Moves the canvas into the item's frame, its origin at the item's centre. */
	protected void applyTransform(Canvas canvas) {
		canvas.translate(centerX, centerY);
		canvas.rotate((float) Math.toDegrees(angle));
		canvas.scale(scaleX, scaleY);
	}

	private void updateBounds() {
		minX = centerX - width * scaleX / 2f;
		maxX = centerX + width * scaleX / 2f;
		minY = centerY - height * scaleY / 2f;
		maxY = centerY + height * scaleY / 2f;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public float getMinX() {
		return minX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMaxY() {
		return maxY;
	}
}
