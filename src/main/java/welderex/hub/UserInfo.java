package welderex.hub;

/**
 * A user who holds a dictionary certificate: the auth token for signed queries, and whether that
 * user is no longer the logged-in one.
 */
public class UserInfo {
	public boolean expired;
	public String token;
}
