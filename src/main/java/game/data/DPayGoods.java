package game.data;

import org.json.JSONObject;

/**
 * Recharge goods (login "goods"). Keys: "id" (1 month card, 2 small month card, 3 lifetime
 * card), "price" (yuan), "name", "msg" (lines split by a literal \n), "pic" (file under pay/,
 * with extension), "groom" (1 = featured). Entries that are not featured come after the first
 * three.
 */
public class DPayGoods {
	public int id, price, groom;
	public String name, msg, pic;

	public DPayGoods(JSONObject json) {
		try {
			id = json.getInt("id");
			price = json.getInt("price");
			name = json.getString("name");
			msg = json.getString("msg");
			pic = json.getString("pic");
			groom = json.getInt("groom");
		} catch (Exception e) {
		}
	}
}
