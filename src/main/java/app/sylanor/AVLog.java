/*
 * Static logging facade that forwards messages to one LogSink installed with setSink, and does
 * nothing while no sink is set. The debug, info and warn calls add an AV_DEBUG, AV_INFO or AV_WARN
 * prefix and go to the sink's log method. The error calls add an AV_ERROR prefix and go to
 * logOnAll. The remaining methods pass their text unchanged to the matching sink method.
 */
package app.sylanor;

public class AVLog {

    private static LogSink sink;

    public static void debugFormat(String tag, String msg, Object... args) {
        // String.format runs before the sink check, so a pattern that does not match its arguments
        // throws even when no sink is installed.
        dispatch(tag, "AV_DEBUG:" + String.format(msg, args));
    }

    public static void errorFormat(String tag, String msg, Object... args) {
        logAll(tag, "AV_ERROR:" + String.format(msg, args));
    }

    public static void logAllFormat(String tag, String msg, Object... args) {
        if (sink != null) {
            sink.logOnAll(tag, String.format(msg, args));
        }
    }

    public static void logTestFormat(String tag, String msg, Object... args) {
        if (sink != null) {
            sink.logOnTest(tag, String.format(msg, args));
        }
    }

    public static void logMiss2(String tag, String msg) {
        if (sink != null) {
            sink.logMiss(tag, msg);
        }
    }

    public static void logNativeCamera2(String tag, String msg) {
        if (sink != null) {
            sink.logNativeCamera(tag, msg);
        }
    }

    public static void logAll(String tag, String msg) {
        if (sink != null) {
            sink.logOnAll(tag, msg);
        }
    }

    public static void logTest(String tag, String msg) {
        if (sink != null) {
            sink.logOnTest(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        dispatch(tag, "AV_WARN:" + msg);
    }

    public static void writeAnalysisLog(String tag, String msg) {
        if (sink != null) {
            sink.writeLogForAnalysis(tag, msg);
        }
    }

    /**
     * Single route for the prefixed debug, info and warn levels.
     */
    private static void dispatch(String tag, String msg) {
        if (sink != null) {
            sink.log(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        dispatch(tag, "AV_DEBUG:" + msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        // The throwable is appended by string concatenation, so a null e yields the text null
        // rather than an exception.
        error(tag, msg + e);
    }

    public static void error(String tag, String msg) {
        logAll(tag, "AV_ERROR:" + msg);
    }

    public static void setSink(LogSink sink) {
        AVLog.sink = sink;
    }

    public static void info(String tag, String msg) {
        dispatch(tag, "AV_INFO:" + msg);
    }

    public static void general(String tag, String msg) {
        if (sink != null) {
            sink.logGeneral(tag, msg);
        }
    }

    public interface LogSink {

        void logOnAll(String tag, String message);

        void logOnTest(String tag, String message);

        void logMiss(String tag, String message);

        void logNativeCamera(String tag, String message);

        void log(String tag, String message);

        void logGeneral(String tag, String message);

        void writeLogForAnalysis(String tag, String message);
    }
}
