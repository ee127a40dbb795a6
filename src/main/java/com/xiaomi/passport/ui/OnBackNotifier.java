package com.xiaomi.passport.ui;

/**
 * A host that offers back presses to one listener before handling them itself.
 */
public interface OnBackNotifier {
    void setBackListener(OnBackListener listener);

    OnBackListener getBackListener();
}
