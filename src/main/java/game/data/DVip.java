package game.data;

import org.json.JSONObject;

/**
 * A VIP level (login "vips", ordered by level from 0). Keys: "id" (VIP gift buy id), "level",
 * "cost" (recharge needed, shown ×10 diamonds), "msg", "energy" and "money" (exchanges per day),
 * "show" (fashion ladder refreshes), "test" (free practice time), "task" (notices at once),
 * "date" (dates per day), "tl" (minutes per energy point, > 0), "day" (daily gift) and "shop"
 * (VIP gift pack), both arrays as DGet reads them.
 */
public class DVip {
	public int id, level, cost, energy, money, show, test, task, date, tl;
	public String msg;
	public DGet day, shop;

	public DVip(JSONObject json) {
		try {
			id = json.getInt("id");
			level = json.getInt("level");
			cost = json.getInt("cost");
			msg = json.getString("msg");
			energy = json.getInt("energy");
			money = json.getInt("money");
			show = json.getInt("show");
			test = json.getInt("test");
			task = json.getInt("task");
			date = json.getInt("date");
			tl = json.getInt("tl");
			day = new DGet(json.getJSONArray("day"));
			shop = new DGet(json.getJSONArray("shop"));
		} catch (Exception e) {
		}
	}
}
