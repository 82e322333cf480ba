package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity configuration (login "activity"): an array of {"id", "type" (0 buy, 1 cost, other),
 * "items": [{"cost"} tier thresholds, in the order of the user's DActivity.get]}.
 */
public class DActivityCof {
	public actItem[] acts;

	public class actItem {
		public int id, type;
		public tier[] items;

		public actItem(JSONObject json) {
			try {
				id = json.getInt("id");
				type = json.getInt("type");
				JSONArray ja = json.getJSONArray("items");
				items = new tier[ja.length()];
				for (int i = 0; i < items.length; i++)
					items[i] = new tier(ja.getJSONObject(i));
			} catch (Exception e) {
			}
		}
	}

	/** One reward tier of an activity. */
	public class tier {
		public int cost;

		public tier(JSONObject json) {
			try {
				cost = json.getInt("cost");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A bad entry leaves its slot and later ones null.
	 */
	public DActivityCof(JSONArray json) {
		acts = new actItem[json.length()];
		try {
			for (int i = 0; i < acts.length; i++)
				acts[i] = new actItem(json.getJSONObject(i));
		} catch (Exception e) {
		}
	}
}
