/*
 * Looks up the five views of a SettingsItemView by resource id in source, failing through the
 * finder when one is missing, and assigns them to the target's fields, casting all but space;
 * reset clears the same fields. SettingsItemView runs inject from initView, before any display
 * method touches the fields.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.xiaomi.smarthome.tv.R;

public class SettingsItemView$$ViewInjector<T extends SettingsItemView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.space, "field 'space'");
    // space is declared as plain View, so it is stored without a cast.
    target.space = view;
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.text2, "field 'text2'");
    target.text2 = finder.castView(view, R.id.text2, "field 'text2'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.text3, "field 'text3'");
    target.text3 = finder.castView(view, R.id.text3, "field 'text3'");
  }

  @Override public void reset(T target) {
    target.space = null;
    target.text1 = null;
    target.text2 = null;
    target.image = null;
    target.text3 = null;
  }
}
