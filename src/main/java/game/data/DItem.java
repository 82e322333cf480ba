/*
 * Holds one inventory entry read from JSON (id, count, kind code and kind-specific fields) and
 * finds its static config record by id in the RV lists. Each lookup only answers for its own kind
 * code: 0 item, 1 equipment, 2 gem, 3 dress. getPowLv and getPowSLv compute six attribute values
 * from the equipment config's base array, a growth table picked by the config's lv, and a star
 * percentage bonus. The lookups scan lists that LBase.Login fills, so they return null before
 * login.
 */
package game.data;

import game.root.RV;

import org.json.JSONObject;

public class DItem {
	public int id, num, type, sLv, lv, exp;
	public String one;

	/**
	 * Keys are read in order and any exception is swallowed, so fields read before a missing key
	 * keep their values and later ones stay 0 or null; for example, a type 1 entry without "lv"
	 * still has one and sLv set but lv 0.
	 */
	public DItem(JSONObject json) {
		try {
			id = json.getInt("id");
			num = json.getInt("num");
			type = json.getInt("type");
			// Only kinds 1 and 2 carry extra fields; every other kind keeps just id, num and type.
			if (type == 1) {// 装备
				one = json.getString("one");
				sLv = json.getInt("sLv");
				lv = json.getInt("lv");
			} else if (type == 2) {// 宝石
				one = json.getString("one");
				exp = json.getInt("exp");
			}
		} catch (Exception e) {
		}
	}

	public DItem() {
	}

	/**
	 * 对应编号服饰配置
	 */
	public DDressCof fDr() {
		// Returns the first dress config with a matching id, or null when the kind is not 3 or no
		// id matches; the other lookups below follow the same rule for their own kind.
		if (type == 3) {
			for (DDressCof dc : RV.dressCof) {
				if (dc.id == id)
					return dc;
			}
		}
		return null;
	}

	/**
	 * 物品形象
	 */
	public DItemCof fIT() {
		if (type == 0) {
			for (DItemCof ec : RV.itemCofs) {
				if (ec.id == id)
					return ec;
			}
		}
		return null;
	}

	/**
	 * 对应编号宝石形象
	 */
	public DGemCof fGC() {
		if (type == 2) {
			for (DGemCof dgc : RV.gemCofs) {
				if (dgc.id == id) {
					return dgc;
				}
			}
		}
		return null;
	}

	/**
	 * 对应编号装备形象
	 */
	public DEquipCof fEQ() {
		if (type == 1) {
			for (DEquipCof ec : RV.equipCofs) {
				if (ec.id == id)
					return ec;
			}
		}
		return null;
	}

	public int[] getPowLv(int zlv) {
		int[] pow = new int[6];
		DEquipCof dec = fEQ();
		// [属性][等级]
		int[][] rows = { { 0, 2, 5, 10, 20, 40 }, { 0, 3, 6, 12, 24, 48 },
				{ 0, 4, 8, 16, 32, 64 }, { 0, 1, 2, 3, 6, 12 },
				{ 0, 1, 2, 4, 8, 16 }, { 0, 1, 3, 5, 10, 20 } };
		// 升星
		int[] starRows = { 1, 3, 6, 9, 12, 15 };

		// Each positive base value grows by its row entry times (zlv - 1) and is then scaled by
		// the star bonus; for example, dec.lv 2, ary[0] 50, zlv 3 and sLv 2 give 50 + 2*2 = 54,
		// then f = (100 + 3*2)/100 = 1.06, so the value is 57. dec.lv selects the column, so it
		// must be 1 to 6, and at dec.lv 1 the growth is always 0.
		for (int i = 0; i < dec.ary.length; i++) {
			if (dec.ary[i] > 0) {
				pow[i] = dec.ary[i] + rows[i][dec.lv - 1] * (zlv - 1);
				float f = (100f + (starRows[dec.lv - 1] * sLv) * 1f) / 100f;
				// The compound multiply casts the float product back to int and truncates it, so
				// 57.24 becomes 57.
				pow[i] *= f;
			} else
				pow[i] = 0;
		}
		return pow;
	}

	/**
	 * Same shape as getPowLv with the roles swapped: growth uses this item's own lv - 1 and the
	 * star bonus uses the zlv argument. For example, at dec.lv 1 growth is 0 and the value is
	 * ary[i] * (100 + zlv)/100, truncated.
	 */
	public int[] getPowSLv(int zlv) {
		int[] pow = new int[6];
		DEquipCof dec = fEQ();
		// [属性][等级] 强化
		int[][] rows = { { 0, 6, 12, 24, 48, 96 }, { 0, 2, 4, 8, 16, 32 },
				{ 0, 7, 15, 30, 60, 120 }, { 0, 2, 4, 8, 16, 32 },
				{ 0, 7, 15, 30, 60, 120 }, { 0, 3, 6, 12, 24, 48 } };
		// 升星
		int[] starRows = { 1, 3, 6, 9, 12, 15 };

		for (int i = 0; i < dec.ary.length; i++) {
			if (dec.ary[i] > 0) {
				pow[i] = dec.ary[i] + rows[i][dec.lv - 1] * (lv - 1);
				float f = (100f + (starRows[dec.lv - 1] * zlv) * 1f) / 100f;
				pow[i] *= f;
			} else
				pow[i] = 0;
		}
		return pow;
	}

}
