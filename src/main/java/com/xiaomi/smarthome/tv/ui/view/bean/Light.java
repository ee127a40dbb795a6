/*
 * Holds a light's power, brightness and color, parsed from a flat JSON form or a spec form, and
 * renders it as a widget. The full view shows brightness as a number with a shrunken percent sign.
 * When a usable color is present, it also shows a filled circle of that color, drawn into a bitmap
 * by createIconBitmap. Power exactly "false" selects the inherited closed view instead. mode and
 * colorTemperature are filled only by fromJson and are not displayed.
 */
package com.xiaomi.smarthome.tv.ui.view.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.CoreApi;

import org.json.JSONObject;

public class Light extends VoiceWigetBean {

    public String entityId;
    public String name;
    public String power;
    public String mode;
    public int brightness;
    public int colorTemperature;
    public int rgb; // 0xRRGGBB, -1 when absent

    @Override
    public RemoteViews toRemoteViews() {
        RemoteViews contentViews = "false".equals(power)
                ? buildCloseView(0xff282770)
                : buildRemoteViews();

        return new Builder()
                .setBackground(R.mipmap.widget_bg_light)
                .setName(name)
                .addView(contentViews)
                .build();
    }

    private RemoteViews buildRemoteViews() {
        Context context = CoreApi.getContext();
        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.widget_device_light);

        // -1 means no brightness was sent; the slot becomes INVISIBLE, which keeps its space,
        // rather than GONE.
        if (brightness == -1) {
            contentViews.setViewVisibility(R.id.widget_prop_value, View.INVISIBLE);
        } else {
            contentViews.setViewVisibility(R.id.widget_prop_value, View.VISIBLE);
            String bright = String.valueOf(brightness);

            // For brightness 80 the HTML renders as "80%", and the span from index 2 to 3 covers
            // the percent sign, drawing it at 0.4 times the size.
            SpannableString spannableString =
                    new SpannableString(Html.fromHtml(String.format("%s<sup>%s</sup>", brightness, "%")));
            spannableString.setSpan(new RelativeSizeSpan(0.4f), bright.length(), bright.length() + 1, 0);
            contentViews.setTextViewText(R.id.widget_prop_value, spannableString);
        }

        // A null bitmap hides the whole color group with GONE.
        Bitmap bitmap = createIconBitmap();
        if (bitmap != null) {
            contentViews.setViewVisibility(R.id.widget_prop_group, View.VISIBLE);
            contentViews.setImageViewBitmap(R.id.widget_prop_value1, bitmap);
        } else {
            contentViews.setViewVisibility(R.id.widget_prop_group, View.GONE);
        }
        return contentViews;
    }

    private Bitmap createIconBitmap() {
        // Values in 0..0xFFFFFF get full alpha. Anything else becomes opaque white, 0xffffffff,
        // which is -1 as an int and is rejected below. rgb 0xFFFFFF also becomes 0xFFFFFFFF, so it
        // returns null too.
        int fixedColor = rgb >= 0 && rgb <= 0x00FFFFFF ? 0xFF000000 | rgb : 0xffffffff;
        if (rgb == -1 || fixedColor == -1) {
            return null;
        }

        Resources res = CoreApi.getResources();
        Config bitMapConfig = Config.ARGB_8888;
        // The bitmap is a square whose side is the widget icon width.
        int size = res.getDimensionPixelSize(R.dimen.widget_icon_width);
        //绘制合适大小的图片
        Bitmap bitmap = Bitmap.createBitmap(size, size, bitMapConfig);
        //创建画布
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();

        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(fixedColor);

        // Integer halves give the center and radius, so for size 48 the circle spans the whole
        // 48-pixel square; pixels outside it keep the new bitmap's transparent fill.
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        return bitmap;
    }


    public static Light fromJson(JSONObject json) {
        Light light = new Light();
        light.entityId = json.optString("entity");
        light.name = json.optString("name");
        light.mode = json.optString("mode");
        light.power = json.optString("power");
        // A missing bright or rgb falls back to -1 so the view hides those parts; a missing ct
        // reads as 0.
        light.brightness = json.optInt("bright", -1);
        light.colorTemperature = json.optInt("ct");
        light.rgb = json.optInt("rgb", -1);
        return light;
    }

    public static Light fromSpecJson(JSONObject json) {
        Light light = new Light();
        light.entityId = json.optString("category");
        light.name = json.optString("name");
        light.power = json.optString("on");
        light.brightness = json.optInt("brightness", -1);
        light.rgb = json.optInt("color", -1);
        return light;
    }

    @Override
    public String toString() {
        return "Light{" +
                "entity='" + entityId + '\'' +
                ", name='" + name + '\'' +
                ", power=" + power +
                ", mode='" + mode + '\'' +
                ", bright=" + brightness +
                ", ct=" + colorTemperature +
                ", rgb=" + rgb +
                '}';
    }
}
