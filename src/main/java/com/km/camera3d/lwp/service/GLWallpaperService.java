/*
 * Live wallpaper service whose engines draw with OpenGL ES on a separate GLThread. When created,
 * each GLEngine reloads bitmaps for the current rotation and checks for ES 2.0. If it is
 * supported, the engine starts a GLThread running a WallpaperRenderer with default config, context
 * and surface factories. Surface and visibility callbacks are then forwarded to that thread.
 * Service orientation changes and engine surface changes both write the static
 * WallpaperResources.rotation and call WallpaperLoader.reload: 270 gives the plain pass, 0 gives
 * the cropped pass, and any other value skips the reload.
 */
package com.km.camera3d.lwp.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.km.camera3d.lwp.WallpaperLoader;
import com.km.camera3d.lwp.WallpaperPrefs;
import com.km.camera3d.lwp.wallpapers.WallpaperResources;

public class GLWallpaperService extends WallpaperService {

    /**
     * Starts as portrait, so a first change to portrait does nothing and only a change to
     * landscape reloads.
     */
    private int currentOrientation = Configuration.ORIENTATION_PORTRAIT;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        int orientation = newConfig.orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE && currentOrientation != Configuration.ORIENTATION_LANDSCAPE) {

            WallpaperResources.rotation = 270;

            // Stores the reload flag under the key WallpaperPrefs defines.
            WallpaperPrefs.setReloadEnabled(getApplicationContext(), true);
            WallpaperLoader.reload(this, true);

            currentOrientation = Configuration.ORIENTATION_LANDSCAPE;

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT && currentOrientation != Configuration.ORIENTATION_PORTRAIT) {

            WallpaperResources.rotation = 0;

            WallpaperPrefs.setReloadEnabled(getApplicationContext(), true);
            WallpaperLoader.reload(this, false);

            currentOrientation = Configuration.ORIENTATION_PORTRAIT;

        }

        // Called after the reload, whichever branch ran or none.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    public class GLEngine extends Engine {

        /**
         * Stay null until setRenderer fills in defaults; glWrapper is never set here, so it is
         * passed on as null.
         */
        private GLSurfaceView.EGLConfigChooser configChooser;
        private GLSurfaceView.EGLContextFactory contextFactory;
        private GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
        private GLSurfaceView.GLWrapper glWrapper;

        private Display display;

        private WallpaperRenderer wallpaperRenderer;
        private GLThread renderThread;

        public GLEngine() {
            super();
        }

        /**
         * Enforces at most one render thread per engine.
         */
        private void ensureRendererUnset() {
            if (this.renderThread != null) {
                throw new IllegalStateException("setRenderer has already been called for this instance.");
            }
        }

        public void pauseRenderer() {
            if (this.renderThread != null) this.renderThread.onPause();
        }

        public void resumeRenderer() {
            if (this.renderThread != null) this.renderThread.onResume();
        }

        public void setRenderer(GLSurfaceView.Renderer renderer) {
            ensureRendererUnset();
            if (this.configChooser == null) {
                // Defaults to a 565-style config with a 16-bit depth buffer.
                this.configChooser = new EGLConfigChooserBase.Rgb565ConfigChooser(true);
            }

            if (this.contextFactory == null) {
                this.contextFactory = new EglContextFactory();
            }

            if (this.surfaceFactory == null) {
                this.surfaceFactory = new RetryWindowSurfaceFactory();
            }

            // The thread starts right away, before any surface exists; surfaceCreated later gives
            // it one.
            this.renderThread = new GLThread(renderer, this.configChooser, this.contextFactory, this.surfaceFactory, this.glWrapper);
            this.renderThread.start();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // rotation starts at 0 as a static int, so the first engine built before any
            // orientation change reloads the cropped set.
            if(WallpaperResources.rotation == 270) {
                WallpaperLoader.reload(getApplicationContext(), true);
            } else if(WallpaperResources.rotation == 0) {
                WallpaperLoader.reload(getApplicationContext(), false);
            }

            boolean supportsEs2 = false;

            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            DisplayMetrics displayMetrics = new DisplayMetrics();

            display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            display.getMetrics(displayMetrics);

            // GL ES 2.0 is assumed when reported, or when running on an emulator build
            if (configurationInfo.reqGlEsVersion < 131072) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                            || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                            || Build.MODEL.contains("Android SDK built for x86")) {
                        supportsEs2 = true;
                    }
                }
            } else {
                supportsEs2 = true;
            }

            // Without ES 2.0 no renderer is set, and renderThread stays null for this engine; the
            // surface and visibility callbacks then have nothing to forward.
            this.wallpaperRenderer = new WallpaperRenderer(GLWallpaperService.this, true);
            // wallpaperRenderer is built in both cases, so onVisibilityChanged can always call
            // setEnabled on it.
            if (supportsEs2) {
                setRenderer(this.wallpaperRenderer);
            } else {
                Toast.makeText(GLWallpaperService.this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The render thread is told to exit only after the base engine's teardown has run.
            if (this.renderThread != null) this.renderThread.requestExitAndWait();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Copied into the shared rotation, in degrees like the rest of the code, before
            // reloading, so the cropped loader picks the matching shape.
            int rotation = display.getOrientation() * 90;

            // display.getOrientation gives 0 to 3, so for example 3 becomes 270 and a plain
            // reload, while 1 becomes 90 and no reload.
            WallpaperResources.rotation = rotation;

            if(WallpaperResources.rotation == 270) {
                WallpaperLoader.reload(getApplicationContext(), true);
            } else if(WallpaperResources.rotation == 0) {
                WallpaperLoader.reload(getApplicationContext(), false);
            }

            // The render thread learns the new size only after the bitmaps for the new rotation
            // are loaded.
            if (this.renderThread != null) this.renderThread.onWindowResize(width, height);
            super.onSurfaceChanged(surfaceHolder, format, width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            if (this.renderThread != null) this.renderThread.surfaceCreated(surfaceHolder);
            super.onSurfaceCreated(surfaceHolder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (this.renderThread != null) this.renderThread.surfaceDestroyed();
            super.onSurfaceDestroyed(surfaceHolder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // The renderer is enabled before the thread resumes and disabled before it pauses.
                this.wallpaperRenderer.setEnabled(true);
                this.resumeRenderer();
            }
            else {
                this.wallpaperRenderer.setEnabled(false);
                this.pauseRenderer();
            }

            super.onVisibilityChanged(visible);
        }
    }
}
