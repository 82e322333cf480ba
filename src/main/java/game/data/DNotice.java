package game.data;

import org.json.JSONObject;

/**
 * A notice (通告) card (login "notice"). Keys: "id" (sent to notice.php), "name", "msg",
 * "level" (1..4).
 */
public class DNotice {
	public int id, level;
	public String name, msg;

	public DNotice(JSONObject json) {
		try {
			id = json.getInt("id");
			name = json.getString("name");
			msg = json.getString("msg");
			level = json.getInt("level");
		} catch (Exception e) {
		}
	}
}
