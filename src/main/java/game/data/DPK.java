/*
 * Describes one opponent entry whose source depends on its type code: 0 is a real player built
 * from a nested actor object, 1 is a monster described by an underscore-separated string, and any
 * other code takes the current user's values from RV.User. getAB gives an ability score for each
 * kind.
 */
package game.data;

import game.root.RV;

import org.json.JSONObject;

public class DPK {
	public int type, lv, mc, vipLv, ab;
	public DActor actor;
	public String name;

	public DPK(JSONObject json) {
		try {
			mc = json.getInt("mc");
			type = json.getInt("type");
			if (type == 0) {// 真实玩家
				actor = new DActor(json.getJSONObject("actor"), true);
				name = actor.name;
				lv = actor.level;
				vipLv = actor.vipLevel;
			} else if (type == 1) {// 怪
				// The string is split on "_": the second part is the name and the third part is
				// the level.
				String[] nr = json.getString("actor").split("_");
				name = nr[1];
				lv = Integer.valueOf(nr[2]);
				vipLv = 0;
			} else {// 自己
				name = RV.User.name;
				lv = RV.User.level;
				vipLv = RV.User.vipLevel;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Type 2 returns the user's stored ability, type 0 the parsed actor's, type 1 a value computed
	 * from lv, and any other code 0.
	 */
	public int getAB() {
		if (type == 2) {
			return RV.User.ability;
		} else if (type == 1) {
			int[] base = { 100, 2, 24, 48, 2, 6, 10, 10 };
			int[] addBase = { 162, 4, 40, 80, 3, 6, 10, 10 };
			float[] f = { 0.6f, 2.4f, 1.8f, 0.7f, 5f, 3f, 10f, 8f };

			int ability = 0;
			for (int i = 0; i < base.length; i++) {
				// The += on an int truncates the running sum after each stat; at lv 1 the first
				// term is 100 + 162*0.6 = 197.2, which adds 197.
				ability += base[i] + addBase[i] * lv * f[i];
			}
			return ability;
		} else if (type == 0) {
			return actor.ability;
		} else {
			return 0;
		}
	}

}
