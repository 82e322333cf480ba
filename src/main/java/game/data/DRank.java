package game.data;

import org.json.JSONObject;

/**
 * A ranking row (rank.php "rank", best first). type as sent: 1 level ranking, 2 ability (星实力)
 * ranking, 3 arena score (pvpScore) ranking. Keys: "name", "value" (the ranked figure).
 */
public class DRank {
	public int type, value;
	public String name;

	public DRank(JSONObject json, int type) {
		this.type = type;
		try {
			name = json.getString("name");
			value = json.getInt("value");
		} catch (Exception e) {
		}
	}
}
