/*
 * Binds each view field of an InfoView to the child with the matching resource id, and clears
 * those fields again. inject looks up each id in source through the finder, which fails if the
 * view is missing and uses the quoted field name in its error, then casts the view to the field's
 * declared type. reset nulls the same fields, so the target keeps no view references after
 * unbinding. inject must run before InfoView touches any field; InfoView calls it from initView.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.xiaomi.smarthome.tv.R;

public class InfoView$$ViewInjector<T extends InfoView> implements ButterKnife.Injector<T> {
  /**
   * The finder abstracts where views are searched, so the same sequence works for any source the
   * finder accepts; the single local view is reused for each lookup.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weather_title, "field 'weatherTitle'");
    target.weatherTitle = finder.castView(view, R.id.weather_title, "field 'weatherTitle'");
    view = finder.findRequiredView(source, R.id.weather, "field 'weather'");
    target.weather = finder.castView(view, R.id.weather, "field 'weather'");
    view = finder.findRequiredView(source, R.id.temp, "field 'temp'");
    target.temp = finder.castView(view, R.id.temp, "field 'temp'");
    view = finder.findRequiredView(source, R.id.air_line, "field 'airLine'");
    // airLine and waterLine are declared as plain View, so the found view is stored without a
    // cast.
    target.airLine = view;
    view = finder.findRequiredView(source, R.id.air_quality_title, "field 'airQualityTitle'");
    target.airQualityTitle = finder.castView(view, R.id.air_quality_title, "field 'airQualityTitle'");
    view = finder.findRequiredView(source, R.id.air_quality, "field 'airQuality'");
    target.airQuality = finder.castView(view, R.id.air_quality, "field 'airQuality'");
    view = finder.findRequiredView(source, R.id.water_title, "field 'waterTitle'");
    target.waterTitle = finder.castView(view, R.id.water_title, "field 'waterTitle'");
    view = finder.findRequiredView(source, R.id.tds_title, "field 'tdsTitle'");
    target.tdsTitle = finder.castView(view, R.id.tds_title, "field 'tdsTitle'");
    view = finder.findRequiredView(source, R.id.tds, "field 'tds'");
    target.tds = finder.castView(view, R.id.tds, "field 'tds'");
    view = finder.findRequiredView(source, R.id.water_line, "field 'waterLine'");
    target.waterLine = view;
    view = finder.findRequiredView(source, R.id.purifier_title, "field 'purifierTitle'");
    target.purifierTitle = finder.castView(view, R.id.purifier_title, "field 'purifierTitle'");
    view = finder.findRequiredView(source, R.id.purifier, "field 'purifier'");
    target.purifier = finder.castView(view, R.id.purifier, "field 'purifier'");
    view = finder.findRequiredView(source, R.id.shop_container, "field 'shopContainer'");
    target.shopContainer = finder.castView(view, R.id.shop_container, "field 'shopContainer'");
    view = finder.findRequiredView(source, R.id.shop_image, "field 'shopImage'");
    target.shopImage = finder.castView(view, R.id.shop_image, "field 'shopImage'");
    view = finder.findRequiredView(source, R.id.shop_image_text, "field 'shopImageText'");
    target.shopImageText = finder.castView(view, R.id.shop_image_text, "field 'shopImageText'");
  }

  /**
   * Nulls exactly the fields inject set, in the same order; a field added to inject needs a
   * matching line here or it keeps its view after reset.
   */
  @Override public void reset(T target) {
    target.weatherTitle = null;
    target.weather = null;
    target.temp = null;
    target.airLine = null;
    target.airQualityTitle = null;
    target.airQuality = null;
    target.waterTitle = null;
    target.tdsTitle = null;
    target.tds = null;
    target.waterLine = null;
    target.purifierTitle = null;
    target.purifier = null;
    target.shopContainer = null;
    target.shopImage = null;
    target.shopImageText = null;
  }
}
