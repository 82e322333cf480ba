package game.data;

import org.json.JSONObject;

/**
 * A game server from the config host's "server" array. Keys: "id", "name", "type" (0 down for
 * maintenance, 1 busy, 2 new, 3 none), "url" (base address of its endpoints, ending in "/").
 */
public class DServer {
	public int id, type;
	public String name, url;

	public DServer(JSONObject json) {
		try {
			id = json.getInt("id");
			name = json.getString("name");
			type = json.getInt("type");
			url = json.getString("url");
		} catch (Exception e) {
		}
	}
}
