package com.km.camera3d.crazaart.manager;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.km.camera3d.crazaart.jsonutil.Template;
import com.km.camera3d.crazaart.jsonutil.TemplateStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage session shared by the template and editing screens: the current template and style,
 * the layers (index 0 is the bottom one), the selected layer and the frame they are cut to.
 */
public class TemplateManager {

	private static TemplateManager instance;

	private Template template;
	private TemplateStyle templateStyle;
	private final List<Object> items = new ArrayList<Object>();
	private Object selectedObject;
	private RectF frameRect;
	private boolean modified;
	private boolean needsRedraw;
	private boolean finished;
	private boolean frameInitialized;
	private boolean customLayout;
	private Bitmap bitmap;
	private float canvasWidth;
	private float canvasHeight;

	public static synchronized TemplateManager getInstance() {
		if (instance == null) {
			instance = new TemplateManager();
		}
		return instance;
	}

	/** Starts a new session: no template, style, layers, selection, frame or pending bitmap. */
	public void reset() {
		template = null;
		templateStyle = null;
		items.clear();
		selectedObject = null;
		frameRect = null;
		modified = false;
		needsRedraw = false;
		finished = false;
		frameInitialized = false;
		customLayout = false;
		bitmap = null;
	}

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}

	public TemplateStyle getTemplateStyle() {
		return templateStyle;
	}

	public void setTemplateStyle(TemplateStyle templateStyle) {
		this.templateStyle = templateStyle;
	}

	/** The one layer list; callers change it in place. */
	public List<Object> getItems() {
		return items;
	}

	/** Replaces the layers with the given ones (which may be this very list). */
	public void setImageList(List<Object> images) {
		if (images != items) {
			items.clear();
			items.addAll(images);
		}
	}

	/** Puts a layer on top. */
	public void addItem(Object item) {
		items.add(item);
	}

	public Object getSelectedObject() {
		return selectedObject;
	}

	public void setSelectedObject(Object selectedObject) {
		this.selectedObject = selectedObject;
	}

	/** The collage frame in the editor view's pixels. */
	public RectF getFrameRect() {
		return frameRect;
	}

	public void setFrameRect(RectF frameRect) {
		this.frameRect = frameRect;
	}

	public void onFrameInitialized() {
		frameInitialized = true;
	}

	public void setCustomLayout(boolean customLayout) {
		this.customLayout = customLayout;
	}

	/**
	 * A template laid out in its own frame, whose styles do not offer the three layouts
	 * (portrait, landscape, square) that a size change chooses from.
	 */
	public boolean isTemplateSizeFixed() {
		return template != null && !customLayout && template.getStyles().size() < 3;
	}

	/** Unsaved changes. */
	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void setNeedsRedraw(boolean needsRedraw) {
		this.needsRedraw = needsRedraw;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/** A picked bitmap on its way to a new layer. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void clearBitmap() {
		bitmap = null;
	}

	public void setCanvasWidth(float canvasWidth) {
		this.canvasWidth = canvasWidth;
	}

	public void setCanvasHeight(float canvasHeight) {
		this.canvasHeight = canvasHeight;
	}
}
