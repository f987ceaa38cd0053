package com.km.textartlibnew.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour slider: a bar running from black through the hues to white, and a thumb that picks
 * the colour under it. The listener hears the first colour once the bar has its size, then every
 * colour the thumb is dragged to.
 */
public class ColorPaletteSeekBar extends View {

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    public interface OnColorChangeListener {
        void onColorChanged(int position, int alpha, int color);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private OnColorChangeListener listener;
    /** The thumb's x in pixels from the bar's left end. */
    private int position;

    public ColorPaletteSeekBar(Context context) {
        this(context, null);
    }

    public ColorPaletteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** The colour at the thumb. */
    private int getColor() {
        float f = bar.width() <= 0 ? 0 : Math.min(1f, Math.max(0f, position / bar.width()));
        float scaled = f * (COLORS.length - 1);
        int i = Math.min((int) scaled, COLORS.length - 2);
        float t = scaled - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = h / 2f;
        bar.set(inset, h / 3f, w - inset, h * 2 / 3f);
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
        position = Math.min(position, (int) bar.width());
        if (oldw == 0) {
            // The first colour, so that the swatch rows are filled before any drag. It is told after
            // this layout pass, as the rows change their own layout.
            position = (int) (bar.width() / (COLORS.length - 1));
            post(new Runnable() {
                @Override
                public void run() {
                    notifyColor();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = bar.height() / 2f;
        canvas.drawRoundRect(bar, radius, radius, barPaint);
        canvas.drawCircle(bar.left + position, bar.centerY(), getHeight() / 3f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                position = (int) Math.max(0, Math.min(bar.width(), event.getX() - bar.left));
                notifyColor();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyColor() {
        if (listener != null) {
            listener.onColorChanged(position, 255, getColor());
        }
    }
}
