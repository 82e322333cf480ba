/*
 * Builds one player record from a JSON object. The constructor reads keys in a fixed order into
 * fields, int arrays and lists of item, task and activity objects. For a non-PVP load it also
 * loads chapter data into shared RV fields and writes saved mission progress into them. Several
 * readers catch their own errors and keep what they read so far, but a missing required key aborts
 * the rest of the constructor. After loading, lookup methods search the lists, and the stat
 * getters combine base, flat and percent arrays.
 */
package game.data;

import meltera.rt.IRWFile;

import game.root.RV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DActor {

	public int uid;
	public String name;
	public String nickname;
	public int sid;
	public int money;
	public int gem;
	public int[] goodwill;
	public int[] gExpNow;
	public int[] gExpMax;
	public int[] pvpShop;
	public int[] towerShop;
	public int energy;
	public int energyMax;
	public int energyTime;
	public int[] choiceData;
	public int ability;
	public int level;
	public int expNow;
	public int expMax;
	public int[] pow;
	public int[] powAdd;
	public int[] powPercent;
	public int face;
	/**
	 * Keyed by the keys of the "equip" JSON object; empty when that object is missing or not an
	 * object.
	 */
	public Map<String, DItem> equip;
	public Map<String, DItem> dressEquip;
	public DJewel jewel;
	public List<DItem> item;
	public List<DItem> showDres;
	public int itemMax;
	public int title;
	public int choice;
	public List<DTaskItem> dateData1;
	public List<DTaskItem> dateData2;
	public List<DTaskItem> dateData3;
	public List<DTaskItem> dateData4;
	public int dateTimes;
	public int[] study;
	public int doStudy;
	public int studyTimes;
	public List<DTask> task;
	public int taskUpdate;
	public int[] sgin;
	public int pkTimes;
	public Map<String, Integer> dayTask;
	public int dayTaskAdd;
	public int[] dayTaskMark;
	public int openBank;
	/**
	 * Stays null when "timesAction" is missing, because the constructor catches that failure and
	 * assigns nothing.
	 */
	public TimeAction timesAction;
	public int[] moneyCard;
	public int gemCard;
	public int mCard;
	public int mCardMin;
	public int mCardL;
	public int mCardMinL;
	public int mCardAllL;
	public List<DActivity> activity;
	public int vipLevel;
	public int vipItemTimes;
	public int cost;
	public int outtime;
	public int fp;
	public int dfp;
	public int[] goodf;
	public Map<String, Integer> goodItems;
	public int towerIndex;
	public int towerMax;
	public int towerTimes;
	public int towerScore;
	public int pvpScore;
	public String shareCode;
	public int shareDo;
	public int hi;
	public int[] taskList;
	public int[] vipShop;

	public DActor() {
	}

	/**
	 * When isPVP is true, chapter files, missions and dateData1 to dateData4 are skipped, so those
	 * four lists stay null for this record.
	 */
	public DActor(JSONObject json, boolean isPVP) {
		// The four lists are created before any key is read, so they exist even if parsing stops
		// at the first missing key.
		try {
			item = new ArrayList<DItem>();
			showDres = new ArrayList<DItem>();
			task = new ArrayList<DTask>();
			activity = new ArrayList<DActivity>();
			uid = json.getInt("uid");
			name = json.getString("name");
			nickname = json.getString("nickname");
			sid = json.getInt("sid");
			money = json.getInt("money");
			gem = json.getInt("gem");
			// Each array field is sized from its JSON array before filling, so an empty JSON array
			// gives a zero-length array.
			goodwill = new int[json.getJSONArray("goodwill").length()];
			for (int i = 0; i < goodwill.length; i++)
				goodwill[i] = json.getJSONArray("goodwill").getInt(i);

			gExpNow = new int[json.getJSONArray("gExpNow").length()];
			for (int i = 0; i < gExpNow.length; i++)
				gExpNow[i] = json.getJSONArray("gExpNow").getInt(i);

			gExpMax = new int[json.getJSONArray("gExpMax").length()];
			for (int i = 0; i < gExpMax.length; i++)
				gExpMax[i] = json.getJSONArray("gExpMax").getInt(i);

			pvpShop = new int[json.getJSONArray("pvpShop").length()];
			for (int i = 0; i < pvpShop.length; i++)
				pvpShop[i] = json.getJSONArray("pvpShop").getInt(i);

			towerShop = new int[json.getJSONArray("towerShop").length()];
			for (int i = 0; i < towerShop.length; i++)
				towerShop[i] = json.getJSONArray("towerShop").getInt(i);

			energy = json.getInt("energy");
			energyMax = json.getInt("energyMax");
			// energyTime is optional: if the key is missing or not an int, it keeps its default of
			// 0.
			try {
				energyTime = json.getInt("energyTime");
			} catch (Exception e) {
			}
			choiceData = new int[json.getJSONArray("choiceData").length()];
			for (int i = 0; i < choiceData.length; i++)
				choiceData[i] = json.getJSONArray("choiceData").getInt(i);

			ability = json.getInt("ability");
			level = json.getInt("level");
			expNow = json.getInt("expNow");
			expMax = json.getInt("expMax");
			pow = new int[json.getJSONArray("pow").length()];
			for (int i = 0; i < pow.length; i++)
				pow[i] = json.getJSONArray("pow").getInt(i);
			// These readers catch their own errors, so a non-integer element leaves the rest of
			// the array as zeros.
			readPowAdd(json.getJSONArray("powAdd"));
			readPowPercent(json.getJSONArray("powPercent"));
			face = json.getInt("face");
			// getJSONObject throws when "equip" is missing, and this catch then installs an empty
			// map in its place.
			try {
				readEquip(json.getJSONObject("equip"));
			} catch (Exception e) {
				equip = new HashMap<String, DItem>();
			}
			try {
				readDressEquip(json.getJSONObject("dressEquip"));
			} catch (Exception e) {
				dressEquip = new HashMap<String, DItem>();
			}
			// The raw value is passed to DJewel unchanged, whatever its JSON type.
			jewel = new DJewel(json.get("jewel"));
			readItems(json.getJSONArray("item"));
			readDress(json.getJSONArray("showDress"));
			itemMax = json.getInt("itemMax");
			title = json.getInt("title");
			choice = json.getInt("choice");
			// RV.Frame must be loaded before readMission, because readMission looks up chapters
			// and data in it. If an IOException stops loading partway, readMission still runs with
			// whatever RV.Frame then holds.
			if (!isPVP) {
				try {
					RV.hi = new DSMS(new IRWFile(RV.fileList
							.get("data/MHi.mbf")));
					RV.HiFs = new DMFrame[4];
					// Loads MHiF1.mbf through MHiF4.mbf into slots 0 to 3.
					for (int i = 0; i < 4; i++) {
						RV.HiFs[i] = new DMFrame(
								new IRWFile(RV.fileList.get("data/MHiF"
										+ (i + 1) + ".mbf")));
					}
					// The path is built from choice; for example, choice 2 reads
					// "data/chap2/MFrame.mbf".
					RV.Frame = new DMFrame(
							new IRWFile(RV.fileList.get("data/chap"
									+ choice + "/" + "MFrame.mbf")));
					RV.SMS = new DSMS(new IRWFile(
							RV.fileList.get("data/chap" + choice + "/"
									+ "MSms.mbf")));
					RV.Story = new DStory(new IRWFile(
							RV.fileList.get("data/chap" + choice + "/"
									+ "DStory.cdgame")));
					RV.Battle = new DBattle(new IRWFile(
							RV.fileList.get("data/chap" + choice + "/"
									+ "MBattle.mbf")));
					// For chapter 0 no date files are read, so RV.dateFrame and RV.date keep their
					// earlier values.
					if (choice != 0) {
						RV.dateFrame = new DMFrame(
								new IRWFile(
										RV.fileList
												.get("data/chap" + choice + "/"
														+ "MDate.mbf")));
						RV.date = new DStory(new IRWFile(
								RV.fileList.get("data/chap" + choice
										+ "/" + "GDate.cdgame")));
					}
				} catch (IOException e) {
				}
				// readMission throws JSONException, so a missing "mission<choice>" array aborts
				// the constructor here, and the date lists and all later fields stay unset.
				readMission(json, choice);
				dateData1 = readDate(json.getJSONArray("dateData1"));
				dateData2 = readDate(json.getJSONArray("dateData2"));
				dateData3 = readDate(json.getJSONArray("dateData3"));
				dateData4 = readDate(json.getJSONArray("dateData4"));
			}
			dateTimes = json.getInt("dateTimes");
			// study always holds exactly two values; a JSON array with fewer than two elements
			// throws and stops parsing.
			study = new int[] { json.getJSONArray("study").getInt(0),
					json.getJSONArray("study").getInt(1) };
			doStudy = json.getInt("doStudy");
			studyTimes = json.getInt("studyTimes");
			int length = json.getJSONArray("task").length();
			for (int i = 0; i < length; i++) {
				task.add(new DTask(json.getJSONArray("task").getJSONObject(i)));
			}
			taskUpdate = json.getInt("taskUpdate");
			readTaskList(json.getJSONArray("taskList"));
			length = json.getJSONArray("sgin").length();
			sgin = new int[length];
			for (int i = 0; i < sgin.length; i++) {
				sgin[i] = json.getJSONArray("sgin").getInt(i);
			}
			// An empty "sgin" array is replaced by 31 zeros, so callers can still index it.
			if (sgin.length <= 0)
				sgin = new int[31];
			pkTimes = json.getInt("pkTimes");
			try {
				readDayTask(json.getJSONObject("dayTask"));
			} catch (Exception e) {
				dayTask = new HashMap<String, Integer>();
			}
			dayTaskAdd = json.getInt("dayTaskAdd");
			try {
				// A missing "dayTaskMark" gives three zeros; readDayTaskMark itself also keeps
				// three slots and leaves zeros past a short array.
				readDayTaskMark(json.getJSONArray("dayTaskMark"));
			} catch (Exception e) {
				dayTaskMark = new int[3];
			}
			openBank = json.getInt("openBank");
			try {
				timesAction = new TimeAction(
						json.getJSONObject("timesAction"));
			} catch (Exception e) {
			}
			// Fixed at two slots; a shorter JSON array leaves the trailing slot at 0.
			moneyCard = new int[2];
			JSONArray moneyCardArray = json.getJSONArray("moneyCard");
			for (int i = 0; i < moneyCardArray.length(); i++)
				moneyCard[i] = moneyCardArray.getInt(i);
			gemCard = json.getInt("gemCard");
			mCard = json.getInt("mCard");
			mCardMin = json.getInt("mCardMin");
			mCardL = json.getInt("mCardL");
			mCardMinL = json.getInt("mCardMinL");
			mCardAllL = json.getInt("mCardAllL");
			length = json.getJSONArray("activity").length();
			for (int i = 0; i < length; i++) {
				activity.add(new DActivity(json.getJSONArray("activity")
						.getJSONObject(i)));
			}
			vipLevel = json.getInt("vipLevel");
			vipItemTimes = json.getInt("vipItemTimes");
			cost = json.getInt("cost");
			outtime = json.getInt("outtime");
			fp = json.getInt("fp");
			dfp = json.getInt("dfp");
			goodf = new int[json.getJSONArray("goodf").length()];
			for (int i = 0; i < goodf.length; i++)
				goodf[i] = json.getJSONArray("goodf").getInt(i);
			try {
				readGoodS(json.getJSONObject("goodItems"));
			} catch (Exception e) {
				goodItems = new HashMap<String, Integer>();
			}
			readVipShop(json.getJSONArray("vipShop"));
			// This updates the shared RV.made entries, not fields of this record.
			readMade(json.getJSONArray("made"));
			towerIndex = json.getInt("towerIndex");
			towerMax = json.getInt("towerMax");
			towerTimes = json.getInt("towerTimes");
			towerScore = json.getInt("towerScore");
			pvpScore = json.getInt("pvpScore");
			shareCode = json.getString("shareCode");
			shareDo = json.getInt("shareDo");
			hi = json.getInt("hi");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces dayTask on each call. If a value is not an int, iteration stops and the pairs read
	 * before it are kept.
	 */
	public void readDayTask(JSONObject json) {
		dayTask = new HashMap<String, Integer>();
		try {
			Iterator<String> its = json.keys();
			while (its.hasNext()) {
				String key = its.next();
				int num = json.getInt(key);
				dayTask.put(key, num);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * For each JSON entry, every RV.made element with a matching id gets the status. Ids not
	 * present in RV.made are ignored, and no new elements are added.
	 */
	public void readMade(JSONArray ja) {
		int id = -1;
		int status = 0;
		try {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				id = jo.getInt("id");
				status = jo.getInt("status");
				for (int j = 0; j < RV.made.size(); j++) {
					if (RV.made.get(j).id == id)
						RV.made.get(j).stutas = status;
				}
			}
		} catch (Exception e) {

		}
	}

	public void readVipShop(JSONArray ja) {
		try {
			vipShop = new int[ja.length()];
			for (int i = 0; i < vipShop.length; i++)
				vipShop[i] = ja.getInt(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Always three slots, filled from the first three JSON elements.
	 */
	public void readDayTaskMark(JSONArray ja) {
		try {
			dayTaskMark = new int[3];
			for (int i = 0; i < dayTaskMark.length; i++)
				dayTaskMark[i] = ja.getInt(i);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 0 when the key is absent. goodItems must already exist, which holds once the
	 * constructor has passed the "goodItems" step.
	 */
	public int getGT(String key) {
		Integer val = goodItems.get(key);
		return val==null?0:val;
	}

	/**
	 * Returns the elements read up to the first bad one; it never returns null.
	 */
	public List<DTaskItem> readDate(JSONArray ja) {
		List<DTaskItem> dateData = new ArrayList<DTaskItem>();
		try {
			for (int i = 0; i < ja.length(); i++) {
				dateData.add(new DTaskItem(ja.getJSONObject(i)));
			}
		} catch (Exception e) {

		}
		return dateData;
	}

	/**
	 * The array is sized before the loop, so a bad element leaves that slot and the later ones at
	 * 0.
	 */
	public void readTaskList(JSONArray ja) {
		taskList = new int[ja.length()];
		try {
			for (int i = 0; i < ja.length(); i++)
				taskList[i] = ja.getInt(i);
		} catch (Exception e) {

		}
		return;
	}

	public void readGoodS(JSONObject json) {
		goodItems = new HashMap<String, Integer>();
		try {
			String key;
			int val;
			Iterator<String> its = json.keys();
			while (its.hasNext()) {
				key = its.next();
				val = json.getInt(key);
				goodItems.put(key, val);
			}
		} catch (Exception e) {
		}
	}

	public void readPowAdd(JSONArray ja) {
		try {
			powAdd = new int[ja.length()];
			for (int i = 0; i < powAdd.length; i++)
				powAdd[i] = ja.getInt(i);
		} catch (Exception e) {
		}
	}

	public void readPowPercent(JSONArray ja) {
		try {
			powPercent = new int[ja.length()];
			for (int i = 0; i < powPercent.length; i++)
				powPercent[i] = ja.getInt(i);
		} catch (Exception e) {
		}
	}

	public void readEquip(JSONObject json) {
		equip = new HashMap<String, DItem>();
		try {
			String key;
			JSONObject equipobj;
			Iterator<String> its = json.keys();
			while (its.hasNext()) {
				key = its.next();
				equipobj = json.getJSONObject(key);
				equip.put(key, new DItem(equipobj));
			}
		} catch (Exception e) {
		}
	}

	public void readDressEquip(JSONObject json) {
		dressEquip = new HashMap<String, DItem>();
		try {
			String key;
			JSONObject equipobj;
			Iterator<String> its = json.keys();
			while (its.hasNext()) {
				key = its.next();
				equipobj = json.getJSONObject(key);
				dressEquip.put(key, new DItem(equipobj));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Clears before adding, so a second call replaces the contents instead of appending. The list
	 * must already exist, as the JSON constructor ensures.
	 */
	public void readDress(JSONArray json) {
		try {
			showDres.clear();
			int length = json.length();
			for (int i = 0; i < length; i++) {
				showDres.add(new DItem(json.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
	}

	public void readItems(JSONArray json) {
		try {
			item.clear();
			int length = json.length();
			for (int i = 0; i < length; i++) {
				item.add(new DItem(json.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stat indices: 0 hp, 1 W attack, 2 F attack, 3 W defence, 4 F defence, 5 speed.
	 */
	public int getHp() {
		return madeEndPow(0);
	}

	public int getWAtk() {
		return madeEndPow(1);
	}

	public int getFAtk() {
		return madeEndPow(2);
	}

	public int getWDef() {
		return madeEndPow(3);
	}

	public int getFDef() {
		return madeEndPow(4);
	}

	public int getSpeed() {
		return madeEndPow(5);
	}

	/**
	 * Computes (base + flat) * (1 + percent / 100) and truncates the result toward zero. For
	 * example, pow 100, powAdd 20 and powPercent 50 give 120 * 1.5 = 180. The index must be within
	 * all three arrays.
	 */
	public int madeEndPow(int index) {
		return (int) ((pow[index] + powAdd[index]) * (1.0f + powPercent[index]
				* 1.0f / 100.0f));
	}

	/**
	 * A failed key stops parsing inside the try, and the fields after it keep their defaults; laba
	 * always has two slots.
	 */
	public class TimeAction {
		public int[] seven;
		public int[] jijing;
		public int[] laba;
		public int tl;
		public int money;
		public int hi;

		public TimeAction(JSONObject json) {
			try {
				seven = new int[json.getJSONArray("seven").length()];
				for (int i = 0; i < seven.length; i++)
					seven[i] = json.getJSONArray("seven").getInt(i);
				jijing = new int[json.getJSONArray("jijing").length()];
				for (int i = 0; i < jijing.length; i++)
					jijing[i] = json.getJSONArray("jijing").getInt(i);
				laba = new int[2];
				for (int i = 0; i < 2; i++)
					laba[i] = json.getJSONArray("laba").getInt(i);
				tl = json.getInt("tl");
				money = json.getInt("money");
				hi = json.getInt("hi");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * For each mission, finds the chapter by id in RV.Frame and sets isRew when "award" is 1. Then
	 * for each data entry it copies "t" into timesNow and "s" into score.
	 */
	public void readMission(JSONObject json, int choice) throws JSONException {
		for (int i = 0; i < json.getJSONArray("mission" + choice).length(); i++) {
			JSONObject mis = json.getJSONArray("mission" + choice)
					.getJSONObject(i);
			int id = mis.getInt("id");
			DMFrame.Chap cp = RV.Frame.findChap(id);
			cp.isRew = mis.getInt("award") == 1 ? true : false;
			JSONArray datas = mis.getJSONArray("data");
			for (int j = 0; j < datas.length(); j++) {
				JSONObject dj = datas.getJSONObject(j);
				DMFrame.data d = RV.Frame.findData(dj.getInt("id"));
				d.timesNow = dj.getInt("t");
				d.score = dj.getInt("s");
			}
		}
	}

	/**
	 * choice 1 to 4 selects dateData1 to dateData4, and any other value returns null. An id that
	 * is not found yields a new empty DTaskItem instead of null, so callers cannot use null to
	 * detect a missing entry.
	 */
	public DTaskItem findDate(int choice, int id) {
		List<DTaskItem> dateData = null;
		if (choice == 1) {
			dateData = dateData1;
		} else if (choice == 2) {
			dateData = dateData2;
		} else if (choice == 3) {
			dateData = dateData3;
		} else if (choice == 4) {
			dateData = dateData4;
		} else {
			return null;
		}
		DTaskItem date = null;
		for (DTaskItem d : dateData) {
			if (d.id == id) {
				date = d;
				break;
			}
		}
		if (date == null)
			date = new DTaskItem();
		return date;
	}

	/**
	 * Searches the shared RV.notices list, not this record's task list.
	 */
	public DNotice findTask(int id) {
		for (DNotice notice : RV.notices) {
			if (notice.id == id)
				return notice;
		}
		return null;
	}

	public DTask findT(int id) {
		for (DTask t : task) {
			if (t.id == id)
				return t;
		}
		return null;
	}

	public DActivity findActivity(int id) {
		for (DActivity act : activity) {
			if (act.id == id)
				return act;
		}
		return null;
	}

	/**
	 * Uses the same choice mapping as findDate and returns null outside 1 to 4.
	 */
	public List<DTaskItem> getDateData(int choice) {
		return choice == 1 ? dateData1 : choice == 2 ? dateData2
				: choice == 3 ? dateData3 : choice == 4 ? dateData4 : null;
	}

	/**
	 * First matches inventory items of type 1 by their "one" value, then searches the equip map of
	 * RV.User, not this instance. Returns null when neither has a match.
	 */
	public DItem findEquip(String one) {
		for (DItem item : this.item) {
			if (item.type == 1 && item.one.equals(one))
				return item;
		}
		for (Map.Entry<String, DItem> e : RV.User.equip.entrySet()) {
			if (e.getValue().one.equals(one))
				return e.getValue();
		}
		return null;
	}
}
