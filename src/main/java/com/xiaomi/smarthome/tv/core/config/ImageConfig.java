/*
 * Collects the mipmap ids for the virtual device tiles as static constants, so other classes can
 * reach these icons from one place.
 */
package com.xiaomi.smarthome.tv.core.config;

import com.xiaomi.smarthome.tv.core.R;

/**
 * 图片设置
 */

public class ImageConfig {
    public static final int airCleanIcon = R.mipmap.home_icon_virtual_air_clean;
    public static final int waterCleanIcon = R.mipmap.home_icon_virtual_water_clean;
    public static final int socketIcon = R.mipmap.home_icon_virtual_socket;
    public static final int yyCameraIcon = R.mipmap.home_icon_virtual_yy_camera;
    public static final int yeelightIcon = R.mipmap.home_icon_virtual_yeelight;
}
