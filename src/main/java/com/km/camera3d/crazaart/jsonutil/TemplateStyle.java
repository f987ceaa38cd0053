package com.km.camera3d.crazaart.jsonutil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One layout of a template (e.g. portrait): its frame size, preview and objects in draw order.
 * Serializable, as it travels as an intent extra.
 */
public class TemplateStyle implements Serializable {

	private int width;
	private int height;
	private String type;
	private String previewImgUrl;
	private List<Object> objects = new ArrayList<Object>();

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPreviewImgUrl() {
		return previewImgUrl;
	}

	public void setPreviewImgUrl(String previewImgUrl) {
		this.previewImgUrl = previewImgUrl;
	}

	/** ImageObjectTemplate and TextObjectTemplate entries, bottom first. */
	public List<Object> getObjects() {
		return objects;
	}

	public void setObjects(List<Object> objects) {
		this.objects = objects;
	}
}
