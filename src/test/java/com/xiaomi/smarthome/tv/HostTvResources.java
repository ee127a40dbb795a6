// Stand-in for a TV's framework settings: config_defaultInTouchMode is false (no touch screen).
package com.xiaomi.smarthome.tv;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's framework takes a view not yet in a window to be in touch mode (config_defaultInTouchMode is true),
 * so a view that asks for the focus as it is bound, before it is added, does not get it; on a TV it does.
 */
@Implements(Resources.class)
public class HostTvResources extends ShadowResources {
    private static int sDefaultInTouchMode;
    @RealObject
    private Resources mResources;

    @Implementation
    protected boolean getBoolean(int id) {
        if (sDefaultInTouchMode == 0) {
            sDefaultInTouchMode = Resources.getSystem().getIdentifier("config_defaultInTouchMode", "bool", "android");
        }
        return id != sDefaultInTouchMode && reflector(Real.class, mResources).getBoolean(id);
    }

    @ForType(Resources.class)
    interface Real {
        @Direct
        boolean getBoolean(int id);
    }
}
