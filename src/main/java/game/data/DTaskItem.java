package game.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Date progress at one place (actor and date.php "dateData1".."dateData4" entries). Keys: "id"
 * (date place, DMFrame.Chap.index), "mids" (ids of the date stories collected; 9 or more unlock
 * the bonus date).
 */
public class DTaskItem {
	public int id;
	public int[] mids = new int[0];

	public DTaskItem() {
	}

	public DTaskItem(JSONObject json) {
		try {
			id = json.getInt("id");
			JSONArray ja = json.getJSONArray("mids");
			mids = new int[ja.length()];
			for (int i = 0; i < mids.length; i++)
				mids[i] = ja.getInt(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Whether the mission has been collected here.
	 */
	public boolean find(int missionId) {
		for (int m : mids) {
			if (m == missionId)
				return true;
		}
		return false;
	}
}
