package welderex.hub;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** Reads the server_info rows given by DownloadStore.getMirrorServers (url, in_use, speed) and closes the cursor. */
public class ServerListParser {

	public static List<ServerInfo> parse(Cursor cursor) {
		List<ServerInfo> list = new ArrayList<ServerInfo>();
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				ServerInfo info = new ServerInfo();
				info.baseUrl = cursor.getString(0);
				info.status = cursor.getInt(1);
				info.speed = cursor.getInt(2);
				list.add(info);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
