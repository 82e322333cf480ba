/*
 * Holds client settings published by the server; ver_code is read from "ver_android" and game_url
 * from "game_url_other".
 */
package game.data;

import org.json.JSONObject;

public class DServerCof {
	public int ver_code, ver_res;
	public String game_url, upyun, qq, qqqun, notice, share, qqVip;

	/**
	 * A missing key stops parsing silently, so every field after it stays 0 or null.
	 */
	public DServerCof(JSONObject json) {
		try {
			ver_res = json.getInt("ver_res");
			ver_code = json.getInt("ver_android");
			game_url = json.getString("game_url_other");
			upyun = json.getString("upyun");
			qq = json.getString("qq");
			qqVip = json.getString("qqvip");
			qqqun = json.getString("qqqun");
			notice = json.getString("notice");
			share = json.getString("share");
		} catch (Exception e) {

		}
	}

}
