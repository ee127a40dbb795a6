/*
 * Draws a progress effect: a pill-shaped fill that grows from the left edge, is clipped to a
 * rounded-rectangle track, and then fades its colour into the background. The constructors read
 * the attributes before init() builds the paints from them. Each draw calls updateTheTrack, which
 * rebuilds the geometry from moveProgress and moveEndColor, and then drawProgress paints it.
 * startProgressAnimation chains animators that write those two fields and call invalidate().
 * isAnimating blocks restarts and wrapped clicks until the fade ends or stopProgressAnimation
 * runs.
 */
package com.xiaomi.smarthome.tv.ui.view.scene;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.xiaomi.smarthome.library.common.util.DisplayUtils;
import com.xiaomi.smarthome.tv.R;

/**
 * 水平进度条
 */
public class HorizontalProgressView extends View {

    /**
     * Keys for the Bundle built by onSaveInstanceState and read back by onRestoreInstanceState;
     * PROGRESS_STATE holds the superclass state nested inside that Bundle.
     */
    private static final String PROGRESS_STATE = "saved_state";
    private static final String PROGRESS_START_VALUE = "start_progress";
    private static final String PROGRESS_END_VALUE = "end_progress";
    private static final String PROGRESS_START_COLOR = "start_color";
    private static final String PROGRESS_END_COLOR = "end_color";
    private static final String PROGRESS_CORNER_RADIUS = "corner_radius";
    private static final String PROGRESS_CURRENT_VALUE = "progress_value";
    private Context mContext;
    //开始颜色
    private int mStartColor = getResources().getColor(R.color.mj_color_green_20_percent);
    //背景颜色
    private int mBackgoundColor = getResources().getColor(R.color.mj_color_white_00_transparent);
    //结束颜色
    private int mEndColor = getResources().getColor(R.color.mj_color_green_20_percent);

    /**
     * Duration of the growth animation and, in gradient mode, of the start-to-end colour change;
     * the closing fade uses a fixed 500 ms instead.
     */
    private int mProgressAnimateDuaration = 500;
    /**
     * When true, the fill is a horizontal gradient from the background colour to moveEndColor, and
     * the growth animation runs to 120 instead of mEndProgress.
     */
    private boolean isGradientMode = false;
    //圆角度
    private int mCornerRadius =  DisplayUtils.dip2px(getContext(), 12);
    // 起始progress
    private float mStartProgress = 0;
    // 结束progress
    private float mEndProgress = 100;

    // 当前进度
    private float moveProgress = 0;
    /**
     * Colour currently painted at the fill's end; animators write it each frame and updateTheTrack
     * reads it on the next draw.
     */
    private int moveEndColor;
    private Paint bgPaint;
    private Paint progressPaint;
    /**
     * Half-height and corner radius of the growing fill in pixels, equal to width × progress /
     * 100.
     */
    private float mMovingRadius;
    /**
     * True from startProgressAnimation until the fade animator ends or stopProgressAnimation runs;
     * while it is true, restarts and wrapped clicks are ignored.
     */
    private boolean isAnimating = false;
    private LinearGradient mShader;// 颜色渐变类
    private int[] mGradientColors; // 渐变颜色数组
    private float[] mGradientPositions; // 渐变位置
    /**
     * Rebuilt on every draw by updateTheTrack: mRect is the growing fill, mBgRect the full view
     * bounds.
     */
    private RectF mRect;
    private RectF mBgRect;
    private Interpolator mInterpolator;
    private PorterDuffXfermode mProgressPorterDuffXfermode;
    private ValueAnimator radiusAnimator;
    private ValueAnimator dismissAnimator;
    private ValueAnimator endColorAnimator;
    private AnimatorSet animatorSet;
    private HorizontalProgressUpdateListener animatorUpdateListener;

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The caller's listener is wrapped. A click during an animation is swallowed entirely, and
        // the caller's listener is not called; otherwise the animation starts before the caller's
        // listener runs.
        super.setOnClickListener(view -> {
            if (isAnimating) {
                return;
            }
            startProgressAnimation();
            if (l != null) {
                l.onClick(view);
            }
        });
    }

    public HorizontalProgressView(Context context) {
        super(context);
        mContext = context;
        // Attributes must be read before init(), which builds the paints from the colours and
        // gradient mode they set.
        obtainAttrs(context, null);
        init();
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        obtainAttrs(context, attrs);
        init();
    }

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        obtainAttrs(context, attrs);
        init();
    }

    private void drawProgress(Canvas canvas) {
        // Drawing into an offscreen layer makes SRC_IN combine only with the track drawn here, not
        // with whatever is already on the canvas.
        int saveLayer = canvas.saveLayer(mBgRect, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(mBgRect, mCornerRadius, mCornerRadius, bgPaint);
        progressPaint.setXfermode(mProgressPorterDuffXfermode);
        // With SRC_IN the fill appears only where the track has coverage, so the track's rounded
        // corners clip it. The xfermode is cleared afterwards so later draws with this paint
        // behave normally.
        canvas.drawRoundRect(mRect, mMovingRadius, mMovingRadius, progressPaint);
        progressPaint.setXfermode(null);
        canvas.restoreToCount(saveLayer);
    }

    /**
     * Called from the constructors, where getWidth() is still 0, and again from
     * startProgressAnimation. Each call recreates both paints and resets moveEndColor and
     * moveProgress.
     */
    private void init() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);

        // In gradient mode the animated end colour starts at mStartColor; in solid mode it starts
        // at mEndColor.
        if (isGradientMode) {
            moveEndColor = mStartColor;
            mGradientColors = new int[]{this.mBackgoundColor, moveEndColor};
            mGradientPositions = new float[]{0, 1};
            mShader = new LinearGradient(0, 0, getWidth(), 0, mGradientColors, mGradientPositions, Shader.TileMode.CLAMP);
            progressPaint.setShader(mShader);
        } else {
            moveEndColor = mEndColor;
            progressPaint.setColor(moveEndColor);
        }

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(mBackgoundColor);

        mInterpolator = new AccelerateInterpolator();
        mProgressPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        moveProgress = mStartProgress;
    }

    /**
     * get custom attrs  获取进度条控件的参数
     */
    private void obtainAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressView);
        // Indices are positions in the R.styleable.HorizontalProgressView array: 0 background, 1
        // corner radius, 2 end colour, 3 gradient mode, 4 duration, 5 start colour. These
        // defaults, not the field initialisers, hold when an attribute is absent.
        isGradientMode = typedArray.getBoolean(3, false);
        mProgressAnimateDuaration = typedArray.getInt(4, 500);
        mStartColor = typedArray.getColor(5,
                getResources().getColor(R.color.mj_color_green_10_percent));
        mEndColor = typedArray.getColor(2,
                getResources().getColor(R.color.mj_color_green_30_percent));
        mBackgoundColor = typedArray.getColor(0,
                getResources().getColor(R.color.mj_color_white_00_transparent));
        mCornerRadius = typedArray.getDimensionPixelSize(1,
                DisplayUtils.dip2px(getContext(), 12));
        typedArray.recycle();
    }

    // 更新轨道
    private void updateTheTrack() {

        // Clamping writes back into moveProgress, so a value from setProgress or from the 0–120
        // gradient run is held within 0–100 once drawn; getProgress can return an unclamped value
        // until then.
        if (moveProgress > 100) {
            moveProgress = 100;
        } else if (moveProgress < 0) {
            moveProgress = 0;
        }
        // E.g. width 400 px and progress 50 give radius 200 and rect (-200, h/2-200, 210,
        // h/2+200): a pill centred just right of the left edge with its right side at 210 px. At
        // progress 100 the right side reaches width+10, covering the track.
        this.mMovingRadius = ((float) getWidth()) * (moveProgress / 100.0f);
        mRect = new RectF(-mMovingRadius, (((float) getHeight()) * 0.5f) - mMovingRadius, mMovingRadius + 10, (((float) getHeight()) * 0.5f) + mMovingRadius);

        mBgRect = new RectF(0, 0, getWidth(), getHeight());

        // The gradient is rebuilt each frame because moveEndColor and the width can change between
        // draws; it runs from the background colour at x=0 to moveEndColor at the right edge.
        if (isGradientMode) {
            mGradientColors = new int[]{this.mBackgoundColor, moveEndColor};
            mShader = new LinearGradient(0, 0, getWidth(), 0, mGradientColors, mGradientPositions, Shader.TileMode.CLAMP);
            progressPaint.setShader(mShader);
        } else {
            progressPaint.setColor(moveEndColor);
        }
    }

    public float getProgress() {
        return moveProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry is recomputed on every draw, so size changes and animator updates only need
        // invalidate().
        updateTheTrack();
        drawProgress(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked. Gradient mode, background colour and duration are not saved;
        // they come from the attributes again when the view is recreated.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mStartProgress = bundle.getFloat(PROGRESS_START_VALUE);
            mEndProgress = bundle.getFloat(PROGRESS_END_VALUE);
            mStartColor = bundle.getInt(PROGRESS_START_COLOR);
            mEndColor = bundle.getInt(PROGRESS_END_COLOR);
            mCornerRadius = bundle.getInt(PROGRESS_CORNER_RADIUS);
            // setProgress also invalidates, so the restored value is drawn.
            setProgress(bundle.getFloat(PROGRESS_CURRENT_VALUE));
            super.onRestoreInstanceState(bundle.getParcelable(PROGRESS_STATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PROGRESS_STATE, super.onSaveInstanceState());
        bundle.putFloat(PROGRESS_START_VALUE, mStartProgress);
        bundle.putFloat(PROGRESS_END_VALUE, mEndProgress);
        bundle.putInt(PROGRESS_START_COLOR, mStartColor);
        bundle.putInt(PROGRESS_END_COLOR, mEndColor);
        bundle.putInt(PROGRESS_CORNER_RADIUS, mCornerRadius);
        bundle.putFloat(PROGRESS_CURRENT_VALUE, getProgress());
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * Only stored here. It takes effect at the next startProgressAnimation, where it sets the
     * solid colour or the gradient target and the fade's starting colour.
     */
    public void setEndColor(int endColor) {
        this.mEndColor = endColor;
    }

    /**
     * The value is not clamped here; updateTheTrack clamps it on the next draw.
     */
    public void setProgress(float mProgress) {
        this.moveProgress = mProgress;
        invalidate();
    }

    /**
     * 开始进度动画并设置条的颜色变化
     */
    public void startProgressAnimation() {
        if (isAnimating) {
            return;
        }
        isAnimating = true;

        // Resets the paints, moveEndColor and moveProgress, so a new run starts from
        // mStartProgress even after a stopped one.
        init();

        if (isGradientMode) {
            // The target overshoots to 120, but draws clamp to 100, so the fill stays full for the
            // last part of the accelerating run while the colour change continues.
            mEndProgress = 120;
        }

        radiusAnimator = ValueAnimator.ofFloat(mStartProgress, mEndProgress);
        radiusAnimator.setInterpolator(mInterpolator);
        radiusAnimator.setDuration(mProgressAnimateDuaration);
        radiusAnimator.addUpdateListener(valueAnimator -> {
            moveProgress = (float) valueAnimator.getAnimatedValue();
            invalidate();
        });
        // Listener callbacks track the growth animator only: "start" when it begins, "finished"
        // when it ends, which is before the fade.
        radiusAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (animatorUpdateListener != null) {
                    animatorUpdateListener.onHorizontalProgressStart(HorizontalProgressView.this);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (animatorUpdateListener != null) {
                    animatorUpdateListener.onHorizontalProgressFinished(HorizontalProgressView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Fades moveEndColor from mEndColor to the background colour. ArgbEvaluator, set below,
        // interpolates channel by channel rather than as one raw int.
        dismissAnimator = ObjectAnimator.ofInt(mEndColor, mBackgoundColor);
        dismissAnimator.addUpdateListener(valueAnimator -> {
            moveEndColor = (Integer) valueAnimator.getAnimatedValue();
            invalidate();
        });
        dismissAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only the end of the fade clears the flag, so a new run cannot start until the
                // whole sequence has finished.
                isAnimating = false;

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        dismissAnimator.setDuration(500);
        dismissAnimator.setEvaluator(new ArgbEvaluator());
        animatorSet = new AnimatorSet();
        if (isGradientMode) {
            endColorAnimator = ObjectAnimator.ofInt(mStartColor, mEndColor);
            endColorAnimator.addUpdateListener(valueAnimator -> {
                moveEndColor = (Integer) valueAnimator.getAnimatedValue();
                invalidate();
            });
            endColorAnimator.setDuration(mProgressAnimateDuaration);
            endColorAnimator.setEvaluator(new ArgbEvaluator());

            // Gradient mode runs the growth and the start-to-end colour change together, then the
            // fade; solid mode runs the growth, then the fade.
            animatorSet.play(radiusAnimator).with(endColorAnimator).before(dismissAnimator);
        } else {
            animatorSet.play(dismissAnimator).after(radiusAnimator);
        }
        animatorSet.start();
    }

    public void stopProgressAnimation() {
        if (animatorSet != null) {
            // Cancelling each animator and clearing isAnimating lets the next click or call start
            // afresh. Progress and colour stay at their last values until init() runs again.
            animatorSet.cancel();
            animatorSet = null;
        }
        if (radiusAnimator != null) {
            radiusAnimator.cancel();
            radiusAnimator = null;
        }
        if (endColorAnimator != null) {
            endColorAnimator.cancel();
            endColorAnimator = null;
        }
        if (dismissAnimator != null) {
            dismissAnimator.cancel();
            dismissAnimator = null;
        }
        isAnimating = false;
    }

    public interface HorizontalProgressUpdateListener {
        void onHorizontalProgressStart(View view);

        void onHorizontalProgressFinished(View view);

        void onHorizontalProgressUpdate(View view, float moveProgress);
    }
}
