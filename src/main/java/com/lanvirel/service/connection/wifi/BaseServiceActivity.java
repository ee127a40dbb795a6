package com.lanvirel.service.connection.wifi;

import android.app.Activity;

/**
 * Base of the device service's screens; they are plain Activities started by the app with the
 * account and device in their extras.
 */
public class BaseServiceActivity extends Activity {
}
