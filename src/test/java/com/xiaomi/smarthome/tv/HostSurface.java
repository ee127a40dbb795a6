// Stand-in for the Android host's Surface of a SurfaceTexture under native graphics (the start command's screenshots).
package com.xiaomi.smarthome.tv;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.view.Surface;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's native graphics give a Surface made from a SurfaceTexture no buffer queue, so it is never valid; on a
 * device it is. Here an ImageReader's queue stands behind it, kept as long as the process runs.
 */
@Implements(Surface.class)
public class HostSurface extends ShadowNativeSurface {
    private static final Map<Long, ImageReader> QUEUES = new HashMap<>();

    @Implementation
    protected static long nativeCreateFromSurfaceTexture(SurfaceTexture texture) {
        ImageReader reader = ImageReader.newInstance(640, 360, PixelFormat.RGBA_8888, 2);
        long queue = ReflectionHelpers.getField(reader.getSurface(), "mNativeObject");
        QUEUES.put(queue, reader);
        return queue;
    }

    @Implementation
    protected static boolean nativeIsValid(long nativeObject) {
        return QUEUES.containsKey(nativeObject) || ShadowNativeSurface.nativeIsValid(nativeObject);
    }

    @Implementation
    protected static void nativeRelease(long nativeObject) {
        if (!QUEUES.containsKey(nativeObject)) {
            ShadowNativeSurface.nativeRelease(nativeObject);
        }
    }
}
