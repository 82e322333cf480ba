package game.data;

import org.json.JSONObject;

/**
 * An entry of the actor's "task" array. Keys: "id".
 */
public class DTask {
	public int id;

	public DTask(JSONObject json) {
		try {
			id = json.getInt("id");
		} catch (Exception e) {
		}
	}
}
