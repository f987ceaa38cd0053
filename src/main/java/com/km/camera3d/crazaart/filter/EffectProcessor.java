/*
 * Maps each catalogue effect to one ImageFilters call and returns its result. The switch picks the
 * call from the FilterEffect constant and passes the fixed numbers written beside each case; no
 * setting comes from the caller. Original returns the very bitmap passed in, so the caller then
 * holds one object under two names. A missing or recycled source gives null, and so does any
 * FilterEffect without a case here, so callers must handle null for both.
 */
package com.km.camera3d.crazaart.filter;

import android.graphics.Bitmap;

import com.km.camera3d.effect.FilterCatalog.FilterEffect;
import com.km.camera3d.filters.ImageFilters;

/**
 * Runs one catalogue effect on a bitmap through ImageFilters, with the settings the mirror
 * screens use. The result is a new bitmap, except for Original, which gives the source itself.
 */
public class EffectProcessor {

    /** Null for a missing or recycled source. */
    public static Bitmap applyEffect(Bitmap src, FilterEffect kind) {
        // Checked first, so no filter is handed a recycled bitmap.
        if (src == null || src.isRecycled()) {
            return null;
        }
        // A null kind throws NullPointerException here, as a Java switch on an enum does; only src
        // is checked for null.
        switch (kind) {
            case Original:
                // The same object, not a copy: recycling the result also recycles the source.
                return src;
            case Sepia:
                return ImageFilters.sepia(src);
            case Saturate:
                // The numbers in these cases are fixed per effect and passed to ImageFilters as
                // they stand; changing one changes that effect for every caller of this method.
                return ImageFilters.saturate(src, -70);
            case Contrast:
                return ImageFilters.contrast(src, 70);
            case Sharpen:
                return ImageFilters.sharpen(src);
            case Blur:
                return ImageFilters.blur(src, 5);
            // Case names are the enum's constants as declared, spelling included; the called
            // method can carry another name, as Gama calls gamma and Toster calls toaster.
            case Gama:
                return ImageFilters.gamma(src, 15);
            case Posterize:
                return ImageFilters.posterize(src, 8);
            case Invert:
                return ImageFilters.invert(src);
            case Alpha:
                return ImageFilters.alpha(src, 10);
            case Brighten:
                return ImageFilters.brighten(src, 30);
            case BoostRed:
                return ImageFilters.boostRed(src);
            // Only the source goes in; the brightness, contrast and saturation matrix of
            // AdjustmentFilters plays no part here.
            case Adjust:
                return ImageFilters.adjust(src);
            case Slumber:
                // These three tint cases share one ImageFilters method and differ only in the
                // three numbers passed.
                return ImageFilters.tint(src, 0, 0, -30);
            case Perpeta:
                return ImageFilters.tint(src, 28, 22, -16);
            case Greenish:
                return ImageFilters.tint(src, -14, 24, -15);
            case Expose:
                return ImageFilters.expose(src, 10);
            case Lomo:
                return ImageFilters.lomo(src);
            // From here on each case passes only the source, so the look of the effect is set
            // wholly inside the filter's own method.
            case EarlyBird:
                return ImageFilters.earlyBird(src);
            case EarlyBird2:
                return ImageFilters.earlyBird2(src);
            case Anna1:
                return ImageFilters.anna1(src);
            case Anna2:
                return ImageFilters.anna2(src);
            case Sepia2:
                return ImageFilters.sepia2(src);
            case Bluegreen:
                return ImageFilters.bluegreen(src);
            case Pop1:
                return ImageFilters.pop1(src);
            case Pop2:
                return ImageFilters.pop2(src);
            case RedScale:
                return ImageFilters.redScale(src);
            case Gray:
                return ImageFilters.gray(src);
            case Toster:
                return ImageFilters.toaster(src);
            // Each DX constant maps to the ImageFilters method with the same number, DXeffect1 to
            // dxEffect1 through DXeffect39 to dxEffect39.
            case DXeffect1:
                return ImageFilters.dxEffect1(src);
            case DXeffect2:
                return ImageFilters.dxEffect2(src);
            case DXeffect3:
                return ImageFilters.dxEffect3(src);
            case DXeffect4:
                return ImageFilters.dxEffect4(src);
            case DXeffect5:
                return ImageFilters.dxEffect5(src);
            case DXeffect6:
                return ImageFilters.dxEffect6(src);
            case DXeffect7:
                return ImageFilters.dxEffect7(src);
            case DXeffect8:
                return ImageFilters.dxEffect8(src);
            case DXeffect9:
                return ImageFilters.dxEffect9(src);
            case DXeffect10:
                return ImageFilters.dxEffect10(src);
            case DXeffect11:
                return ImageFilters.dxEffect11(src);
            case DXeffect12:
                return ImageFilters.dxEffect12(src);
            case DXeffect13:
                return ImageFilters.dxEffect13(src);
            case DXeffect14:
                return ImageFilters.dxEffect14(src);
            case DXeffect15:
                return ImageFilters.dxEffect15(src);
            case DXeffect16:
                return ImageFilters.dxEffect16(src);
            case DXeffect17:
                return ImageFilters.dxEffect17(src);
            case DXeffect18:
                return ImageFilters.dxEffect18(src);
            case DXeffect19:
                return ImageFilters.dxEffect19(src);
            case DXeffect20:
                return ImageFilters.dxEffect20(src);
            case DXeffect21:
                return ImageFilters.dxEffect21(src);
            case DXeffect22:
                return ImageFilters.dxEffect22(src);
            case DXeffect23:
                return ImageFilters.dxEffect23(src);
            case DXeffect24:
                return ImageFilters.dxEffect24(src);
            case DXeffect25:
                return ImageFilters.dxEffect25(src);
            case DXeffect26:
                return ImageFilters.dxEffect26(src);
            case DXeffect27:
                return ImageFilters.dxEffect27(src);
            case DXeffect28:
                return ImageFilters.dxEffect28(src);
            case DXeffect29:
                return ImageFilters.dxEffect29(src);
            case DXeffect30:
                return ImageFilters.dxEffect30(src);
            case DXeffect31:
                return ImageFilters.dxEffect31(src);
            case DXeffect32:
                return ImageFilters.dxEffect32(src);
            case DXeffect33:
                return ImageFilters.dxEffect33(src);
            case DXeffect34:
                return ImageFilters.dxEffect34(src);
            case DXeffect35:
                return ImageFilters.dxEffect35(src);
            case DXeffect36:
                return ImageFilters.dxEffect36(src);
            case DXeffect37:
                return ImageFilters.dxEffect37(src);
            case DXeffect38:
                return ImageFilters.dxEffect38(src);
            case DXeffect39:
                return ImageFilters.dxEffect39(src);
            // A FilterEffect constant with no case above lands here, so it gives null rather than
            // an image until a case is added.
            default:
                return null;
        }
    }
}
