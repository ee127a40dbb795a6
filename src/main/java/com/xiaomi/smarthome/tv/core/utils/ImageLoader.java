/*
 * Loads a drawable resource id into an ImageView through Picasso, with one variant that uses the
 * application Context taken from CoreApi.
 */
package com.xiaomi.smarthome.tv.core.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.xiaomi.smarthome.tv.core.CoreApi;

public class ImageLoader {
    public static void loadImage(Context context, int drawable, ImageView imageView) {
        // Android never assigns resource id 0, so 0 is treated as "no image" and the view is left
        // unchanged.
        if (drawable != 0) {
            Picasso.with(context).load(drawable).into(imageView);
        }
    }

    public static void loadImageAppContext(int drawable, ImageView imageView) {
        loadImage(CoreApi.getAppContext(), drawable, imageView);
    }
}
