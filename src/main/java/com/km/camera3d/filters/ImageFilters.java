package com.km.camera3d.filters;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.km.camera3d.crazaart.filter.PixelOps;

/**
 * The photo effects of the filter strips. Every method returns a new ARGB_8888 bitmap of the
 * source's size and leaves the source unchanged; alpha is kept except by alpha(). The named looks
 * are compositions of the basic operations (tone curves, tints, levels, HSB, contrast, blur).
 */
public class ImageFilters {

    // ---- basic operations

    /** Classic sepia matrix: neutral greys turn brown, colours lose saturation. */
    public static Bitmap sepia(Bitmap src) {
        return mix(src, .393f, .769f, .189f, 0, .349f, .686f, .168f, 0, .272f, .534f, .131f, 0);
    }

    public static Bitmap gray(Bitmap src) {
        return vivid(src, 0);
    }

    /** value is the saturation shift in percent, e.g. -70 takes 0.7 off every pixel's saturation. */
    public static Bitmap saturate(Bitmap src, int value) {
        return apply(src, new HsbAdjustFilter(0, value / 100f, 0));
    }

    /** value is the extra contrast in percent around mid grey, e.g. 70 spreads levels 1.7 times. */
    public static Bitmap contrast(Bitmap src, int value) {
        ContrastFilter filter = new ContrastFilter();
        filter.setGain(1 + value / 100f);
        return apply(src, filter);
    }

    /** value is the exposure change in tenths of a stop, e.g. 10 doubles every level. */
    public static Bitmap expose(Bitmap src, int value) {
        ContrastFilter filter = new ContrastFilter();
        filter.setContrast((float) Math.pow(2, value / 10f));
        return apply(src, filter);
    }

    /** Adds value to the red, green and blue levels. */
    public static Bitmap brighten(Bitmap src, int value) {
        return tint(src, value, value, value);
    }

    /** Adds the given amounts to the red, green and blue levels (a colour shift). */
    public static Bitmap tint(Bitmap src, int red, int green, int blue) {
        return tables(src, line(1, red), line(1, green), line(1, blue));
    }

    public static Bitmap boostRed(Bitmap src) {
        return tables(src, line(1.3f, 0), line(1, 0), line(1, 0));
    }

    /** value is ten times the gamma, e.g. 15 gives 1.5, which lightens the mid tones. */
    public static Bitmap gamma(Bitmap src, int value) {
        final double exponent = 10.0 / value;
        return apply(src, new ComponentTransferFilter() {
            @Override
            protected float transferFunction(float v) {
                return (float) Math.pow(v, exponent);
            }
        });
    }

    /** Rounds every channel to one of the given number of levels. */
    public static Bitmap posterize(Bitmap src, final int levels) {
        return apply(src, new ComponentTransferFilter() {
            @Override
            protected float transferFunction(float v) {
                return Math.round(v * (levels - 1)) / (float) (levels - 1);
            }
        });
    }

    public static Bitmap invert(Bitmap src) {
        return apply(src, new ComponentTransferFilter() {
            @Override
            protected float transferFunction(float v) {
                return 1 - v;
            }
        });
    }

    /** value is the transparency in percent, e.g. 10 leaves 90% of every pixel's alpha. */
    public static Bitmap alpha(Bitmap src, final int value) {
        return apply(src, new PixelFilter() {
            @Override
            public int filterPixel(int x, int y, int rgb) {
                return (rgb >>> 24) * (100 - value) / 100 << 24 | rgb & 0xffffff;
            }
        });
    }

    /** Auto levels: stretches the darkest and lightest level present to black and white. */
    public static Bitmap adjust(Bitmap src) {
        HistogramStats stats = new HistogramStats(PixelOps.getPixelArray(src), src.getWidth(), src.getHeight(), 0, src.getWidth());
        return levels(src, stats.channelMin[3] / 255f, stats.channelMax[3] / 255f);
    }

    /** Box blur of the given radius across and down; the edge pixels repeat outwards. */
    public static Bitmap blur(Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = blurRows(blurRows(PixelOps.getPixelArray(src), w, h, radius), h, w, radius);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Unsharp mask: each level moves away from its 3×3 neighbourhood mean by the same distance. */
    public static Bitmap sharpen(Bitmap src) {
        final int w = src.getWidth();
        final int[] soft = PixelOps.getPixelArray(blur(src, 1));
        return apply(src, new PixelFilter() {
            @Override
            public int filterPixel(int x, int y, int rgb) {
                int s = soft[y * w + x];
                return rgb & 0xff000000 | sharp(rgb, s, 16) | sharp(rgb, s, 8) | sharp(rgb, s, 0);
            }
        });
    }

    // ---- named looks

    public static Bitmap lomo(Bitmap src) { return vignette(vivid(contrast(src, 40), 1.2f), .7f); }
    public static Bitmap earlyBird(Bitmap src) { return tint(saturate(tone(src, curve(30, 85, 110, 170, 200, 235)), -25), 25, 10, -20); }
    public static Bitmap earlyBird2(Bitmap src) { return vignette(earlyBird(src), .5f); }
    public static Bitmap anna1(Bitmap src) { return tint(tone(src, curve(25, 70, 60, 190, 210, 245)), -15, 0, 20); }
    public static Bitmap anna2(Bitmap src) { return tables(src, curve(0, 60, 40, 190, 220, 255), curve(10, 70, 70, 180, 180, 235), curve(40, 80, 100, 170, 170, 220)); }
    public static Bitmap sepia2(Bitmap src) { return vignette(contrast(sepia(src), 30), .4f); }
    public static Bitmap bluegreen(Bitmap src) { return mix(src, .2f, .3f, .1f, 0, .2f, .8f, .2f, 10, .2f, .4f, .8f, 30); }
    public static Bitmap pop1(Bitmap src) { return contrast(vivid(src, 1.6f), 20); }
    public static Bitmap pop2(Bitmap src) { return sharpen(vivid(brighten(src, 15), 1.9f)); }
    /** Monochrome in red and orange, like film exposed through its back. */
    public static Bitmap redScale(Bitmap src) { return mix(src, .45f, .88f, .17f, 0, .18f, .35f, .07f, 0, .045f, .09f, .02f, 0); }
    public static Bitmap toaster(Bitmap src) { return vignette(brighten(contrast(tint(src, 40, 10, -30), 20), 10), .6f); }

    public static Bitmap dxEffect1(Bitmap src) { return tint(src, -20, 0, 40); }
    public static Bitmap dxEffect2(Bitmap src) { return tint(src, 40, 15, -30); }
    public static Bitmap dxEffect3(Bitmap src) { return hue(src, 30); }
    public static Bitmap dxEffect4(Bitmap src) { return hue(src, 120); }
    public static Bitmap dxEffect5(Bitmap src) { return hue(src, -120); }
    public static Bitmap dxEffect6(Bitmap src) { return tone(src, curve(40, 85, 95, 170, 180, 230)); }
    public static Bitmap dxEffect7(Bitmap src) { return tone(src, curve(0, 70, 40, 185, 215, 255)); }
    public static Bitmap dxEffect8(Bitmap src) { return tables(src, curve(0, 70, 50, 180, 210, 255), curve(0, 70, 50, 180, 210, 255), curve(40, 80, 100, 170, 160, 210)); }
    public static Bitmap dxEffect9(Bitmap src) { return mix(src, .18f, .35f, .07f, 0, .24f, .47f, .09f, 10, .33f, .65f, .13f, 30); }
    public static Bitmap dxEffect10(Bitmap src) { return posterize(vivid(src, 1.4f), 4); }
    public static Bitmap dxEffect11(Bitmap src) { return invert(gray(src)); }
    public static Bitmap dxEffect12(Bitmap src) { return contrast(gray(src), 60); }
    public static Bitmap dxEffect13(Bitmap src) { return sepia(blur(src, 2)); }
    public static Bitmap dxEffect14(Bitmap src) { return vignette(gray(src), .6f); }
    public static Bitmap dxEffect15(Bitmap src) { return gamma(tint(src, 10, 20, 0), 20); }
    public static Bitmap dxEffect16(Bitmap src) { return mix(src, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0); }
    public static Bitmap dxEffect17(Bitmap src) { return mix(src, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0); }
    public static Bitmap dxEffect18(Bitmap src) { return vivid(tone(src, curve(0, 60, 90, 190, 230, 255)), 1.3f); }
    public static Bitmap dxEffect19(Bitmap src) { return levels(src, .15f, .85f); }
    public static Bitmap dxEffect20(Bitmap src) { return levels(tint(src, 0, 10, 25), .1f, .9f); }
    public static Bitmap dxEffect21(Bitmap src) { return sharpen(contrast(src, 30)); }
    public static Bitmap dxEffect22(Bitmap src) { return blur(brighten(src, 25), 3); }
    public static Bitmap dxEffect23(Bitmap src) { return hue(vivid(src, 1.5f), -60); }
    public static Bitmap dxEffect24(Bitmap src) { return tables(src, line(.8f, 0), line(1, 0), line(1.25f, 0)); }
    public static Bitmap dxEffect25(Bitmap src) { return tables(src, line(1.25f, 0), line(1.1f, 0), line(.8f, 0)); }
    public static Bitmap dxEffect26(Bitmap src) { return posterize(gray(src), 3); }
    public static Bitmap dxEffect27(Bitmap src) { return gamma(src, 6); }
    public static Bitmap dxEffect28(Bitmap src) { return vignette(sharpen(src), .4f); }
    public static Bitmap dxEffect29(Bitmap src) { return mix(src, .1f, .2f, .04f, 0, .24f, .47f, .09f, 20, .3f, .59f, .11f, 60); }
    public static Bitmap dxEffect30(Bitmap src) { return vivid(contrast(tint(src, 0, 25, -10), 15), 1.1f); }
    public static Bitmap dxEffect31(Bitmap src) { return brighten(saturate(src, -40), 30); }
    public static Bitmap dxEffect32(Bitmap src) { return hue(expose(src, 5), 60); }
    public static Bitmap dxEffect33(Bitmap src) { return sepia(posterize(src, 6)); }
    public static Bitmap dxEffect34(Bitmap src) { return vignette(tint(contrast(src, 30), -10, 10, 30), .5f); }
    public static Bitmap dxEffect35(Bitmap src) { return mix(src, 1.6f, -.4f, -.2f, 0, -.2f, 1.5f, -.3f, 0, -.1f, -.4f, 1.5f, 0); }
    public static Bitmap dxEffect36(Bitmap src) { return invert(sepia(src)); }
    public static Bitmap dxEffect37(Bitmap src) { return gamma(contrast(src, 40), 14); }
    public static Bitmap dxEffect38(Bitmap src) { return tables(src, curve(0, 60, 110, 170, 230, 255), line(1, 0), curve(0, 80, 50, 200, 160, 230)); }
    public static Bitmap dxEffect39(Bitmap src) { return brighten(tint(gray(src), 30, 10, -10), 10); }

    // ---- shared helpers

    /** Runs a per-pixel filter over the whole source. */
    private static Bitmap apply(Bitmap src, PixelFilter filter) {
        int w = src.getWidth(), h = src.getHeight();
        return Bitmap.createBitmap(filter.filterImage(PixelOps.getPixelArray(src), w, h), w, h, Bitmap.Config.ARGB_8888);
    }

    /** Maps red, green and blue through their own 256-entry tables. */
    private static Bitmap tables(Bitmap src, final int[] red, final int[] green, final int[] blue) {
        return apply(src, new PixelFilter() {
            @Override
            public int filterPixel(int x, int y, int rgb) {
                return rgb & 0xff000000 | red[(rgb >> 16) & 0xff] << 16 | green[(rgb >> 8) & 0xff] << 8 | blue[rgb & 0xff];
            }
        });
    }

    private static Bitmap tone(Bitmap src, int[] table) {
        return tables(src, table, table, table);
    }

    /** level × scale + offset, clamped to 0..255. */
    private static int[] line(float scale, int offset) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = PixelOps.clamp255(Math.round(i * scale) + offset);
        }
        return table;
    }

    /**
     * A tone curve from (0, y0) to (255, y3) bent towards (x1, y1) and (x2, y2), sampled through
     * BezierCurve's 1024-entry table.
     */
    private static int[] curve(float y0, float x1, float y1, float x2, float y2, float y3) {
        float k = 1023 / 255f;
        int[] lut = new BezierCurve(new PointF(1023, y3 * k), new PointF(x2 * k, y2 * k),
                new PointF(x1 * k, y1 * k), new PointF(0, y0 * k)).buildTable();
        lut[0] = Math.round(y0 * k);
        for (int i = 1; i < lut.length; i++) {
            // an x the samples skipped takes the level before it
            if (lut[i] == 0) lut[i] = lut[i - 1];
        }
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = PixelOps.clamp255(Math.round(lut[Math.round(i * k)] / k));
        }
        return table;
    }

    /** Each of red, green and blue becomes its row of four: (r, g, b) weights and an added level. */
    private static Bitmap mix(Bitmap src, final float... m) {
        return apply(src, new PixelFilter() {
            @Override
            public int filterPixel(int x, int y, int rgb) {
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                return rgb & 0xff000000 | row(m, 0, r, g, b) << 16 | row(m, 4, r, g, b) << 8 | row(m, 8, r, g, b);
            }
        });
    }

    private static int row(float[] m, int i, int r, int g, int b) {
        return PixelOps.clamp255(Math.round(m[i] * r + m[i + 1] * g + m[i + 2] * b + m[i + 3]));
    }

    /** Saturation matrix: 1 keeps the colours, 0 turns them grey, above 1 deepens them; greys stay grey. */
    private static Bitmap vivid(Bitmap src, float s) {
        float r = .299f * (1 - s), g = .587f * (1 - s), b = .114f * (1 - s);
        return mix(src, r + s, g, b, 0, r, g + s, b, 0, r, g, b + s, 0);
    }

    private static Bitmap hue(Bitmap src, float degrees) {
        return apply(src, new HsbAdjustFilter(degrees, 0, 0));
    }

    /** Maps the input range low..high (0..1) onto the full range through LevelsFilter. */
    private static Bitmap levels(Bitmap src, float low, float high) {
        LevelsFilter filter = new LevelsFilter();
        filter.setInputLow(low);
        filter.setInputHigh(high);
        int w = src.getWidth(), h = src.getHeight();
        return Bitmap.createBitmap(filter.filterPixels(PixelOps.getPixelArray(src), w, h), w, h, Bitmap.Config.ARGB_8888);
    }

    /** Darkens towards the edges; the corners lose the given share of their light. */
    private static Bitmap vignette(Bitmap src, final float strength) {
        final float cx = src.getWidth() / 2f, cy = src.getHeight() / 2f;
        return apply(src, new PixelFilter() {
            @Override
            public int filterPixel(int x, int y, int rgb) {
                float dx = (x + .5f - cx) / cx, dy = (y + .5f - cy) / cy;
                float f = 1 - strength * (dx * dx + dy * dy) / 2;
                return rgb & 0xff000000 | (int) (((rgb >> 16) & 0xff) * f) << 16 | (int) (((rgb >> 8) & 0xff) * f) << 8 | (int) ((rgb & 0xff) * f);
            }
        });
    }

    /** Averages each row over 2 × radius + 1 pixels and writes the result transposed. */
    private static int[] blurRows(int[] in, int w, int h, int radius) {
        int[] out = new int[w * h];
        int n = 2 * radius + 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = x - radius; k <= x + radius; k++) {
                    int c = in[y * w + Math.min(w - 1, Math.max(0, k))];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                out[x * h + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return out;
    }

    private static int sharp(int rgb, int soft, int shift) {
        int v = (rgb >> shift) & 0xff;
        return PixelOps.clamp255(2 * v - ((soft >> shift) & 0xff)) << shift;
    }
}
