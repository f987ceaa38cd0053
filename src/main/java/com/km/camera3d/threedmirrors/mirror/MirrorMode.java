package com.km.camera3d.threedmirrors.mirror;

/**
 * How the mirrored copy is reflected: NORMAL flips it left to right, UPSIDE_DOWN also turns it
 * upside down.
 */
public enum MirrorMode {
    NORMAL,
    UPSIDE_DOWN
}
