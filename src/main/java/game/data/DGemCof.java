package game.data;

import org.json.JSONObject;

/**
 * Gem config (login "gem"). Keys: "id", "name", "msg", "lv", "icon" (icon stem under icon/).
 */
public class DGemCof {
	public int id, lv;
	public String name, msg, icon;

	public DGemCof(JSONObject json) {
		try {
			id = json.getInt("id");
			name = json.getString("name");
			msg = json.getString("msg");
			lv = json.getInt("lv");
			icon = json.getString("icon");
		} catch (Exception e) {
		}
	}
}
