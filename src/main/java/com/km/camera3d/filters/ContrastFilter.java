/*
 * Maps each channel value v to (v × contrast − 0.5) × gain + 0.5 as the transfer function for
 * ComponentTransferFilter; for example v=1, contrast 1, gain 2 gives 1.5.
 */
package com.km.camera3d.filters;

public class ContrastFilter extends ComponentTransferFilter {

    @Override
    public String toString() {
        return "Colors/Contrast...";
    }

    private float contrast = 1.0f;

    public void setContrast(float contrast) {
        this.contrast = contrast;
        // Each setter clears the inherited initialized flag, marking state built from the old
        // value as stale.
        initialized = false;
    }

    private float gain = 1.0f;

    public void setGain(float gain) {
        this.gain = gain;
        initialized = false;
    }

    @Override
    protected float transferFunction(float v) {
        return (v * contrast - 0.5f) * gain + 0.5f;
    }
}
