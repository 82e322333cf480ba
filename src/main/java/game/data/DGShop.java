package game.data;

import org.json.JSONObject;

/**
 * Shop goods (login "gshop" mall, "vshop" VIP mall). Keys: "id" (sent to shop_buy.php), "eid"
 * (config id of the good), "etype" (0 item, 1 equip, 2 gem), "price" (diamonds).
 */
public class DGShop {
	public int id, eid, etype, price;

	public DGShop(JSONObject json) {
		try {
			id = json.getInt("id");
			eid = json.getInt("eid");
			etype = json.getInt("etype");
			price = json.getInt("price");
		} catch (Exception e) {
		}
	}
}
