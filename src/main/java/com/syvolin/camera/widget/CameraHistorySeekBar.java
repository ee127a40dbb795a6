/*
 * Draws a horizontally scrolling time axis for camera playback and turns drags on it into seek or
 * go-live requests. The axis is made of a background, ticks every six minutes, labelled half-hour
 * marks, recorded event spans and a fixed centre pointer, and mProgress is the time under that
 * pointer. setProgress anchors the axis to the top of the hour and computes the pixel offset
 * mMoveX. Touch drags shift that offset, and on release the time is recomputed from the pixel
 * delta and, after a one-second delay, handed to the camera. Event spans for the last twelve hours
 * are polled through the camera's command helper every three minutes while attached, once
 * startGetEvents has been called.
 */
package com.syvolin.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tutk.IOTC.EventInfo;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.yicamera.camera.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CameraHistorySeekBar extends View {
    private static final String TAG = "CameraHistorySeekBar";
    public static final int V_MODE = 0;
    public static final int H_MODE = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long mStartDrawTime;
    private float mMoveX;
    private float mOldMoveX;
    private float mDownMotionX;
    private long mProgress;
    private int mCenterProgressWidth;
    private double mOnePointTime;
    private float mOneSecondWidth;
    private Drawable bgImage;
    private Drawable centerProgressImage;
    private Drawable eventImage;
    private int mFontColor;
    private int mWidgetWidth;
    private float FONT_SIZE = 30f;
    private OnProgressChangeListener progresslistener;
    private int smallScaleCount = 5;
    private int bigScaleCount = 4;
    private int totalSmallScaleCount;
    private int mode = V_MODE;
    private boolean isMoveable = false;
    /**
     * Offset in milliseconds added to the local clock to get the device's current time; it caps
     * how far forward the pointer may go.
     */
    private long mlTimeSpanWithDevice=0;
    private boolean mIsViewDraging;
    private static final int SMALL_SCALE_WIDTH = 2;
    private static final int SMALL_SCALE_DIFF_HEIGHT = 60;
    private static final int LINE_COLOR = 0xFF191919;
    private boolean mIsInGetEvents;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the view; all polling and delayed seeks run there.
     */
    private Handler mHandler = new Handler();
    private long now;
    private List<Event> mEvents;
    private static final int HALF_HOUR = 1000 * 60 * 30;
    private int count = 0;
    private ArrayList<Event> mSeekBarEvents = new ArrayList<CameraHistorySeekBar.Event>();
    /**
     * Results may arrive in several batches, so count accumulates across calls and the list is
     * published only when it reaches totalCount. An event of length 15 starting at T becomes a
     * span from T to T + 15000 ms. On error, whatever has arrived so far is published.
     */
    private CameraCommandHelper.OnGetEventsCommandResponse getEventsCallback = new CameraCommandHelper.OnGetEventsCommandResponse() {
        public void onEvents(List<EventInfo> events, int totalCount) {
            for (EventInfo event : events) {
                count++;
                Event seekEvent = new Event();
                seekEvent.startTime = event.sTimeDay.getTimeInMillis();
                seekEvent.endTime = seekEvent.startTime + event.length * 1000;
                mSeekBarEvents.add(seekEvent);
            }
            if (count == totalCount) {
                mIsInGetEvents = false;
                setEvents(mSeekBarEvents);
            }
        }
        public void onError(int errno) {
            mIsInGetEvents = false;
            setEvents(mSeekBarEvents);
        }
    };

    /**
     * Only startTime and endTime are filled in by this view, and drawing uses only those two.
     */
    public static class Event implements Serializable {
        private static final long serialVersionUID = 1L;
        public  String type;// 事件类型
        public  String fileName;// 录像名
        public  long startTime;// 开始时间，单位毫秒
        public  long endTime;// 结束时间，单位毫秒
        public  String fileUrl;// 该文件的URL
      }

    public CameraHistorySeekBar(Context context, int mode) {
        super(context);
        this.mode = mode;
        init();
    }

    /**
     * The scale comes from the screen's short side in V_MODE and its long side in H_MODE, so it
     * does not depend on the view's laid-out size.
     */
    private void init() {
        centerProgressImage = getResources().getDrawable(R.drawable.camera_pointer);
        mCenterProgressWidth = centerProgressImage.getMinimumWidth();
        bgImage = getResources().getDrawable(R.drawable.time_axis_bg);
        eventImage = getResources().getDrawable(R.drawable.camera_time_axis);
        mFontColor = 0xFF585858;

        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        if (height < width) {
            int temp = width;
            width = height;
            height = temp;
        }

        if (mode == V_MODE) {
            bigScaleCount = 4;
            mWidgetWidth = width;
        } else if (mode == H_MODE) {
            bigScaleCount = 7;
            mWidgetWidth = height;
        }
        totalSmallScaleCount = smallScaleCount * bigScaleCount;
        // Example for V_MODE on a 1080-pixel short side: four half-hours span 7,200,000 ms, so one
        // pixel is about 6666.67 ms and one second is 1080 / 7200 = 0.15 px.
        mOnePointTime = HALF_HOUR * bigScaleCount * 1.0 / mWidgetWidth; // ms
        mOneSecondWidth = (float) (mWidgetWidth * 1.0 / ((HALF_HOUR * bigScaleCount) / 1000));
    }

    /**
     * The axis origin mStartDrawTime is the top of the hour containing progress; the listener is
     * always notified, on the main looper, even when called from another thread.
     */
    public void setProgress(final long progress) {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(progress);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        mProgress = progress;
        mStartDrawTime = c.getTimeInMillis();
        // Places the hour origin so that progress sits in the middle of the span. At 10:15:00 the
        // offset is 900 s, (3600 - 900) s × 0.15 = 405 px, and the centre pixel 540 then maps back
        // to 10:00 + 135 / 0.15 s = 10:15. The int cast and integer division drop any fraction of
        // a second.
        mMoveX = (int) (((HALF_HOUR * bigScaleCount) / 2 - (mProgress - mStartDrawTime))) / 1000 * mOneSecondWidth;
        mOldMoveX = mMoveX;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progresslistener != null) {
                    progresslistener.onProgressChanging(progress);
                }
            }
        });
        invalidate();
    }

    public long getProgress() {
        return mProgress;
    }

    /**
     * Order matters: events and the pointer are painted last so that ticks and the background do
     * not cover them.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBG(canvas);
        drawSmallScale(canvas);
        drawBigScale(canvas);
        drawEvents(canvas);
        drawCenterProgress(canvas);
    }

    private void drawBG(Canvas canvas) {
        bgImage.setBounds(0, 0, getWidth(), getHeight());
        bgImage.draw(canvas);
    }

    private int getBaseLine() {
        return getHeight();
    }

    /**
     * Ticks are laid out from mOldMoveX, the offset at the last commit, and the loop covers three
     * view-widths around it, so ticks stay present while a drag moves mMoveX by up to a width
     * either way. Ticks left of the view are skipped and the loop stops at the first one past the
     * right edge.
     */
    private void drawSmallScale(Canvas canvas) {
        final float smallStep = getWidth() * 1.0f / (totalSmallScaleCount);
        final float startX = mMoveX;

        int startIndex = (int) (-mOldMoveX / smallStep) - totalSmallScaleCount;
        int maxSteps = startIndex + totalSmallScaleCount * 3;
        for (int i = startIndex; i <= maxSteps; ++i) {
            final float left = i * smallStep + startX;
            final float right = left + SMALL_SCALE_WIDTH;
            final float top = SMALL_SCALE_DIFF_HEIGHT;
            final float bottom = getHeight() - SMALL_SCALE_DIFF_HEIGHT;
            if (left < 0)
                continue;
            if (right > getWidth())
                break;

            RectF r = new RectF(left, top, right, bottom);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(LINE_COLOR);
            paint.setAntiAlias(true);
            canvas.drawRect(r, paint);
        }
    }

    /**
     * Index i is counted in half-hours from the hour origin at mMoveX, so mark i is labelled with
     * mStartDrawTime + i × 30 minutes. For example, i = -1 under a 10:00 origin reads 09:30.
     */
    private void drawBigScale(Canvas canvas) {
        final float bigStep = getWidth() * 1.0f / (bigScaleCount);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(FONT_SIZE);
        final float startX = mMoveX;
        paint.setAntiAlias(true);

        int startIndex = (int) (-mOldMoveX / bigStep) - bigScaleCount;
        int maxSteps = startIndex + bigScaleCount * 3;
        for (int i = startIndex; i <= maxSteps; ++i) {
            final float left = i * bigStep + startX;
            final float right = left + SMALL_SCALE_WIDTH;
            final float top = 10;
            final float bottom = getHeight();
            if (left < 0)
                continue;
            if (right > getWidth())
                break;

            paint.setColor(LINE_COLOR);
            RectF r = new RectF(left, top, right, bottom);
            canvas.drawRect(r, paint);

            Calendar c = new GregorianCalendar();
            c.setTimeInMillis(mStartDrawTime + (HALF_HOUR * i));

            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            // Builds zero-padded 24-hour HH:mm text, such as 09:05.
            String text = "";
            if (hour < 10)
                text += "0" + hour;
            else
                text += Integer.toString(hour);

            text += ":";
            if (min < 10)
                text += "0" + min;
            else
                text += Integer.toString(min);

            float textLeft = i * bigStep + startX;
            paint.setColor(mFontColor);
            canvas.drawText(text, textLeft + 10, getBaseLine() - 10, paint);
        }
    }

    private void drawCenterProgress(Canvas canvas) {
        Rect r = new Rect(getWidth() / 2 - mCenterProgressWidth / 2, 0, getWidth() / 2
                + mCenterProgressWidth / 2, getBaseLine());
        centerProgressImage.setBounds(r);
        centerProgressImage.draw(canvas);
    }

    private void drawEvents(Canvas canvas) {
        if (mEvents != null) {
            for (Event e : mEvents)
                drawEvent(canvas, e);
        }
    }

    /**
     * Converts millisecond offsets from the hour origin into pixels with the same scale as the
     * ticks. Spans lying wholly off one side are skipped, while partly visible spans are drawn
     * with bounds reaching past the edge.
     */
    private void drawEvent(Canvas canvas, Event event) {
        long startTime = event.startTime;
        long endTime = event.endTime;

        long startOffset = startTime - mStartDrawTime;
        long stopOffset = endTime - mStartDrawTime;

        int left = (int) (startOffset * 1.0f / 1000 * mOneSecondWidth + mMoveX);
        int right = (int) (stopOffset * 1.0f / 1000 * mOneSecondWidth + mMoveX);

        if (left < 0 && right < 0)
            return;
        if (left > getWidth() && right > getWidth())
            return;
        int top = 0;
        int bottom = getHeight();

        Rect r = new Rect(left, top, right, bottom);
        eventImage.setBounds(r);
        eventImage.draw(canvas);
    }

    private int getStringWidth(String text) {
        Paint p = paint;
        return (int) p.measureText(text);
    }

    /**
     * Line height is measured from the font's top to its descent, rounded up, plus two pixels of
     * padding.
     */
    private int getFontHeight() {
        Paint p = new Paint();
        p.setTextSize(FONT_SIZE);
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) (Math.ceil(fm.descent - fm.top) + 2);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.progresslistener = listener;
    }

    /**
     * The mask and shift pull the pointer index out of the packed action value for secondary
     * pointer events.
     */
    public static final int ACTION_POINTER_UP = 0x6;
    public static final int ACTION_POINTER_INDEX_MASK = 0xff00;
    public static final int ACTION_POINTER_INDEX_SHIFT = 8;
    private int mActivePointerId;

    /**
     * Input is ignored until setEvents has run with a non-empty list, because an empty list
     * disables the view. After that every action is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (!isEnabled())
            return handled;
        if (!isMoveable) {
            return handled;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            // The newest pointer becomes the one that drives the drag, and the local "now" taken
            // here bounds every progress value during this gesture.
            final int index = event.getPointerCount() - 1;
            mActivePointerId = event.getPointerId(index);
            mDownMotionX = event.getX(event.findPointerIndex(mActivePointerId));
            now = new Date().getTime();
            onStartViewTouch();
            attemptClaimDrag();
            break;
        }
        case MotionEvent.ACTION_MOVE:
            if (mIsViewDraging) {
                try {
                int activePointerIndex = event.findPointerIndex(mActivePointerId);
                final float x = event.getX(activePointerIndex);
                float delta = x - mDownMotionX;
                // A drag is always measured from the committed offset, so a rightward delta shows
                // earlier times. For example, +30 px at about 6666.67 ms per pixel moves the
                // reported time about 200,000 ms back.
                float moveTo = mOldMoveX + delta;
                mMoveX = moveTo;
                invalidate();
                onStartViewTouch();
                attemptClaimDrag();
                notifyProgress(mProgress - (long)(delta * mOnePointTime));
                } catch(Exception e){
                    Log.e(TAG, "onTouchEvent: ", e);
                }
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            onSecondaryPointerUp(event);
            invalidate();
            break;
        // The movement made by the old pointer is committed first, so that the new finger
        // continues from the current position instead of jumping.
        case MotionEvent.ACTION_POINTER_DOWN: {
            final int index = event.getPointerCount() - 1;
            resetCalender(mMoveX - mOldMoveX);
            mDownMotionX = event.getX(index);
            mActivePointerId = event.getPointerId(index);
            invalidate();
            break;
        }
        case MotionEvent.ACTION_UP:
            if (mIsViewDraging) {
                onStopViewTouch();
                int activePointerIndex = event.findPointerIndex(mActivePointerId);
                final float x = event.getX(activePointerIndex);
                float delta = x - mDownMotionX;
                // A release past the device's current time re-anchors the axis at that time.
                // Otherwise the delta is committed into mProgress. Either way a delayed seek is
                // scheduled.
                if (mProgress  -(long)(delta * mOnePointTime) > now + mlTimeSpanWithDevice ) {
                    setProgress(now + mlTimeSpanWithDevice);
                } else {
                    resetCalender(delta);
                }
                doProgressChanged(getProgress(),mlTimeSpanWithDevice);
            }
            invalidate();
            break;
        }
        return true;
    }

    /**
     * Makes the current offset the new base and moves progress by the pixel delta times
     * milliseconds per pixel. mStartDrawTime is left unchanged, so the hour origin stays
     * consistent with mMoveX.
     */
    private void resetCalender(float deltaX) {
        mOldMoveX = mMoveX;
        mProgress = (long) (mProgress - deltaX * mOnePointTime);
    }

    /**
     * Times later than the device's current time are not reported while dragging.
     */
    private void notifyProgress(long progress) {
        if (progresslistener != null && progress <= now + mlTimeSpanWithDevice) {
            progresslistener.onProgressChanging(progress);
        }
    }

    /**
     * When the lifted finger was the active one, control passes to the other of the first two
     * pointers after the drag so far is committed.
     */
    private final void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            resetCalender(mMoveX - mOldMoveX);
            mDownMotionX = ev.getX(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private void onStartViewTouch() {
        mIsViewDraging = true;
    }

    private void onStopViewTouch() {
        mIsViewDraging = false;
    }

    /**
     * Stops a scrolling parent from taking over the horizontal drag.
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * The list is copied so later changes by the caller do not affect drawing. Dragging is allowed
     * from here on, but the view stays disabled when the list is empty or null.
     */
    public void setEvents(List<Event> events) {
        if (events != null && !events.isEmpty()) {
            mEvents = new ArrayList<CameraHistorySeekBar.Event>(events);
            setEnabled(true);
        } else {
            mEvents = null;
            setEnabled(false);
        }
        isMoveable = true;
        invalidate();
    }

    /**
     * Zero or negative offsets are ignored and the previous value is kept.
     */
    public void updateTimeSpanWithDevice(long timeSpan) {
        if (timeSpan > 0)
            mlTimeSpanWithDevice = timeSpan;
    }

    public void setAntsCamera(AntsCamera camera) {
        this.antsCamera = camera;
    }

    private AntsCamera antsCamera;

    /**
     * Requests events for the twelve hours before now and restarts the three-minute poll.
     * mIsInGetEvents keeps a request from starting while another is pending. The accumulator and
     * count are reset before the request so earlier results are not mixed in.
     */
    private void getEvents() {
        if (antsCamera == null) {
            return;
        }
        if (!mIsInGetEvents) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.MINUTE, -12 * 60);

            long destStart = calendar.getTimeInMillis();
            long destEnd = System.currentTimeMillis();
            mSeekBarEvents.clear();
            count = 0;

            antsCamera.getCommandHelper().getEvents(destStart, destEnd, getEventsCallback);

            mIsInGetEvents = true;
            mHandler.removeCallbacks(getEventRunnable);
            mHandler.postDelayed(getEventRunnable, 3 * 60 * 1000);
        }
    }

    /**
     * Clears the pending flag before fetching, so a request that never completed does not block
     * the next poll.
     */
    private Runnable getEventRunnable = new Runnable() {

        @Override
        public void run() {
            mIsInGetEvents = false;
            getEvents();
        }
    };
    private long mCurrentSeekTime;
    /**
     * Thirty days in milliseconds. The long factor makes the product long, since 2,592,000,000
     * exceeds the int range.
     */
    private final long INVALID_TIME_DIFF = 30 * 24 * 60 * 60 * 1000L;

    private boolean mGetEventsStarted;

    public void startGetEvents() {
        mGetEventsStarted = true;
        mHandler.post(getEventRunnable);
    }

    /**
     * Polling resumes on reattach only if it was started before, and it is cancelled on detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mGetEventsStarted) {
            mHandler.removeCallbacks(getEventRunnable);
            mHandler.post(getEventRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(getEventRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Runs only when no new release changed mCurrentSeekTime in the meantime and no drag is
     * active. The view is re-enabled at once unless a real seek was issued, in which case it waits
     * ten seconds.
     */
    private void doSeekExec(long progress, long timeSpan) {
        if (mIsViewDraging) {
            return;
        }

        boolean result = false;
        if (mCurrentSeekTime == progress) {
            result = doSeek(progress, timeSpan);
        }
        if (!result) {
            setEnabled(true);
        } else {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setEnabled(true);
                }
            }, 10000);
        }
    }

    /**
     * Times within ten seconds of the device's current time stop playback and return to live.
     * Earlier times seek the recording. Only the seek path reports true, and the view is disabled
     * in both cases.
     */
    private boolean doSeek(final long progress,long timeSpan) {
        boolean result = false;
        if (progresslistener != null) {
            progresslistener.onSeekStarted();
        }
        setEnabled(false);

        if (progress > new Date().getTime() + timeSpan - 1000*10) {
            if (antsCamera != null) {
                antsCamera.stopRecordPlay();
            }

            if (antsCamera != null) {
                antsCamera.goLive();
            }

        } else {
            if (antsCamera != null) {
                antsCamera.seekTo(progress);
            }
            result = true;
        }
        return result;
    }

    /**
     * Targets more than thirty days before the device's current time snap the axis back to now
     * without seeking. Otherwise the target is stored so that only the latest release, one second
     * later, triggers doSeekExec.
     */
    private void doProgressChanged(final long progress,final long timeSpan) {
        long now = new Date().getTime() + timeSpan;
        if(now - progress> INVALID_TIME_DIFF){
            setProgress(now);
            return ;
        }
        mCurrentSeekTime = progress;
        // 延时1秒后去seek
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (antsCamera != null) {
                    doSeekExec(progress,timeSpan);
                }
            }
        }, 1000);
    }

    /**
     * onProgressChanging reports the time under the pointer, both while dragging and after
     * setProgress. onSeekStarted fires just before a seek or go-live is issued.
     */
    public interface OnProgressChangeListener {
        public void onProgressChanging(long progress);

        public void onSeekStarted();
    }
}
