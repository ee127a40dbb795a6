/*
 * Re-exports string resource ids from the generated R class, one constant per string, under the
 * same names. Each value is an int id rather than text, so callers resolve it with
 * Context.getString or pass it to a view that accepts a resource id. Changing a resource name
 * changes the R field and must be mirrored here.
 */
package app.res;

import com.xiaomi.smarthome.tv.R;

/**
 * String ids of the camera player and its windows, from the generated R.
 */
public final class StringIds {
    /**
     * Each value is copied from R when this class is initialized.
     */
    public static final int camera_click_input_pincode = R.string.camera_click_input_pincode;
    public static final int camera_devices_not_connect = R.string.camera_devices_not_connect;
    public static final int camera_opening = R.string.camera_opening;
    public static final int camera_pip_no_popup_permission = R.string.camera_pip_no_popup_permission;
    public static final int click_input_pincode = R.string.click_input_pincode;
    public static final int close_pip_for_protect_led = R.string.close_pip_for_protect_led;
    public static final int cloud_auth_dlg_desc_txt = R.string.cloud_auth_dlg_desc_txt;
    public static final int connect_error = R.string.connect_error;
    public static final int doorbell_time_over = R.string.doorbell_time_over;
    public static final int doorring_power_off = R.string.doorring_power_off;
    public static final int lower_the_brightness_for_protect_led = R.string.lower_the_brightness_for_protect_led;
    public static final int not_onLine = R.string.not_onLine;
    public static final int refreshing = R.string.refreshing;
    public static final int set_video_quality_failed = R.string.set_video_quality_failed;
    public static final int try_to_say_close_pic_in_pic = R.string.try_to_say_close_pic_in_pic;
    public static final int try_to_say_open_pic_in_pic = R.string.try_to_say_open_pic_in_pic;
    public static final int unsupported_camera = R.string.unsupported_camera;
    public static final int video_quality = R.string.video_quality;
    public static final int video_quality_auto = R.string.video_quality_auto;
    public static final int video_quality_high = R.string.video_quality_high;
    public static final int video_quality_low = R.string.video_quality_low;
    public static final int video_quality_max = R.string.video_quality_max;
    public static final int video_quality_normal = R.string.video_quality_normal;

    /**
     * The private constructor keeps the class to constants only.
     */
    private StringIds() {
    }
}
