package welderex.hub;

import com.welderex.framework.api.WelderexAppAccountApi;
import com.welderex.framework.repo.db.pojo.AppAccountInfo;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The dictionary certificates of the users (table user_cert_info of user.db).
 */
public class UserStore {

	private static final String TAG = "UserStore";

	/** Stores the certificate the server sent for the logged-in user. */
	public static void setCert(String cert) {
		String uid = WelderexAppAccountApi.Companion.getCurrentLoginUserUid();
		SQLiteDatabase db = UserDbHelper.getDatabase();
		if (db == null || StringUtils.isEmpty(uid) || StringUtils.isEmpty(cert)) {
			return;
		}
		db.execSQL("INSERT OR REPLACE INTO user_cert_info(uid,cert,cert_time) VALUES (?,?,?)",
				new Object[]{uid, cert, System.currentTimeMillis()});
	}

	/**
	 * Null when the user has no certificate. The token is the auth of the logged-in account; the
	 * info is expired when that account is not the given user.
	 */
	public static UserInfo getUserInfo(String uid) {
		SQLiteDatabase db = UserDbHelper.getDatabase();
		if (db == null || StringUtils.isEmpty(uid)) {
			return null;
		}
		Cursor cursor = db.query("user_cert_info", new String[]{"cert"}, "uid=?", new String[]{uid}, null, null, null);
		try {
			if (!DatabaseTool.hasRows(cursor)) {
				return null;
			}
		} finally {
			DatabaseTool.closeCursor(cursor);
		}
		UserInfo info = new UserInfo();
		AppAccountInfo account = WelderexAppAccountApi.Companion.getLoginUserInfo();
		if (account != null && uid.equals(account.getUid())) {
			info.token = account.getAuth();
		}
		info.expired = StringUtils.isEmpty(info.token);
		return info;
	}

	/** Drops all stored certificates. */
	public static void clear() {
		SQLiteDatabase db = UserDbHelper.getDatabase();
		if (db != null) {
			db.execSQL("DELETE FROM user_cert_info");
		}
	}
}
