package game.data;

import org.json.JSONObject;

/**
 * Item config (login "item"). Keys: "id", "name", "msg", "lv" (1..6), "pic" (icon stem under
 * icon/), "code" (0 no action, 400..499 fragment, 900 design to learn, other = usable).
 */
public class DItemCof {
	public int id, lv, code;
	public String name, msg, pic;

	public DItemCof(JSONObject json) {
		try {
			id = json.getInt("id");
			name = json.getString("name");
			msg = json.getString("msg");
			lv = json.getInt("lv");
			pic = json.getString("pic");
			code = json.getInt("code");
		} catch (Exception e) {
		}
	}
}
