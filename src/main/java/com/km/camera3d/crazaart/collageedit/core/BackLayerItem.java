package com.km.camera3d.crazaart.collageedit.core;

import com.km.textartlibnew.widget.TouchController;

/**
 * A layer that the editing views draw beneath the stickers and texts, whatever its place in the
 * layer list.
 */
public abstract class BackLayerItem extends TransformedItem {

	/**
	 * A layer's place as the touch handler reads and writes it. Each update flag says whether
	 * the layer takes the matching value.
	 */
	public static class TransformParams extends TouchController.Transform {

		public float getCenterX() {
			return getX();
		}

		public float getCenterY() {
			return getY();
		}
	}
}
