package game.data;

import game.root.RV;

import org.json.JSONObject;

/**
 * An equipment design (login "made"). Keys: "id" (design id, sent to make_equip.php, and the
 * config id of the equipment it makes), "item" (materials, type-0 items, as DGet reads them).
 * stutas is the user's state from the actor's "made" {id, status} entries: 0 not learned, 2 new,
 * other learned.
 */
public class DMade {
	public int id, stutas;
	public DGet item;

	public DMade(JSONObject json) {
		try {
			id = json.getInt("id");
			item = new DGet(json.getJSONArray("item"));
		} catch (Exception e) {
		}
	}

	/**
	 * Config of the equipment this design makes, or null.
	 */
	public DEquipCof fEQ() {
		for (DEquipCof ec : RV.equipCofs) {
			if (ec.id == id)
				return ec;
		}
		return null;
	}
}
