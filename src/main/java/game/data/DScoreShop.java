package game.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A score shop (login "pvp_shop" bought with arena score, "tower_shop" with tower score), read by
 * MScoreShop. The user's state (actor "pvpShop" / "towerShop", int arrays) runs parallel to list:
 * 1 = that goods is bought, 0 = on sale; a refresh for gems puts every goods on sale again.
 */
public class DScoreShop {
	public List<goods> list = new ArrayList<goods>();

	/**
	 * Keys: "id" (sent to pvp_buy.php / tower_buy.php), "eid" (config id of the goods), "etype"
	 * (0 item, 1 equip, 2 gem), "num" (count given), "price" (score).
	 */
	public class goods {
		public int id, eid, etype, num, price;

		public goods(JSONObject json) {
			try {
				id = json.getInt("id");
				eid = json.getInt("eid");
				etype = json.getInt("etype");
				num = json.getInt("num");
				price = json.getInt("price");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A bad entry stops the loop; entries read before it are kept.
	 */
	public DScoreShop(JSONArray json) {
		try {
			for (int i = 0; i < json.length(); i++)
				list.add(new goods(json.getJSONObject(i)));
		} catch (Exception e) {
		}
	}
}
