package game.data;

import org.json.JSONObject;

/**
 * A dress suit (login "suit"). Keys: "id".
 */
public class DSuit {
	public int id;

	public DSuit(JSONObject json) {
		try {
			id = json.getInt("id");
		} catch (Exception e) {
		}
	}
}
