/*
 * Declares the app's Glide module, with its API named GlideHelper.
 */
package com.km.camera3d;

@com.bumptech.glide.annotation.GlideModule(glideName = "GlideHelper")
public final class GlideModule extends com.bumptech.glide.module.AppGlideModule {}
