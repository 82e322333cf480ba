/*
 * Static client for the game's HTTP API. Send builds a GET query from name/value pairs and returns
 * the parsed JSON. Each other method calls one endpoint, treats reply code 1 as success, shows the
 * reply message as a toast otherwise, and copies results into the shared RV state. Login has to
 * run first: it sets RV.SID, rebuilds every config list, creates RV.User and RV.token, and then
 * calls query. The query and share calls send that token.
 */
package game.logic;

import android.util.Log;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IVal;
import meltera.rt.IWeb;

import game.data.DActivityCof;
import game.data.DActor;
import game.data.DBank;
import game.data.DChoice;
import game.data.DDShop;
import game.data.DDayTask;
import game.data.DDressCof;
import game.data.DEquipCof;
import game.data.DGShop;
import game.data.DGemCof;
import game.data.DGet;
import game.data.DItemCof;
import game.data.DJo;
import game.data.DLb;
import game.data.DLetter;
import game.data.DMade;
import game.data.DNotice;
import game.data.DPShop;
import game.data.DPayGoods;
import game.data.DScoreShop;
import game.data.DServer;
import game.data.DSgin;
import game.data.DSuit;
import game.data.DTitle;
import game.data.DVip;
import game.root.RV;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LBase {
	/**
	 * Arguments alternate name, value; for example Send("x.php", "token", "t", "code", "5")
	 * requests baseUrl + "x.php?token=t&code=5". Only values are URL-encoded, and the leading "&"
	 * is cut off before "?" is prepended.
	 */
	public static JSONObject Send(String url, String... map) {
		String args = "";
		for (int i = 0; i < map.length; i++) {
			args += "&" + map[i] + "=" + URLEncoder.encode(map[i + 1]);
			i++;
		}
		args = args.substring(1);
		args = "?" + args;
		String u = RV.baseUrl + url + args;
		// 参数中含有 token，不写入日志
		if (IVal.DEBUG)
			Log.d("url", RV.baseUrl + url);
		// The URL is logged without its query string; callers treat a null result as no reply.
		return IWeb.getJsonObj(u);
	}

	/**
	 * 信件、轮播
	 */
	public static boolean query() {
		// Returns true only when the reply has code 1 and every key parses; any exception is
		// swallowed and gives false.
		boolean result = false;
		// 未登录放弃
		if (RV.User == null || RV.token == null)
			return false;
		try {
			JSONObject json = Send("query.php", "token", RV.token);
			if (json != null) {
				DJo jo = new DJo(json);
				if (jo.code == 1) {
					if (RV.letters == null) {
						RV.letters = new ArrayList<DLetter>();
					}
					// The lists are cleared in place rather than replaced, so any code holding the
					// same list objects sees the new content; on an error reply the old content
					// stays.
					RV.letters.clear();// 清除
					JSONArray jsl = jo.json.getJSONArray("msg");
					for (int i = 0; i < jsl.length(); i++) {
						RV.letters.add(new DLetter(jsl.getJSONObject(i)));
					}
					if (RV.tvs == null)
						RV.tvs = new ArrayList<String>();
					RV.tvs.clear();
					JSONArray tv = jo.json.getJSONArray("tv");
					for (int i = 0; i < tv.length(); i++) {
						RV.tvs.add(tv.getString(i));
					}
					// Stores the server's "hi" count on the user, then marks the query as done.
					RV.User.timesAction.hi = jo.json.getInt("hi");
					result = true;
				} else
					MainActivity.ShowToast(jo.msg);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean shareCreat() {
		// True only for a reply with code 1; a null reply gives false with no toast.
		boolean result = false;
		JSONObject json = Send("share_creat.php", "token", RV.token);
		if (json != null) {
			DJo jo = new DJo(json);
			if (jo.code != 1) {
				MainActivity.ShowToast(jo.msg);
			} else {
				result = true;
			}
		}
		return result;
	}

	public static DGet shareDo(String code) {
		DGet get = null;
		JSONObject json = Send("share_do.php", "token", RV.token, "code",
				code);
		if (json == null)
			return get;
		DJo jo = new DJo(json);
		if (jo.code != 1) {
			MainActivity.ShowToast(jo.msg);
		} else {
			try {
				// shareDo is stored before the reward and items are parsed, so a later parse error
				// returns null with that field already updated.
				RV.User.shareDo = jo.json.getInt("shareDo");
				get = new DGet(jo.json.getJSONArray("get"));
				RV.User.readItems(jo.json.getJSONArray("item"));
			} catch (JSONException e) {
				e.printStackTrace();
				get = null;
			}
		}
		return get;
	}

	/**
	 * 登录服务器并加载配置数据
	 */
	public static DJo Login(DServer server) {
		DJo jo = null;
		// The selected server and SID change before the request, so they stay changed even when
		// login fails.
		RV.selectServer = server;
		RV.SID = "" + server.id;
		JSONObject json = Send("login.php", "sid", RV.SID, "key",
				RV.save.oneID);
		if (json == null) {
			jo = new DJo();
		} else {
			jo = new DJo(json);
			try {
				// 清空数据
				RV.payGoods = new ArrayList<DPayGoods>();
				RV.vips = new ArrayList<DVip>();
				RV.dressCof = new ArrayList<DDressCof>();
				RV.gemCofs = new ArrayList<DGemCof>();
				RV.itemCofs = new ArrayList<DItemCof>();
				RV.equipCofs = new ArrayList<DEquipCof>();
				RV.suits = new ArrayList<DSuit>();
				RV.face = new HashMap<>();
				RV.gShops = new ArrayList<DGShop>();
				RV.vShops = new ArrayList<DGShop>();
				RV.pShops = new ArrayList<DPShop>();
				RV.notices = new ArrayList<DNotice>();
				RV.sgin = new ArrayList<DSgin>();
				RV.lbs = new ArrayList<DLb>();
				RV.dayTasks = new ArrayList<DDayTask>();
				RV.seven = new ArrayList<DGet>();
				RV.made = new ArrayList<DMade>();
				// 重新设置数据
				RV.bank = new DBank(jo.json.getJSONArray("bank"));
				RV.title = new DTitle(jo.json.getJSONArray("title"));
				RV.activityCof = new DActivityCof(jo.json
						.getJSONArray("activity"));
				// 任务
				JSONArray jsonseven = jo.json.getJSONArray("seven");
				for (int i = 0; i < jsonseven.length(); i++) {
					RV.seven.add(new DGet(jsonseven.getJSONArray(i)));
				}
				JSONArray jsontask = jo.json.getJSONArray("task");
				for (int i = 0; i < jsontask.length(); i++) {
					RV.dayTasks.add(new DDayTask(jsontask
							.getJSONObject(i)));
				}
				JSONArray jsonlb = jo.json.getJSONArray("lb");
				for (int i = 0; i < jsonlb.length(); i++) {
					RV.lbs.add(new DLb(jsonlb.getJSONObject(i)));
				}
				// 签到
				JSONArray jsonSgin = jo.json.getJSONArray("sgin");
				for (int i = 0; i < jsonSgin.length(); i++) {
					RV.sgin.add(new DSgin(jsonSgin.getJSONObject(i)));
				}
				// 公告
				JSONArray jsonNotice = jo.json.getJSONArray("notice");
				for (int i = 0; i < jsonNotice.length(); i++) {
					RV.notices.add(new DNotice(jsonNotice
							.getJSONObject(i)));
				}
				// Copies every string entry of the "face" object into RV.face under its own key.
				Iterator<String> keys = jo.json.getJSONObject("face").keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String val = jo.json.getJSONObject("face").getString(key);
					RV.face.put(key, val);
				}
				JSONArray jdress = jo.json.getJSONArray("dress_cof");
				for (int i = 0; i < jdress.length(); i++) {
					RV.dressCof.add(new DDressCof(jdress
							.getJSONObject(i)));
				}
				JSONArray jgem = jo.json.getJSONArray("gem");
				for (int i = 0; i < jgem.length(); i++) {
					RV.gemCofs.add(new DGemCof(jgem.getJSONObject(i)));
				}
				JSONArray jitem = jo.json.getJSONArray("item");
				for (int i = 0; i < jitem.length(); i++) {
					RV.itemCofs
							.add(new DItemCof(jitem.getJSONObject(i)));
				}
				JSONArray jequip = jo.json.getJSONArray("equip");
				for (int i = 0; i < jequip.length(); i++) {
					RV.equipCofs.add(new DEquipCof(jequip
							.getJSONObject(i)));
				}
				JSONArray jpay = jo.json.getJSONArray("goods");
				for (int i = 0; i < jpay.length(); i++) {
					RV.payGoods
							.add(new DPayGoods(jpay.getJSONObject(i)));
				}
				JSONArray jvip = jo.json.getJSONArray("vips");
				for (int i = 0; i < jvip.length(); i++) {
					RV.vips.add(new DVip(jvip.getJSONObject(i)));
				}
				JSONArray jsuit = jo.json.getJSONArray("suit");
				for (int i = 0; i < jsuit.length(); i++) {
					RV.suits.add(new DSuit(jsuit.getJSONObject(i)));
				}
				JSONArray jgshop = jo.json.getJSONArray("gshop");
				for (int i = 0; i < jgshop.length(); i++) {
					RV.gShops
							.add(new DGShop(jgshop.getJSONObject(i)));
				}
				JSONArray jvshop = jo.json.getJSONArray("vshop");
				for (int i = 0; i < jvshop.length(); i++) {
					RV.vShops
							.add(new DGShop(jvshop.getJSONObject(i)));
				}
				JSONArray jpshop = jo.json.getJSONArray("pshop");
				for (int i = 0; i < jpshop.length(); i++) {
					RV.pShops
							.add(new DPShop(jpshop.getJSONObject(i)));
				}
				//服饰商店
				JSONArray jdshop = jo.json.getJSONArray("dress_shop");
				RV.dShops=new DDShop(jdshop);
				
				// 竞技场商店
				RV.pvpshop = new DScoreShop(jo.json
						.getJSONArray("pvp_shop"));
				// 千层塔商店
				RV.towershop = new DScoreShop(jo.json
						.getJSONArray("tower_shop"));

				// 副本信息
				RV.missionB = new ArrayList<int[]>();
				// Keys minfo0 to minfo4 fill missionB in order, so missionB.get(i) comes from
				// "minfo" + i.
				for (int i = 0; i < 5; i++) {
					JSONArray jamis = jo.json.getJSONArray("minfo" + i);
					int length = jamis.length();
					int[] ary = new int[length];
					for (int j = 0; j < length; j++) {
						ary[j] = jamis.getInt(j);
					}
					RV.missionB.add(ary);
				}
				RV.dateB = new ArrayList<int[]>();
				// These keys start at 1, so dateB.get(0) comes from "datefo1" and dateB.get(3)
				// from "datefo4".
				for (int i = 0; i < 4; i++) {
					JSONArray jadas = jo.json.getJSONArray("datefo" + (i + 1));
					int length = jadas.length();
					int[] ary = new int[length];
					for (int j = 0; j < length; j++) {
						ary[j] = jadas.getInt(j);
					}
					RV.dateB.add(ary);
				}
				// 公告信息
				JSONArray jnots = jo.json.getJSONArray("noticefo");
				RV.noticeB = new int[jnots.length()];
				for (int i = 0; i < RV.noticeB.length; i++) {
					RV.noticeB[i] = jnots.getInt(i);
				}
				JSONArray jmades = jo.json.getJSONArray("made");
				for (int i = 0; i < jmades.length(); i++) {
					RV.made.add(new DMade(jmades.getJSONObject(i)));
				}
				RV.cmoney = jo.json.getInt("cmoney");
				RV.cenergy = jo.json.getInt("cenergy");
				RV.choice = new DChoice(jo.json.getJSONArray("choice"));

				// The user and token are set last so that query, which needs both, can run next;
				// query's result is ignored, so its failure does not fail the login.
				RV.User = new DActor(jo.json.getJSONObject("actor"),
						false);
				RV.token = jo.json.getString("token");
				RV.creatDate = jo.json.getInt("creat_date");
				query();// 登录完成则进行进行查询动作
			} catch (JSONException e) {
				e.printStackTrace();
				// A success reply that misses a key leaves the user unread, so it is no login.
				if (jo.code == 1)
					jo = new DJo();
			}
		}
		return jo;
	}

}
