/*
 * Exposes one int identifier, assigned by the static block at initialization.
 */
package app.res;

public final class FullscreenResIds {
    public static final int fullscreen_camera;

    static {
        fullscreen_camera = 2131623936;
    }
}
