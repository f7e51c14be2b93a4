package welderex.hub;

/** A download mirror of one package (a row of server_info). */
public class ServerInfo {
	public String baseUrl;
	public int status;
	public int speed;
}
