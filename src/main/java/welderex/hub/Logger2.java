/*
 * Forwards tagged log calls to the framework log singleton: debug and d go to its debug level,
 * info and log to info, error and e to its exception logger, so each pair is interchangeable.
 */
package welderex.hub;

import com.welderex.log.api.WelderexLogApi;

/**
 * Static logger of the dictionary screens; writes through the framework log.
 */
public final class Logger2 {
    private Logger2() {
    }

    public static void debug(String tag, String msg) {
        WelderexLogApi.INSTANCE.debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        WelderexLogApi.INSTANCE.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        WelderexLogApi.INSTANCE.info(tag, msg);
    }

    public static void log(String tag, String msg) {
        WelderexLogApi.INSTANCE.info(tag, msg);
    }

    public static void error(String tag, Throwable e) {
        WelderexLogApi.INSTANCE.exception(tag, e);
    }

    public static void e(String tag, Throwable e) {
        WelderexLogApi.INSTANCE.exception(tag, e);
    }
}
