package game.logic;

import cedong.time.games.muse.MainActivity;

import game.data.DActivity;
import game.data.DGet;
import game.data.DJo;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers around the activity, gift, sign-in and exchange calls, in LUser's form: each
 * sends token first through LBase.Send, copies the reply's keys into RV.User when its code is 1 and
 * toasts msg otherwise. A null reply gives false or null without a toast. Keys are read in the
 * order written in each Javadoc, in one try, so a missing key stops the rest and fails the call.
 * <p>
 * The reward claims end with the reward block, read by readGet: {@code gem}, {@code money},
 * {@code energy} (ints, the new totals), {@code get} (array of {id,type,num}, the reward shown to
 * the player and returned as a DGet) and {@code item} (the whole bag after the reward).
 */
public class LActive {

	/**
	 * The reply when its code is 1; otherwise its msg is toasted and null is returned.
	 */
	static DJo ok(JSONObject json) {
		if (json == null)
			return null;
		DJo jo = new DJo(json);
		if (jo.code == 1)
			return jo;
		MainActivity.ShowToast(jo.msg);
		return null;
	}

	/**
	 * Reads the reward block: gem, money, energy, get, item.
	 */
	static DGet readGet(JSONObject json) throws JSONException {
		RV.User.gem = json.getInt("gem");
		RV.User.money = json.getInt("money");
		RV.User.energy = json.getInt("energy");
		DGet get = new DGet(json.getJSONArray("get"));
		RV.User.readItems(json.getJSONArray("item"));
		return get;
	}

	static int[] ints(JSONArray ja) throws JSONException {
		int[] a = new int[ja.length()];
		for (int i = 0; i < a.length; i++)
			a[i] = ja.getInt(i);
		return a;
	}

	/**
	 * Invests in the growth fund (1000 gems, VIP 2; ABank checks both first).
	 * bank_open.php P: token. R: gem, openBank (1 = invested).
	 */
	public static boolean bankOpen() {
		try {
			DJo jo = ok(LBase.Send("bank_open.php", "token", RV.token));
			if (jo != null) {
				RV.User.gem = jo.json.getInt("gem");
				RV.User.openBank = jo.json.getInt("openBank");
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Claims growth-fund reward index, the 0-based index into RV.bank.banks (its gem, once
	 * RV.User.level reaches its lv). bank.php P: token, index. R: gem, jijing (int array parallel to
	 * RV.bank.banks, 1 = claimed → RV.User.timesAction.jijing).
	 */
	public static boolean bank(int index) {
		try {
			DJo jo = ok(LBase.Send("bank.php", "token", RV.token, "index", index + ""));
			if (jo != null) {
				RV.User.gem = jo.json.getInt("gem");
				RV.User.timesAction.jijing = ints(jo.json.getJSONArray("jijing"));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Claims the daily VIP gift (RV.vips.get(vipLevel).day; allowed while vipItemTimes is 1).
	 * pay_day.php P: token. R: vipItemTimes (0 once claimed), then the reward block.
	 */
	public static DGet payDay() {
		try {
			DJo jo = ok(LBase.Send("pay_day.php", "token", RV.token));
			if (jo != null) {
				RV.User.vipItemTimes = jo.json.getInt("vipItemTimes");
				return readGet(jo.json);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Exchanges gems: type 1 for 120 energy, 2 for gold, 3 for one date. Prices and daily limits
	 * are those SMain/SDate show (goodItems counters "energy", "money", "date" count the exchanges
	 * made today). exchange.php P: token, type. R: gem, money, energy, dateTimes, goodItems.
	 */
	public static boolean exchange(int type) {
		try {
			DJo jo = ok(LBase.Send("exchange.php", "token", RV.token, "type", type + ""));
			if (jo != null) {
				RV.User.gem = jo.json.getInt("gem");
				RV.User.money = jo.json.getInt("money");
				RV.User.energy = jo.json.getInt("energy");
				RV.User.dateTimes = jo.json.getInt("dateTimes");
				RV.User.readGoodS(jo.json.getJSONObject("goodItems"));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Signs in for day (1-based day of the month; past days need VIP 5), rewarding
	 * RV.sgin.get(day-1). sgin.php P: token, day. R: sgin (int array, one per day of the month,
	 * 1 = signed), item.
	 */
	public static boolean sgin(int day) {
		try {
			DJo jo = ok(LBase.Send("sgin.php", "token", RV.token, "day", day + ""));
			if (jo != null) {
				RV.User.sgin = ints(jo.json.getJSONArray("sgin"));
				RV.User.readItems(jo.json.getJSONArray("item"));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Claims the energy meal. The server opens one at lunch and one at dinner (ATl states
	 * 12:00-14:00 and 18:00-20:00) and reports hi = 1 (query.php "hi") while one is open and not
	 * taken. tl.php P: token. R: hi (0 once taken → timesAction.hi), tl (meals taken today →
	 * timesAction.tl), then the reward block.
	 */
	public static DGet tl() {
		try {
			DJo jo = ok(LBase.Send("tl.php", "token", RV.token));
			if (jo != null) {
				RV.User.timesAction.hi = jo.json.getInt("hi");
				RV.User.timesAction.tl = jo.json.getInt("tl");
				return readGet(jo.json);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Claims today's month-card reward: type 0 the month card (pay goods 1, mCardL), 1 the small
	 * month card (pay goods 2, mCardMinL). A flag is 1 while the card is held and today's reward
	 * is not taken, else 0. mcard.php P: token, type. R: mCardL, mCardMinL, then the reward block.
	 */
	public static DGet mCard(int type) {
		try {
			DJo jo = ok(LBase.Send("mcard.php", "token", RV.token, "type", type + ""));
			if (jo != null) {
				RV.User.mCardL = jo.json.getInt("mCardL");
				RV.User.mCardMinL = jo.json.getInt("mCardMinL");
				return readGet(jo.json);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Claims today's lifetime-card reward (pay goods 3). mCardAllL is 0 without the card, 1 while
	 * today's reward is not taken, 2 once it is. mcard_all.php P: token. R: mCardAllL, then the
	 * reward block.
	 */
	public static DGet mCardAll() {
		try {
			DJo jo = ok(LBase.Send("mcard_all.php", "token", RV.token));
			if (jo != null) {
				RV.User.mCardAllL = jo.json.getInt("mCardAllL");
				return readGet(jo.json);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Draws the lottery (prizes from login "lb"). laba = [stage, time of the last draw in RV.time's
	 * base]; a draw is allowed when stage > 5 or RV.time - time > {0,300,600,1200,3600,7200}[stage]
	 * (as SActivity's badge), and each draw sets time to now and raises stage by one.
	 * laba.php P: token. R: laba (2 ints → timesAction.laba), then the reward block.
	 */
	public static DGet laba() {
		try {
			DJo jo = ok(LBase.Send("laba.php", "token", RV.token));
			if (jo != null) {
				RV.User.timesAction.laba = ints(jo.json.getJSONArray("laba"));
				return readGet(jo.json);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Claims tier index (0-based into the actItem's items, parallel to DActivity.get) of activity
	 * id (DActivityCof.actItem.id); allowed while get[index] is 0 and DActivity.cost is above the
	 * tier's cost. activity.php P: token, id, index. R: activity (array of the user's DActivity
	 * objects {id,cost,get[]}, replacing RV.User.activity; get[index] becomes 1), then the reward
	 * block.
	 */
	public static DGet activity(int id, int index) {
		try {
			DJo jo = ok(LBase.Send("activity.php", "token", RV.token, "id", id + "", "index",
					index + ""));
			if (jo != null) {
				// A new list is swapped in, as the hub reads the old one every frame.
				List<DActivity> list = new ArrayList<DActivity>();
				JSONArray ja = jo.json.getJSONArray("activity");
				for (int i = 0; i < ja.length(); i++)
					list.add(new DActivity(ja.getJSONObject(i)));
				RV.User.activity = list;
				return readGet(jo.json);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Claims the seven-day gift of day (1-based, reward RV.seven.get(day-1)). seven.php P: token,
	 * day. R: seven (7 day states → timesAction.seven: 0 not reached, 1 claimable, 2 claimed),
	 * then the reward block.
	 */
	public static DGet seven(int day) {
		try {
			DJo jo = ok(LBase.Send("seven.php", "token", RV.token, "day", day + ""));
			if (jo != null) {
				RV.User.timesAction.seven = ints(jo.json.getJSONArray("seven"));
				return readGet(jo.json);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Claims the first-recharge gift (fp: 0 no recharge yet, 1 claimable, 2 claimed).
	 * first_pay.php P: token. R: fp, then the reward block.
	 */
	public static DGet firstPay() {
		try {
			DJo jo = ok(LBase.Send("first_pay.php", "token", RV.token));
			if (jo != null) {
				RV.User.fp = jo.json.getInt("fp");
				return readGet(jo.json);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Claims the daily first-recharge gift (dfp: 0 no recharge today, 1 claimable, 2 claimed).
	 * dfirst_pay.php P: token. R: dfp, then the reward block.
	 */
	public static DGet dFirstPay() {
		try {
			DJo jo = ok(LBase.Send("dfirst_pay.php", "token", RV.token));
			if (jo != null) {
				RV.User.dfp = jo.json.getInt("dfp");
				return readGet(jo.json);
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Redeems a gift code. code.php P: token, code. R: the reward block.
	 */
	public static DGet code(String code) {
		try {
			DJo jo = ok(LBase.Send("code.php", "token", RV.token, "code", code));
			if (jo != null)
				return readGet(jo.json);
		} catch (Exception e) {
		}
		return null;
	}
}
