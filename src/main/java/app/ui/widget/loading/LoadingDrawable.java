/*
 * Draws a resource image rotated about the center of its bounds while running, as a spinning
 * loading indicator. start records the start time and schedules nextFrame every 40 ms through the
 * drawable callback. Each frame invalidates the drawable, and draw derives the angle from the
 * elapsed time. With auto-play, it starts on setAutoPlay(true) and each time it becomes visible;
 * hiding it always stops it.
 */
package app.ui.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A loading picture from a drawable resource that turns while it runs (auto-play starts it when shown).
 */
public class LoadingDrawable extends Drawable implements Animatable {
    private static final long FRAME_MS = 40;
    /**
     * 0.36 degrees per ms is one full turn per second; after 250 ms, for example, the angle is 90.
     */
    private static final float DEGREES_PER_MS = 0.36f;
    private final Drawable mImage;
    private boolean mAutoPlay;
    private boolean mRunning;
    private long mStartTime;
    private final Runnable mNextFrame = this::nextFrame;

    public LoadingDrawable(Context context, int resId) {
        // mutate keeps the alpha and color filter set here from changing other users of the same
        // resource drawable.
        mImage = context.getResources().getDrawable(resId, context.getTheme()).mutate();
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        if (autoPlay) {
            start();
        }
    }

    @Override
    public void start() {
        // The guard keeps a second start from resetting the angle or scheduling a second chain of
        // frames.
        if (mRunning) return;
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        scheduleSelf(mNextFrame, SystemClock.uptimeMillis() + FRAME_MS);
    }

    @Override
    public void stop() {
        mRunning = false;
        unscheduleSelf(mNextFrame);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    private void nextFrame() {
        invalidateSelf();
        if (mRunning) {
            // Rescheduling happens only while running, so after stop the chain ends at the next
            // frame.
            scheduleSelf(mNextFrame, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) stop();
        else if (mAutoPlay) start();
        return changed;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mImage.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return mImage.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mImage.getIntrinsicHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.save();
        if (mRunning) {
            // The angle comes from elapsed time, not from a frame count, so late frames skip ahead
            // instead of slowing the turn.
            canvas.rotate((SystemClock.uptimeMillis() - mStartTime) * DEGREES_PER_MS % 360, b.exactCenterX(), b.exactCenterY());
        }
        mImage.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mImage.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mImage.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The drawable reports itself as translucent whatever the wrapped image is.
        return PixelFormat.TRANSLUCENT;
    }
}
