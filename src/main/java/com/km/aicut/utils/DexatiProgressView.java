/*
 * Draws a fill level as a closed wave path, with the surface at progress / max of the height from
 * the bottom, and a grey frame and the label drawn over it. startAnimation makes each draw advance
 * the wave's phase and schedule the next draw, and release ends that loop. The setters only store
 * their value and request a redraw.
 */
package com.km.aicut.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress shown as a wave that fills the view from the bottom: progress / max of its height, with
 * the label in the middle. While animated the wave moves.
 */
public class DexatiProgressView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private int progress;
    private int maxProgress = 100;
    private String label = "";
    private float phase;
    private boolean animating;

    public DexatiProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#c38fff"));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress, String label) {
        this.progress = progress;
        this.label = label;
        invalidate();
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
        invalidate();
    }

    public void setWaveColor(String hexColor) {
        wavePaint.setColor(Color.parseColor(hexColor));
        invalidate();
    }

    public void startAnimation() {
        animating = true;
        invalidate();
    }

    public void release() {
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Max counts as at least 1 and the fraction is capped at 1: with h 300 and progress 40 of
        // 100, the surface is at y 180.
        float level = h - h * Math.min(1f, (float) progress / Math.max(1, maxProgress));
        // Empty and full bars are drawn flat; only between them does the wave get an amplitude of
        // a thirtieth of the height.
        float amplitude = progress > 0 && progress < maxProgress ? h / 30f : 0;
        wave.reset();
        wave.moveTo(0, h);
        // One sine period spans the width, sampled every 4 px.
        for (int x = 0; x <= w; x += 4) {
            wave.lineTo(x, level + amplitude * (float) Math.sin(phase + x * 2 * Math.PI / w));
        }
        wave.lineTo(w, h);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        canvas.drawRect(0, 0, w, h, framePaint);
        canvas.drawText(label, w / 2f, h / 2f, textPaint);
        if (animating) {
            phase += 0.3f;
            // About 20 frames a second, each moving the wave by 0.3 radians, until release clears
            // the flag.
            postInvalidateDelayed(50);
        }
    }
}
