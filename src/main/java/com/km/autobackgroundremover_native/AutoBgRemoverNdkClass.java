/*
 * Native routines from the autobgremover library, loaded once at class initialization; each takes
 * a pixel array and dimensions and returns an int array.
 */
package com.km.autobackgroundremover_native;

public class AutoBgRemoverNdkClass {
    static {
        System.loadLibrary("autobgremover");
    }

    public static native int[] removerFromNdk(int[] pixels, int x, int y, int width, int height,
                                              float tolerance);

    public static native int[] removerFromNdkCleanUp(int[] pixels, int x, int y, int width,
                                                     int height, float diameter);

    /**
     * ImageStorageHelper reads the result as left, right, top, bottom bounds.
     */
    public static native int[] CropTransparentArea(int[] pixels, int width, int height);

}
