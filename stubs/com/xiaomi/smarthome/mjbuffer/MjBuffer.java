// Stand-in for the native MjBuffer frame ring that ijk's "rtmj:" protocol reads: a Java queue per did.
package com.xiaomi.smarthome.mjbuffer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class MjBuffer {
    /** One encoded frame as the connection client put it. */
    public static final class Frame {
        public final byte[] data;
        public final long timeMs;
        public final boolean iFrame;

        Frame(byte[] data, long timeMs, boolean iFrame) {
            this.data = data;
            this.timeMs = timeMs;
            this.iFrame = iFrame;
        }
    }

    private static final Map<String, LinkedBlockingDeque<Frame>> buffers = new ConcurrentHashMap<>();
    private static final Map<String, Integer> capacity = new ConcurrentHashMap<>();

    public static void init(String path, String did) {
        buffers.putIfAbsent(did, new LinkedBlockingDeque<>());
    }

    /** Reading is allowed with at most maxFrames queued; older frames are dropped. */
    public static void enableGet(String did, int maxFrames, int minFrames) {
        init(null, did);
        capacity.put(did, maxFrames);
    }

    public static void put(String did, byte[] data, long timeMs, boolean iFrame, int type) {
        LinkedBlockingDeque<Frame> q = buffers.get(did);
        if (q == null) return;
        q.offer(new Frame(data, timeMs, iFrame));
        Integer max = capacity.get(did);
        while (max != null && q.size() > max) q.poll();
    }

    public static void clear(String did) {
        LinkedBlockingDeque<Frame> q = buffers.get(did);
        if (q != null) q.clear();
    }

    /** The next frame for did, waiting up to waitMs; null if none came. */
    public static Frame take(String did, long waitMs) throws InterruptedException {
        LinkedBlockingDeque<Frame> q = buffers.get(did);
        return q == null ? null : q.poll(waitMs, TimeUnit.MILLISECONDS);
    }
}
