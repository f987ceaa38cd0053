package com.km.camera3d.crazaart.addText.sticker;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.camera3d.crazaart.collageedit.core.TransformedItem;
import com.km.textartlibnew.views.TextArtView;

/**
 * A text layer of the collage: its words drawn with its TextArtView's paint (font, size, colour,
 * texture, shadow, opacity) and curve, at its place. It keeps the shadow, opacity and curve it was
 * given, so that editing it again starts from them.
 */
public class AddTextItem extends TransformedItem implements Cloneable {

    private TextArtView textArtView;
    private String text = "";
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    private int alpha = 255;
    private int curvingAngle;

    /** A layer of the given size that renders view's paint. */
    public AddTextItem(int width, int height, TextArtView view, Resources res) {
        this.width = Math.max(width, 1);
        this.height = Math.max(height, 1);
        this.textArtView = view;
    }

    /** Places the layer, unturned and unscaled, with its top left corner at xy. */
    public void setPosition(Resources res, int[] xy) {
        place(new RectF(xy[0], xy[1], xy[0] + width, xy[1] + height), true, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint paint = getPaint();
        // The outline that touches grab follows the text as it is drawn now.
        width = Math.max(paint.measureText(text), 1);
        height = paint.getFontSpacing();
        canvas.save();
        applyTransform(canvas);
        textArtView.drawText(canvas, text, curvingAngle, 0, 0);
        canvas.restore();
    }

    /** A copy with a paint of its own, so that editing one leaves the other as it is. */
    @Override
    public AddTextItem clone() throws CloneNotSupportedException {
        AddTextItem copy = (AddTextItem) super.clone();
        copy.textArtView = new TextArtView(textArtView.getContext());
        copy.textArtView.getPaint().set(getPaint());
        copy.textArtView.setText(text);
        return copy;
    }

    public Paint getPaint() {
        return textArtView.getPaint();
    }

    public TextArtView getTextArtView() {
        return textArtView;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public void setShadowDx(float shadowDx) {
        this.shadowDx = shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public void setShadowDy(float shadowDy) {
        this.shadowDy = shadowDy;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getCurvingAngle() {
        return curvingAngle;
    }

    public void setCurvingAngle(int curvingAngle) {
        this.curvingAngle = curvingAngle;
    }
}
