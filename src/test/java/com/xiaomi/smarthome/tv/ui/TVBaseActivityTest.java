/*
 * Robolectric tests of the launch path from a clean install and after consent. With nothing
 * stored, MainActivity finishes inside onCreate and starts PrivacyEnterActivity. With the consent
 * setting stored first, a full setup leaves it agreed, with no country choice, and its next screen
 * is LoginActivity. Robolectric gives each test a fresh application and preferences, so the value
 * written in the second test does not reach the first.
 */
package com.xiaomi.smarthome.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.smarthome.library.common.util.SharePrefsManager;

import com.xiaomi.smarthome.tv.App;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's start: App, then the launcher MainActivity's first state through TVBaseActivity's checks. */
@RunWith(RobolectricTestRunner.class)
public class TVBaseActivityTest {

    /** A screen with the start checks, for other tests. */
    public static class Checked extends TVBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate so that the flag is already true while the base class's
            // onCreate runs.
            mCheckPrivacy = true;
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void firstRunOpensTheConsentScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Android goes on to onDestroy, not onStart, when an activity finishes in onCreate
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertFalse(activity.mHasAgreePrivacy);
        // Finishing from onCreate is why create() alone is used here; the start is still recorded
        // and read back below.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyEnterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterConsentASignedOutUserGetsTheLoginScreen() {
        // Written before the activity is built, so the value is stored by the time setup() runs
        // the create, start and resume steps; with it the activity is expected to count as agreed.
        SharePrefsManager.setSettingInt(RuntimeEnvironment.getApplication(), "key_common_info", "privacy_login3", 2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.mHasAgreePrivacy);
        assertFalse(activity.mSelectCountry);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
