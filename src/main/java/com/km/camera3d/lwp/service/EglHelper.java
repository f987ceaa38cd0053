/*
 * Manages the EGL display, config, context and window surface for one render thread, creating each
 * object through the injected chooser and factories. start must run first: it gets the EGL
 * instance and default display, initializes and chooses a config when none is held, and creates
 * the context, throwing if that fails. createSurface then makes a new window surface current and
 * returns its GL, wrapped when a wrapper was given. destroySurface releases the surface, terminate
 * releases the context and display, and swapBuffers reports whether the context survived.
 */
package com.km.camera3d.lwp.service;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

class EglHelper {
    private EGL10 egl;
    private EGLContext eglContext;
    private EGLDisplay eglDisplay;
    /**
     * Package-private so the owning thread can read it; start chooses it only while it is null.
     */
    EGLConfig eglConfig;
    private EGLSurface eglSurface;
    private GLSurfaceView.EGLConfigChooser configChooser;
    private GLSurfaceView.EGLContextFactory contextFactory;
    private GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
    private GLSurfaceView.GLWrapper glWrapper;

    public EglHelper(GLSurfaceView.EGLConfigChooser configChooser, GLSurfaceView.EGLContextFactory contextFactory,
            GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory, GLSurfaceView.GLWrapper glWrapper) {
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
    }

    public GL createSurface(SurfaceHolder surfaceHolder) {
        // Unbinds the old surface before destroying it, since a current surface is still bound to
        // the context.
        if (!(this.eglSurface == null || this.eglSurface == EGL10.EGL_NO_SURFACE)) {
            this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.surfaceFactory.destroySurface(this.egl, this.eglDisplay, this.eglSurface);
        }

        // The factory decides how failures are handled; RetryWindowSurfaceFactory keeps retrying
        // and returns null only when interrupted.
        this.eglSurface = this.surfaceFactory.createWindowSurface(this.egl, this.eglDisplay, this.eglConfig, surfaceHolder);
        this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);

        GL gl = this.eglContext.getGL();

        // The wrapper, when present, replaces the GL object returned to the caller.
        if (this.glWrapper != null) {
            gl = this.glWrapper.wrap(gl);
        }

        return gl;
    }

    public void destroySurface() {
        if (!(this.eglSurface == null || this.eglSurface == EGL10.EGL_NO_SURFACE)) {
            this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.surfaceFactory.destroySurface(this.egl, this.eglDisplay, this.eglSurface);
            // Cleared so a second call does nothing.
            this.eglSurface = null;
        }

    }

    /**
     * Destroys the context before terminating the display it belongs to. The surface is not
     * touched here, so destroySurface comes first.
     */
    public void terminate() {
        if (this.eglContext != null) {
            this.contextFactory.destroyContext(this.egl, this.eglDisplay, this.eglContext);
            this.eglContext = null;
        }

        if (this.eglDisplay != null) {
            this.egl.eglTerminate(this.eglDisplay);
            this.eglDisplay = null;
        }

    }

    public void start() {
        if (this.egl == null) {
            this.egl = (EGL10) EGLContext.getEGL();
        }

        if (this.eglDisplay == null) {
            this.eglDisplay = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        }

        if (this.eglConfig == null) {
            int[] version = new int[2];
            this.egl.eglInitialize(this.eglDisplay, version);
            this.eglConfig = this.configChooser.chooseConfig(this.egl, this.eglDisplay);
        }

        if (this.eglContext == null) {
            this.eglContext = this.contextFactory.createContext(this.egl, this.eglDisplay, this.eglConfig);

            if (this.eglContext == null || this.eglContext == EGL10.EGL_NO_CONTEXT) {
                throw new RuntimeException("createContext failed");
            }

        }

        // Drops the surface handle without destroying it; the next createSurface call builds a new
        // one.
        this.eglSurface = null;
    }

    public boolean swapBuffers() {
        this.egl.eglSwapBuffers(this.eglDisplay, this.eglSurface);
        // Returns false only for EGL_CONTEXT_LOST, so the caller rebuilds the context in that
        // case; any other error counts as success.
        return this.egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
    }
}
