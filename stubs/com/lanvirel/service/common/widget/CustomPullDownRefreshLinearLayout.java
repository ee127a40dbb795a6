// Stand-in for the device SDK's pull-to-refresh container: a downward pull while its scroll view is at the top refreshes.
package com.lanvirel.service.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class CustomPullDownRefreshLinearLayout extends LinearLayout {

    public interface RefreshListener {
        void onRefresh();
    }

    private ScrollView mScrollView;
    private RefreshListener mListener;
    private float mDownY = -1;

    public CustomPullDownRefreshLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    public void setRefreshListener(RefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = (mScrollView == null || mScrollView.getScrollY() == 0) ? event.getY() : -1;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (mDownY >= 0 && event.getY() - mDownY > getHeight() / 4f && mListener != null) {
                mListener.onRefresh();
            }
            mDownY = -1;
        }
        return super.dispatchTouchEvent(event);
    }
}
