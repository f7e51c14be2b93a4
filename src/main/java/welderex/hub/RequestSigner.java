package welderex.hub;

/**
 * Signs paid dictionary queries. The signing secret is not in the tree, so no signature is made:
 * sign answers null and the server refuses the request.
 */
public class RequestSigner {

	private static final RequestSigner instance = new RequestSigner();

	public static RequestSigner getInstance() {
		return instance;
	}

	/** Null: the signing secret is missing. */
	public String sign(String uid, String token, String langCodes, String version, String key, String caller, String timestamp) {
		return null;
	}

	/** The signing scheme version; 0 as no scheme is present. */
	public int getVersion() {
		return 0;
	}
}
