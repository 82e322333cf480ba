package game.data;

import org.json.JSONObject;

/**
 * A letter (query.php "msg" entries). Keys: "id" (sent to letter.php), "title", "msg" (the text),
 * "get" (attachments, an array of {id,type,num}; may be empty).
 */
public class DLetter {
	public int id;
	public String title, msg;
	public DGet get;

	public DLetter(JSONObject json) {
		try {
			id = json.getInt("id");
			title = json.getString("title");
			msg = json.getString("msg");
			get = new DGet(json.getJSONArray("get"));
		} catch (Exception e) {
		}
	}
}
