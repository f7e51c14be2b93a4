package welderex.hub;

import android.os.AsyncTask;

import com.welderex.framework.api.WelderexAppRequestApi;

/**
 * Runs the DataService work of one task type on a background thread and reports to the callback
 * on the main thread. Types: 1 sound download, 2 word lookup, 10 update check, 11 recommendations,
 * 19 buy role, 20 licence activation, 23 package list, 200 notebook sync, 301 licence info,
 * 10001 dictionary load.
 */
public class HttpTask extends AsyncTask<String, Void, HttpResponse> {

	public final int type;
	private final Object[] params;
	private AudioListener callback;

	public HttpTask(int type, AudioListener callback) {
		this(type, null, callback);
	}

	public HttpTask(int type, Object[] params, AudioListener callback) {
		this.type = type;
		this.params = params;
		this.callback = callback;
	}

	public void cancel() {
		callback = null;
		cancel(true);
	}

	@Override
	protected HttpResponse doInBackground(String... urls) {
		String url = urls != null && urls.length > 0 ? urls[0] : null;
		HttpResponse response = new HttpResponse();
		response.params = params;
		try {
			String data = null;
			if (type == 10 || type == 11 || type == 19 || type == 23) {
				// The buy-role URL is posted, as DataService posts it.
				data = WelderexAppRequestApi.Companion.request(url, false, type == 19);
				if (data == null) {
					return null;
				}
			}
			switch (type) {
			case 1:
				return DataService.downloadSound(url, response);
			case 2:
				return DataService.queryWord(response);
			case 10:
				return DataService.syncServerTime(data, response);
			case 11:
				return DataService.loadRecommendations(data, response);
			case 19:
				return DataService.applyUserRole(data, response, false);
			case 20:
				return DataService.activateTradeLicense(response);
			case 23:
				return DataService.saveCikuList(data, response);
			case 200:
				return DataService.syncData(response);
			case 301:
				return DataService.fetchTradeLicense(response);
			case 10001:
				return DataService.initDictionary(response);
			default:
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(HttpResponse response) {
		AudioListener cb = callback;
		if (cb == null) {
			return;
		}
		if (response == null) {
			cb.onTaskFailed(type);
		} else {
			cb.onTaskComplete(type, response);
		}
	}
}
