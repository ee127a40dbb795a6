/*
 * A SeekBar whose progress is drawn by one GradientProgressDrawable shading from mColorFrom to
 * mColorTo, with the thumb coloured from the same pair. The colour setters rewrite the drawable at
 * once, and setProgress forwards the clamped progress to the drawable and redraws. setCanDrag
 * gates touch input only; the D-pad handling inherited from the parent class stays active.
 */
package com.xiaomi.smarthome.newui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The gradient slider of a card (GradientProgressDrawable from one colour to another); dimmed
 * while disabled or unfocused, and not draggable when the value can't be set.
 */
public class RoundedGradientSeekBar extends RoundedHorizontalSeekBar {
    private final GradientProgressDrawable mDrawable = new GradientProgressDrawable();
    private int mColorFrom = Color.LTGRAY;
    private int mColorTo = Color.WHITE;
    private boolean mCanDrag = true;

    public RoundedGradientSeekBar(Context context) {
        this(context, null);
    }

    public RoundedGradientSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawable.setCornerRadius(1000);
        applyColors();
        setProgressDrawable(mDrawable);
    }

    private void applyColors() {
        mDrawable.setColors(new int[]{mColorFrom, mColorTo});
        // The thumb takes the colours in reverse order: to, then from.
        mDrawable.setThumbColor(mColorTo, mColorFrom);
    }

    public void setColorFrom(int color) {
        mColorFrom = color;
        applyColors();
    }

    public void setColorTo(int color) {
        mColorTo = color;
        applyColors();
    }

    public void setCanDrag(boolean canDrag) {
        mCanDrag = canDrag;
    }

    public void updateEnableUI(boolean enable) {
        // A disabled bar stays visible but is drawn at 40% opacity.
        setAlpha(enable ? 1f : 0.4f);
    }

    public void setFocus(boolean focus) {
        setSelected(focus);
    }

    /** Progress kept clear of each end. */
    public int getAdjust() {
        // Always zero in this class, so no margin is kept at either end.
        return 0;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The null check is needed because the superclass constructors can call this override
        // before mDrawable's field initialiser has run.
        if (mDrawable != null) {
            // getProgress() is used instead of the argument because the superclass clamps the
            // value to the bar's range; for example, 150 with a max of 100 becomes 100.
            mDrawable.setProgress(getProgress());
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With dragging off, every touch is reported as unhandled and the bar keeps its value.
        return mCanDrag && super.onTouchEvent(event);
    }
}
