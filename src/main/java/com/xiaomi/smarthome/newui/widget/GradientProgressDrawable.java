/*
 * Draws a left-to-right linear gradient bar clipped to a pill shape, with a shadowed circular
 * thumb at the current progress position. Geometry and paints are built from the bounds on the
 * first draw that sees a nonzero size, then reused. The setters only store values, so a caller
 * must trigger a redraw to see them.
 */
package com.xiaomi.smarthome.newui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

public class GradientProgressDrawable extends GradientDrawable {
    private int mProgress;
    private int mMin = 0;
    private int mMax = 100;
    private int mThumbMinRadius = 10;
    private int mThumbMaxRadius = 0;

    private int mWidth;
    private int mHeight;
    private int mLeft;
    private int mTop;
    private int mRadius;
    private int mColorMax;
    private int mColorMin;
    private Path mPath;
    private Paint mEdgePaint;
    private Paint mThumbPaint;

    public GradientProgressDrawable() {
        setGradientType(GradientDrawable.LINEAR_GRADIENT);
        setOrientation(Orientation.LEFT_RIGHT);
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private void drawThumb(Canvas canvas) {
        int progressWidth = getProgressWidth();

        // Clamps the thumb centre to between mRadius and mWidth - mRadius so it stays inside the
        // rounded ends; with height 40 (radius 20) and progress 5 of 0..100 on width 200, x = 10
        // is raised to 20.
        if (progressWidth < mRadius) {
            progressWidth = mRadius;
        }
        if (progressWidth > mWidth - mRadius) {
            progressWidth = mWidth - mRadius;
        }
        // The shadow is added for this circle only and cleared right after, so the shared paint
        // holds no shadow between draws.
        mThumbPaint.setShadowLayer(24, 2, 2, 0x44444444);
        mThumbPaint.setAntiAlias(true);
        mThumbPaint.setColor(mColorMax);
        canvas.drawCircle(mLeft + progressWidth, mTop + mRadius, mRadius / 2, mThumbPaint);
        mThumbPaint.clearShadowLayer();
    }


    private void initRes() {
        // Runs only while width or height is still zero; once set, later bound changes are not
        // reread.
        if (mWidth == 0 || mHeight == 0) {
            Rect rect = getBounds();

            mLeft = rect.left;
            mTop = rect.top;
            mWidth = rect.width();
            mHeight = rect.height();
            mRadius = mHeight / 2;

            RectF left = new RectF(mLeft, mTop, mLeft + mRadius * 2, mTop + mRadius * 2);
            RectF right = new RectF(mLeft + mWidth - mRadius * 2, mTop, mLeft + mWidth, mTop + mHeight);
            RectF middle = new RectF(mLeft + mRadius, mTop, mLeft + mWidth - mRadius, mTop + mHeight);

            // Rounded-end clip shape: left half circle, middle rectangle, right half circle
            mPath = new Path();

            // The left arc starts at 90° and sweeps 180° through the left side; the right arc
            // starts at -90° and sweeps through the right side.
            mPath.addArc(left, 90, 180);
            mPath.addRect(middle, Path.Direction.CCW);
            mPath.addArc(right, -90, 180);
            mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mEdgePaint.setColor(Color.LTGRAY);
            mEdgePaint.setStyle(Paint.Style.STROKE);
            mEdgePaint.setStrokeWidth(3);
            mEdgePaint.setAlpha(150);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Must come first, since mPath and mThumbPaint stay null until it runs.
        initRes();

        canvas.save();
        // Clipping before super.draw hides the gradient outside the pill; restore removes the clip
        // afterwards.
        canvas.clipPath(mPath);
        super.draw(canvas);
        drawThumb(canvas);
        canvas.restore();
    }

    public int getProgressWidth() {
        // The float cast avoids integer division; progress 50 in 0..100 on width 200 gives 100.
        return (int) (mWidth * (mProgress - mMin) / (float) (mMax - mMin));
    }

    public void setProgress(int value) {
        mProgress = value;
    }

    public void setRange(int min, int max) {
        mMin = min;
        mMax = max;
    }

    public void setThumbColor(int color1, int color2) {
        // Only the first color fills the thumb.
        mColorMax = color1;
        mColorMin = color2;
    }

    public void setThumbMaxRadius(int r) {
        mThumbMaxRadius = r;
    }

    public void setThumbMinRadius(int r) {
        mThumbMinRadius = r;
    }
}
