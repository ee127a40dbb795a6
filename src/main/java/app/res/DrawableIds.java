/*
 * Re-exports drawable resource ids from the generated R class as constants, so camera code can
 * refer to them through this class. Each value equals its R field.
 */
package app.res;

import com.xiaomi.smarthome.tv.R;

/**
 * Drawable ids of the camera devices and windows, from the generated R.
 */
public final class DrawableIds {
    public static final int camera_float_30_transparent = R.drawable.camera_float_30_transparent;
    public static final int camera_float_50_transparent = R.drawable.camera_float_50_transparent;
    public static final int camera_float_window_mask = R.drawable.camera_float_window_mask;
    public static final int jizai_00032 = R.drawable.jizai_00032;
    public static final int loading_mijia_26 = R.drawable.loading_mijia_26;
    public static final int mijia_camera_watermark = R.drawable.mijia_camera_watermark;

    /**
     * The private constructor keeps the class to constants only.
     */
    private DrawableIds() {
    }
}
