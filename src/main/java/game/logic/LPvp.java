package game.logic;

import game.data.DJo;
import game.data.DPK;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Static wrappers around the arena (PvP) calls, in LUser's form: token first through LBase.Send,
 * the reply's keys copied into RV.User when its code is 1, msg toasted otherwise (LActive.ok). A
 * null reply gives false or null without a toast. Keys are read in the order written in each
 * Javadoc, in one try.
 */
public class LPvp {

	/**
	 * The arena list around the player, in the order shown. pk_list.php P: token. R: list (array of
	 * DPK objects {mc, type, actor}: type 0 a player with an actor object, 1 a rival with actor
	 * "x_name_lv", 2 the player), pkTimes (challenges left today), pvpScore. Null on failure.
	 */
	public static List<DPK> getList() {
		try {
			DJo jo = LActive.ok(LBase.Send("pk_list.php", "token", RV.token));
			if (jo != null) {
				List<DPK> list = new ArrayList<DPK>();
				JSONArray ja = jo.json.getJSONArray("list");
				for (int i = 0; i < ja.length(); i++)
					list.add(new DPK(ja.getJSONObject(i)));
				RV.User.pkTimes = jo.json.getInt("pkTimes");
				RV.User.pvpScore = jo.json.getInt("pvpScore");
				return list;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Buys one more challenge for 50 gems. pk_add.php P: token. R: gem, pkTimes.
	 */
	public static boolean getAdd() {
		try {
			DJo jo = LActive.ok(LBase.Send("pk_add.php", "token", RV.token));
			if (jo != null) {
				RV.User.gem = jo.json.getInt("gem");
				RV.User.pkTimes = jo.json.getInt("pkTimes");
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Reports a challenge against the rival ranked rank (its DPK.mc); result 0 = won (+5 score, the
	 * player takes the rank when it is better), 1 = lost (+1 score). Uses one challenge.
	 * pk.php P: token, rank, result. R: pkTimes, pvpScore, dayTask (its "pk" counter).
	 */
	public static boolean pk(int rank, int result) {
		try {
			DJo jo = LActive.ok(LBase.Send("pk.php", "token", RV.token, "rank", rank + "",
					"result", result + ""));
			if (jo != null) {
				RV.User.pkTimes = jo.json.getInt("pkTimes");
				RV.User.pvpScore = jo.json.getInt("pvpScore");
				RV.User.readDayTask(jo.json.getJSONObject("dayTask"));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Refreshes the PvP score shop for gems (as LUser.updateTowerShop; MScoreShop shows the price
	 * 20 + 20 × goodItems "pvpShop", the refreshes made today). pvp_shop_update.php P: token.
	 * R: gem, pvpShop (int array parallel to RV.pvpshop.list, 1 = bought; all 0 after a refresh),
	 * goodItems.
	 */
	public static boolean updateShop() {
		try {
			DJo jo = LActive.ok(LBase.Send("pvp_shop_update.php", "token", RV.token));
			if (jo != null) {
				RV.User.gem = jo.json.getInt("gem");
				RV.User.pvpShop = LActive.ints(jo.json.getJSONArray("pvpShop"));
				RV.User.readGoodS(jo.json.getJSONObject("goodItems"));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Buys PvP shop goods id (DScoreShop.goods.id) once with arena score (its price), as
	 * LUser.buyGoods. pvp_buy.php P: token, id. R: item, pvpScore, pvpShop.
	 */
	public static boolean buyGoods(int id) {
		try {
			DJo jo = LActive.ok(LBase.Send("pvp_buy.php", "token", RV.token, "id", id + ""));
			if (jo != null) {
				RV.User.readItems(jo.json.getJSONArray("item"));
				RV.User.pvpScore = jo.json.getInt("pvpScore");
				RV.User.pvpShop = LActive.ints(jo.json.getJSONArray("pvpShop"));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
