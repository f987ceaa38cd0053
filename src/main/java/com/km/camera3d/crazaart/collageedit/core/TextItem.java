package com.km.camera3d.crazaart.collageedit.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A line of text as a collage layer, drawn with its paint at its place.
 */
public class TextItem extends TransformedItem {

	private final String text;
	private final Paint paint;

	public TextItem(String text, Paint paint) {
		this.text = text;
		this.paint = paint;
		width = paint.measureText(text);
		height = paint.getFontSpacing();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		applyTransform(canvas);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		canvas.drawText(text, -width / 2f, -(metrics.ascent + metrics.descent) / 2f, paint);
		canvas.restore();
	}
}
