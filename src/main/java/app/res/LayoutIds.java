/*
 * Re-exports layout resource ids from the generated R class, one constant per layout, for
 * inflating the camera player, list, menu and floating windows. Each value equals its R field.
 */
package app.res;

import com.xiaomi.smarthome.tv.R;

/**
 * Layout ids of the camera player and its windows, from the generated R.
 */
public final class LayoutIds {
    /**
     * The constant keeps the resource's name exactly as spelled, since the R field is generated
     * from the layout file name.
     */
    public static final int activty_camera_players = R.layout.activty_camera_players;
    public static final int camera_closed = R.layout.camera_closed;
    public static final int camera_list_fragment = R.layout.camera_list_fragment;
    public static final int camera_menu_layout = R.layout.camera_menu_layout;
    public static final int camera_play_fragment = R.layout.camera_play_fragment;
    public static final int camera_play_item = R.layout.camera_play_item;
    public static final int camera_progress = R.layout.camera_progress;
    public static final int camera_updating = R.layout.camera_updating;
    public static final int menu_item_layout = R.layout.menu_item_layout;
    public static final int mitv_camera_float_view = R.layout.mitv_camera_float_view;
    public static final int mitv_doorbell_float_view = R.layout.mitv_doorbell_float_view;
    public static final int pic_in_pic_float_view = R.layout.pic_in_pic_float_view;
    public static final int pic_in_pic_pop_view = R.layout.pic_in_pic_pop_view;

    /**
     * The private constructor keeps the class to constants only.
     */
    private LayoutIds() {
    }
}
