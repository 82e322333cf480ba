package game.data;

import org.json.JSONObject;

/**
 * A daily task (login "task", ordered by id from 1). Keys: "id" (sent to task_over.php), "name",
 * "tag" (key in the user's dayTask: mission, date, pk, shop, notice, study, equip, buy, tower,
 * gem, pay), "num" (target), "exp" (times the user's level), "add" (completion points).
 */
public class DDayTask {
	public int id, num, exp, add;
	public String name, tag;

	public DDayTask(JSONObject json) {
		try {
			id = json.getInt("id");
			name = json.getString("name");
			tag = json.getString("tag");
			num = json.getInt("num");
			exp = json.getInt("exp");
			add = json.getInt("add");
		} catch (Exception e) {
		}
	}
}
