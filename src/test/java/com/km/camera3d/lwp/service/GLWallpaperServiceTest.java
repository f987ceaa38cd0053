/*
 * Runs GLWallpaperService's engine end to end under Robolectric. EGL and GL are replaced by
 * proxies, so the engine's own render thread, config chooser and context factory run as they
 * stand. ShadowEGLContext serves a fake EGL that offers one 8888 config and one 565 config, with a
 * GL that logs every call as its name plus arguments. ShadowGLUtils logs each texture bitmap
 * uploaded and when. setUp resets all this static state, along with WallpaperLoader's and
 * WallpaperResources' static fields, then creates the service and reports OpenGL ES 2.0. Each test
 * calls the engine callbacks from create through surface and visibility to destroy, then reads the
 * logs, polling because drawing happens on the render thread.
 */
package com.km.camera3d.lwp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLUtils;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.km.camera3d.lwp.WallpaperLoader;
import com.km.camera3d.lwp.WallpaperPrefs;
import com.km.camera3d.lwp.wallpapers.WallpaperResources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/** The wallpaper engine, run by the app's own GLThread, EglHelper, chooser and factories. */
@RunWith(GLWallpaperServiceTest.Runner.class)
@Config(shadows = {GLWallpaperServiceTest.ShadowEGLContext.class, GLWallpaperServiceTest.ShadowGLUtils.class})
public class GLWallpaperServiceTest {

    /**
     * Robolectric leaves javax.* to the JVM, but loads javax...opengles.GL itself, so the app's
     * EGLContext.getGL() call cannot link, and EGLContext's static EGL needs the native library.
     * This runner lets the sandbox load and shadow the EGL and GL classes together.
     */
    public static class Runner extends RobolectricTestRunner {
        /**
         * Prefix shared by the EGL and GL interface packages.
         */
        private static final String KHRONOS = "javax.microedition.khronos.";

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Starts from the default sandbox configuration and adds the khronos interfaces and
            // the gles_jni implementation package to the instrumented packages.
            InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage(KHRONOS).addInstrumentedPackage("com.google.android.gles_jni.");
            // The configuration is rebuilt from the builder's fields so that an anonymous subclass
            // can override shouldAcquire.
            return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                    b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                    b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
                @Override
                public boolean shouldAcquire(String name) {
                    // Any khronos class is loaded by the sandbox, even where the default rules
                    // would leave it to the JVM. This lets EGLContext and GL come from the same
                    // loader.
                    return name.startsWith(KHRONOS) || super.shouldAcquire(name);
                }
            };
        }
    }

    /** The device's EGL: two configs (8888 and 565), a context whose GL records every call. */
    @Implements(EGLContext.class)
    public static class ShadowEGLContext {
        /**
         * Synchronised because the render thread appends while the test thread reads.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        static final EGLConfig rgba8888 = new EGLConfig() {}, rgb565 = new EGLConfig() {};
        /**
         * Logs each call as its method name and argument array, for example glViewport[0, 0, 480,
         * 800]. The arguments to glFrustumf are also kept apart for the projection check.
         */
        static final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (p, m, a) -> { calls.add(m.getName() + Arrays.toString(a)); if (m.getName().equals("glFrustumf")) frustum = a; return null; });
        /**
         * Volatile because the render thread writes it and the test thread reads it.
         */
        static volatile Object[] frustum;
        // While set, no window surface can be made, as when the native window is already gone.
        static volatile boolean noWindowSurface;
        /**
         * The single context eglCreateContext hands out; its GL is the logging proxy.
         */
        static final EGLContext context = new EGLContext() {
            @Override public GL getGL() { return gl; }
        };

        /**
         * Left empty so EGLContext's static setup, which needs the native library, does nothing.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static EGL getEGL() {
            // Each call returns a fresh proxy. Methods not listed return true, and eglGetError
            // always reports success.
            return (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[]{EGL10.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "eglGetDisplay": return new EGLDisplay() {};
                    case "eglChooseConfig":
                        // When a config array is passed, its first two slots are filled. The count
                        // is always 2, so a first call with no array learns how many configs there
                        // are.
                        if (a[1] != null && a[2] != null) { ((EGLConfig[]) a[2])[0] = rgba8888; ((EGLConfig[]) a[2])[1] = rgb565; }
                        ((int[]) a[4])[0] = 2;
                        return true;
                    case "eglGetConfigAttrib":
                        // Sizes are ordered red, green, blue, alpha. EGL10's constants for these
                        // four descend from EGL_RED_SIZE, so EGL_RED_SIZE − attr gives 0 to 3.
                        // Depth is always 16 and stencil 0.
                        int[] sizes = a[1] == rgb565 ? new int[]{5, 6, 5, 0} : new int[]{8, 8, 8, 8};
                        int attr = (Integer) a[2];
                        ((int[]) a[3])[0] = attr == EGL10.EGL_DEPTH_SIZE ? 16 : attr == EGL10.EGL_STENCIL_SIZE ? 0
                                : sizes[EGL10.EGL_RED_SIZE - attr];
                        return true;
                    case "eglCreateContext":
                        // Records whether the 565 config was chosen and the attribute list. Null
                        // attributes mean no client version was requested.
                        calls.add("eglCreateContext 565=" + (a[1] == rgb565) + " attribs=" + Arrays.toString((int[]) a[3]));
                        return context;
                    case "eglCreateWindowSurface":
                        // Returning null makes window-surface creation fail for as long as the
                        // flag is set.
                        if (noWindowSurface) { calls.add("no window surface"); return null; }
                        return new EGLSurface() {};
                    case "eglDestroyContext": calls.add("eglDestroyContext"); return true;
                    case "eglGetError": return EGL10.EGL_SUCCESS;
                    default: return true;
                }
            });
        }
    }

    /** Records each bitmap the renderer uploads as a texture, with the time of the upload. */
    @Implements(GLUtils.class)
    public static class ShadowGLUtils {
        /**
         * The two lists are kept in step by index: entry i of times is when entry i of uploads
         * arrived.
         */
        static final List<Bitmap> uploads = Collections.synchronizedList(new ArrayList<>());
        static final List<Long> times = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            uploads.add(bitmap);
            times.add(System.currentTimeMillis());
        }
    }

    // Every method of this holder returns null; the tests only need an object to hand to the
    // engine callbacks.
    private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
            new Class<?>[]{SurfaceHolder.class}, (p, m, a) -> null);
    private Context context;
    private GLWallpaperService service;

    @Before
    public void setUp() {
        // These statics carry over between tests. Nulling the bitmaps means any list seen
        // afterwards was loaded by the engine.
        WallpaperLoader.bitmaps = null;
        WallpaperResources.plainUris.clear();
        WallpaperResources.croppedUris.clear();
        WallpaperResources.rotation = 0;
        ShadowEGLContext.calls.clear();
        ShadowEGLContext.noWindowSurface = false;
        ShadowGLUtils.uploads.clear();
        ShadowGLUtils.times.clear();
        // Robolectric creates the service and runs its onCreate.
        service = Robolectric.setupService(GLWallpaperService.class);
        context = service;
        // The device reports OpenGL ES 2.0, as a phone does; the engine checks for it.
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is 2.0.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    @Test
    public void engineShowsThePicturesInOrderAtTheSavedInterval() throws Exception {
        // 300 ms between pictures. The interval check below allows 20 ms less for timing jitter.
        WallpaperPrefs.setInterval(context, 300);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
        engine.onVisibilityChanged(true);

        List<Bitmap> shown = new ArrayList<>();
        List<Long> shownAt = new ArrayList<>();
        // Polls every 50 ms, for up to 10 s, until six picture changes are seen. Each pass
        // rebuilds both lists from the whole log.
        for (long end = System.currentTimeMillis() + 10000; shown.size() < 6 && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shown.clear();
            shownAt.clear();
            // Locks the synchronised list while iterating so the render thread cannot append
            // partway through.
            synchronized (ShadowGLUtils.uploads) {
                for (int i = 0; i < ShadowGLUtils.uploads.size(); i++) {
                    // Consecutive uploads of the same bitmap object are folded together. Each
                    // entry therefore marks a change of picture, with the time of its first
                    // upload.
                    if (shown.isEmpty() || shown.get(shown.size() - 1) != ShadowGLUtils.uploads.get(i)) {
                        shown.add(ShadowGLUtils.uploads.get(i));
                        shownAt.add(ShadowGLUtils.times.get(i));
                    }
                }
            }
        }
        engine.onVisibilityChanged(false);
        // Gives a frame already under way time to finish before the upload count is taken.
        Thread.sleep(100);
        int uploadsWhenHidden = ShadowGLUtils.uploads.size();
        Thread.sleep(200);
        assertEquals("no drawing while hidden", uploadsWhenHidden, ShadowGLUtils.uploads.size());
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();

        // The five portrait pictures, cropped to 480x800, one per interval, then the first again.
        List<Bitmap> bitmaps = WallpaperLoader.bitmaps;
        assertEquals(5, bitmaps.size());
        // Compared by identity: the shown sequence must be the loader's own five bitmap objects in
        // list order, then wrap round to the first.
        assertEquals(Arrays.asList(bitmaps.get(0), bitmaps.get(1), bitmaps.get(2), bitmaps.get(3), bitmaps.get(4), bitmaps.get(0)),
                shown.subList(0, 6));
        // (the first upload may come late: the first frame loads classes)
        for (int i = 2; i < 6; i++) {
            // From the second change on, each gap must be at least 280 ms for the 300 ms interval.
            assertTrue("interval " + i, shownAt.get(i) - shownAt.get(i - 1) >= 280);
        }
        assertEquals(480, shown.get(0).getWidth());
        assertEquals(800, shown.get(0).getHeight());
        // A set drops the repeats of per-frame calls such as glDrawArrays, so the printed message
        // stays short.
        Set<String> calls = new LinkedHashSet<>(ShadowEGLContext.calls);
        // The chooser picks the 565 config; the context is OpenGL ES 1.x (no client version asked).
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("eglCreateContext 565=true attribs=null",
                "glViewport[0, 0, 480, 800]", "glTranslatef[0.0, -0.0, -2.9]", "glDrawArrays[5, 0, 4]")));
        // 45 degrees high, 480/800 wide, from 0.1 to 100.
        float[] expected = {-0.0248528f, 0.0248528f, -0.0414214f, 0.0414214f, 0.1f, 100f};
        // For a 45° vertical field, top = 0.1 · tan(22.5°) ≈ 0.0414214, and right = top · 480/800
        // ≈ 0.0248528.
        for (int i = 0; i < 6; i++) {
            assertEquals(expected[i], (Float) ShadowEGLContext.frustum[i], 1e-6f);
        }
        // Teardown must end with the context destroyed, after any last GL call.
        assertEquals("eglDestroyContext", ShadowEGLContext.calls.get(ShadowEGLContext.calls.size() - 1));
    }

    @Test
    public void reloadsTheRightSetWhenTheOrientationChanges() {
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(holder);
        // Created while the configuration is portrait, so the five-picture set is loaded.
        assertEquals(5, WallpaperLoader.bitmaps.size());

        Configuration landscape = new Configuration(context.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration must set rotation to 270, turn reload on in WallpaperPrefs and
        // load the four-picture set at once.
        service.onConfigurationChanged(landscape);
        assertEquals(270, WallpaperResources.rotation);
        assertTrue(WallpaperPrefs.isReloadEnabled(context));
        assertEquals(4, WallpaperLoader.bitmaps.size());

        // The display's rotation is stored in degrees: 270 keeps the landscape set, 0 crops the portrait set.
        ShadowDisplay display = shadowOf(((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
        display.setRotation(Surface.ROTATION_270);
        // A surface change rereads the display rotation. ROTATION_270 keeps 270 and the
        // four-picture set.
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 800, 480);
        assertEquals(270, WallpaperResources.rotation);
        assertEquals(4, WallpaperLoader.bitmaps.size());
        display.setRotation(Surface.ROTATION_0);
        // Going back to ROTATION_0 stores 0 and reloads the five cropped pictures.
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
        assertEquals(0, WallpaperResources.rotation);
        assertEquals(5, WallpaperLoader.bitmaps.size());
        engine.onDestroy();
    }

    @Test
    public void withoutOpenGlEs2TheEngineSaysSoAndTakesItsCallbacks() {
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x10000 reports only version 1.0.
        info.reqGlEsVersion = 0x10000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(holder);
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // Each later callback must still return without error after the engine has shown that
        // message.
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
    }

    @Test
    public void destroyEndsTheRenderThreadWhileNoWindowSurfaceCanBeMade() throws Exception {
        // From here on every eglCreateWindowSurface returns null.
        ShadowEGLContext.noWindowSurface = true;
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
        engine.onVisibilityChanged(true);
        // Waits up to 5 s until the render thread has tried and failed to make a surface.
        for (long end = System.currentTimeMillis() + 5000; !ShadowEGLContext.calls.contains("no window surface") && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // onDestroy runs on a daemon thread, so a hang cannot keep the JVM alive. The join gives
        // it 5 s before the check.
        Thread destroy = new Thread(engine::onDestroy);
        destroy.setDaemon(true);
        destroy.start();
        destroy.join(5000);
        assertFalse("onDestroy still waits for the render thread", destroy.isAlive());
    }
}
