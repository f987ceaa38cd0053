package com.km.cropperlibrary;

/**
 * The crop screen variants. CropFragment keeps the chosen one under "DEMO_PRESET" and picks its
 * layout by it; CropperLibMainActivity always shows CUSTOM.
 */
public enum CropPreset {
    RECT,
    CIRCULAR,
    CUSTOMIZED_OVERLAY,
    MIN_MAX_OVERRIDE,
    SCALE_CENTER_INSIDE,
    CUSTOM
}
