/*
 * Draws a light grey full ring and, over it, a coloured arc that starts at the top and sweeps
 * clockwise for the stored number of degrees. The text is centred in the square of the view's
 * shorter side. Each setter stores its value and calls invalidate, and onDraw works out every size
 * from the current width and height.
 */
package com.evrevel.android.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrevel.android.R;

/**
 * A circular progress bar: an arc of setProgress degrees (0 to 360) with setText in its middle.
 * The arc takes the barColor attribute.
 */
public class ProgressWheel extends View {

    int progress = 0;
    String text = "";
    Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
        barPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, Color.parseColor("#454E59")));
        a.recycle();
        barPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.parseColor("#DDDDDD"));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int degrees) {
        progress = degrees;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All sizes follow the shorter side: a 200 by 300 view gives a stroke of 20, text size 40
        // and an arc box from 20 to 180 on both axes.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        barPaint.setStrokeWidth(stroke);
        rimPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(size / 5);
        RectF bounds = new RectF(stroke, stroke, size - stroke, size - stroke);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down and
        // centres the text vertically.
        canvas.drawText(text, size / 2, size / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
