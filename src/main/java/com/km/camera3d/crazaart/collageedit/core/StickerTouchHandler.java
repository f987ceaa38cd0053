package com.km.camera3d.crazaart.collageedit.core;

import android.view.MotionEvent;

/**
 * Multi-touch control of the layers of an editing view: a touch grabs the layer under the finger,
 * one finger drags it, two fingers also pinch (scale) and turn it. The view answers through its
 * TouchListener.
 */
public class StickerTouchHandler {

	private static final float MIN_SPAN = 10f;

	/** The editing view's side. */
	public interface TouchListener {
		/** The layer under the touch, or null. */
		Object getObjectAtPoint(TouchPoint touchPoint);

		/** Fills params with the layer's place and the update flags the view wants. */
		void getPositionAndScale(Object obj, BackLayerItem.TransformParams params);

		/** Moves the layer to params; true when it changed. */
		boolean setPositionAndScale(Object obj, BackLayerItem.TransformParams params, TouchPoint touchPoint);

		/** Every event: the grabbed layer (null when none) and the fingers. */
		void selectObject(Object obj, TouchPoint touchPoint);

		void onTouchStart(Object obj, TouchPoint touchPoint);

		void onTouchEnd(Object obj, TouchPoint touchPoint);
	}

	/** The fingers on the screen. */
	public static class TouchPoint {
		private static final int MAX_POINTERS = 10;
		private final float[] xs = new float[MAX_POINTERS];
		private final float[] ys = new float[MAX_POINTERS];
		private final float[] pressures = new float[MAX_POINTERS];
		private int pointerCount;
		private boolean down;

		public TouchPoint() {
		}

		/** Reads the event's pointers, leaving out the one at skipIndex (-1 for none). */
		void set(MotionEvent event, int skipIndex, boolean down) {
			pointerCount = 0;
			for (int i = 0; i < event.getPointerCount() && pointerCount < MAX_POINTERS; i++) {
				if (i != skipIndex) {
					xs[pointerCount] = event.getX(i);
					ys[pointerCount] = event.getY(i);
					pressures[pointerCount] = event.getPressure(i);
					pointerCount++;
				}
			}
			this.down = down;
		}

		public void set(TouchPoint other) {
			System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
			System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
			System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTERS);
			pointerCount = other.pointerCount;
			down = other.down;
		}

		public boolean isDown() {
			return down;
		}

		/** The first finger. */
		public float getX() {
			return xs[0];
		}

		public float getY() {
			return ys[0];
		}

		public float[] getXs() {
			return xs;
		}

		public float[] getYs() {
			return ys;
		}

		public float[] getPressures() {
			return pressures;
		}

		public int getPointerCount() {
			return pointerCount;
		}

		float midX() {
			return pointerCount > 1 ? (xs[0] + xs[1]) / 2f : xs[0];
		}

		float midY() {
			return pointerCount > 1 ? (ys[0] + ys[1]) / 2f : ys[0];
		}

		float spanX() {
			return Math.abs(xs[1] - xs[0]);
		}

		float spanY() {
			return Math.abs(ys[1] - ys[0]);
		}

		float span() {
			return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
		}

		float turn() {
			return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
		}
	}

	private final TouchListener listener;
	private final TouchPoint touchPoint = new TouchPoint();
	private final TouchPoint anchor = new TouchPoint();
	private final BackLayerItem.TransformParams start = new BackLayerItem.TransformParams();
	private final BackLayerItem.TransformParams params = new BackLayerItem.TransformParams();
	private Object grabbed;

	public StickerTouchHandler(TouchListener listener) {
		this.listener = listener;
	}

	public boolean handleTouch(MotionEvent event) {
		int action = event.getActionMasked();
		boolean ended = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		touchPoint.set(event, lifted, !ended);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				grabbed = listener.getObjectAtPoint(touchPoint);
				if (grabbed != null) {
					grab();
					listener.onTouchStart(grabbed, touchPoint);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// The fingers changed: the gesture starts again from where the layer is now.
				if (grabbed != null) {
					grab();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (grabbed != null) {
					move();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (grabbed != null) {
					listener.onTouchEnd(grabbed, touchPoint);
				}
				grabbed = null;
				break;
			default:
				break;
		}
		listener.selectObject(grabbed, touchPoint);
		return true;
	}

	private void grab() {
		listener.getPositionAndScale(grabbed, start);
		anchor.set(touchPoint);
	}

	private void move() {
		float scale = start.getScale();
		float scaleX = start.getScaleX();
		float scaleY = start.getScaleY();
		float angle = start.getAngle();
		if (touchPoint.getPointerCount() > 1 && anchor.getPointerCount() > 1) {
			if (anchor.span() > MIN_SPAN) {
				scale *= touchPoint.span() / anchor.span();
			}
			if (anchor.spanX() > MIN_SPAN) {
				scaleX *= touchPoint.spanX() / anchor.spanX();
			}
			if (anchor.spanY() > MIN_SPAN) {
				scaleY *= touchPoint.spanY() / anchor.spanY();
			}
			angle += touchPoint.turn() - anchor.turn();
		}
		params.set(start.getCenterX() + touchPoint.midX() - anchor.midX(),
				start.getCenterY() + touchPoint.midY() - anchor.midY(),
				start.isUpdateScale(), scale, start.isUpdateScaleXY(), scaleX, scaleY,
				start.isUpdateAngle(), angle);
		listener.setPositionAndScale(grabbed, params, touchPoint);
	}
}
