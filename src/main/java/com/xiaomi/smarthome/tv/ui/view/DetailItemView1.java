/*
 * A focusable TV settings row showing a title, a value, left and right arrow images and a progress
 * indicator, answering D-pad left and right presses through OnKeyPressListener. A press flashes
 * the matching arrow, and startProcess swaps the value for the indicator until setContent,
 * setIntCurrent or setFloatCurrent call endProcess. Bounds come from setIntLimit or setFloatLimit,
 * with -1 meaning unset and int bounds checked before float ones. With toggle support on, presses
 * skip the bounds and are consumed only while setFocus(true) is in effect. The key handlers only
 * change visuals and never change the stored current value.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.ui.view.listener.OnKeyPressListener;

public class DetailItemView1 extends FrameLayout implements OnKeyPressListener {
    FrameLayout container;
    TextView content;
    ImageView leftArrow;
    public int mCurrent;
    public float mFStep;
    public float mFcurrent;
    /**
     * Set on detach and cleared on attach; every delayed arrow runnable checks it before touching
     * the images.
     */
    private boolean mIsDetached;
    /**
     * True from the moment a posted startProcess runs until a posted endProcess runs.
     */
    public boolean mIsProcess;
    View mProcessV;
    private AnimatorSet mScaleBigger;
    private AnimatorSet mScaleSmaller;
    public int mStep;
    ImageView rightArrow;
    TextView title;
    /**
     * Separate from the platform focus state: only setFocus sets it, and it gates toggle mode and
     * setSupport.
     */
    boolean focus;
    private boolean mToggleSupport;
    /**
     * -1 in both int bounds, or in both float bounds, marks that pair as unset.
     */
    public int mMax;
    public int mMin;
    public float mFmax;
    public float mFmin;

    /**
     * All four constructors set the same defaults before init, so every instance starts with no
     * bounds, toggle mode off and focus false.
     */
    public DetailItemView1(Context context) {
        super(context);
        this.mIsProcess = false;
        this.focus = false;
        this.mToggleSupport = false;
        this.mMin = -1;
        this.mMax = -1;
        this.mFmin = -1.0f;
        this.mFmax = -1.0f;
        init();
    }

    public DetailItemView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mIsProcess = false;
        this.focus = false;
        this.mToggleSupport = false;
        this.mMin = -1;
        this.mMax = -1;
        this.mFmin = -1.0f;
        this.mFmax = -1.0f;
        init();
    }

    public DetailItemView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mIsProcess = false;
        this.focus = false;
        this.mToggleSupport = false;
        this.mMin = -1;
        this.mMax = -1;
        this.mFmin = -1.0f;
        this.mFmax = -1.0f;
        init();
    }

    @TargetApi(21)
    public DetailItemView1(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mIsProcess = false;
        this.focus = false;
        this.mToggleSupport = false;
        this.mMin = -1;
        this.mMax = -1;
        this.mFmin = -1.0f;
        this.mFmax = -1.0f;
        init();
    }

    /**
     * Changes no enabled state: after 180 ms both arrows get the plain selected image, which
     * cancels a highlight. The detach check stops the runnable from acting once the view has left
     * its window.
     */
    private void disableLeftArrow() {
        postDelayed(new Runnable() {
            public void run() {
                if (!DetailItemView1.this.mIsDetached) {
                    DetailItemView1.this.leftArrow.setImageResource(R.drawable.ic_smarthome_switch_left_selected);
                    DetailItemView1.this.rightArrow.setImageResource(R.drawable.ic_smarthome_switch_right_selected);
                }
            }
        }, 180);
    }

    /**
     * Same effect as disableLeftArrow, setting the two images in the other order.
     */
    private void disableRightArrow() {
        postDelayed(new Runnable() {
            public void run() {
                if (!DetailItemView1.this.mIsDetached) {
                    DetailItemView1.this.rightArrow.setImageResource(R.drawable.ic_smarthome_switch_right_selected);
                    DetailItemView1.this.leftArrow.setImageResource(R.drawable.ic_smarthome_switch_left_selected);
                }
            }
        }, 180);
    }

    /**
     * A real bound of exactly -1 cannot be told apart from unset.
     */
    private boolean haveFloatLimit() {
        return this.mFmin != -1.0f && this.mFmax != -1.0f;
    }

    private boolean haveIntLimit() {
        return this.mMin != -1 && this.mMax != -1;
    }

    /**
     * Starts the indicator on every call. It flashes the left arrow only when one more step left
     * would stay above min, or in toggle mode, and the highlight reverts after 160 ms. With int
     * bounds min 16 and step 1: from 18, 16 >= 17 is false, so the arrow flashes; from 17, 16 >=
     * 16 is true, so it does not.
     */
    private void hightLeft() {
        startProcess();
        if (!shouldIgnoreLeftPredicate() || this.mToggleSupport) {
            this.leftArrow.setImageResource(R.drawable.ic_smarthome_switch_left_highlight);
            this.rightArrow.setImageResource(R.drawable.ic_smarthome_switch_right_selected);
            this.leftArrow.postDelayed(new Runnable() {
                public void run() {
                    if (!DetailItemView1.this.mIsDetached) {
                        DetailItemView1.this.leftArrow.setImageResource(R.drawable.ic_smarthome_switch_left_selected);
                    }
                }
            }, 160);
        }
    }

    /**
     * Mirror of hightLeft for the right arrow, checked one step ahead against max.
     */
    private void hightRight() {
        startProcess();
        if (!shouldIgnoreRightPredicate() || this.mToggleSupport) {
            this.rightArrow.setImageResource(R.drawable.ic_smarthome_switch_right_highlight);
            this.leftArrow.setImageResource(R.drawable.ic_smarthome_switch_left_selected);
            this.rightArrow.postDelayed(new Runnable() {
                public void run() {
                    if (!DetailItemView1.this.mIsDetached) {
                        DetailItemView1.this.rightArrow.setImageResource(R.drawable.ic_smarthome_switch_right_selected);
                    }
                }
            }, 160);
        }
    }

    private void init() {
        setFocusable(true);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_detail_item_1, this);
        this.title = (TextView) rootView.findViewById(R.id.title);
        this.leftArrow = (ImageView) rootView.findViewById(R.id.left_arrow);
        this.content = (TextView) rootView.findViewById(R.id.content);
        this.rightArrow = (ImageView) rootView.findViewById(R.id.right_arrow);
        this.container = (FrameLayout) rootView.findViewById(R.id.container);
        this.mProcessV = rootView.findViewById(R.id.detail_view_change_state_process_icon);
        this.leftArrow.setImageResource(R.drawable.ic_smarthome_switch_left_normal);
        this.rightArrow.setImageResource(R.drawable.ic_smarthome_switch_right_normal);
    }

    /**
     * True when the current value is at or below min. When int bounds are set, they are used and
     * the float ones are ignored.
     */
    private boolean shouldIgnoreLeft() {
        if (haveIntLimit()) {
            if (this.mMin >= this.mCurrent) {
                return true;
            }
        } else if (haveFloatLimit() && this.mFmin >= this.mFcurrent) {
            return true;
        }
        return false;
    }

    /**
     * Like shouldIgnoreLeft but looks one step ahead: with min 0, step 5 and current 5, 0 >= 0
     * gives true.
     */
    private boolean shouldIgnoreLeftPredicate() {
        if (haveIntLimit()) {
            if (this.mMin >= this.mCurrent - this.mStep) {
                return true;
            }
        } else if (haveFloatLimit() && this.mFmin >= this.mFcurrent - this.mFStep) {
            return true;
        }
        return false;
    }

    /**
     * True when the current value is at or above max, with the same int-first rule.
     */
    private boolean shouldIgnoreRight() {
        if (haveIntLimit()) {
            if (this.mMax <= this.mCurrent) {
                return true;
            }
        } else if (haveFloatLimit() && this.mFmax <= this.mFcurrent) {
            return true;
        }
        return false;
    }

    private boolean shouldIgnoreRightPredicate() {
        if (haveIntLimit()) {
            if (this.mMax <= this.mCurrent + this.mStep) {
                return true;
            }
        } else if (haveFloatLimit() && this.mFmax <= this.mFcurrent + this.mFStep) {
            return true;
        }
        return false;
    }

    /**
     * The indicator is started even when focus is false, but the method then returns false, so the
     * key is not consumed.
     */
    private boolean toggle(boolean isleft) {
        startProcess();
        if (!this.focus) {
            return false;
        }
        if (isleft) {
            hightLeft();
            return true;
        }
        hightRight();
        return true;
    }

    /**
     * Resets the scale at once, with no animation.
     */
    private void zoomIn() {
        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    /**
     * Loads the scale-up animator once and reuses it. A running instance is cancelled so that
     * start replays it from the beginning on this view.
     */
    private void zoomOut() {
        if (this.mScaleBigger == null) {
            this.mScaleBigger = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.list_scale_bigger);
        }
        if (this.mScaleBigger.isRunning()) {
            this.mScaleBigger.cancel();
        }
        this.mScaleBigger.setTarget(this);
        this.mScaleBigger.start();
    }

    /**
     * Posted to the view's queue, so it runs after earlier posted work, including a startProcess
     * posted before it. It leaves the value visible and hides the indicator with INVISIBLE (4).
     */
    public void endProcess() {
        post(new Runnable() {
            public void run() {
                DetailItemView1.this.mProcessV.setVisibility(4);
                DetailItemView1.this.content.setVisibility(0);
                DetailItemView1.this.mIsProcess = false;
            }
        });
    }

    /**
     * INVISIBLE keeps the arrows' space in the layout.
     */
    public void invisibleArrows() {
        this.leftArrow.setVisibility(4);
        this.rightArrow.setVisibility(4);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.mIsDetached = false;
    }

    public boolean onBackPress() {
        return false;
    }

    public boolean onDPadDownPress() {
        return false;
    }

    /**
     * Toggle mode returns toggle's result; otherwise the press is always consumed. With int
     * bounds, a value above min flashes the arrow and any other value resets both arrows. With no
     * bounds at all the arrow always flashes, and float bounds follow the same pattern as int
     * bounds.
     */
    public boolean onDPadLeftPress() {
        if (this.mToggleSupport) {
            return toggle(true);
        }
        if (haveIntLimit()) {
            if (this.mCurrent > this.mMin) {
                hightLeft();
            } else if (this.mCurrent <= this.mMin) {
                disableLeftArrow();
            }
        } else if (!haveFloatLimit()) {
            hightLeft();
        } else if (this.mFcurrent > this.mFmin) {
            hightLeft();
        } else if (this.mFcurrent <= this.mFmin) {
            disableLeftArrow();
        }
        return true;
    }

    /**
     * Mirror of onDPadLeftPress for the right arrow, checked against max.
     */
    public boolean onDPadRightPress() {
        if (this.mToggleSupport) {
            return toggle(false);
        }
        if (haveIntLimit()) {
            if (this.mCurrent < this.mMax) {
                hightRight();
            } else if (this.mCurrent >= this.mMax) {
                disableRightArrow();
            }
        } else if (!haveFloatLimit()) {
            hightRight();
        } else if (this.mFcurrent < this.mFmax) {
            hightRight();
        } else if (this.mFcurrent >= this.mFmax) {
            disableRightArrow();
        }
        return true;
    }

    public boolean onDPadUpPress() {
        return false;
    }

    public boolean onEnterLongPress() {
        return false;
    }

    public boolean onEnterPress() {
        return false;
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mIsDetached = true;
    }

    /**
     * On gaining focus, the whole view tree from the root is invalidated and redrawn.
     */
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            getRootView().invalidate();
        }
    }

    public boolean onMenuPress() {
        return false;
    }

    /**
     * Setting the value ends the processing state so the new text is shown.
     */
    public void setContent(String c) {
        this.content.setText(c);
        endProcess();
    }

    /**
     * Ends processing and stores the value. If the value is at or below min, both arrows reset
     * after 180 ms; otherwise the same happens if it is at or above max. The checks use the int
     * bounds whenever those are set, so a float current is compared only when no int bounds exist.
     */
    public void setFloatCurrent(float current) {
        endProcess();
        this.mFcurrent = current;
        if (shouldIgnoreLeft()) {
            disableLeftArrow();
        } else if (shouldIgnoreRight()) {
            disableRightArrow();
        }
    }

    public void setFloatLimit(float min, float max, float step) {
        this.mFmin = min;
        this.mFmax = max;
        this.mFStep = step;
    }

    /**
     * -16777216 is 0xFF000000, opaque black. Passing true also calls requestFocus; passing false
     * only restyles and does not clear the platform focus.
     */
    public void setFocus(boolean f) {
        this.focus = f;
        if (f) {
            requestFocus();
            this.title.setTextColor(-16777216);
            this.content.setTextColor(-16777216);
            this.leftArrow.setImageResource(R.drawable.ic_smarthome_switch_left_selected);
            this.rightArrow.setImageResource(R.drawable.ic_smarthome_switch_right_selected);
            setBackgroundResource(R.drawable.bg_white_12);
            return;
        }
        this.title.setTextColor(getResources().getColor(R.color.white_50_transparent));
        this.content.setTextColor(getResources().getColor(R.color.white_20_transparent));
        this.leftArrow.setImageResource(R.drawable.ic_smarthome_switch_left_normal);
        this.rightArrow.setImageResource(R.drawable.ic_smarthome_switch_right_normal);
        setBackgroundResource(R.drawable.settings_item_bg_unfocus);
    }

    /**
     * Same flow as setFloatCurrent, applied to the int value.
     */
    public void setIntCurrent(int current) {
        endProcess();
        this.mCurrent = current;
        if (shouldIgnoreLeft()) {
            disableLeftArrow();
        } else if (shouldIgnoreRight()) {
            disableRightArrow();
        }
    }

    /**
     * Stores the bounds and step without re-checking the current value; the arrow state updates on
     * the next setIntCurrent.
     */
    public void setIntLimit(int min, int max, int step) {
        this.mMin = min;
        this.mMax = max;
        this.mStep = step;
    }

    /**
     * Has effect only while focus is false. setFocus does not reset the arrow alpha set here, so
     * that alpha persists across focus changes.
     */
    public void setSupport(boolean support) {
        if (!this.focus) {
            if (support) {
                this.title.setTextColor(getResources().getColor(R.color.white));
                this.content.setTextColor(getResources().getColor(R.color.white));
                this.leftArrow.setAlpha(0.6f);
                this.rightArrow.setAlpha(0.6f);
                return;
            }
            this.title.setTextColor(getResources().getColor(R.color.white_20_transparent));
            this.content.setTextColor(getResources().getColor(R.color.white_20_transparent));
            this.leftArrow.setAlpha(0.2f);
            this.rightArrow.setAlpha(0.2f);
        }
    }

    /**
     * With support on, left and right presses skip all bound checks.
     */
    public void setSupportToggle(boolean support) {
        this.mToggleSupport = support;
    }

    public void setTitle(String t) {
        this.title.setText(t);
    }

    /**
     * Posted like endProcess. It hides the value with INVISIBLE (4) so its space stays, shows the
     * indicator (VISIBLE, 0) and sets mIsProcess.
     */
    public void startProcess() {
        post(new Runnable() {
            public void run() {
                DetailItemView1.this.mProcessV.setVisibility(0);
                DetailItemView1.this.content.setVisibility(4);
                DetailItemView1.this.mIsProcess = true;
            }
        });
    }

    public void visibleArrows() {
        this.leftArrow.setVisibility(0);
        this.rightArrow.setVisibility(0);
    }
}
