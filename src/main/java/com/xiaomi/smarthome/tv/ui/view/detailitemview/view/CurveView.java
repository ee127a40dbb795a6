/*
 * Draws a time-and-value line chart as an Android view: a baseline, dashed hourly gridlines with
 * hour labels, a smoothed cubic Bézier curve through bucketed samples, and a rounded badge showing
 * the newest value. Raw points passed to setData are kept in mOriginalData, averaged into hourly
 * buckets by getSampleData, mapped to fractions of width and height, given control points by
 * calControlPoint, and painted in draw. Each minute a Timer posts checkTime to the UI thread; when
 * the hour advances it rebuilds the seven hour ticks, and setCoordinate runs a slide-left
 * animation that ends by recomputing the curve from mOriginalData against the new axis. A status
 * change or an animated data update runs downAnim, which flattens the previous curve onto the
 * baseline, swaps colors through changeTheme, and then starts upAnim to raise the new curve. The
 * flags mInDownAnim, mInUpAnim and mInMoveLeftAnim tell draw which lists to paint and whether to
 * show the end dot and badge.
 */
package com.xiaomi.smarthome.tv.ui.view.detailitemview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.xiaomi.smarthome.core.server.internal.util.LogUtil;
import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.utils.FontUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class CurveView extends View {

    private static final String TAG = "CurveView";

    /**
     * Values for mStatus. Only STATUS_ON selects the highlight colors in changeTheme, so
     * STATUS_INIT and STATUS_OFF both paint in the off colors.
     */
    public static final int STATUS_INIT = -1;
    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 0;

    // 画笔
    private Paint mCoordinateYP, mCoordinateXP, mCurveP, mCurveEndP, mDataP, mCoordinateXTxtP;
    /**
     * Read from their paints only once, in init, and used to place the hour labels and the badge
     * text vertically.
     */
    private Paint.FontMetrics mCoordinateXTxtFontMetrics, mDataMetrics;
    /**
     * Paints in DST_OUT mode, so the rectangle drawn with it at the end of draw removes layer
     * content left of the first tick instead of adding color.
     */
    private Paint mRemoveLeftAreaPaint;
    private Shader mRemoveLeftAreaShader;

    // 外部传入的原始数据，坐标左移后用它重新计算曲线
    private ArrayList<CurvePoint> mOriginalData = new ArrayList<>();
    // mData为当前显示的采样数据，mOldData为下落动画中显示的旧数据
    private ArrayList<CurvePoint> mData = new ArrayList<>(), mOldData = new ArrayList<>();
    /**
     * mCoordinate holds the current ticks in ascending time. mOldCoordinate holds the previous
     * set, which draw shows while the slide-left animation runs.
     */
    private ArrayList<Coordinate> mCoordinate = new ArrayList<>(), mOldCoordinate = new ArrayList<>();

    // 控制点数据
    private ArrayList<PointF> mOldControlPoints = new ArrayList<>(), mControlPoints = new ArrayList<>();

    // 数值标签的布局尺寸，init中从资源读取
    private String mUnit = "";
    /**
     * Zero makes the badge show only the integer part of the value. Any other value shows the
     * float's default string form and does not round to a number of places.
     */
    private int mCountOfDecimal = 0;
    private int mValueSize = 24;
    private int mValueRectMarginBottom = 10;
    private int mValueMarginVertical = 10;
    private int mValueMarginHorizontal = 11;
    private int mLastPointRadius = 9;
    private int mValueRectRadius = 21;

    // 曲线动画时长（毫秒）
    private static final int sCurveAnimDuration = 500;

    // 最大值和最小值
    private float mMaxValue, mMinValue;

    // 尺寸
    private int mHeight, mWidth;
    private int mCurveMaxH;
    /**
     * Pixel height of the band below the baseline that holds the hour labels. It starts from the
     * shared static default and is replaced in onSizeChanged.
     */
    private int mCoordinateStartHPx = Coordinate.sCoordinateStartHPx;

    /**
     * Compared in setStatus to decide whether a recolor animation is needed.
     */
    private int mStatus = STATUS_INIT;
    /**
     * -1 means no custom color, and changeTheme then uses the resource colors for both states.
     */
    private int mCustomHighLightColor = -1;
    /**
     * Created on attach and cancelled on detach, so the per-minute tick check runs only while the
     * view is in a window.
     */
    private Timer mCheckTimeTimer;

    /**
     * Every constructor calls init, so the paints, resource sizes and first axis exist before any
     * data arrives.
     */
    public CurveView(Context context) {
        super(context);
        init();
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CurveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Control points are in the same fraction units as mData. Each control sits 40% of the way
     * toward its neighbour in x; for example, with points at x 0.0 and 0.1 the first point's right
     * control is at x 0.04.
     */
    private void calControlPoint() {
        LogUtil.d(TAG, "calControlPoint");

        mControlPoints.clear();

        // With zero or one point the list stays empty, and draw then only moves to the first
        // point, because its segment loop runs zero times.
        if (mData.size() <= 1) {
            return;
        }

        for (int i = 0; i < mData.size(); i++) {
            CurvePoint pi = mData.get(i);
            if (i == 0) {
                // Left 2
                CurvePoint p_1 = mData.get(i + 1);
                // End points get controls at their own y, so the curve leaves and enters the ends
                // horizontally.
                mControlPoints.add(new PointF(pi.mXPos + (p_1.mXPos - pi.mXPos) * 0.4f,
                        pi.mYPos));
            } else if (i == (mData.size() - 1)) {
                // Right 2
                CurvePoint p_1 = mData.get(i - 1);
                mControlPoints.add(new PointF(pi.mXPos - (pi.mXPos - p_1.mXPos) * 0.4f,
                        pi.mYPos));
            } else {
                CurvePoint p_1 = mData.get(i - 1);
                CurvePoint p1 = mData.get(i + 1);

                // Interior tangent slope comes from the two neighbours, and both controls lie on
                // the line with that slope through the point, so adjacent segments meet smoothly.
                // For neighbours at (0.1, 0.3) and (0.3, 0.5) the slope is 1.
                float j = (p1.mYPos - p_1.mYPos) / (p1.mXPos - p_1.mXPos);
                float b = pi.mYPos - j * pi.mXPos;

                // Left Control Point 1
                float x1l = pi.mXPos - (pi.mXPos - p_1.mXPos) * 0.4f;
                mControlPoints.add(new PointF(x1l,
                        j * x1l + b));

                // Right Control Point 1
                float x1r = pi.mXPos + (p1.mXPos - pi.mXPos) * 0.4f;
                mControlPoints.add(new PointF(x1r,
                        j * x1r + b));

            }
        }
    }

    /**
     * Maps fractions to pixels: x times width, shifted left by mMoveLeftRate steps, and y measured
     * up from the bottom, blended toward the baseline by mScaleRate.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        try {
            // Drawing into an offscreen layer lets the DST_OUT rectangle at the end erase only the
            // chart content, not the background that super.draw already painted.
            canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);

            ArrayList<Coordinate> coordinates;
            ArrayList<CurvePoint> curvePoints;
            ArrayList<PointF> curvePointF;

            // During the slide the old ticks are drawn and moved left; the new ones appear only
            // after the animation resets.
            if (mInMoveLeftAnim) {
                coordinates = mOldCoordinate;
            } else {
                coordinates = mCoordinate;
            }

            // 下落动画中显示旧数据
            if (mInDownAnim) {
                // Down phase shows the snapshot taken before the change, so the old curve is what
                // sinks.
                curvePoints = mOldData;
                curvePointF = mOldControlPoints;
            } else {
                curvePoints = mData;
                curvePointF = mControlPoints;
            }

            // 底部横线
            canvas.drawLine(0, mHeight - mCoordinateStartHPx, mWidth,
                    mHeight - mCoordinateStartHPx, mCoordinateXP);

            // 竖直虚线和时间刻度，左移动画时整体平移
            for (Coordinate coordinate : coordinates) {
                Path path = new Path();
                // The shift is one full step at rate 1; with width 1000 a tick at 0.225 moves from
                // 225 px to 45 px over the slide.
                path.moveTo((coordinate.mXPos - mMoveLeftRate * Coordinate.sPosStep) * mWidth, 0);
                path.lineTo((coordinate.mXPos - mMoveLeftRate * Coordinate.sPosStep) * mWidth,
                        mHeight - mCoordinateStartHPx - 1);
                canvas.drawPath(path, mCoordinateYP);

                // Center-aligned at the tick's x. Subtracting the font's bottom metric keeps
                // descenders inside the view.
                canvas.drawText(coordinate.mTime, (coordinate.mXPos - mMoveLeftRate * Coordinate.sPosStep) * mWidth, mHeight - mCoordinateXTxtFontMetrics.bottom,
                        mCoordinateXTxtP);
            }

            // 曲线
            if (curvePoints != null && curvePoints.size() > 0) {
                Path path = new Path();
                // 起点，纵坐标随mScaleRate在底线和实际位置之间变化
                CurvePoint p = curvePoints.get(0);
                // With height 240, baseline band 36 and y 0.5, the point is drawn at 116 px when
                // mScaleRate is 1 and at 200 px, on the baseline, when mScaleRate is 0.
                path.moveTo((p.mXPos - mMoveLeftRate * Coordinate.sPosStep) * mWidth,
                        (mHeight - p.mYPos * mHeight) + (p.mYPos * mHeight
                                - mCoordinateStartHPx) * (1.0f - mScaleRate) - 4.0f);

                // 贝塞尔曲线，数据为x,y对应0f到1f
                int controlIndex = 0;
                // Bound 2n-2 matches the control list size, so each pass draws one segment with
                // two controls.
                while (controlIndex < curvePoints.size() * 2 - 2) {
                    PointF pL = curvePointF.get(controlIndex);
                    PointF pR = curvePointF.get(controlIndex + 1);
                    // Pair k ends at point k+1, using the right control of point k and the left
                    // control of point k+1.
                    CurvePoint pD = curvePoints.get(controlIndex / 2 + 1);
                    path.cubicTo((pL.x - mMoveLeftRate * Coordinate.sPosStep) * mWidth,
                            (mHeight - pL.y * mHeight) + (pL.y * mHeight
                                    - mCoordinateStartHPx) * (1.0f - mScaleRate) - 4.0f,
                            (pR.x - mMoveLeftRate * Coordinate.sPosStep) * mWidth,
                            (mHeight - pR.y * mHeight) + (pR.y * mHeight
                                    - mCoordinateStartHPx) * (1.0f - mScaleRate) - 4.0f,
                            (pD.mXPos - mMoveLeftRate * Coordinate.sPosStep) * mWidth,
                            (mHeight - pD.mYPos * mHeight) + (pD.mYPos * mHeight
                                    - mCoordinateStartHPx) * (1.0f - mScaleRate) - 4.0f);
                    controlIndex += 2;
                }
                canvas.drawPath(path, mCurveP);

                // 小圆点
                CurvePoint p_1 = curvePoints.get(curvePoints.size() - 1);
                // Dot and badge show only when no animation runs, which is why they use x without
                // the slide offset.
                if (!mInUpAnim && !mInDownAnim && !mInMoveLeftAnim && p_1 != null) {
                    canvas.drawCircle(p_1.mXPos * mWidth,
                            (mHeight - p_1.mYPos * mHeight) + (p_1.mYPos * mHeight - mCoordinateStartHPx)
                                    * (1.0f - mScaleRate) - 4.0f, mLastPointRadius, mCurveEndP);
                }

                // 末尾数值标签：圆角矩形背景加文字，超出右边界时左移
                if (!mInUpAnim && !mInDownAnim && !mInMoveLeftAnim) {
                    // Casting truncates toward zero, so 23.7 shows as 23 when no decimals are
                    // requested.
                    int valueInt = (int) (p_1.mValue);
                    float valueWidth;
                    String valueStr = "";
                    if (mCountOfDecimal == 0) {
                        valueStr = valueInt + mUnit;
                    } else {
                        valueStr = p_1.mValue + mUnit;
                    }

                    valueWidth = mDataP.measureText(valueStr);
                    // Box width is the text width plus a horizontal margin on each side, centered
                    // on the last point. Its bottom sits the dot radius plus a margin above the
                    // point, and its height is the text height plus two vertical margins.
                    RectF rectF = new RectF(p_1.mXPos * mWidth - valueWidth / 2 - mValueMarginHorizontal,
                            mHeight - (p_1.mYPos * mHeight) - mLastPointRadius - mValueRectMarginBottom - mValueMarginVertical * 2
                                    - mDataMetrics.bottom + mDataMetrics.top,
                            p_1.mXPos * mWidth + valueWidth / 2 + mValueMarginHorizontal,
                            mHeight - (p_1.mYPos * mHeight) - mLastPointRadius - mValueRectMarginBottom);

                    float outSizeXTranslate = 0;
                    // Only the right edge is clamped: a box ending at 1000 px in a 960 px view
                    // moves 40 px left, and the text moves with it.
                    if (rectF.right > mWidth) {
                        outSizeXTranslate = (rectF.right - mWidth);
                    }
                    canvas.drawRoundRect(new RectF(rectF.left - outSizeXTranslate, rectF.top, rectF.right - outSizeXTranslate, rectF.bottom), mValueRectRadius, mValueRectRadius, mCurveEndP);
                    canvas.drawText(valueStr, p_1.mXPos * mWidth - outSizeXTranslate,
                            mHeight - (p_1.mYPos * mHeight) - mLastPointRadius
                                    - mValueRectMarginBottom - mValueMarginVertical - mDataMetrics.bottom, mDataP);
                }
            }

            // Clears the strip left of the first tick, down to just above the baseline, so curve
            // and gridlines sliding past it vanish there.
            canvas.drawRect(0, 0, mWidth * Coordinate.sStartPos - 1, mHeight - mCoordinateStartHPx - 1, mRemoveLeftAreaPaint);
            canvas.restore();
        } catch (Exception e) {
            // A failure in any drawing step is logged and the rest of the frame is skipped.
            e.printStackTrace();
            LogUtil.d(TAG, "draw exception.");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.d(TAG, "onAttachedToWindow");
        // 每分钟检查一次是否需要更新坐标
        mCheckTimeTimer = new Timer();
        // First run after one minute, then every minute. checkTime rebuilds the axis only when the
        // hour has advanced.
        mCheckTimeTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on the Timer's own thread; posting moves checkTime onto the
                // UI thread, where it changes lists and starts animators.
                post(mMoveLeftRunnable);
            }
        }, 60000, 60000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.d(TAG, "onDetachedFromWindow");
        if (mCheckTimeTimer != null) {
            mCheckTimeTimer.cancel();
            mCheckTimeTimer = null;
        }
        // 移除未执行的检查任务
        removeCallbacks(mMoveLeftRunnable);
    }

    private void init() {
        LogUtil.d(TAG, "init");

        mCoordinateYP = new Paint();
        mCoordinateXP = new Paint();
        mCoordinateXTxtP = new Paint();
        mCurveP = new Paint();
        mCurveEndP = new Paint();
        mDataP = new Paint();

        mCoordinateXP.setColor(getResources().getColor(R.color.curve_coordinate_x));
        mCoordinateXP.setAntiAlias(true);
        mCoordinateXP.setStyle(Paint.Style.STROKE);
        mCoordinateXP.setStrokeWidth(1f);

        mCoordinateYP.setColor(getResources().getColor(R.color.curve_coordinate_y));
        mCoordinateYP.setAntiAlias(true);
        mCoordinateYP.setStyle(Paint.Style.STROKE);
        mCoordinateYP.setStrokeWidth(1f);
        // Dash pattern of 6 px on and 4 px off for the vertical gridlines.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{6, 4}, 0);
        mCoordinateYP.setPathEffect(dashPathEffect);


        mCoordinateXTxtP.setColor(getResources().getColor(R.color.curve_coordinate_x_txt));
        mCoordinateXTxtP.setAntiAlias(true);
        mCoordinateXTxtP.setTextAlign(Paint.Align.CENTER);
        mCoordinateXTxtP.setTextSize(getResources().getDimensionPixelSize(R.dimen.curve_coordinate_x_txt_size));
        mCoordinateXTxtP.setTypeface(FontUtils.getTypefaceDinProMedium());
        // Cached here; draw uses its bottom value to keep hour labels inside the view.
        mCoordinateXTxtFontMetrics = mCoordinateXTxtP.getFontMetrics();

        mCurveP.setColor(getResources().getColor(R.color.curve_line_off));
        mCurveP.setAntiAlias(true);
        mCurveP.setStyle(Paint.Style.STROKE);
        mCurveP.setStrokeWidth(4f);

        // 小圆点
        mCurveEndP.setColor(getResources().getColor(R.color.curve_line_end_off));
        mCurveEndP.setAntiAlias(true);
        mCurveEndP.setStyle(Paint.Style.FILL_AND_STROKE);

        mDataP.setColor(getResources().getColor(R.color.curve_data_txt_color_off));
        mDataP.setAntiAlias(true);
        mDataP.setTextAlign(Paint.Align.CENTER);
        mDataP.setTextSize(getResources().getDimensionPixelSize(R.dimen.curve_latest_value_txt_size));
        mDataP.setTypeface(FontUtils.getTypefaceDinProBold());
        mDataP.setFakeBoldText(true);
        mDataMetrics = mDataP.getFontMetrics();

        mRemoveLeftAreaPaint = new Paint();
        // Both stops are opaque black and CLAMP repeats the edge color outside the gradient's
        // span, so the shader paints solid black wherever the rectangle covers.
        mRemoveLeftAreaShader = new LinearGradient(0, 0, mWidth * Coordinate.sStartPos - 1,
                mHeight - Coordinate.sCoordinateStartHPx - 1,
                new int[]{Color.BLACK, Color.BLACK},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        mRemoveLeftAreaPaint.setShader(mRemoveLeftAreaShader);
        mRemoveLeftAreaPaint.setAntiAlias(true);
        mRemoveLeftAreaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Resource dimensions replace the field defaults, and these values drive the badge layout
        // in draw.
        mValueSize = getResources().getDimensionPixelSize(R.dimen.curve_latest_value_txt_size);
        mValueRectMarginBottom = getResources().getDimensionPixelSize(R.dimen.curve_latest_value_txt_rect_margin_bottom);
        mValueMarginVertical = getResources().getDimensionPixelSize(R.dimen.curve_latest_value_txt_margin_vertical);
        mValueMarginHorizontal = getResources().getDimensionPixelSize(R.dimen.curve_latest_value_txt_margin_horizontal);

        mLastPointRadius = getResources().getDimensionPixelSize(R.dimen.curve_latest_point_radius);
        mValueRectRadius = getResources().getDimensionPixelSize(R.dimen.curve_value_rect_radius);
        // mCoordinate is still empty here, so checkTime always builds the first axis.
        // mOldCoordinate is empty too, so no slide runs.
        checkTime();
    }

    /**
     * Runnable posted by the per-minute timer. Being a single field lets onDetachedFromWindow
     * remove any pending post.
     */
    private Runnable mMoveLeftRunnable = new Runnable() {
        @Override
        public void run() {
            checkTime();
        }
    };

    /**
     * Rebuilds the x axis once the current hour, truncated in local time, reaches the
     * second-to-last coordinate's time. With an empty axis it always rebuilds.
     */
    private void checkTime() {
        LogUtil.d(TAG, "checkTime");
        long now = System.currentTimeMillis();
        long current = now;
        // 使用默认时区
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZoneDefault = TimeZone.getDefault();
        calendar.setTimeZone(timeZoneDefault);
        calendar.setTimeInMillis(now);
        // Truncates to the start of the local hour, so 10:47:12 becomes 10:00:00.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 当前整点不早于倒数第二个坐标的时间时，重新生成x轴坐标数组
        boolean needMove = false;
        if (mCoordinate != null && mCoordinate.size() > 0) {
            current = calendar.getTimeInMillis();
            // Built at 10:xx the ticks run 06 to 12 with 11:00 second to last; once the truncated
            // hour reaches 11:00 the axis is rebuilt as 07 to 13.
            if (current >= mCoordinate.get(mCoordinate.size() - 2).mTimeMillis) {
                needMove = true;
                // Start two hours ahead so the newest tick is H+2, one step beyond the right edge,
                // and H+1 is the second-to-last tick.
                calendar.add(Calendar.HOUR_OF_DAY, 2);
            }
        } else {
            needMove = true;
            calendar.add(Calendar.HOUR_OF_DAY, 2);
        }

        if (needMove) {
            ArrayList<Coordinate> cList = new ArrayList<>();
            // Positions run from 0.045 + 6 × 0.18 = 1.125 for i = 7 down to 0.045 for i = 1, while
            // the hour steps back one per pass.
            for (int i = 7; i > 0; i--) {
                int currentHour = (calendar.get(Calendar.HOUR_OF_DAY));
                long timeMillis = calendar.getTimeInMillis();
                Coordinate coordinate = new Coordinate(getResources().getString(R.string.curve_coordinate_time_txt, "" + currentHour),
                        timeMillis, Coordinate.sStartPos + (i - 1) * Coordinate.sPosStep);
                coordinate.mWidth = mCoordinateXTxtP.measureText(coordinate.mTime);
                coordinate.mHeight = getResources().getDimensionPixelSize(R.dimen.curve_coordinate_x_txt_size);
                // Inserting at the front turns the descending walk into a list sorted by ascending
                // time and x.
                cList.add(0, coordinate);
                calendar.add(Calendar.HOUR_OF_DAY, -1);
            }
            setCoordinate(cList);
        }
    }

    // 更新X轴坐标，坐标变化时做左移动画
    public void setCoordinate(ArrayList<Coordinate> coordinate) {
        LogUtil.d(TAG, "setCoordinate");

        // Previous ticks are kept for draw to slide out and for the equality check below.
        mOldCoordinate.clear();
        if (mCoordinate != null) {
            mOldCoordinate.addAll(mCoordinate);
        }

        mCoordinate.clear();
        if (coordinate != null) {
            mCoordinate.addAll(coordinate);
        }

        // List equality compares elements with Coordinate.equals, so any change in time, position,
        // text or measured size counts.
        if (!coordinate.equals(mOldCoordinate)) {
            // 只有旧坐标不为空才做动画
            if (mOldCoordinate != null && mOldCoordinate.size() != 0) {
                LogUtil.d(TAG, "Coordinates are different, refresh");
                moveLeftAnim();
            }
        }

        for (Coordinate c : mCoordinate) {
            LogUtil.d(TAG, c.toString());
        }
    }

    // 保存原始数据后刷新曲线
    public void setData(ArrayList<CurvePoint> data, String unit, boolean needAnim, int customHighLightColor,int countOfDecimal) {
        LogUtil.d(TAG, "setData");
        // Stored before setDataImpl so the badge format matches the new data.
        mCountOfDecimal = countOfDecimal;

        mOriginalData.clear();
        // Copied so that a recompute after the axis moves can start again from the unsampled
        // points.
        mOriginalData.addAll(data);

        setDataImpl(data, unit, needAnim, customHighLightColor);
    }

    // 采样数据并计算各点位置，数据变化时刷新曲线
    public void setDataImpl(ArrayList<CurvePoint> data, String unit, boolean needAnim, int customHighLightColor) {
        LogUtil.d(TAG, "setData");

        mUnit = unit;

        // -1 leaves an earlier custom color in place.
        if (customHighLightColor != -1) {
            mCustomHighLightColor = customHighLightColor;
        }

        // Snapshots let draw keep showing the previous curve during the down phase.
        mOldData.clear();
        mOldControlPoints.clear();

        if (mData != null) {
            mOldData.addAll(mData);
        }

        if (mControlPoints != null) {
            mOldControlPoints.addAll(mControlPoints);
        }

        // 根据坐标确定时间范围：起点为第一个坐标前一小时，终点为倒数第二个坐标
        long hourZoneMinMillis = 0L;
        long hourZoneToxMillis = 0L;

        if (mCoordinate != null && mCoordinate.size() > 1) {
            // With ticks 06:00 to 12:00 the range runs from 05:00 to 11:00, six hours that map
            // onto six steps of x.
            hourZoneMinMillis = mCoordinate.get(0).mTimeMillis - 3600000L;
            hourZoneToxMillis = mCoordinate.get(mCoordinate.size() - 2).mTimeMillis;
        }

        if (data != null && data.size() > 0) {
            // 总体数据进行采样
            float minValue, maxValue;
            // Extremes of the raw data; getSampleData uses their midpoint as the default bucket
            // value.
            minValue = maxValue = data.get(0).mValue;
            for (CurvePoint cP : data) {
                if (cP.mValue > maxValue) {
                    maxValue = cP.mValue;
                }
                if (cP.mValue < minValue) {
                    minValue = cP.mValue;
                }
            }
            mMinValue = minValue;
            mMaxValue = maxValue;
            getSampleData(data, hourZoneMinMillis, hourZoneToxMillis, mMinValue, mMaxValue);
        }

        // Equality uses CurvePoint.equals over every field, so any difference in a sampled point
        // triggers the layout below.
        if (mData != null && !mData.equals(mOldData)) {
            LogUtil.d(TAG, "data is different, refresh.");
            // 计算有效数据的最大值和最小值
            if (mData.size() > 0) {
                // Extremes are recomputed over the sampled points, which set the vertical scale.
                float minValue, maxValue;
                minValue = maxValue = mData.get(0).mValue;
                for (CurvePoint cP : mData) {
                    if (cP.mValue > maxValue) {
                        maxValue = cP.mValue;
                    }
                    if (cP.mValue < minValue) {
                        minValue = cP.mValue;
                    }
                }
                mMinValue = minValue;
                mMaxValue = maxValue;
            }

            // 计算各点位置，早于起点的点移除，并记下最后一个被移除的点
            // 横坐标：(时间比例 * 6 * sPosStep) - 0.135f
            float gap = mMaxValue - mMinValue;
            CurvePoint lastPoint = null;
            // Flat data would divide by a zero gap, so every point is placed at the default height
            // instead.
            if (mMaxValue == mMinValue) {
                Iterator<CurvePoint> it = mData.iterator();
                while (it.hasNext()) {
                    CurvePoint point = it.next();
                    // Points before the range start are removed, and the last one removed in
                    // iteration order is kept for the start fill.
                    if ((point.mTimeMillis < hourZoneMinMillis)) {
                        lastPoint = point;
                        it.remove();
                        continue;
                    }
                    point.mYPos = CurvePoint.sDefaultYPos;
                    point.mAnimYPos = 0.0f;
                    // A point at the range start gets x -0.135, one step left of the first tick,
                    // and a point at the range end gets 6 × 0.18 - 0.135 = 0.945, the
                    // second-to-last tick.
                    point.mXPos = (point.mTimeMillis - hourZoneMinMillis) * 1.0f
                            / (hourZoneToxMillis - hourZoneMinMillis) * 6.0f * Coordinate.sPosStep + -0.135f;
                }
            } else {
                Iterator<CurvePoint> it = mData.iterator();
                while (it.hasNext()) {
                    CurvePoint point = it.next();
                    if ((point.mTimeMillis < hourZoneMinMillis)) {
                        lastPoint = point;
                        it.remove();
                        continue;
                    }

                    point.mYPos = CurvePoint.sMinYPos + ((point.mValue - mMinValue) / gap)
                            * (CurvePoint.sMaxYPos - CurvePoint.sMinYPos);
                    point.mAnimYPos = 0.0f;
                    point.mXPos = (point.mTimeMillis - hourZoneMinMillis) * 1.0f
                            / (hourZoneToxMillis - hourZoneMinMillis) * 6.0f * Coordinate.sPosStep + -0.135f;
                }
            }

            // 所有点都早于起点时，用最后被移除的点的值在起点补一个点
            if (mData.size() == 0 && lastPoint != null) {
                // If every point fell before the range, one point with the last removed value is
                // placed at the first tick.
                CurvePoint front = new CurvePoint(hourZoneMinMillis, lastPoint.mValue);
                if (mMaxValue == mMinValue) {
                    front.mYPos = CurvePoint.sDefaultYPos;
                    front.mAnimYPos = 0.0f;
                    front.mXPos = Coordinate.sStartPos;
                } else {
                    front.mYPos = CurvePoint.sMinYPos + ((front.mValue - mMinValue) / gap)
                            * (CurvePoint.sMaxYPos - CurvePoint.sMinYPos);
                    front.mAnimYPos = 0.0f;
                    front.mXPos = Coordinate.sStartPos;
                }
                mData.add(front);
            }

            // 第一个点不在起点时，按插值在起点补一个点
            if (mData != null && mData.size() > 0 && mData.get(0).mXPos > Coordinate.sStartPos) {
                float startValue;
                if (lastPoint != null) {
                    // Linear interpolation to the range start: a value of 10 two hours before the
                    // first kept point, which holds 20, with the start one hour after the 10,
                    // gives 20 - 10 × 1h / 2h = 15.
                    startValue = (mData.get(0).mValue - ((mData.get(0).mValue - lastPoint.mValue) * (mData.get(0).mTimeMillis -
                            hourZoneMinMillis) / (mData.get(0).mTimeMillis - lastPoint.mTimeMillis)));
                } else {
                    // With nothing before the range, the first kept value is copied back to the
                    // first tick.
                    startValue = mData.get(0).mValue;
                }

                CurvePoint front = new CurvePoint(hourZoneMinMillis, startValue);
                if (mMaxValue == mMinValue) {
                    front.mYPos = CurvePoint.sDefaultYPos;
                    front.mAnimYPos = 0.0f;
                    front.mXPos = Coordinate.sStartPos;
                } else {
                    front.mYPos = CurvePoint.sMinYPos + ((front.mValue - mMinValue) / gap)
                            * (CurvePoint.sMaxYPos - CurvePoint.sMinYPos);
                    front.mAnimYPos = 0.0f;
                    front.mXPos = Coordinate.sStartPos;
                }
                mData.add(0, front);
            }

            long now = System.currentTimeMillis();
            // 最后一个点早于当前时间时，用它的值延长到当前时间
            if (mData != null && mData.size() > 0) {
                CurvePoint last = mData.get(mData.size() - 1);
                // Extends the curve flat to the current time so it always reaches "now". The added
                // point keeps the last value and is placed by the same x mapping.
                if (last.mTimeMillis < now) {
                    float value = last.mValue;
                    CurvePoint tail = new CurvePoint(now, value);
                    if (mMaxValue == mMinValue) {
                        tail.mYPos = CurvePoint.sDefaultYPos;
                    } else {
                        tail.mYPos = CurvePoint.sMinYPos + ((tail.mValue - mMinValue) / gap)
                                * (CurvePoint.sMaxYPos - CurvePoint.sMinYPos);
                    }
                    tail.mAnimYPos = 0.0f;
                    tail.mXPos = (tail.mTimeMillis - hourZoneMinMillis) * 1.0f
                            / (hourZoneToxMillis - hourZoneMinMillis) * 6.0f * Coordinate.sPosStep + -0.135f;
                    mData.add(tail);
                }
            }

            // Control points must follow the final point list, including the added start and tail
            // points.
            calControlPoint();

            for (CurvePoint cP : mData) {
                Log.d("resultP", cP.toString());
            }

            for (PointF pF : mControlPoints) {
                Log.d("resultP_C", pF.toString());
            }

            // Animated updates sink the old curve and raise the new one; otherwise the new curve
            // simply appears.
            if (needAnim) {
                // 先取消正在进行的升起动画
                if (mInUpAnim) {
                    // Cancelling the rise lets downAnim start from the current height instead of a
                    // full rise.
                    if (mUpAnim != null) {
                        Log.d("animC", "setdata cancel up");
                        mUpAnim.cancel();
                    }
                }
                // When a down phase is already running it is left alone; its following upAnim
                // raises the new mData.
                if (!mInDownAnim) {
                    Log.d("animC", "setdata do down");
                    downAnim();
                }
            } else {
                postInvalidate();
            }
        }
    }

    // 按时间区间对原始数据采样，结果放入mData
    private void getSampleData(ArrayList<CurvePoint> data, long min, long max, float minValue, float maxValue) {
        // Walks the list once in order, so bucketing follows the list order of the points.
        LogUtil.d(TAG, "getSampleData");

        mData.clear();
        // 每小时一段求平均值，采样点位于分段中点
        long separate = 1800000;
        // Initial point at the range start with the midpoint value. It is emitted by the first
        // boundary crossing, taking the accumulated average or, for an empty bucket, the crossing
        // point's value.
        float averageValue = (minValue + maxValue) / 2;
        CurvePoint point = new CurvePoint(min, averageValue);
        float sum = 0f;
        int count = 0;
        // First boundary is half an hour after the range start, so later buckets span whole hours
        // starting on the half hour.
        long nextMin = min + separate;
        long lastMin = min - separate;

        int index = 0;
        while (index < data.size()) {
            CurvePoint cP = data.get(index);
            // Last raw point flushes any open bucket and is then added unchanged, so the newest
            // reading is always the curve's end.
            if (index == data.size() - 1) {
                // 最后一个点单独处理
                if (count > 0) {
                    point = new CurvePoint(lastMin + separate, (sum / count));
                    mData.add(point);
                }
                mData.add(cP);

                break;
            }

            // 当前点越过区间边界时，输出已累计的区间
            if (cP.mTimeMillis >= nextMin) {
                // Each pass emits one bucket and advances an hour. After the first pass the count
                // is zero, so skipped hours take the crossing point's value. Boundaries stop
                // advancing once they reach an hour before the end time.
                while (cP.mTimeMillis >= nextMin && nextMin < max - 3600000L) {
                    if (count == 0) {
                        point.mValue = cP.mValue;
                    } else {
                        point.mValue = (sum / count);
                    }
                    mData.add(point);

                    lastMin = nextMin;
                    nextMin += 3600000L;

                    point = new CurvePoint(lastMin + separate, averageValue);
                    sum = 0;
                    count = 0;
                }

                // Crossing point starts the next bucket. Once boundaries stop advancing, each
                // later point re-enters here, so the open bucket holds only the most recent point.
                sum = cP.mValue;
                // 以当前点开始新的区间
                point = new CurvePoint(lastMin + separate, cP.mValue);
                count = 1;

                index++;
            } else {
                count++;
                // 累加到当前区间
                sum += cP.mValue;
                index++;
            }
        }
    }

    // 坐标左移动画：mMoveLeftRate从0到1，结束后用原始数据重新计算曲线
    private void moveLeftAnim() {
        Log.d("animC", "in move left");
        // Rate goes from 0 to 1, moving both ticks and curve one step left over 500 ms.
        mMoveLeftAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        mMoveLeftAnim.setDuration(sCurveAnimDuration);
        mMoveLeftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLeftRate = (float) animation.getAnimatedValue();
                invalidate();

                // Reaching 1 ends the slide and recomputes the curve against the new ticks, so a
                // layout exists when the old ticks are no longer drawn.
                if (mMoveLeftRate >= 1.0f) {
                    mInMoveLeftAnim = false;
                    mMoveLeftRate = 0.0f;
                    setDataImpl(mOriginalData, mUnit, false, mCustomHighLightColor);
                    invalidate();
                }
            }
        });

        mMoveLeftAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("animC", "move left start");
                mInMoveLeftAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                Log.d("animC", "move left end");
                mInMoveLeftAnim = false;
                mMoveLeftRate = 0.0f;
                // The recompute runs without animation, so the curve does not sink and rise after
                // a slide.
                setDataImpl(mOriginalData, mUnit, false, mCustomHighLightColor);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("animC", "move left cancel");
                // A cancel only clears the flag; mMoveLeftRate keeps its last value until the next
                // slide ends.
                mInMoveLeftAnim = false;
            }
        });

        mMoveLeftAnim.setInterpolator(new AccelerateInterpolator());
        mMoveLeftAnim.setRepeatCount(0);
        mMoveLeftAnim.start();
    }

    // 下落动画：mScaleRate降到0，曲线压到底线，结束后切换主题并做升起动画
    private ValueAnimator mDownAnim;
    /**
     * 1 draws points at their true height and 0 draws them all on the baseline. draw blends
     * linearly between the two.
     */
    private float mScaleRate = 1.0f;
    private boolean mInDownAnim = false;

    private void downAnim() {
        Log.d("animC", "in down");
        // Starts from the current height, and the duration scales with it: from 0.6 the drop takes
        // 300 ms.
        mDownAnim = ValueAnimator.ofFloat(mScaleRate, 0.0f);
        mDownAnim.setDuration((long) ((sCurveAnimDuration * mScaleRate) / 1.0f));
        mDownAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScaleRate = (float) animation.getAnimatedValue();
                invalidate();

                // Completion is handled at the value 0. The flag is cleared first so
                // onAnimationEnd does not recolor and rise a second time.
                if (mScaleRate <= 0.0f) {
                    Log.d("animC", "down scale 0.0f, end");
                    mInDownAnim = false;
                    mScaleRate = 0.0f;
                    invalidate();

                    // Colors change while the curve lies flat on the baseline, and the rise then
                    // shows the new colors.
                    changeTheme(mStatus == STATUS_ON);
                    upAnim();
                }

            }
        });

        mDownAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("animC", "down start");
                mInDownAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                Log.d("animC", "down end");
                // Skips work already done by the update listener, or after a cancel.
                if (!mInDownAnim) {
                    return;
                }
                mInDownAnim = false;
                mScaleRate = 0.0f;
                invalidate();

                changeTheme(mStatus == STATUS_ON);
                upAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancel leaves mScaleRate where it stopped, and the next downAnim starts from
                // there.
                mInDownAnim = false;
                Log.d("animC", "down cancel");
            }
        });

        mDownAnim.setInterpolator(new DecelerateInterpolator());
        mDownAnim.setRepeatCount(0);
        mDownAnim.start();
    }

    /**
     * True while the curve rises. setStatus and setDataImpl check it to cancel the rise before
     * starting a new drop.
     */
    private boolean mInUpAnim = false;
    private ValueAnimator mUpAnim;
    // 升起动画：mScaleRate从0升到1，曲线恢复到实际位置
    private void upAnim() {
        Log.d("animC", "in up");
        // Always rises from the baseline to full height over 500 ms.
        mUpAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        mUpAnim.setDuration(sCurveAnimDuration);
        mUpAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScaleRate = (float) animation.getAnimatedValue();
                invalidate();

                // Completion is handled at 1, and clearing the flag makes onAnimationEnd return
                // early.
                if (mScaleRate >= 1.0f) {
                    mInUpAnim = false;
                    mScaleRate = 1.0f;
                    invalidate();
                }

            }
        });

        mUpAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("animC", "up start");
                mInUpAnim = true;
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                Log.d("animC", "up end");
                if (!mInUpAnim) {
                    return;
                }
                mInUpAnim = false;
                mScaleRate = 1.0f;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("animC", "up cancel");
                mInUpAnim = false;
            }
        });

        mUpAnim.setInterpolator(new AccelerateInterpolator());
        mUpAnim.setRepeatCount(0);
        mUpAnim.start();
    }

    private ValueAnimator mMoveLeftAnim;
    /**
     * Fraction of one tick step that ticks and curve are shifted left. It is reset to 0 once the
     * slide completes.
     */
    private float mMoveLeftRate = 0f;
    private boolean mInMoveLeftAnim = false;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.d(TAG, "onSizeChanged");
        // Width and height scale every fraction in draw; until the first layout both are zero.
        mHeight = h;
        mWidth = w;

        // Each view keeps its own baseline offset. A height of 240 gives 36.
        mCoordinateStartHPx = (int) (mHeight * 0.15f);
        // The same value goes into the static Coordinate.sCoordinateStartHPx, which every
        // CurveView reads for its field default and its init gradient.
        Coordinate.sCoordinateStartHPx = mCoordinateStartHPx;
        mCurveMaxH = mHeight - mCoordinateStartHPx;

        LogUtil.d(TAG, "w is " + mWidth + ", h is " + mHeight);
    }

    /**
     * Setting the same status again does nothing. A new status sinks the current curve and rises
     * it again in that status's colors.
     */
    public void setStatus(int status) {
        boolean needAnim = false;
        if (mStatus != status) {
            needAnim = true;
        }

        mStatus = status;
        Log.d("animC", "status is " + mStatus);
        if (needAnim) {
            // The current curve is copied so the down phase redraws what is on screen.
            if (mOldData != null) {
                mOldData.clear();
            } else {
                mOldData = new ArrayList<>();
            }
            if (mData != null) {
                mOldData.addAll(mData);
            }

            if (mOldControlPoints != null) {
                mOldControlPoints.clear();
            } else {
                mOldControlPoints = new ArrayList<>();
            }
            if (mControlPoints != null) {
                mOldControlPoints.addAll(mControlPoints);
            }

            if (mInUpAnim) {
                if (mUpAnim != null) {
                    Log.d("animC", "setStatus cancel up");
                    mUpAnim.cancel();
                }
            }

            // If a drop is already running, the new status is picked up when it reaches zero,
            // because changeTheme reads mStatus then.
            if (!mInDownAnim) {
                Log.d("animC", "setStatus do down");
                downAnim();
            }
        }
    }

    // 根据高亮状态切换曲线、终点和数值的颜色
    private void changeTheme(boolean lightOn) {
        Log.d("animC", "highlight is " + lightOn);
        // This color is always replaced by one of the branches below.
        mCurveP.setColor(getResources().getColor(lightOn ?
                R.color.curve_line_on : R.color.curve_line_off));
        // 设置了自定义高亮色时，高亮状态使用自定义色
        if (mCustomHighLightColor != -1) {
            if (lightOn) {
                mCurveP.setColor(mCustomHighLightColor);
                mCurveEndP.setColor(mCustomHighLightColor);
            } else {
                mCurveP.setColor(getResources().getColor(
                        R.color.curve_line_off));
                mCurveEndP.setColor(getResources().getColor(
                        R.color.curve_line_end_off));
            }
        } else {
            mCurveP.setColor(getResources().getColor(lightOn ?
                    R.color.curve_line_on : R.color.curve_line_off));
            mCurveEndP.setColor(getResources().getColor(lightOn ?
                    R.color.curve_line_end_on : R.color.curve_line_end_off));
        }
        // Badge text color follows the status, even with a custom highlight color.
        mDataP.setColor(getResources().getColor(lightOn ?
                R.color.curve_data_txt_color_on : R.color.curve_data_txt_color_off));
    }

    /**
     * No redraw is requested; the new unit shows at the next draw or data update.
     */
    public void setUnit(String unit) {
        this.mUnit = unit;
    }

    /**
     * Only the stored color changes here; the paints take it at the next changeTheme, which runs
     * at the bottom of a down phase.
     */
    public void setHighLightColor(int highLightColor) {
        this.mCustomHighLightColor = highLightColor;
        postInvalidate();
    }

    /**
     * One reading and its layout: time and value from the caller, plus x and y as fractions of
     * width and height, with y measured up from the bottom.
     */
    public static class CurvePoint {
        /**
         * Non-flat data fills 0.3 to 0.7 of the height; flat data sits at 0.5.
         */
        public static final float sMinYPos = 0.3f;
        public static final float sMaxYPos = 0.7f;
        public static final float sDefaultYPos = 0.5f;
        public float mXPos, mYPos, mValue;
        public long mTimeMillis;
        public float mAnimYPos = 0.0f;

        public CurvePoint(long mTimeMillis, float mValue) {
            this.mTimeMillis = mTimeMillis;
            this.mValue = mValue;
        }

        public CurvePoint() {
        }

        /**
         * Every field takes part, so a point with the same reading but a new position counts as
         * different.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (o == null || CurvePoint.class != o.getClass()) return false;

            CurvePoint that = (CurvePoint) o;

            if (Float.compare(that.mXPos, mXPos) != 0) return false;
            if (Float.compare(that.mYPos, mYPos) != 0) return false;
            if (Float.compare(that.mValue, mValue) != 0) return false;
            if (mTimeMillis != that.mTimeMillis) return false;
            return Float.compare(that.mAnimYPos, mAnimYPos) == 0;
        }

        /**
         * Hashes the same fields equals compares, so equal points share a hash.
         */
        @Override
        public int hashCode() {
            int result = (mXPos != +0.0f ? Float.floatToIntBits(mXPos) : 0);
            result = 31 * result + (mYPos != +0.0f ? Float.floatToIntBits(mYPos) : 0);
            result = 31 * result + (mValue != +0.0f ? Float.floatToIntBits(mValue) : 0);
            result = 31 * result + (int) (mTimeMillis ^ (mTimeMillis >>> 32));
            result = 31 * result + (mAnimYPos != +0.0f ? Float.floatToIntBits(mAnimYPos) : 0);
            return result;
        }

        @Override
        public String toString() {
            return "CurvePoint{" +
                    "mXPos=" + mXPos +
                    ", mYPos=" + mYPos +
                    ", mValue=" + mValue +
                    ", mTimeMillis=" + mTimeMillis +
                    ", mAnimYPos=" + mAnimYPos +
                    '}';
        }
    }

    /**
     * One hour tick: its label text, its time, and x as a fraction of width, plus the label's
     * measured size.
     */
    public static class Coordinate {
        /**
         * First tick sits at 0.045 of the width and ticks are 0.18 apart, so seven ticks end at
         * 1.125, past the right edge.
         */
        public static final float sStartPos = 0.045f;
        public static final float sPosStep = 0.18f;
        /**
         * Shared by all instances and overwritten by each view's onSizeChanged; the default of 36
         * applies before any layout.
         */
        public static int sCoordinateStartHPx = 36;
        public String mTime;
        public long mTimeMillis;
        public float mXPos;
        public float mWidth;
        public float mHeight;

        public Coordinate(String mTime, long mTimeMillis, float mXPos) {
            this.mTime = mTime;
            this.mTimeMillis = mTimeMillis;
            this.mXPos = mXPos;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Coordinate.class != o.getClass()) return false;

            Coordinate that = (Coordinate) o;

            // Measured size takes part too, so the same hour measured with a different paint
            // counts as a new axis in setCoordinate.
            if (mTimeMillis != that.mTimeMillis) return false;
            if (Float.compare(that.mXPos, mXPos) != 0) return false;
            if (Float.compare(that.mWidth, mWidth) != 0) return false;
            if (Float.compare(that.mHeight, mHeight) != 0) return false;
            return mTime != null ? mTime.equals(that.mTime) : that.mTime == null;
        }

        @Override
        public int hashCode() {
            // Hashes a subset of the fields that equals compares, so equal ticks always share a
            // hash.
            int result = mTime != null ? mTime.hashCode() : 0;
            result = 31 * result + (int) (mTimeMillis ^ (mTimeMillis >>> 32));
            result = 31 * result + (mXPos != +0.0f ? Float.floatToIntBits(mXPos) : 0);
            return result;
        }

        @Override
        public String toString() {
            return "Coordinate{" +
                    "mTime='" + mTime + '\'' +
                    ", mTimeMillis=" + mTimeMillis +
                    ", mXPos=" + mXPos +
                    ", mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    '}';
        }
    }
}
