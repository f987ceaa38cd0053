/*
 * Stand-in for the native library libautobgremover, which cannot be had here: a Robolectric shadow
 * (listed in src/test/resources/robolectric.properties) doing in Java what its three functions do.
 * Pixel arrays are width x height ARGB, row by row; a pixel with alpha 0 is transparent.
 */
package stubs;

import com.km.autobackgroundremover_native.AutoBgRemoverNdkClass;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

@Implements(AutoBgRemoverNdkClass.class)
public class ShadowAutoBgRemoverNdkClass {

    /**
     * Magic erase: clears the 4-connected region around (x, y) whose colour differs from that
     * pixel's by at most tolerance in every channel. width x height is the pixels' size.
     */
    @Implementation
    public static int[] removerFromNdk(int[] pixels, int x, int y, int width, int height, float tolerance) {
        int[] out = pixels.clone();
        int seed = Math.min(y, height - 1) * width + Math.min(x, width - 1);
        int colour = pixels[seed];
        for (int p : flood(pixels, width, seed, new boolean[pixels.length], c -> distance(c, colour) <= tolerance)) {
            out[p] = 0;
        }
        return out;
    }

    /**
     * Cleanup: clears every island of non-transparent pixels (4-connected) that fits within a
     * square of the brush diameter, the specks an erase leaves behind.
     */
    @Implementation
    public static int[] removerFromNdkCleanUp(int[] pixels, int x, int y, int width, int height, float diameter) {
        int[] out = pixels.clone();
        boolean[] seen = new boolean[pixels.length];
        for (int start = 0; start < pixels.length; start++) {
            if (seen[start] || pixels[start] >>> 24 == 0) continue;
            List<Integer> island = flood(pixels, width, start, seen, c -> c >>> 24 != 0);
            int minX = width, maxX = -1, minY = height, maxY = -1;
            for (int p : island) {
                minX = Math.min(minX, p % width);
                maxX = Math.max(maxX, p % width);
                minY = Math.min(minY, p / width);
                maxY = Math.max(maxY, p / width);
            }
            if (maxX - minX + 1 <= diameter && maxY - minY + 1 <= diameter) {
                for (int p : island) out[p] = 0;
            }
        }
        return out;
    }

    /** The 4-connected pixels reached from seed through pixels whose colour joins accepts. */
    private static List<Integer> flood(int[] pixels, int width, int seed, boolean[] seen, IntPredicate joins) {
        List<Integer> region = new ArrayList<>();
        seen[seed] = true;
        region.add(seed);
        for (int i = 0; i < region.size(); i++) {
            int p = region.get(i);
            int px = p % width;
            int[] next = {px > 0 ? p - 1 : -1, px < width - 1 ? p + 1 : -1, p - width, p + width};
            for (int n : next) {
                if (n >= 0 && n < pixels.length && !seen[n] && joins.test(pixels[n])) {
                    seen[n] = true;
                    region.add(n);
                }
            }
        }
        return region;
    }

    /** The box of the non-transparent pixels as {left, right, top, bottom}, right and bottom exclusive. */
    @Implementation
    public static int[] CropTransparentArea(int[] pixels, int width, int height) {
        int left = width, right = 0, top = height, bottom = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] >>> 24 != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x + 1);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        return new int[]{left, right, top, bottom};
    }

    private static int distance(int a, int b) {
        int max = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            max = Math.max(max, Math.abs(((a >>> shift) & 0xFF) - ((b >>> shift) & 0xFF)));
        }
        return max;
    }
}
