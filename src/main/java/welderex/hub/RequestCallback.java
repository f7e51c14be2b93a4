/*
 * Callback for an HTTP request, with one method per outcome: separate handlers for I/O, bad URL,
 * JSON, timeout and other errors, plus three response forms.
 */
package welderex.hub;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public interface RequestCallback {
	void onIoError(IOException ex);
	void onBadUrl(MalformedURLException ex);
	void onJsonError(JSONException ex);
	void onError(Exception ex);
	void onTimeout(SocketTimeoutException ex);
	void onResponse(HttpRequest.ApiResponse response);
	void onJsonResponse(JSONObject jobj);
	void onAlternateResponse(HttpRequest.AlternateResponse response);
}
