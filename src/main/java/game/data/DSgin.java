package game.data;

import org.json.JSONObject;

/**
 * A monthly sign-in reward (login "sgin", one per day of the month, day 1 first). Keys: "id"
 * (item config id), "num".
 */
public class DSgin {
	public int id, num;

	public DSgin(JSONObject json) {
		try {
			id = json.getInt("id");
			num = json.getInt("num");
		} catch (Exception e) {
		}
	}
}
