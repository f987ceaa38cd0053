package com.km.camera3d.lwp.service;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Each failure, thrown or null, is retried after a 10 ms pause, so the call blocks until EGL
 * succeeds or the render thread is interrupted to exit; then it returns null.
 */
class RetryWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {

    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
        EGLSurface surface = null;
        // keep trying until a surface is created or the thread is interrupted, waiting 10 ms after
        // each failure
        while (surface == null) {
            try {
                surface = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
            } catch (Throwable e) {
                // treated like a null result and retried
            }
            if (surface == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // the render thread is asked to exit: stop retrying and keep the flag for it
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return surface;
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
