/*
 * Custom view that previews a theme as a small badge: a background disc, a smaller main-colour
 * disc, a row of secondary-colour dots below the centre and two lines of sample artist and track
 * text. onSizeChanged derives every radius, position and text size from the view size. setTheme
 * copies colours from a Theme and requests a redraw. onDraw paints from those fields only, so
 * until both have run the constructor's fixed defaults are used, with the centre and text
 * positions left at zero.
 */
package com.tordevan.audioglow.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tordevan.audioglow.R;
import com.tordevan.audioglow.core.Theme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class PaletteView extends View {
    public final Paint paint;
    public int backgroundColor;
    public int mainColor;
    public int trackColor;
    public List<Integer> secondaryColors;
    public float outerRadius;
    public float innerRadius;
    public float dotRadius;
    public float centerX;
    public float centerY;
    public int artistColor;
    public float artistTextSize;
    public float artistX;
    public float artistY;
    public float trackTextSize;
    public float trackX;
    public float trackY;
    public float dotY;

    public PaletteView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Objects.requireNonNull(context);
        Objects.requireNonNull(attributeSet);
        this.backgroundColor = Color.BLACK;
        this.artistColor = 0xff808080;
        this.trackColor = 0xff808080;
        this.mainColor = 0xff0000bb;
        this.secondaryColors = new ArrayList<>(Arrays.asList(0xff002099, 0xff200099));
        this.outerRadius = 10.0f;
        this.innerRadius = 5.0f;
        this.dotRadius = 2.5f;
        this.dotY = 5.0f;
        this.artistTextSize = 1.0f;
        this.trackTextSize = 1.0f;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Objects.requireNonNull(canvas);
        // Drawing order matters: each shape paints over the earlier ones, so the main disc covers
        // the middle of the background disc and the text lands on top.
        super.onDraw(canvas);
        this.paint.setColor(this.backgroundColor);
        canvas.drawCircle(this.centerX, this.centerY, this.outerRadius, this.paint);
        this.paint.setColor(this.mainColor);
        canvas.drawCircle(this.centerX, this.centerY, this.innerRadius, this.paint);
        if (this.secondaryColors.size() > 0) {
            // Row of dots centered horizontally below the inner circle
            float startX = this.centerX - (this.secondaryColors.size() - 1) * 2.25f * this.dotRadius / 2.0f;
            int count = this.secondaryColors.size();
            for (int i = 0; i < count; i++) {
                this.paint.setColor(this.secondaryColors.get(i));
                float offset = (i * 2.25f) * this.dotRadius;
                canvas.drawCircle(startX + offset, this.dotY, this.dotRadius, this.paint);
            }
        }
        this.paint.setColor(this.artistColor);
        this.paint.setTextSize(this.artistTextSize);
        // drawText treats artistY as the text baseline, not its top.
        canvas.drawText(getContext().getString(R.string.artist_name), this.artistX, this.artistY, this.paint);
        this.paint.setColor(this.trackColor);
        this.paint.setTextSize(this.trackTextSize);
        canvas.drawText(getContext().getString(R.string.track_name), this.trackX, this.trackY, this.paint);
    }

    public final void setTheme(Theme theme) {
        Objects.requireNonNull(theme);
        this.backgroundColor = theme.outlineColor;
        this.artistColor = theme.primaryColor;
        this.trackColor = theme.computeColor();
        this.mainColor = theme.baseColor;
        // Clearing first means the dot list reflects only the new theme.
        this.secondaryColors.clear();
        // The dot count is the smaller of theme.accent.size and theme.lineWidth, so neither value
        // alone can push the loop past the other's limit.
        int min = Math.min(theme.accent.size, theme.lineWidth);
        for (int i = 0; i < min; i++) {
            this.secondaryColors.add(theme.accent.get(i));
        }
        // invalidate schedules onDraw so the new colours appear.
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes come from the smaller padded dimension, but the centre uses the full width and
        // height. Example with w=200, h=100 and no padding: outerRadius 50, innerRadius 25,
        // dotRadius 8.75, centre (100,50), dotY 75, artistTextSize 12.5, artistX 75, artistY
        // 31.25, trackX 60, trackY 40, trackTextSize 8.75.
        float min = Math.min(w - (getPaddingLeft() + getPaddingRight()), h - (getPaddingTop() + getPaddingBottom()));
        this.outerRadius = min / 2f;
        this.innerRadius = this.outerRadius * 0.5f;
        this.dotRadius = this.innerRadius * 0.35f;
        this.centerX = w / 2.0f;
        this.centerY = h / 2.0f;
        this.dotY = this.centerY + (this.outerRadius * 0.5f);
        this.artistTextSize = this.outerRadius * 0.25f;
        this.artistX = this.centerX - (this.outerRadius * 0.5f);
        this.artistY = (this.centerY - (this.outerRadius * 0.25f)) - (this.artistTextSize * 0.5f);
        this.trackX = this.centerX - (this.outerRadius * 0.8f);
        // trackY and trackTextSize both depend on artistTextSize, so it must be set before them.
        this.trackY = this.artistY + (this.artistTextSize * 0.7f);
        this.trackTextSize = this.artistTextSize * 0.7f;
    }
}
