/*
 * Holds one text element of a template style as plain fields set one by one: the text and font,
 * its position, size, scale, rotation and opacity, three flags, and its paint colour, size and
 * opacity. Being Serializable lets a TemplateStyle whose object list holds it be serialized too.
 */
package com.km.camera3d.crazaart.jsonutil;

import java.io.Serializable;

/**
 * A text of a template style, placed like an ImageObjectTemplate, with its paint.
 */
public class TextObjectTemplate implements Serializable {

	private String text;
	private int x;
	private int y;
	private int width;
	private int height;
	private float scale;
	private int rotation;
	/**
	 * This is the opacity of the placed element; paintOpacity below belongs to the text paint, and
	 * neither setter checks its range.
	 */
	private int opacity;
	private boolean locked;
	private boolean editable;
	private boolean background;
	private String font;
	private int color;
	private int textSize;
	private int paintOpacity;

	public void setText(String text) {
		this.text = text;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setPaintOpacity(int paintOpacity) {
		this.paintOpacity = paintOpacity;
	}
}
