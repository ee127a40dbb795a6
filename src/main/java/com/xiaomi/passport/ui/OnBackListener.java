package com.xiaomi.passport.ui;

/**
 * Lets a component claim a back press before its host handles it.
 */
public interface OnBackListener {
    /**
     * @return if back event is processed
     */
    public boolean handleBackPressed();
}
