/*
 * A single particle that moves, scales, rotates and fades over a set lifetime, and draws its
 * bitmap through a matrix. A caller sets the image and type, then calls configure to pick a start
 * point and lifetime. It calls activate to record the start time and modifier list. Each frame it
 * calls update, and draws while update returns true. update picks the motion rule by type, then
 * sets rotation from age and hands the particle to each modifier. draw reads the fields update
 * left behind.
 */
package com.xiaomi.smarthome.newui.card.yeelight;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.xiaomi.smarthome.newui.card.yeelight.modifiers.ParticleModifier;

import java.util.List;
import java.util.Random;

public class Particle {

    protected Bitmap mImage;

    public static final int TYPE_STAR = 0;
    public static final int TYPE_FLASH = 1;

    public static final int TYPE_FIRE = 2;

    public static final int TYPE_SEARCH = 3;

    public static final int TYPE_STAR_ONESHOTE = 4;

    private float ratio = 1;

    public float mScale = 1.0f;

    public float currentScale = 1.0f;

    public int mAlpha = 255;
    public int crtAlpha = 255;

    int radio = 100;

    public float mInitialRotation = 0;

    public float mRotationSpeed = 0;

    public float mSpeedX = 0;
    public float mSpeedY = 0;
    public float mAccelerationX;
    public float mAccelerationY;
    protected long mStartingMilisecond;
    private long mTimeToLive;
    private int mBitmapHalfWidth;
    private int mBitmapHalfHeight;
    public int mColor = android.R.color.white;
    private float mInitialX;
    private float mInitialY;
    private Matrix mMatrix;
    private Paint mPaint;
    private float mRotation;
    private List<ParticleModifier> mModifiers;
    public float mCurrentX;
    public float mCurrentY;

    private int type;
    Random r;
    DecelerateInterpolator mDecelerateInterpolator;
    AccelerateInterpolator mAccelerateInterpolator;

    private float flashX;
    private float flashY;

    private int index;

    private ValueAnimator animator;

    protected Particle(float ratio) {
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        r = new Random();
        mDecelerateInterpolator = new DecelerateInterpolator();
        mAccelerateInterpolator = new AccelerateInterpolator();
        // With ratio 1 this is a random 80 to 100; only the TYPE_FIRE motion scales its speed by
        // it.
        radio = (int) (20 * ratio * r.nextFloat() + 80 * ratio);
        this.ratio = ratio;

        animator = new ValueAnimator();
    }

    public Particle() {
        this(1);
    }

    public Particle(Bitmap image, float ratio) {
        this(ratio);
        mImage = image;
    }

    public Particle activate(long startingMilisecond, List<ParticleModifier> modifiers) {

        mStartingMilisecond = startingMilisecond;
        mModifiers = modifiers;
        return this;
    }

    public void configure(long timeToLive, float x, float y) {

        // configure reads mImage, so an image must be set first. Positions are the bitmap's
        // top-left corner, so half sizes are taken off to centre it on (x, y).
        mBitmapHalfWidth = mImage.getWidth() / 2;
        mBitmapHalfHeight = mImage.getHeight() / 2;

        if (type == TYPE_SEARCH) {
            // The offset lies between 9 and 11 times ratio. The same value goes to both axes, so
            // the shift is diagonal.
            float distance = ((r.nextFloat() - .5f) * 2 + 10) * ratio;
            mInitialX = x - mBitmapHalfWidth + distance;
            mInitialY = y - mBitmapHalfHeight + distance;

            mCurrentX = mInitialX;
            mCurrentY = mInitialY;

            // This gives -30 to 50 times ratio, truncated. A negative value sends the flash point
            // opposite to the angle.
            double flashDistance = (int) (((r.nextFloat() - .5) * 2 * 40 + 10) * ratio);
            double angle = (float) (r.nextFloat() * 2 * Math.PI);

            flashX = (float) (mInitialX + Math.cos(angle) * flashDistance);
            flashY = (float) (mInitialY + flashDistance * Math.sin(angle));

            // A lifetime of 1000 becomes 500 + nextInt(500), so 500 to 999. nextInt needs a
            // positive bound, so lifetimes of zero or below are kept as given.
            if (timeToLive > 0) {
                mTimeToLive = (timeToLive / 2) + r.nextInt((int) (timeToLive / 2));
            } else {
                mTimeToLive = timeToLive;
            }
        } else {

            // A random offset of up to ±20·ratio, applied equally to x and y.
            float distance = (r.nextFloat() - .5f) * 2 * (ratio * 20);
            mInitialX = x - mBitmapHalfWidth + distance;
            mInitialY = y - mBitmapHalfHeight + distance;

            mCurrentX = mInitialX;
            mCurrentY = mInitialY;

            // Flash distance grows as the particle starts higher on a 1920px-tall screen
            distance = (int) ((r.nextFloat() - .5) * 2 * 20 + 10 + (1920 - mInitialY) / 1920 * 170);
            // By the formula above, a start at y = 960 adds 85 to a random base of -10 to 30. The
            // angle is uniform over a full turn.
            double angle = (float) (r.nextFloat() * 2 * Math.PI);

            flashX = (float) (mInitialX + Math.cos(angle) * distance);
            flashY = (float) (mInitialY + distance * Math.sin(angle));

            mTimeToLive = timeToLive;
        }

    }

    /**
     * Restores full scale and alpha and syncs the values that TYPE_SEARCH changes, ready for
     * reuse.
     */
    public void init() {
        mScale = 1;
        currentScale = mScale;
        mAlpha = 255;
        crtAlpha = mAlpha;
    }

    public void draw(Canvas canvas) {

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 2));

        // Rotate and scale about the bitmap centre, then translate. Translating first would pivot
        // about the wrong point.
        mMatrix.reset();
        mMatrix.postRotate(mRotation, mBitmapHalfWidth, mBitmapHalfHeight);

        if (type == TYPE_SEARCH) {

            // Search particles draw with the scale and alpha that update fades. Other types use
            // mScale and mAlpha, which TYPE_FIRE or modifiers may change.
            mMatrix.postScale(currentScale, currentScale, mBitmapHalfWidth, mBitmapHalfHeight);
            mMatrix.postTranslate(mCurrentX, mCurrentY);
            mPaint.setAlpha(crtAlpha);

        } else if (type == TYPE_STAR_ONESHOTE) {

            mMatrix.postScale(mScale, mScale, mBitmapHalfWidth, mBitmapHalfHeight);
            mMatrix.postTranslate(mCurrentX, mCurrentY);
            // Alpha is refreshed only when the random int is even. Otherwise the paint keeps the
            // alpha from an earlier draw.
            if (r.nextInt() % 2 == 0) {
                mPaint.setAlpha(mAlpha);
            }

        } else {

            mMatrix.postScale(mScale, mScale, mBitmapHalfWidth, mBitmapHalfHeight);
            mMatrix.postTranslate(mCurrentX, mCurrentY);
            mPaint.setAlpha(mAlpha);

        }

        canvas.drawBitmap(mImage, mMatrix, mPaint);
    }

    public int getType() {

        return type;
    }

    public void setType(int type) {

        this.type = type;
    }

    public boolean update(long currentMilliseconds) {

        long localTime = currentMilliseconds - mStartingMilisecond;
        // Once the age passes the lifetime it returns false at once, skipping rotation and
        // modifiers.
        if (localTime > mTimeToLive) {
            return false;
        }

        if (type == TYPE_FIRE) {

            // The eased fraction divides by lifetime + 100, so it stays below 1. Scale runs from
            // 0.8 at birth, where the curve is 1, down to 0.2 at death.
            mCurrentY = mInitialY + mSpeedY * radio * mDecelerateInterpolator.getInterpolation(localTime * 1f / (mTimeToLive + 100)) + mAccelerationY * localTime * localTime;
            mCurrentX = mInitialX + mSpeedX * radio * mDecelerateInterpolator.getInterpolation(localTime * 1f / (mTimeToLive + 100)) + mAccelerationX * localTime * localTime;
            mScale = 0.2f + mDecelerateInterpolator.getInterpolation(1f * (mTimeToLive - localTime) / (1f * mTimeToLive)) * .6f;

        } else if (type == TYPE_STAR_ONESHOTE) {

            // This step adds to the current position, so the distance covered depends on how often
            // update runs. With a lifetime of 900 at age 0, the step is speed × 1.35.
            mCurrentY += mSpeedY * 1.5f * (mTimeToLive - localTime) * 1f / (mTimeToLive + 100) + 0;
            mCurrentX += mSpeedX * 1.5f * (mTimeToLive - localTime) * 1f / (mTimeToLive + 100) + 0;

        } else if (type == TYPE_FLASH) {

            // Flash particles jump straight to the point chosen in configure.
            mCurrentX = flashX;
            mCurrentY = flashY;

        } else if (type == TYPE_SEARCH) {

            mCurrentX = flashX;
            mCurrentY = flashY;

            // Alpha fades from mAlpha toward 0 as life runs out, and stops being recomputed once
            // it reaches 0. At half life the accelerate curve gives 0.25, so scale is a quarter of
            // mScale.
            if (crtAlpha > 0) {
                crtAlpha = (int) (mAlpha * (mDecelerateInterpolator.getInterpolation(1f * (mTimeToLive - localTime) / (1f * mTimeToLive))));
            }

            currentScale = (1 * (mAccelerateInterpolator.getInterpolation(1f * (mTimeToLive - localTime) / (1f * mTimeToLive)))) * mScale;

        } else {
            // Plain kinematics with time in milliseconds: x0 + v·t + a·t².
            mCurrentX = mInitialX + mSpeedX * localTime + mAccelerationX * localTime * localTime;
            mCurrentY = mInitialY + mSpeedY * localTime + mAccelerationY * localTime * localTime;
        }

        // Rotation speed is in degrees per second: 90 over 500 ms adds 45°.
        mRotation = mInitialRotation + mRotationSpeed * localTime / 1000;
        // Modifiers run last, so they can override anything set above. The list comes from
        // activate and must not be null.
        for (int i = 0; i < mModifiers.size(); i++) {
            mModifiers.get(i).apply(this, localTime);
        }

        return true;
    }
}
