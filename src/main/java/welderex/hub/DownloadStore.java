package welderex.hub;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download records in download.db: package_info (one row a package), server_info (its mirrors,
 * in_use: 0 idle, 1 in use, -1 used and free, -5 failed) and download_info_slice (its segments,
 * is_finished: 0 to do, 1 checked, 2 handed to a mirror). Packages are keyed by pack_id = CikuItem.key.
 */
public class DownloadStore {

	/** Bytes done per package, kept while downloads run. */
	private static final Map<String, Integer> progress = new HashMap<String, Integer>();

	private static SQLiteDatabase db() {
		return DownloadDbHelper.getDatabase();
	}

	/**
	 * Records a package from its list item once (no-op when package_info has it): the item's dsd entries
	 * are "file|md5|totalSize", "mirror|baseUrl" and "slice|name|file_pos|length|server_ppos|crc|md5".
	 */
	public static synchronized void addPackage(CikuItem item) {
		if (count("select count(*) from package_info where pack_id=?", item.key) > 0) {
			return;
		}
		SQLiteDatabase db = db();
		for (String dsd : item.dsdList) {
			String[] f = dsd.split("\\|");
			if ("file".equals(f[0])) {
				db.execSQL("insert into package_info(pack_id,package_,extension,filemd5,totalSize,reserve_durl) values(?,?,?,?,?,?)",
						new Object[] { item.key, item.packageName, item.extension, f[1], Long.parseLong(f[2]), item.downloadUrl });
			} else if ("mirror".equals(f[0])) {
				db.execSQL("insert into server_info(pack_id,url,in_use,speed) values(?,?,0,0)", new Object[] { item.key, f[1] });
			} else if ("slice".equals(f[0])) {
				db.execSQL("insert into download_info_slice(slice_length,server_ppos,file_name,crc,md5,file_pos,compelete_size,pack_id,is_finished)"
						+ " values(?,?,?,?,?,?,0,?,0)", new Object[] { Integer.parseInt(f[3]), Long.parseLong(f[4]), f[1], f[5], f[6],
						Long.parseLong(f[2]), item.key });
			}
		}
	}

	/** Segments still to do (is_finished 0) of a package, at most limit of them. */
	public static synchronized List<DownloadItem> getSegments(String fileId, int limit) {
		List<DownloadItem> list = new ArrayList<DownloadItem>();
		Cursor c = db().rawQuery("select s._id,s.slice_length,s.server_ppos,s.file_name,s.crc,s.md5,s.file_pos,s.compelete_size,"
				+ "p.totalSize,p.filemd5,p.reserve_durl,p.extension from download_info_slice s, package_info p"
				+ " where s.pack_id=? and p.pack_id=s.pack_id and s.is_finished=0 order by s.file_pos limit ?",
				new String[] { fileId, String.valueOf(limit) });
		try {
			while (c.moveToNext()) {
				DownloadItem item = new DownloadItem();
				item.segmentId = c.getInt(0);
				item.segmentLength = c.getInt(1);
				item.mirrorOffset = c.getLong(2);
				item.segmentName = c.getString(3);
				item.xorChecksum = c.getString(4);
				item.segmentMd5 = c.getString(5);
				item.offset = c.getLong(6);
				item.downloadedLength = c.getLong(7);
				item.fileSize = c.getLong(8);
				item.fileMd5 = c.getString(9);
				item.sourceUrl = c.getString(10);
				item.url = item.sourceUrl;
				item.fileId = fileId;
				item.sessionKey = fileId;
				String durl = item.sourceUrl;
				item.fileName = durl.substring(durl.lastIndexOf("/") + 1);
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public static synchronized boolean hasPendingSegments(String fileId) {
		return count("select count(*) from download_info_slice where pack_id=? and is_finished<>1", fileId) > 0;
	}

	/** Sets a segment's state; returns true when every segment of the package is checked. */
	public static synchronized boolean updateSegmentState(int segmentId, String segmentName, int state, String fileId) {
		db().execSQL("update download_info_slice set is_finished=? where _id=? and file_name=? and pack_id=?",
				new Object[] { state, segmentId, segmentName, fileId });
		return count("select count(*) from download_info_slice where pack_id=? and is_finished<>1", fileId) == 0;
	}

	/** Stores a segment's bytes done; returns the bytes done of the whole package. */
	public static synchronized int updateSegmentProgress(int bytes, String segmentName, String fileId) {
		db().execSQL("update download_info_slice set compelete_size=? where file_name=? and pack_id=?",
				new Object[] { bytes, segmentName, fileId });
		int done = count("select sum(compelete_size) from download_info_slice where pack_id=?", fileId);
		progress.put(fileId, done);
		return done;
	}

	/** Bytes done of a package, -1 when it has no records. */
	public static synchronized int getProgressBytes(String fileId) {
		Integer done = progress.get(fileId);
		if (done != null) {
			return done;
		}
		if (count("select count(*) from download_info_slice where pack_id=?", fileId) == 0) {
			return -1;
		}
		return count("select sum(compelete_size) from download_info_slice where pack_id=?", fileId);
	}

	public static synchronized long getTotalSize(String fileId) {
		Cursor c = db().rawQuery("select totalSize from package_info where pack_id=?", new String[] { fileId });
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	public static synchronized void resetProgress() {
		progress.clear();
	}

	/** Makes handed-over segments and all mirrors available again. */
	public static synchronized void resetStates() {
		db().execSQL("update download_info_slice set is_finished=0 where is_finished=2");
		db().execSQL("update server_info set in_use=0");
	}

	public static synchronized void updateServerStatus(int status, String baseUrl, String fileId) {
		db().execSQL("update server_info set in_use=? where url=? and pack_id=?", new Object[] { status, baseUrl, fileId });
	}

	public static synchronized void updateServerSpeed(int speed, String baseUrl, String fileId) {
		db().execSQL("update server_info set speed=? where url=? and pack_id=?", new Object[] { speed, baseUrl, fileId });
	}

	/** Idle mirrors of a package, fastest first (url, in_use, speed), for ServerListParser. */
	public static synchronized Cursor getMirrorServers(String fileId) {
		return db().rawQuery("select url,in_use,speed from server_info where pack_id=? and in_use in (0,-1) order by speed desc",
				new String[] { fileId });
	}

	/** Drops every record of a package. */
	public static synchronized void remove(String fileId) {
		SQLiteDatabase db = db();
		db.execSQL("delete from download_info_slice where pack_id=?", new Object[] { fileId });
		db.execSQL("delete from server_info where pack_id=?", new Object[] { fileId });
		db.execSQL("delete from package_info where pack_id=?", new Object[] { fileId });
		progress.remove(fileId);
	}

	private static int count(String sql, String arg) {
		Cursor c = db().rawQuery(sql, new String[] { arg });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
