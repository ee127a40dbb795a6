/*
 * A particle whose bitmap steps through the frames of an AnimationDrawable as it ages. The
 * constructor adds up every frame duration into one cycle length. Each update first runs the base
 * motion and stops if that fails. It then shows the first frame whose running end time is past the
 * particle's age.
 */
package com.xiaomi.smarthome.newui.card.yeelight;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

public class AnimatedParticle extends Particle {

    private AnimationDrawable mAnimationDrawable;
    private int mTotalTime;

    public AnimatedParticle(AnimationDrawable animationDrawable) {
        mAnimationDrawable = animationDrawable;
        // Every frame is cast to BitmapDrawable, so the drawable must hold bitmap frames; frame 0
        // is shown until the first update.
        mImage = ((BitmapDrawable)mAnimationDrawable.getFrame(0)).getBitmap();

        mTotalTime = 0;
        for(int i = 0; i < mAnimationDrawable.getNumberOfFrames(); i++) {
            mTotalTime += mAnimationDrawable.getDuration(i);
        }
    }

    @Override
    public boolean update(long time) {
        boolean updated = super.update(time);

        if (!updated) return false;

        long localTime = time - mStartingMilisecond;
        // Frames of 100, 100 and 100 ms give a 300 ms cycle. A looping particle aged 350 ms wraps
        // to 50 ms, and frame 0 is picked because 100 > 50. A one-shot particle past its cycle
        // dies instead.
        if (localTime > mTotalTime) {
            if (mAnimationDrawable.isOneShot()) {
                return false;
            } else {
                localTime = localTime % mTotalTime;
            }
        }

        long currentMillis = 0;
        for(int i = 0; i < mAnimationDrawable.getNumberOfFrames(); i++){
            currentMillis += mAnimationDrawable.getDuration(i);
            if (currentMillis > localTime) {
               mImage = ((BitmapDrawable) mAnimationDrawable.getFrame(i)).getBitmap();
                return true;
            }
        }

        return true;

    }

}
