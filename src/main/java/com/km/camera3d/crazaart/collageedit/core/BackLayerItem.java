package com.km.camera3d.crazaart.collageedit.core;

/**
 * A layer that the editing views draw beneath the stickers and texts, whatever its place in the
 * layer list.
 */
public abstract class BackLayerItem extends TransformedItem {

	/**
	 * A layer's place as the touch handler reads and writes it. Each update flag says whether
	 * the layer takes the matching value.
	 */
	public static class TransformParams {
		private float centerX;
		private float centerY;
		private boolean updateScale;
		private float scale;
		private boolean updateScaleXY;
		private float scaleX;
		private float scaleY;
		private boolean updateAngle;
		private float angle;

		public void set(float centerX, float centerY, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public boolean isUpdateScale() {
			return updateScale;
		}

		public float getScale() {
			return scale;
		}

		public boolean isUpdateScaleXY() {
			return updateScaleXY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public boolean isUpdateAngle() {
			return updateAngle;
		}

		public float getAngle() {
			return angle;
		}
	}
}
