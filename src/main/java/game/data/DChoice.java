package game.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Career lines (login "choice"): an array of at most 4 {"gem" (unlock price, 0 free), "lv"
 * (level needed, 9999 or more = not available)}, careers 1..4 (演员, 设计师, 时尚编辑, 经纪人) in order.
 */
public class DChoice {
	public List<choice> list = new ArrayList<choice>();

	public class choice {
		public int gem, lv;

		public choice(JSONObject json) {
			try {
				gem = json.getInt("gem");
				lv = json.getInt("lv");
			} catch (Exception e) {
			}
		}
	}

	public DChoice(JSONArray json) {
		try {
			for (int i = 0; i < json.length(); i++)
				list.add(new choice(json.getJSONObject(i)));
		} catch (Exception e) {
		}
	}

	public choice get(int i) {
		return list.get(i);
	}
}
