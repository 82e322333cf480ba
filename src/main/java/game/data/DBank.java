package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Growth fund (login "bank"): an array of {"lv" (level needed), "gem" (diamonds paid)}, parallel
 * to the user's timesAction.jijing, at least 6 rows.
 */
public class DBank {
	public bank[] banks;

	public class bank {
		public int lv, gem;

		public bank(JSONObject json) {
			try {
				lv = json.getInt("lv");
				gem = json.getInt("gem");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A bad entry leaves its slot and later ones null.
	 */
	public DBank(JSONArray json) {
		banks = new bank[json.length()];
		try {
			for (int i = 0; i < banks.length; i++)
				banks[i] = new bank(json.getJSONObject(i));
		} catch (Exception e) {
		}
	}
}
