// Stand-in for the video engine's GL helpers: texture names are counted out; no GL context is needed.
package media.video.engine.gl;

import java.util.concurrent.atomic.AtomicInteger;

public class GlUtil {
    private static final AtomicInteger next = new AtomicInteger(1);

    public static int generateTexture() {
        return next.getAndIncrement();
    }

    public static void deleteTexture(int texture) {
    }

    public static void checkGlError(String op) {
    }
}
