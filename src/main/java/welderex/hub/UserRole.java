package welderex.hub;

/**
 * The buy-role answer for a user: type 1 without a purchase record, 2 with one (then orderNo and
 * source are set); state is the server's "msg" ("1" = licensed).
 */
public class UserRole {
	public int type;
	public String state;
	public String orderNo;
	public String source;
}
