package welderex.hub;

import android.util.SparseArray;

/**
 * Serial numbers of dictionary requests: each request of a kind carries a new sn, and an answer
 * counts only when it carries back the last sn issued for its kind.
 */
public class AppConfig {

	private static final AppConfig instance = new AppConfig();

	private final SparseArray<Long> issued = new SparseArray<Long>();

	public static AppConfig getInstance() {
		return instance;
	}

	/** Issues a new sn for the given request kind. */
	public synchronized long getTimeout(int type) {
		long sn = System.currentTimeMillis();
		issued.put(type, sn);
		return sn;
	}

	/** True when sn is the last one issued for the kind. */
	public synchronized boolean checkSn(long sn, int type) {
		Long last = issued.get(type);
		return last != null && last == sn;
	}
}
