/*
 * Static SQLite helpers: fetching the application's open database, running optional create-table
 * and create-index statements, ending a transaction only if one is open, building a quoted
 * IN-list, and a cursor extension that runs a block on non-empty results and closes the cursor.
 * Failures in table creation and in ending a transaction are logged instead of thrown.
 */
package welderex.hub

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi

class DbHelper
{
	companion object
	{
		private val tag: Lazy<String> = lazy { DbHelper::class.java.simpleName }
		private val TAG: String
			get() = tag.value

		// Checking inTransaction first lets this run from a finally block whether or not
		// beginTransaction was reached.
		fun endTransactionSafely(db: SQLiteDatabase?)
		{
			if (db == null)
				return
			
			try
			{
				if (db.inTransaction())
					db.endTransaction()
			}
			catch (e: Exception)
			{
				WelderexLogApi.exception(TAG, e)
			}
		}

		// Returns true when both statements are null or empty, since nothing needs running.
		fun createTableAndIndex(db: SQLiteDatabase?, crtSql: String?, crtIndexSql: String? = null): Boolean
		{
			try
			{
				if (db == null)
					return false

				if (!crtSql.isNullOrEmpty())
					db.execSQL(crtSql)

				if (!crtIndexSql.isNullOrEmpty())
					db.execSQL(crtIndexSql)

				return true
			}
			catch (e: Exception)
			{
				WelderexLogApi.exception(TAG, e)
				return false
			}
		}

		// Null and empty entries are skipped: [a, null, o'k] gives ('a','o''k'), and an empty list
		// gives ().
		fun toSqlList(list: Iterable<String?>?): String?
		{
			if (list == null)
				return null

			val sb = StringBuilder()
			sb.append("(")
			// Single quotes are doubled so that values cannot break out of the SQL literal
			list.forEach { it1 -> if (!it1.isNullOrEmpty()) sb.append("'").append(it1.replace("'", "''")).append("'").append(",") }
			// Drop the trailing comma only when at least one value was added
			if (sb.endsWith(","))
				sb.deleteCharAt(sb.length - 1)
			sb.append(")")
			return sb.toString()
		}

		// The block is skipped when the cursor has zero rows, but any non-null cursor is still
		// closed.
		fun Cursor?.useCursor(block: ((Cursor) -> Unit)?)
		{
			val cursor = this
			if (null != cursor)
			{
				try
				{
					if (cursor.count > 0)
					{
						if (null != block)
							block(cursor)
					}
				}
				finally
				{
					cursor.close()
				}
			}
		}

		fun getDatabase(writable: Boolean): SQLiteDatabase?
		{
			return AppBaseApplication.application.getOpenDatabase(writable)
		}
	}
}
