package com.xiaomi.smarthome.tv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.smarthome.library.common.util.SharePrefsManager;
import com.xiaomi.smarthome.tv.core.CoreApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start checks a screen gets with mCheckPrivacy: consent first, then cloud authorisation. */
@RunWith(RobolectricTestRunner.class)
public class TVBaseActivityTest {

    public static class Checked extends TVBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            mCheckPrivacy = true;
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void withoutConsentTheConsentScreenOpensAndTheScreenCloses() {
        Checked activity = Robolectric.buildActivity(Checked.class).setup().get();
        assertFalse(activity.mHasAgreePrivacy);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.xiaomi.smarthome.tv.ui.PrivacyEnterActivity", next.getComponent().getClassName());
    }

    @Test
    public void afterConsentASignedOutUserPassesWithoutCloudDialog() {
        // App.onCreate does this until App itself is in the build.
        CoreApi.init(RuntimeEnvironment.getApplication());
        SharePrefsManager.setSettingInt(RuntimeEnvironment.getApplication(), "key_common_info", "privacy_login3", 2);
        Checked activity = Robolectric.buildActivity(Checked.class).setup().get();
        assertTrue(activity.mHasAgreePrivacy);
        assertTrue(activity.mIsAuthed);
        assertFalse(activity.mSelectCountry);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
