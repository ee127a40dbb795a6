/*
 * Draws a pulsing icon: a background drawable scaled by an animated factor, with a fixed-size icon
 * drawn over it, both centred in a box as large as the larger of the two. The constructor works
 * out the centring offsets and the starting scale; setBounds places both drawables using those
 * offsets, and a reversing, endless ValueAnimator updates the scale and redraws through
 * invalidateSelf. start, stop and isRunning control that animator.
 */
package com.xiaomi.camera.xiaofang;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;

public class HeartbitDrawable extends Drawable implements Animatable {
    private Drawable icon;
    private Drawable background;
    private ValueAnimator animator;
    private int width, height;
    private int iconOffsetX, iconOffsetY;
    private int backgroundOffsetX, backgroundOffsetY;
    private float scale = 1;

    public HeartbitDrawable(Context context, int iconRes, int backRes) {
        icon = context.getResources().getDrawable(iconRes);
        background = context.getResources().getDrawable(backRes);
        // Intrinsic size is the larger of the two drawables in each axis; each offset is half the
        // spare room, so both are centred. For a 40x40 icon on a 100x100 background, the icon
        // offset is 30 and the background offset is 0.
        width = Math.max(icon.getIntrinsicWidth(), background.getIntrinsicWidth());
        height = Math.max(icon.getIntrinsicHeight(), background.getIntrinsicHeight());
        iconOffsetX = (width - icon.getIntrinsicWidth()) / 2;
        iconOffsetY = (height - icon.getIntrinsicHeight()) / 2;
        backgroundOffsetX = (width - background.getIntrinsicWidth()) / 2;
        backgroundOffsetY = (height - background.getIntrinsicHeight()) / 2;

        float scaleX = (float) Math.min(icon.getIntrinsicWidth(), background.getIntrinsicWidth()) / width;
        float scaleY = (float) Math.min(icon.getIntrinsicHeight(), background.getIntrinsicHeight()) / height;
        // The pulse starts at the smaller-to-larger size ratio; in the 40 over 100 case the scale
        // is 0.4, so the background grows from 40% to full size and back over two seconds.
        scale = Math.max(scaleX, scaleY);
        animator = ValueAnimator.ofFloat(scale, 1);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Each drawable is inset by its own offset on both sides, so it stays centred at its
        // intrinsic size inside the given bounds.
        background.setBounds(left + backgroundOffsetX, top + backgroundOffsetY, right - backgroundOffsetX, bottom - backgroundOffsetY);
        icon.setBounds(left + iconOffsetX, top + iconOffsetY, right - iconOffsetX, bottom - iconOffsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the background is scaled, about the centre of the intrinsic box; save and restore
        // keep the icon at full size.
        canvas.save();
        canvas.scale(scale, scale, width / 2, height / 2);
        background.draw(canvas);
        canvas.restore();
        icon.draw(canvas);
    }

    @Override
    public void setAlpha(int i) {
        icon.setAlpha(i);
        background.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        icon.setColorFilter(colorFilter);
        background.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        // Cancel leaves scale at its last animated value, so the background stays at whatever size
        // it had when stopped.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
