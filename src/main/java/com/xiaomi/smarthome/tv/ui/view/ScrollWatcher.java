/*
 * Tracks whether a view is fully on screen and reports each change to a listener. Attaching the
 * view starts watching: a scroll listener is added, and one check at start plus one per scroll is
 * posted to the main looper after 200 ms. Detaching removes both and reports hidden if the view
 * was visible. checkTask compares the view's local visible rect with its full drawing rect and
 * calls the listener only when the result differs from the stored visible flag.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.apkfuns.logutils.LogUtils;

public class ScrollWatcher implements ViewTreeObserver.OnScrollChangedListener {

    Handler handler;
    Rect drawingRect;
    Rect visibleRect;
    OnVisibilityChangedListener listener;
    View view;
    boolean visible;

    Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            boolean isFullyVisible = isFullyVisible();
            // The flag changes only when a listener exists, so repeated checks with the same
            // result stay silent.
            if (listener != null && visible != isFullyVisible) {
                visible = isFullyVisible;
                listener.onVisibilityChanged(visible);
            }
        }
    };

    public ScrollWatcher(View view, OnVisibilityChangedListener listener) {
        handler = new Handler(Looper.getMainLooper());
        drawingRect = new Rect();
        visibleRect = new Rect();
        this.listener = listener;
        visible = false;

        this.view = view;

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LogUtils.d("onViewAttachedToWindow");
                startWatching();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LogUtils.d("onViewDetachedFromWindow");
                stopWatching();
            }
        });
    }

    void startWatching() {
        view.getViewTreeObserver().addOnScrollChangedListener(this);
        handler.postDelayed(checkTask, 200);
    }

    void stopWatching() {
        view.getViewTreeObserver().removeOnScrollChangedListener(this);
        handler.removeCallbacks(checkTask);
        // On detach a visible view is reported hidden, so whatever was enabled on becoming visible
        // gets a matching disable.
        if (visible) {
            visible = false;
            listener.onVisibilityChanged(visible);
        }
    }

    @Override
    public void onScrollChanged() {
        // Each scroll posts another delayed check without removing earlier ones, so a burst of
        // scrolls runs several checks, though only a change reaches the listener.
        handler.postDelayed(checkTask, 200);
    }

    /**
     * True only when getLocalVisibleRect reports some visible part and that part equals the whole
     * drawing rect, meaning no edge is clipped.
     */
    boolean isFullyVisible() {
        boolean partialVisible = view.getLocalVisibleRect(visibleRect);
        view.getDrawingRect(drawingRect);
        return partialVisible && visibleRect.equals(drawingRect);
    }

    public static interface OnVisibilityChangedListener {
        public void onVisibilityChanged(boolean visible);
    }
}
