/*
 * Draws a circular progress ring with a centred percentage label, or a centred bitmap icon in
 * place of the label once one is set. The constructor reads colours, radius, stroke width, text
 * size, progress and max from styled attributes. setProgress clamps a value and either stores it
 * or animates toward it. Each path ends in a redraw, where onDraw turns progress/maxProgress into
 * both the arc sweep and the label. The synchronized accessors read and write progress and max
 * under the object's lock, while onDraw and the animator read or write those fields directly.
 */
package com.xiaomi.smarthome.tv.ui.view;


import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.xiaomi.smarthome.library.common.util.DisplayUtils;
import com.xiaomi.smarthome.tv.R;

public class CircleProgressTextBar extends View {
    private int insideColor;
    private Bitmap mIcon;
    private int maxProgress;
    private int outsideColor;
    private float outsideRadius;
    private Paint paint;
    private float progress;
    private int progressTextColor;
    private float progressTextSize;
    private float progressWidth;
    private String progressText;
    /**
     * Receives the label's text bounds measured in onDraw, reused on every draw.
     */
    private Rect rect;
    /**
     * Arc bounds, rewritten on each draw to a square of side 2 * outsideRadius around the centre.
     */
    RectF oval;
    /**
     * Holds the most recently started progress animation; startAnim replaces it on each call.
     */
    private ValueAnimator animator;

    public CircleProgressTextBar(Context context) {
        this(context, (AttributeSet) null);
    }

    public CircleProgressTextBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressTextBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.oval = new RectF();
        this.rect = new Rect();
        // The positional indices passed to the getters below are offsets into the
        // CircleProgressTextBar styleable array, so they must follow the order in which its
        // attributes are declared. A missing attribute falls back to the default given, with sizes
        // converted from dp to pixels.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressTextBar, defStyle, 0);
        this.outsideColor = ta.getColor(3, ContextCompat.getColor(getContext(), R.color.mj_consumable_progress));
        this.outsideRadius = ta.getDimension(4, (float) DisplayUtils.dp2px(getContext(), 20.0f));
        this.insideColor = ta.getColor(1, ContextCompat.getColor(getContext(), R.color.mj_color_black_10_transparent));
        this.progressTextColor = ta.getColor(5, ContextCompat.getColor(getContext(), R.color.white_40_transparent));
        this.progressTextSize = ta.getDimension(6, (float) DisplayUtils.dp2px(getContext(), 10.0f));
        this.progressWidth = ta.getDimension(7, (float) DisplayUtils.dp2px(getContext(), 4.0f));
        this.progress = ta.getFloat(0, 0.0f);
        // maxProgress defaults to 100, so with no attributes a progress of 37 renders as "37%".
        this.maxProgress = ta.getInt(2, 100);
        // recycle comes after the last read, since the TypedArray cannot be used once returned.
        ta.recycle();
        this.paint = new Paint();
    }

    /**
     * Decodes the resource and returns a bitmap of the same width and height, or null when
     * decoding yields nothing, which makes onDraw fall back to the percentage text.
     */
    private Bitmap convertToBitMap(int resId) {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), resId);
        if (icon == null) {
            Log.e("Seekbar", "icon == null");
            return null;
        }
        return Bitmap.createScaledBitmap(icon, icon.getWidth(), icon.getHeight(), true);
    }

    /**
     * Truncates rather than rounds: progress 2 of max 3 gives 66.66..., cast to 66, so "66%". With
     * max 0 and progress 0, 0/0 is NaN and the int cast yields 0, giving "0%".
     */
    private String getProgressText() {
        return ((int) ((this.progress / ((float) this.maxProgress)) * 100.0f)) + "%";
    }

    /**
     * Always animates from 0 up to curProgress, whatever the current value, after a 500 ms start
     * delay, over 2000 ms at constant speed. Each frame writes progress directly and schedules a
     * redraw, so the ring refills from empty on every animated call.
     */
    private void startAnim(float curProgress) {
        this.animator = ObjectAnimator.ofFloat(0.0f, curProgress);
        this.animator.addUpdateListener(animation -> {
            CircleProgressTextBar.this.progress = ((Float) animation.getAnimatedValue()).floatValue();
            CircleProgressTextBar.this.postInvalidate();
        });
        this.animator.setStartDelay(500);
        this.animator.setDuration(2000);
        this.animator.setInterpolator(new LinearInterpolator());
        this.animator.start();
    }

    public int getInsideColor() {
        return this.insideColor;
    }

    public synchronized int getMaxProgress() {
        return this.maxProgress;
    }

    public int getOutsideColor() {
        return this.outsideColor;
    }

    public float getOutsideRadius() {
        return this.outsideRadius;
    }

    public synchronized float getProgress() {
        return this.progress;
    }

    public int getProgressTextColor() {
        return this.progressTextColor;
    }

    public float getProgressTextSize() {
        return this.progressTextSize;
    }

    public float getProgressWidth() {
        return this.progressWidth;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both centre coordinates use half the width, so the ring is centred vertically only when
        // the view is as tall as it is wide, which onMeasure gives when neither dimension is
        // exact.
        int xCenter = getWidth() / 2;
        this.paint.setColor(this.insideColor);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.progressWidth);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        // Background track: the full circle in insideColor with a flat cap.
        canvas.drawCircle((float) xCenter, (float) xCenter, this.outsideRadius, this.paint);
        this.paint.setColor(this.outsideColor);
        this.oval.left = ((float) xCenter) - this.outsideRadius;
        this.oval.top = ((float) xCenter) - this.outsideRadius;
        this.oval.right = ((float) xCenter) + this.outsideRadius;
        this.oval.bottom = ((float) xCenter) + this.outsideRadius;
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // The sweep starts at 270 degrees, the top of the circle in the canvas's clockwise angles,
        // and maps progress/max onto 354 degrees: progress 50 of 100 sweeps 177 degrees. The round
        // cap extends each end by half the stroke width.
        canvas.drawArc(this.oval, 270.0f, (this.progress / ((float) this.maxProgress)) * 354.0f, false, this.paint);
        this.paint.setColor(this.progressTextColor);
        this.paint.setTextSize(this.progressTextSize);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        // Stroke width and cap are reset so the fill-style text and icon drawing below do not
        // inherit the ring settings.
        this.paint.setStrokeWidth(0.0f);
        // The icon takes precedence over the label; a null or recycled bitmap means the percentage
        // text is drawn instead.
        if (this.mIcon == null || this.mIcon.isRecycled()) {
            this.progressText = getProgressText();
            this.paint.getTextBounds(this.progressText, 0, this.progressText.length(), this.rect);
            Paint.FontMetricsInt fontMetricsInt = this.paint.getFontMetricsInt();
            // The label's measured bounds are centred on the measured width. The baseline is
            // placed so the font's top-to-bottom box is centred vertically: with height 48, top
            // -20 and bottom 5, (48 - 5 - 20) / 2 = 11 in integer division, and subtracting top
            // puts the baseline at 31.
            canvas.drawText(this.progressText, (((float) getMeasuredWidth()) / 2.0f) - (((float) this.rect.width()) / 2.0f), (float) ((((getMeasuredHeight() - fontMetricsInt.bottom) + fontMetricsInt.top) / 2) - fontMetricsInt.top), this.paint);
            return;
        }
        // The icon is centred on (xCenter, xCenter), like the ring, using its own pixel size.
        int leftPoint = xCenter - (this.mIcon.getWidth() / 2);
        canvas.drawBitmap(this.mIcon, (float) leftPoint, (float) (xCenter - (this.mIcon.getHeight() / 2)), this.paint);
    }

    /**
     * 1073741824 is MeasureSpec.EXACTLY. For any other mode the size is the ring diameter plus one
     * stroke width, leaving half a stroke on each side: radius 20 px and width 4 px give 44 px.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (View.MeasureSpec.getMode(widthMeasureSpec) == 1073741824) {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = (int) ((this.outsideRadius * 2.0f) + this.progressWidth);
        }
        if (View.MeasureSpec.getMode(heightMeasureSpec) == 1073741824) {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = (int) ((this.outsideRadius * 2.0f) + this.progressWidth);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Replaces the icon and redraws; an id that fails to decode clears the icon so the text shows.
     */
    public void setImageIcon(int id) {
        this.mIcon = convertToBitMap(id);
        postInvalidate();
    }

    /**
     * This and the other colour, radius, width and text setters only store the value. The value
     * appears on the next redraw, and a new radius or width changes the view's size only at the
     * next measure pass.
     */
    public void setInsideColor(int insideColor2) {
        this.insideColor = insideColor2;
    }

    /**
     * Negative values are rejected and 0 is accepted. The stored progress is not re-clamped
     * against the new max; the new ratio shows on the next draw.
     */
    public synchronized void setMaxProgress(int maxProgress2) {
        if (maxProgress2 < 0) {
            throw new IllegalArgumentException("maxProgress should not be less than 0");
        }
        this.maxProgress = maxProgress2;
    }

    public void setOutsideColor(int outsideColor2) {
        this.outsideColor = outsideColor2;
    }

    public void setOutsideRadius(float outsideRadius2) {
        this.outsideRadius = outsideRadius2;
    }

    /**
     * Clamps to [0, maxProgress] using the max at call time, so set the max first. The
     * non-animated path stores the value and requests a redraw.
     */
    public synchronized void setProgress(int progress2, boolean animation) {
        if (progress2 < 0) {
            progress2 = 0;
        }
        if (progress2 > this.maxProgress) {
            progress2 = this.maxProgress;
        }
        if (animation) {
            startAnim((float) progress2);
        } else {
            this.progress = (float) progress2;
            postInvalidate();
        }
    }

    public void setProgressTextColor(int progressTextColor2) {
        this.progressTextColor = progressTextColor2;
    }

    public void setProgressTextSize(float progressTextSize2) {
        this.progressTextSize = progressTextSize2;
    }

    public void setProgressWidth(float progressWidth2) {
        this.progressWidth = progressWidth2;
    }
}
