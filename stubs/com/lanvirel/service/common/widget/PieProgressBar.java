// Stand-in for the device SDK's pie progress: once started it fills by itself towards 99% and writes the percent.
package com.lanvirel.service.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PieProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mPercentView;
    private boolean mRunning;
    private int mPercent;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mPercent >= 99) {
                return;
            }
            mPercent++;
            if (mPercentView != null) {
                mPercentView.setText(mPercent + "%");
            }
            invalidate();
            postDelayed(this, 500);
        }
    };

    public PieProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x2e, 0x9c, 0xe6));
    }

    public void setPercentView(TextView percentView) {
        mPercentView = percentView;
    }

    /** true starts the progress from 0, false stops it where it is. */
    public void setOri(boolean running) {
        removeCallbacks(mTick);
        mRunning = running;
        if (running) {
            mPercent = 0;
            post(mTick);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawArc(bounds, -90, 360f * mPercent / 100, true, mPaint);
    }
}
