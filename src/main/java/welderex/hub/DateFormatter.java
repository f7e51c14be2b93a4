package welderex.hub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock and date text helpers.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /** Milliseconds since the epoch. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Formats a time in milliseconds; a null pattern means the date, "yyyy-MM-dd" (the notebook groups words by it). */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd" : pattern, Locale.getDefault())
                .format(new Date(millis));
    }

    /** The current time in the given pattern. */
    public static String format(String pattern) {
        return format(getCurrentTime(), pattern);
    }
}
