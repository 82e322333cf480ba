package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Equipment config (login "equip"). Keys: "id", "name", "msg", "lv" (1..6), "pic" (icon stem under
 * icon/), "part" (slot), "ary" (up to 6 base stats: 体能, 颜值, 才艺, 造型, 人气, 活跃).
 */
public class DEquipCof {
	public int id, lv, part;
	public String name, msg, pic;
	public int[] ary;

	public DEquipCof(JSONObject json) {
		try {
			id = json.getInt("id");
			name = json.getString("name");
			msg = json.getString("msg");
			lv = json.getInt("lv");
			pic = json.getString("pic");
			part = json.getInt("part");
			JSONArray ja = json.getJSONArray("ary");
			ary = new int[ja.length()];
			for (int i = 0; i < ary.length; i++)
				ary[i] = ja.getInt(i);
		} catch (Exception e) {
		}
	}
}
