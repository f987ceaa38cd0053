/*
 * Int codes for the brush kinds; each brush subclass passes one to the Brush constructor and gets
 * it back from getStyle. The values run from 0 to 17, all distinct, so a switch on getStyle can
 * tell the eighteen brushes apart.
 */
package com.km.drawonphotolib.brushstyles;

/**
 * The brush kinds, as the ints that Brush.getStyle returns.
 */
public class BrushStyle {
    public static final int PEN = 0;
    public static final int MARKER = 1;
    public static final int PENCIL = 2;
    public static final int HIGHLIGHTER = 3;
    public static final int LAYER = 4;
    public static final int SHADE = 5;
    public static final int DOTTED = 6;
    public static final int CRAYON = 7;
    public static final int CHALK = 8;
    public static final int CHARCOAL = 9;
    public static final int INK = 10;
    public static final int CALLIGRAPHY = 11;
    public static final int SKETCH = 12;
    public static final int NEON = 13;
    public static final int GLOW = 14;
    public static final int EMBOSS = 15;
    public static final int SHADOW = 16;
    public static final int PATTERN = 17;
}
