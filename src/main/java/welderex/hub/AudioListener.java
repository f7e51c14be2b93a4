package welderex.hub;

/**
 * Receives the result of an {@link HttpTask} on the main thread.
 */
public interface AudioListener {

	void onTaskComplete(int taskType, HttpResponse response);

	void onTaskFailed(int taskType);
}
