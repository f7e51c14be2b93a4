package welderex.hub;

import com.welderex.log.api.WelderexLogApi;

/**
 * Reports a failure to the app log, which the framework uploads.
 */
public class ErrorReporter {

    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    /**
     * @param tag  where the failure happened (ex: a database name)
     * @param log  what happened
     * @param type "excep" or "error"
     */
    public void report(String tag, String log, String type) {
        WelderexLogApi.INSTANCE.error(tag, type + ": " + log);
    }
}
