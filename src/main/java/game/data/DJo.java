package game.data;

import org.json.JSONObject;

/**
 * A game-server reply. Keys: "code" (1 ok, 201 no character yet, other = error) and "msg" (the
 * text to show; query.php sends an array here, read as its JSON text). Payload keys sit at the top
 * level of the same object.
 */
public class DJo {
	public int code;
	public String msg;
	/** The whole reply; null for "no reply". */
	public JSONObject json;

	/**
	 * No reply: code 0 and a message that can be shown.
	 */
	public DJo() {
		msg = "网络连接失败";
	}

	public DJo(JSONObject json) {
		this.json = json;
		code = json.optInt("code");
		msg = json.optString("msg");
	}
}
