package com.km.camera3d;

/**
 * Declares no members, so all of its behaviour is inherited from its superclass.
 */
public final class GlideModule extends c.b.a.q.a_2 {}
