package com.km.camera3d.crazaart.effect;

import android.graphics.Bitmap;

/**
 * A row of the effect list: the effect and its thumbnail, filled in once rendered.
 */
public class EffectEntry {
    public Effect effect;
    public Bitmap thumbnail;
}
