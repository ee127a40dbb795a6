/*
 * A FrameLayout panel that inflates its own layout and shows weather, air quality, water TDS and
 * purifier values from an AreaPropInfo, next to a clickable shop advertisement. Every constructor
 * calls initView, which binds the fields, wires the click and visibility callbacks and sets the
 * number font. bindInfo and setAdv then fill the views. The adv field is shared by the click
 * handler, the ScrollWatcher callback and getAdv; enabling and disabling the ad only happen once
 * setAdv has accepted one.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.bean.AreaPropInfo;
import com.xiaomi.smarthome.tv.core.shop.AdvMgr;
import com.xiaomi.smarthome.tv.core.shop.MiShopHelper;
import com.xiaomi.smarthome.tv.core.utils.FontManager;

public class InfoView extends FrameLayout {

    @InjectView(R.id.weather_title)
    TextView weatherTitle;

    @InjectView(R.id.weather)
    TextView weather;

    @InjectView(R.id.temp)
    TextView temp;

    @InjectView(R.id.air_line)
    View airLine;

    @InjectView(R.id.air_quality_title)
    TextView airQualityTitle;

    @InjectView(R.id.air_quality)
    TextView airQuality;

    @InjectView(R.id.water_title)
    TextView waterTitle;

    @InjectView(R.id.tds_title)
    TextView tdsTitle;

    @InjectView(R.id.tds)
    TextView tds;

    @InjectView(R.id.water_line)
    View waterLine;

    @InjectView(R.id.purifier_title)
    TextView purifierTitle;

    @InjectView(R.id.purifier)
    TextView purifier;

    @InjectView(R.id.shop_container)
    FrameLayout shopContainer;

    @InjectView(R.id.shop_image)
    ImageView shopImage;

    @InjectView(R.id.shop_image_text)
    ImageView shopImageText;

    /**
     * Set only by setAdv, and only to an ad with at least one drawable; null until then.
     */
    private AdvMgr.Adv adv;
    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InfoView(Context context) {
        super(context);
        initView();
    }


    @TargetApi(21)
    public InfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout to this view and returns this, so
        // ButterKnife finds the fields among the inflated children; every field use below depends
        // on this step running first.
        ButterKnife.inject(LayoutInflater.from(getContext()).inflate(R.layout.view_info, this));
        shopContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Casts the clicked view's context to Activity, so the panel must be created with
                // an Activity context; adv is passed as it is at click time, which is null before
                // setAdv accepts an ad.
                MiShopHelper.openShopAdv((Activity) v.getContext(), adv);
            }
        });

        // The watcher registers itself through shopContainer's attach-state listener, so no
        // reference is kept here; it reports when the shop container becomes fully visible or
        // stops being so.
        new ScrollWatcher(shopContainer, new ScrollWatcher.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Visibility changes that arrive before setAdv are dropped and not replayed later.
                if (adv != null) {
                    if (visible) {
                        MiShopHelper.enableAdv(adv);
                    } else {
                        MiShopHelper.disableAdv(adv);
                    }
                }
            }
        });

        // Only the numeric views temp and tds get the FontManager typeface.
        temp.setTypeface(FontManager.getTypeface(getContext()));
        tds.setTypeface(FontManager.getTypeface(getContext()));
    }

    public void bindInfo(AreaPropInfo info) {
        weather.setText(info.getWeather());
        temp.setText(info.getTemperature());
        airQuality.setText(info.getAirQuality());

        // Inner and outer TDS are shown as one string, e.g. 120 and 15 become "120/15".
        tds.setText(String.format("%s/%s", info.getTdsIn(), info.getTdsOut()));
        purifier.setText(info.getPurifier());
    }

    public void focusShop() {
        // The focus request runs 200 ms later on shopContainer's queue instead of at once;
        // postInvalidate then asks this panel to redraw.
        shopContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                shopContainer.requestFocus();
                postInvalidate();
            }
        }, 200);
    }

    public void setAdv(AdvMgr.Adv adv) {
        // A null ad, or one with a null or empty drawable list, is ignored and the previous adv
        // and image stay in place.
        if (adv == null || adv.getDrawables() == null || adv.getDrawables().size() <= 0) {
            return;
        }
        this.adv = adv;
        // Only the first drawable is shown.
        shopImage.setImageDrawable((Drawable) adv.getDrawables().get(0));
    }

    public AdvMgr.Adv getAdv() {
        return adv;
    }

}
