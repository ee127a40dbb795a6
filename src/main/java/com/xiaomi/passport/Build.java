package com.xiaomi.passport;

/** How the passport screens are laid out on this device: full-screen on a TV. */
public class Build {
    public static final boolean IS_TABLET = false;
    /** When true the login screen leaves its window settings alone. */
    public static final boolean NO_ACTIVITY_CONFIG = false;
}
