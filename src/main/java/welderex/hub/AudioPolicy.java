package welderex.hub;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cn.telleto.android.digitize.wys_modern_german.R;

import com.welderex.framework.base.AppBaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Usage limits for users without a licence. Sounds: each day only as many different sounds as
 * the server's day count allows (exp_in_day_count inside the start/dead line period,
 * exp_out_day_count outside it); a sound already played that day plays again. Licensed users
 * have no limit. Also counts first-time lookups for the rating prompt.
 */
public class AudioPolicy {

	/** First-time lookups after which leaving the app asks for a rating. */
	private static final int RATING_WORD_COUNT = 20;
	private static final String PREFS = "audio_policy";
	private static final String KEY_WORDS = "words_since_prompt";

	public static synchronized boolean canPlay(boolean authorized, String name) {
		if (authorized) {
			return true;
		}
		return canPlayAgain(name) || playedToday().length < dayLimit();
	}

	/** Records a sound played without a licence against today's count. */
	public static synchronized void onPlayEnd(boolean authorized, String name) {
		if (authorized || StringUtils.isEmpty(name) || canPlayAgain(name)) {
			return;
		}
		String[] played = playedToday();
		StringBuilder record = new StringBuilder(today()).append(':');
		for (String n : played) {
			record.append(n).append(',');
		}
		record.append(name);
		AppPreferences2.getInstance().setSearchWordTime(record.toString());
	}

	public static void showLimitTip(Activity activity, boolean loggedIn, int type) {
		DialogToastHelper.getInstance().showToastText(activity,
				activity.getString(loggedIn ? R.string.sound_limit_tip_login : R.string.sound_limit_tip), 1000);
	}

	/** The text of the expired page: buy (logged in) or log in and buy. */
	public static String getExpiredMessage(Context context, boolean loggedIn, boolean trialUsed) {
		String msg = context.getString(loggedIn ? R.string.expired_tip_login : R.string.expired_tip);
		if (trialUsed) {
			msg = context.getString(R.string.trial_used_tip) + msg;
		}
		return msg;
	}

	/** Counts a word looked up for the first time. */
	public static synchronized void onWordQueried() {
		SharedPreferences prefs = prefs();
		prefs.edit().putInt(KEY_WORDS, prefs.getInt(KEY_WORDS, 0) + 1).apply();
	}

	public static synchronized boolean needRatingPrompt() {
		return prefs().getInt(KEY_WORDS, 0) >= RATING_WORD_COUNT;
	}

	public static synchronized void markPromptChecked() {
		prefs().edit().putInt(KEY_WORDS, 0).apply();
	}

	private static boolean canPlayAgain(String name) {
		for (String n : playedToday()) {
			if (n.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static int dayLimit() {
		AppPreferences2 pref = AppPreferences2.getInstance();
		long now = System.currentTimeMillis();
		boolean inPeriod = pref.getStartLine() <= now && now <= pref.getDeadLine();
		return inPeriod ? pref.getValidateSearchWordTime() : pref.getInvalidateSearchWordTime();
	}

	/** Today's record is "yyyyMMdd:name,name"; a record of another day counts as empty. */
	private static String[] playedToday() {
		String record = AppPreferences2.getInstance().getSearchWordTime();
		String prefix = today() + ":";
		if (record == null || !record.startsWith(prefix) || record.length() == prefix.length()) {
			return new String[0];
		}
		return record.substring(prefix.length()).split(",");
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	private static SharedPreferences prefs() {
		return AppBaseApplication.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
