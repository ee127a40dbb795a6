package app.av.core.view;

import android.view.View;

import com.xiaomi.smarthome.camera.XmVideoViewGl;

/**
 * Touch handling of a video view: a click goes to the view listener while touch is enabled.
 */
public class GestureHelper {
    private final View mView;
    private boolean mTouchEnabled = true;
    private boolean mIsFull;
    private XmVideoViewGl.IVideoViewListener mListener;

    public GestureHelper(View view) {
        mView = view;
        mView.setOnClickListener(v -> {
            if (mTouchEnabled && mListener != null) {
                mListener.onVideoViewClick();
            }
        });
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setIsFull(boolean isFull) {
        mIsFull = isFull;
    }

    public void setVideoViewListener(XmVideoViewGl.IVideoViewListener listener) {
        mListener = listener;
    }
}
