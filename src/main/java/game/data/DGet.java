package game.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A reward or material list: a JSON array of {"id","type","num"}, type as in DItem (0 item,
 * 1 equip, 2 gem, 3 dress).
 */
public class DGet {
	public List<item> list = new ArrayList<item>();

	public class item {
		public int id, type, num;

		public item(JSONObject json) {
			try {
				id = json.getInt("id");
				type = json.getInt("type");
				num = json.getInt("num");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A bad entry stops the loop; entries read before it are kept.
	 */
	public DGet(JSONArray json) {
		try {
			for (int i = 0; i < json.length(); i++)
				list.add(new item(json.getJSONObject(i)));
		} catch (Exception e) {
		}
	}
}
