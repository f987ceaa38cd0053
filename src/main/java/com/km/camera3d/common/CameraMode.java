/*
 * Enumerates two camera modes as constants with no extra state.
 */
package com.km.camera3d.common;

public enum CameraMode {
	
	SCENE_MAKER,
	THREEDCAMERA;
		
	}
