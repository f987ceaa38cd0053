/*
 * Keeps Brush's default round-capped stroke with no changes.
 */
package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushStyle;

/**
 * A solid round-capped line.
 */
public class PenBrush extends Brush {
    public PenBrush() {
        super(BrushStyle.PEN);
    }
}
