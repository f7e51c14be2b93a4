/*
 * Static wrappers that pass the current login user's uid, looked up on each call, and a data tag
 * to PageDurationDao to read or store sync data; resolveServerTag only delegates to
 * SyncVersionStore.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAccountApi
import org.json.JSONObject

class UserDataStore
{
	companion object
	{
		fun resolveServerTag(serverTag: String?): String
		{
			return SyncVersionStore.getUserTag(serverTag)
		}

		fun getData(dataTag: String): JSONObject
		{
			return PageDurationDao.buildUserSyncData(WelderexAppAccountApi.getCurrentLoginUserUid(), dataTag)
		}

		fun putData(sdata: JSONObject, dataTag: String)
		{
			PageDurationDao.handleHistorySyncData(sdata, WelderexAppAccountApi.getCurrentLoginUserUid(), dataTag)
		}
	}
}
