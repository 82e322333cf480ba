package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's state in one activity (actor and pay.php "activity" entries). Keys: "id", "get"
 * (per tier of DActivityCof.actItem.items, 0 = not claimed), "cost" (amount reached).
 */
public class DActivity {
	public int id, cost;
	public int[] get;

	public DActivity(JSONObject json) {
		try {
			id = json.getInt("id");
			JSONArray ja = json.getJSONArray("get");
			get = new int[ja.length()];
			for (int i = 0; i < get.length; i++)
				get[i] = ja.getInt(i);
			cost = json.getInt("cost");
		} catch (Exception e) {
		}
	}
}
