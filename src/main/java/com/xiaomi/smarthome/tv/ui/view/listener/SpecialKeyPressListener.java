package com.xiaomi.smarthome.tv.ui.view.listener;

/**
 * The D-pad keys a device page handles, with the release of a held left or right key.
 */
public abstract class SpecialKeyPressListener {
    public abstract boolean onDPadLeftPress();

    public abstract boolean onDPadRightPress();

    public abstract boolean onDPadUpPress();

    public abstract boolean onDPadDownPress();

    public abstract boolean onDPadLeftUnpressed();

    public abstract boolean onDPadRightUnpressed();
}
