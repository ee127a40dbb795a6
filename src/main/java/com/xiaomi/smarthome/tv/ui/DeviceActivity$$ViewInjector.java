/*
 * Binds DeviceActivity's web view, progress bar and progress bar container from the inflated
 * layout by resource id; reset sets the same three fields back to null.
 */
package com.xiaomi.smarthome.tv.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.ui.view.DeviceWebView;

public class DeviceActivity$$ViewInjector<T extends DeviceActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent, and its message names the field. castView then
    // checks that the view has the field's type.
    view = (View) finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    target.webView = (DeviceWebView) finder.castView(view, R.id.web_view, "field 'webView'");
    view = (View) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.progress_bar, "field 'progressBar'");
    view = (View) finder.findRequiredView(source, R.id.progress_bar_container, "field 'progressBarContainer'");
    target.progressBarContainer = (FrameLayout) finder.castView(view, R.id.progress_bar_container, "field 'progressBarContainer'");
  }

  /**
   * Drops the activity's references to the three views.
   */
  @Override public void reset(T target) {
    target.webView = null;
    target.progressBar = null;
    target.progressBarContainer = null;
  }
}
