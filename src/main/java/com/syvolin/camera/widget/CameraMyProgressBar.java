/*
 * Shows a full-size overlay holding a loading image and a text label, inflated from a layout and
 * attached at construction to the given parent or, when none is given, to the activity window's
 * decor view. It stays in the view tree from then on: show, hide and dismiss only switch its
 * visibility, and removeSelf detaches it. show also starts the image's drawable if it is
 * Animatable, through a task posted to the view's queue. setText posts its update the same way,
 * while showText and showWithText set the text at once.
 */
package com.syvolin.camera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.ViewIds;
import app.res.LayoutIds;

public class CameraMyProgressBar {
    private Context mContext;
    private LayoutInflater mInflater;
    private RelativeLayout mFrameLayout;
    private ImageView mLoadingAnimView;
    private ViewGroup rootView;
    private TextView mCameraProgressTextView;

    public CameraMyProgressBar(Context context) {
        // A null parent makes the other constructor fall back to the window's decor view, so this
        // form needs the context to be an Activity.
        this(context, null, DrawableIds.loading_mijia_26);
    }

    public CameraMyProgressBar(Context context, ViewGroup viewGroup, int resDrawbaleId) {
        this.mContext = context;
        this.rootView = viewGroup;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        if (rootView == null) {
            // The cast throws ClassCastException when the context is not an Activity.
            rootView = (ViewGroup) ((Activity)mContext).getWindow().getDecorView();
        }
        // Inflated with no root, so the layout's own root params are dropped and the MATCH_PARENT
        // params given to addView below are used instead.
        mFrameLayout = (RelativeLayout) mInflater.inflate(LayoutIds.camera_progress, null);
        mLoadingAnimView = (ImageView) mFrameLayout.findViewById(ViewIds.loading_anim);
        mLoadingAnimView.setImageResource(resDrawbaleId);
        mCameraProgressTextView = (TextView) mFrameLayout.findViewById(ViewIds.loading_progress);
        // The overlay is attached right away, so whether it shows before show() depends on the
        // visibility set in the layout.
        rootView.addView(mFrameLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        // Only hides the overlay; it stays attached to its parent until removeSelf is called.
        mFrameLayout.setVisibility(View.GONE);
    }

    public void hide() {
        mFrameLayout.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // True only for VISIBLE, so an INVISIBLE overlay counts as not showing.
        return mFrameLayout.getVisibility() == View.VISIBLE;
    }

    public void removeSelf() {
        if (mFrameLayout != null && rootView != null) {
            rootView.removeView(mFrameLayout);
        }
    }

    public void setLoadingDrawable(Drawable drawable) {
        mLoadingAnimView.setImageDrawable(drawable);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mCameraProgressTextView.setOnClickListener(onClickListener);
    }

    public void setText(final String text) {
        // Posting lets callers on other threads change the text, since the view is then touched on
        // the UI thread; the new text appears only after tasks already in the queue.
        mCameraProgressTextView.post(new Runnable() {
            @Override
            public void run() {
                mCameraProgressTextView.setText(text);
            }
        });
    }

    public void show() {
        // Returning early means an overlay that is already visible does not restart its animation.
        if (isShowing()) {
            return;
        }

        mCameraProgressTextView.setVisibility(View.VISIBLE);
        mFrameLayout.setVisibility(View.VISIBLE);
        // Starting the animation is deferred to the view's queue, so it runs after the visibility
        // change above.
        mLoadingAnimView.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingAnimView.getDrawable() instanceof Animatable) {
                    ((Animatable) mLoadingAnimView.getDrawable()).start();
                }
            }
        });
    }

    public void showText(String text) {
        // Unlike setText, this sets the text directly, so it must run on the UI thread, and it
        // does not start the animation.
        mCameraProgressTextView.setText(text);
        mCameraProgressTextView.setVisibility(View.VISIBLE);
        mFrameLayout.setVisibility(View.VISIBLE);
    }

    public void showWithText(String text) {
        mCameraProgressTextView.setText(text);
        mCameraProgressTextView.setVisibility(View.VISIBLE);
        mFrameLayout.setVisibility(View.VISIBLE);
    }
}
