package com.km.camera3d.crazaart.jsonutil;

import java.io.Serializable;

/**
 * An image of a template style, placed at x, y with width and height in the style's pixels. A
 * swap photo is the slot that takes the user's photo.
 */
public class ImageObjectTemplate implements Serializable {

	private String imagePath;
	private String imageType;
	private int x;
	private int y;
	private int width;
	private int height;
	private float scale;
	private int rotation;
	private int opacity;
	private boolean locked;
	private boolean editable;
	private boolean background;
	private boolean swapPhoto;

	/** A file:// path once the template is local, else an asset path. */
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageType() {
		return imageType;
	}

	public int getLeft() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getTop() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getRight() {
		return x + width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getBottom() {
		return y + height;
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

	public boolean isLocked() {
		return locked;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

	public boolean isSwapPhoto() {
		return swapPhoto;
	}

	public void setSwapPhoto(boolean swapPhoto) {
		this.swapPhoto = swapPhoto;
	}
}
