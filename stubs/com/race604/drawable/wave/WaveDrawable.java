// Stand-in for the WaveLoading library's WaveDrawable: draws the image faded, and the part below a rising level in full.
package com.race604.drawable.wave;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class WaveDrawable extends Drawable implements Animatable {
    private final Drawable image;
    private final ValueAnimator animator = ValueAnimator.ofInt(0, 10000);
    private int alpha = 255;

    public WaveDrawable(Context context, int imageRes) {
        image = context.getDrawable(imageRes).mutate();
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> setLevel((Integer) a.getAnimatedValue()));
    }

    public void setIndeterminate(boolean indeterminate) {
        if (indeterminate) start(); else stop();
    }

    @Override
    public int getIntrinsicWidth() {
        return image.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return image.getIntrinsicHeight();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        image.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        image.setAlpha(alpha / 3);
        image.draw(canvas);
        canvas.save();
        // The filled part ends in a straight line at the current level in this stub, while the
        // library's WaveDrawable draws that edge as a moving wave; the level runs from 0 to 10000,
        // so 5000 shows the lower half in full.
        canvas.clipRect(b.left, b.bottom - b.height() * getLevel() / 10000, b.right, b.bottom);
        image.setAlpha(alpha);
        image.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        image.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!animator.isStarted()) animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
