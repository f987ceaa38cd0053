/*
 * Chooses an EGL config in two steps. chooseConfig asks EGL for every config matching configSpec,
 * first to count them and then to fill an array, and then passes that array to the subclass's
 * selectConfig. ComponentSizeChooser builds configSpec from the minimum sizes it is given. Among
 * the configs with enough depth and stencil bits, it picks the one whose color and alpha sizes are
 * nearest its target fields.
 */
package com.km.camera3d.lwp.service;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class EGLConfigChooserBase implements GLSurfaceView.EGLConfigChooser {

    public static class ComponentSizeChooser extends EGLConfigChooserBase {
        protected int alphaSize;
        protected int blueSize;
        /**
         * A one-slot output buffer shared by every getConfigAttrib call, so its value is valid
         * only right after that call.
         */
        private int[] attribValue;
        protected int greenSize;
        protected int redSize;
        protected int depthSize;
        protected int stencilSize;

        public ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
            // The attribute list is key-value pairs ending with EGL_NONE; EGL treats the sizes as
            // minimums.
            super(new int[]{EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize, EGL10.EGL_NONE});
            this.attribValue = new int[1];
            this.redSize = redSize;
            this.greenSize = greenSize;
            this.blueSize = blueSize;
            this.alphaSize = alphaSize;
            this.depthSize = depthSize;
            this.stencilSize = stencilSize;
        }

        /**
         * Returns defaultValue when the attribute cannot be read. The callers pass 0.
         */
        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

            if (egl.eglGetConfigAttrib(display, config, attribute, this.attribValue)) {
                return this.attribValue[0];
            }

            return defaultValue;
        }

        @Override
        public EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            EGLConfig result = null;
            // Only a distance below 1000 can be chosen, and on a tie the earlier config wins. For
            // a 5/6/5/0 target, an 8/8/8/8 config scores 3+2+3+8=16, while a 5/6/5/0 config scores
            // 0 and wins.
            int bestDistance = 1000;

            for (EGLConfig config : configs) {
                int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);

                // Depth and stencil are hard minimums, while the color sizes only affect the
                // distance score.
                if (d >= this.depthSize && s >= this.stencilSize) {
                    int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

                    int distance = Math.abs(r - this.redSize) + Math.abs(g - this.greenSize) + Math.abs(b - this.blueSize) + Math.abs(a - this.alphaSize);

                    if (distance < bestDistance) {
                        bestDistance = distance;
                        result = config;
                    }

                }

            }

            // Null when no config meets the depth and stencil minimums; chooseConfig then throws.
            return result;
        }

    }

    /**
     * Asks EGL for at least 4 bits per color channel, no alpha, and 16-bit depth when withDepth is true.
     * It then retargets the fields to 5/6/5 so selectConfig prefers the config nearest 565.
     */
    public static class Rgb565ConfigChooser extends ComponentSizeChooser {
        public Rgb565ConfigChooser(boolean withDepth) {
            super(4, 4, 4, 0, withDepth ? 16 : 0, 0);
            this.redSize = 5;
            this.greenSize = 6;
            this.blueSize = 5;
        }
    }

    protected int[] configSpec;

    public EGLConfigChooserBase(int[] configSpec) {
        this.configSpec = configSpec;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] numConfig = new int[1];
        // With a null array and size 0, this call only writes the number of matches into
        // numConfig.
        egl.eglChooseConfig(display, this.configSpec, null, 0, numConfig);
        int numConfigs = numConfig[0];
        // Throws when EGL finds nothing, before any array is allocated.
        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }
        EGLConfig[] configs = new EGLConfig[numConfigs];
        egl.eglChooseConfig(display, this.configSpec, configs, numConfigs, numConfig);
        // The second query filled configs, and the subclass now picks one of them.
        EGLConfig config = selectConfig(egl, display, configs);
        if (config != null) {
            return config;
        }
        throw new IllegalArgumentException("No config chosen");
    }

    /**
     * Package-private so only subclasses in this package supply the picking rule.
     */
    abstract EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
