/*
 * Provides a static logging facade. Each message carries a level and reaches the current
 * LoggerInterface only when that level is at least the threshold a, which starts at 2. Text
 * messages get a thread-id prefix. At a threshold of 1 or lower, a(String) and a(Integer) pair up
 * to time a named span. a(Context) sets the two flags that steer e(String).
 */
package com.xiaomi.channel.commonutils.logger;

import android.content.Context;
import android.util.Log;

import com.xiaomi.push.m;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class b_2 {

    /**
     * The process id is read once, at class load.
     */
    private static String a_8 = "XMPush-" + android.os.Process.myPid();

    private static boolean b;

    private static Context a_6;

    private static boolean a_7;

    private static LoggerInterface a_9 = new a_2();

    private static int a = 2;

    private static final HashMap<Integer, Long> a_10 = new HashMap();

    private static final HashMap<Integer, String> b_5 = new HashMap();

    private static final Integer a_11 = Integer.valueOf(-1);

    /**
     * incrementAndGet runs before the first id is used, so trace ids start at 2 and never clash
     * with the -1 sentinel in a_11.
     */
    private static AtomicInteger a_12 = new AtomicInteger(1);

    // Starts a timed trace; only active at level 1 or lower.
    public static Integer a(String name) {
        if (a <= 1) {
            Integer traceId = Integer.valueOf(a_12.incrementAndGet());
            // Both maps are guarded by the lock on a_10, so a trace's start time and name are
            // always stored and removed together.
            synchronized (a_10) {
                a_10.put(traceId, System.currentTimeMillis());
                b_5.put(traceId, name);
            }
            // Trace start and end lines go straight to the logger, gated only by the a <= 1 check.
            a_9.log(name + " starts");
            return traceId;
        }
        return a_11;
    }

    public static void a(String message, Throwable throwable) {
        a(4, a_6(message), throwable);
    }

    public static void a(int level, String message, Throwable throwable) {
        if (level >= a) {
            a_9.log(message, throwable);
        }
    }

    public static void a(Integer traceId) {
        if (a <= 1) {
            long startTime;
            String name;
            synchronized (a_10) {
                // Unknown ids are ignored, so the sentinel from a disabled start, or a second end
                // for the same id, logs nothing.
                if (!a_10.containsKey(traceId)) {
                    return;
                }
                startTime = a_10.remove(traceId).longValue();
                name = b_5.remove(traceId);
            }
            long now = System.currentTimeMillis();
            // For example, a start at 1000 ms and an end at 1250 ms log "name ends in 250 ms".
            a_9.log(name + " ends in " + (now - startTime) + " ms");
        }
    }

    private static String a_6(String message) {
        return b() + message;
    }

    private static String b() {
        return "[Tid:" + Thread.currentThread().getId() + "] ";
    }

    public static void d(String message) {
        a(4, a_6(message));
    }

    public static void a_8(String tag, String message) {
        a(2, b(tag, message));
    }

    private static String b(String tag, String message) {
        return b() + a(tag, message);
    }

    public static void a_7(String message) {
        a(2, a_6(message));
    }

    public static void a(int level, String message) {
        if (level >= a) {
            a_9.log(message);
        }
    }

    public static String a(String tag, String message) {
        return "[" + tag + "] " + message;
    }

    public static int a() {
        return a;
    }

    public static void a(Context context) {
        a_6 = context;
        if (m.a_10(context)) {
            // Both flags are only ever set to true here and are never cleared.
            a_7 = true;
        }
        if (m.a_9()) {
            b = true;
        }
    }

    public static void a(LoggerInterface logger) {
        a_9 = logger;
    }

    public static void a(int level) {
        // An out-of-range level is still applied. The notice is checked against the old threshold,
        // so with a at 2, a(7) logs the notice and then silences every level this class uses,
        // since the highest is 4.
        if ((level < 0) || (level > 5)) {
            a(2, "set log level as " + level);
        }
        a = level;
    }

    public static void b(String message) {
        a(0, a_6(message));
    }

    public static void a(Throwable throwable) {
        a(4, throwable);
    }

    public static void a(int level, Throwable throwable) {
        if (level >= a) {
            a_9.log("", throwable);
        }
    }

    public static void c(String message) {
        a(1, a_6(message));
    }

    public static void e(String message) {
        // Unless a_7 is set, the message goes to the Android warning log. If b is also set, it
        // stops there; otherwise it is logged again at level 2.
        if (!a_7) {
            Log.w(a_8, a_6(message));
            if (b) {
                return;
            }
        }
        a_7(message);
    }

    static class a_2
            implements LoggerInterface {
        /**
         * The tag is copied from a_8 when the object is built. setTag changes only this instance.
         */
        private String a = b_2.a_8;

        @Override
        public void log(String message) {
            Log.v(this.a, message);
        }

        @Override
        public void log(String message, Throwable throwable) {
            Log.v(this.a, message, throwable);
        }

        @Override
        public void setTag(String tag) {
            this.a = tag;
        }
    }
}
