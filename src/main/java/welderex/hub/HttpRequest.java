package welderex.hub;

/**
 * The response kinds a request reports through RequestCallback.
 */
public class HttpRequest {
	/** A plain response. */
	public static class ApiResponse {
	}

	/** A response in the alternate form. */
	public static class AlternateResponse {
	}
}
