/*
 * Draws a horizontal battery icon: a white outline, a small head bar on the left, a level bar that
 * grows leftward from the right edge, and the whole percent centered on top. The level bar's hue
 * runs from red when empty to green when full. Sizes and paints come from a BatteryStyle that
 * initStyle creates and setStyleIndex swaps; until initStyle runs, style is null and onDraw draws
 * nothing. setMax and setProgress store a value and invalidate the view so the next draw uses it.
 */
package com.jalbevo.batterywindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {

    public float max = 100f;
    public float progress = 0f;

    /**
     * Kept as the declared type of style; onDraw and setStyleIndex cast it back to BatteryStyle.
     */
    interface StyleMarker {

    }

    public StyleMarker style;

    public Rect bounds = new Rect();

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (style != null) {
            BatteryStyle batteryStyle = (BatteryStyle) style;
            final int w = getMeasuredWidth();
            final int h = getMeasuredHeight();
            final float fixH = h / 2f;
            // The stroke is centered on the rectangle edge, so insetting by half its width keeps
            // the whole outline inside the view.
            final float fixInset = batteryStyle.spec.strokeWidth / 2f;
            canvas.drawRect(batteryStyle.spec.headWidth + fixInset, fixInset, w - fixInset, h - fixInset, batteryStyle.strokePaint);
            // fixH is half the height and hY a quarter of it, so the head covers the middle half
            // vertically.
            final float hY = (h - fixH) / 2f;
            canvas.drawRect(0, hY, batteryStyle.spec.headWidth, hY + fixH, batteryStyle.fillPaint);
            if (progress > max) progress = max;
            // Hue = progress/max*120: 0 (red) when empty and 120 (green) when full, at full
            // saturation and 0.8 value.
            batteryStyle.levelPaint.setColor(Color.HSVToColor(new float[]{progress / max * 120, 1, .8f}));
            final BatteryStyle.StyleSpec spec = batteryStyle.spec;
            final float offset = spec.headWidth + spec.strokeWidth + spec.inset;
            // Example with style 1 and w = 100: offset = 6+6+4 = 16 and maxWidth = 100-6-4-16 =
            // 74, so at 50% the bar runs from 16+37 = 53 to 90.
            final float maxWidth = w - spec.strokeWidth - spec.inset - offset;
            canvas.drawRect(offset + maxWidth * (1 - (progress / max)), spec.strokeWidth + spec.inset,
                    w - spec.strokeWidth - spec.inset, h - spec.strokeWidth - spec.inset, batteryStyle.levelPaint);
            // The int cast truncates, so 99.9% shows as 99.
            final String levelLabel = String.valueOf((int) (progress / max * 100));
            batteryStyle.textPaint.getTextBounds(levelLabel, 0, levelLabel.length(), bounds);
            final float textWidth = bounds.right - bounds.left;
            // x centers the measured text width; y adds half the text height to the vertical
            // middle and uses that as the baseline.
            canvas.drawText(levelLabel, w / 2f - textWidth / 2f, fixH + (bounds.bottom - bounds.top) / 2f, batteryStyle.textPaint);
        }
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs style to already be a BatteryStyle, which initStyle provides.
     */
    public void setStyleIndex(int index) {
        ((BatteryStyle) style).applyStyle(index);
        invalidate();
    }

    public void initStyle(int type, int index) {
        style = new BatteryStyle();
        setStyleIndex(index);
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public class BatteryStyle implements StyleMarker {

        public void applyStyle(int index) {

            // Indexes 0 to 4 give growing sizes; any other index falls back to the largest outline
            // with text size 76.
            switch (index) {
                case 0:
                    spec = new StyleSpec(8, 4f, 4, 26f, 4f);
                    break;
                case 1:
                    spec = new StyleSpec(10, 6f, 6, 46f, 4f);
                    break;
                case 2:
                    spec = new StyleSpec(12, 8f, 8, 66f, 4f);
                    break;
                case 3:
                    spec = new StyleSpec(14, 10f, 10, 66f, 4f);
                    break;
                case 4:
                    spec = new StyleSpec(16, 14f, 12, 100f, 4f);
                    break;
                default:
                    spec = new StyleSpec(16, 14f, 12, 76f, 4f);
            }
            // Every call builds new paints from the chosen spec; CornerPathEffect rounds the
            // outline's corners by cornerRadius.
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            strokePaint.setStrokeWidth(spec.strokeWidth);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setPathEffect(new CornerPathEffect(spec.cornerRadius));
            strokePaint.setColor(Color.WHITE);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);
            levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            levelPaint.setStyle(Paint.Style.FILL);
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            textPaint.setTextSize(spec.textSize);
            textPaint.setFakeBoldText(true);
            textPaint.setColor(Color.WHITE);
        }

        public Paint strokePaint, fillPaint, levelPaint, textPaint;

        public StyleSpec spec;

        public class StyleSpec {
            public StyleSpec(int cornerRadius, float strokeWidth, int headWidth, float textSize, float inset) {
                this.cornerRadius = cornerRadius;
                this.strokeWidth = strokeWidth;
                this.headWidth = headWidth;
                this.textSize = textSize;
                this.inset = inset;
            }

            public int cornerRadius, headWidth;
            public float strokeWidth, textSize, inset;
        }
    }
}
