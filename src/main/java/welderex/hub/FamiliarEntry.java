package welderex.hub;

/**
 * A row of the familiar table of scb.db: the familiarity level of a word for an account.
 */
public class FamiliarEntry {

	private int num;
	private String auth;
	private String uwid;
	private long time;
	private int level;
	private int stat;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getUwid() {
		return uwid;
	}

	public void setUwid(String uwid) {
		this.uwid = uwid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}
}
