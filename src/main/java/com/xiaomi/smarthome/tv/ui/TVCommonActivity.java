package com.xiaomi.smarthome.tv.ui;

/**
 * Base of screens opened from within the app (device pages): no start checks, each screen checks
 * login and cloud authorisation itself.
 */
public class TVCommonActivity extends TVBaseActivity {
}
