package welderex.hub;

/**
 * Times of the notebook sync.
 */
public class DateUtil {

	/** Seconds since the epoch, as stored in the notebook tables. */
	public static String getCurrentTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
