package com.xiaomi.smarthome.tv.ui.view.listener;

/**
 * Remote-control keys handed to a view; true when the view consumed the key.
 */
public interface OnKeyPressListener {
    boolean onBackPress();

    boolean onDPadUpPress();

    boolean onDPadDownPress();

    boolean onDPadLeftPress();

    boolean onDPadRightPress();

    boolean onEnterPress();

    boolean onEnterLongPress();

    boolean onMenuPress();
}
