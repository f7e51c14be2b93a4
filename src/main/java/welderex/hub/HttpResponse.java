package welderex.hub;

/**
 * Result of one {@link HttpTask}: the task's params, the status DataService set and its result.
 */
public class HttpResponse {

	public boolean handled;
	public String status;
	public Object[] params;
	public Object result;
}
