// Stand-in for the device SDK's image that slides back and forth between two icons while a step runs.
package com.lanvirel.service.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class SlideImageView extends ImageView {

    public SlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startSlide() {
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0.5f, 0, 0, 0, 0);
        slide.setDuration(800);
        slide.setRepeatCount(Animation.INFINITE);
        slide.setRepeatMode(Animation.REVERSE);
        startAnimation(slide);
    }

    public void stopSlide() {
        clearAnimation();
    }
}
