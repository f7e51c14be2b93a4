/*
 * Stores per-API IP priority entries in one SQLite table and reads them back. initIpPriorityData
 * replaces the whole table inside a transaction but skips a local (non-remote) load once rows
 * exist, and clearIpPriorityData empties the table; both are synchronized on the object. The
 * readers fetch the database from DatabaseHolder on each call and return distinct domains and
 * hosts, IPs ordered by descending priority, or the host for an API. Every method logs and
 * swallows exceptions, so readers return an empty set, null or false instead.
 */
package welderex.hub

import com.welderex.log.api.WelderexLogApi
import com.welderex.log.pojo.AppIpPriorityInfo

/**
 * Local ip priority cache with SQLite.
 */
object IpPriorityCache
{
	private val tag: String by lazy { this.javaClass.simpleName }

	private val TAG: String
		get() = tag

	// Shares the object lock with initIpPriorityData, so a clear and a reload never interleave.
	@Synchronized
	fun clearIpPriorityData()
	{
		try
		{
			WelderexLogApi.dLog("$TAG->clearIpPriorityData()")
			val db = DatabaseHolder.instance.getDatabase(true)
			db?.execSQL("DELETE FROM table_framework_aus_0004;")
		}
		catch (e: Exception)
		{
			WelderexLogApi.exception(TAG, e)
		}
	}

	// Merges distinct domain values with distinct non-empty host values into one set, so a name
	// stored as both appears once; if a query throws, the names read so far are still returned.
	fun getDomains(): Set<String>
	{
		val result = mutableSetOf<String>()
		try
		{
			val db = DatabaseHolder.instance.getDatabase(false)
			val cursor = db?.rawQuery("SELECT DISTINCT(domain) FROM table_framework_aus_0004;", arrayOf())
			if (cursor != null && cursor.count > 0)
			{
				cursor.moveToFirst()
				while (!cursor.isAfterLast)
				{
					val domain = cursor.getString(0)
					result.add(domain)
					cursor.moveToNext()
				}
			}
			cursor?.close()
			val hostCursor = db?.rawQuery(
					"SELECT DISTINCT(host) FROM table_framework_aus_0004 WHERE host IS NOT NULL AND host != '';",
					arrayOf()
			       )

			if (hostCursor != null && hostCursor.count > 0)
			{
				hostCursor.moveToFirst()
				while (!hostCursor.isAfterLast)
				{
					val domain = hostCursor.getString(0)
					result.add(domain)
					hostCursor.moveToNext()
				}
			}
			hostCursor?.close()
		}
		catch (e: Exception)
		{
			WelderexLogApi.exception(TAG, e)
		}
		finally
		{
			WelderexLogApi.dLog("getDomains() ${result.joinToString(" ")}")
		}
		return result
	}

	// Matches rows whose domain or host equals the given host, with is_ipv6 passed as "1" or "0".
	// Returns null, not an empty list, when no row matches or the query fails.
	fun getIpList(api: String, host: String, isIpV6: Boolean): List<String>?
	{
		var ipList: MutableList<String>? = null
		try
		{
			val db = DatabaseHolder.instance.getDatabase(false)
			val cursor = db?.rawQuery(
					"SELECT ip FROM table_framework_aus_0004 " + "WHERE api=? and is_ipv6=? " + "and (domain=? or host=?) " + "and ip IS NOT NULL " + "ORDER BY priority DESC;",
					arrayOf(api, if (isIpV6) "1" else "0", host, host)
				)
			if (cursor != null && cursor.count > 0)
			{
				cursor.moveToFirst()
				ipList = mutableListOf()
				while (!cursor.isAfterLast)
				{
					val ip = cursor.getString(0)
					if (!ip.isNullOrEmpty())
						ipList.add(ip)
					cursor.moveToNext()
				}
			}
			cursor?.close()
		}
		catch (e: Exception)
		{
			WelderexLogApi.exception(TAG, e)
		}
		return ipList
	}

	// Only the first matching row is read; the query has no ORDER BY, so when several rows match,
	// SQLite decides which host is returned.
	fun getHost(api: String): String?
	{
		var host: String? = null
		try
		{
			val db = DatabaseHolder.instance.getDatabase(false)
			val cursor = db?.rawQuery("SELECT host FROM table_framework_aus_0004 WHERE api=? and host IS NOT NULL;", arrayOf(api))
			if (cursor != null && cursor.count > 0)
			{
				cursor.moveToFirst()
				host = cursor.getString(0)
			}
			cursor?.close()
		}
		catch (e: Exception)
		{
			WelderexLogApi.exception(TAG, e)
		}
		return host
	}

	// A query failure counts as zero rows, so the cache is then treated as not yet filled.
	fun isLocalInitialized(): Boolean
	{
		var count = 0
		try
		{
			val db = DatabaseHolder.instance.getDatabase(false)
			val cursor = db?.rawQuery("SELECT COUNT(*) FROM table_framework_aus_0004;", arrayOf())
			if (cursor != null && cursor.count > 0)
			{
				cursor.moveToFirst()
				count = cursor.getInt(0)
			}
			cursor?.close()
		}
		catch (e: Exception)
		{
			WelderexLogApi.exception(TAG, e)
			count = 0
		}

		WelderexLogApi.debug(TAG, "[dns] isLocalInitialized()" + ' ' + "count=$count")
		return count > 0
	}


	@Synchronized
	fun initIpPriorityData(
			ipPriorityInfoList: List<AppIpPriorityInfo>,
			isRemote: Boolean
	)
	{
		try
		{
			WelderexLogApi.dLog("[dns] initIpPriorityData() isRemote=$isRemote")
			// A remote list always overwrites the table; a local list is applied only while the
			// table is empty.
			if (!isRemote && isLocalInitialized())
			{
				WelderexLogApi.dLog("[dns] initIpPriorityData()" + ' ' + "local initialized")
				return
			}
			// An empty list leaves the existing rows in place instead of clearing them.
			if (ipPriorityInfoList.isNotEmpty())
			{
				val db = DatabaseHolder.instance.getDatabase(true)
				db?.beginTransaction()
				try
				{
				// The delete and the inserts share one transaction, so if an insert throws,
				// setTransactionSuccessful is never reached and the old rows are kept.
				db?.execSQL("DELETE FROM table_framework_aus_0004;")
				for (info in ipPriorityInfoList)
				{
					WelderexLogApi.debug(TAG, "[dns] initIpPriorityData() $info")
					db?.execSQL(
							"REPLACE INTO table_framework_aus_0004 " + "(api,domain,host,ip,is_ipv6,public_ip,priority) " + "VALUES(?,?,?,?,?,?,?);",
							arrayOf<Any?>(
									info.api,
									info.domain,
									info.host,
									info.ip,
									info.ipv6,
									"",
									info.priority
							       )
						)
				}

				db?.setTransactionSuccessful()
				}
				finally
				{
					db?.endTransaction()
				}
			}
		}
		catch (e: Exception)
		{
			WelderexLogApi.exception(TAG, e)
		}
	}
}
