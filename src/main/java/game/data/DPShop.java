package game.data;

import org.json.JSONObject;

/**
 * Lucky-bag pack (login "pshop"). Keys: "id" (sent to shop_buy.php), "eid" (item config id),
 * "price" (diamonds), "yprice" (former price, shown).
 */
public class DPShop {
	public int id, eid, price, yprice;

	public DPShop(JSONObject json) {
		try {
			id = json.getInt("id");
			eid = json.getInt("eid");
			price = json.getInt("price");
			yprice = json.getInt("yprice");
		} catch (Exception e) {
		}
	}
}
