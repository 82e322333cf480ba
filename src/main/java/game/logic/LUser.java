/*
 * Client-side calls for account, mission, equipment, study, task, rank and tower actions. Each
 * static method posts named string parameters to one server script through LBase.Send, wraps a
 * non-null reply in DJo, and copies the reply's json fields into the shared RV.User record or
 * other RV fields. Except for Registered, which returns the DJo without checking it, a code other
 * than 1 only shows dJo.msg as a toast, and a null reply changes nothing. The class keeps no state
 * of its own, and every call but Registered sends RV.token, so these calls rely on it having been
 * set. Fields are written one after another, so a reply that lacks a later key still leaves the
 * earlier fields updated.
 */
package game.logic;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IRWFile;

import game.data.DActivity;
import game.data.DBattle;
import game.data.DGet;
import game.data.DJewel;
import game.data.DJo;
import game.data.DMFrame;
import game.data.DRank;
import game.data.DSMS;
import game.data.DStory;
import game.root.RV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LUser 
{
	/**
	 * Sends the session id under "sid" rather than a token, and sends sex as text under "face". A
	 * null reply becomes an empty DJo instead of null, so this method never returns null and
	 * callers can read the result without a null check.
	 */
	public static DJo Registered(String name,int sex,String other){
		JSONObject jo = LBase.Send("registered.php", "sid",RV.SID,"name",name,"face",sex+"","other",other);
		if(jo == null){
			return new DJo();
		}
		DJo dJo = new DJo(jo);
		return dJo;
	}
	
	/**
	 * On code 1 this reads choice, choiceData and gem, then replaces the chapter data in RV from
	 * files chosen by cid, and finally rebuilds mission state for the new choice. It returns true
	 * whenever the server answers code 1, even if reading a field then throws, so true means the
	 * server accepted the choice rather than that every field was loaded.
	 */
	public static boolean MissionChoice(int cid){
		boolean bl = false;
		JSONObject jo = LBase.Send("choice_mission.php",
				"token",RV.token,"choice",cid+"");
		if(jo != null){
			DJo dJo = new DJo(jo);
			if(dJo.code == 1){
				try {
					RV.User.choice = dJo.json.getInt("choice");
					// The array is sized from the reply, so a reply of [2,0,1] gives a
					// three-element array whatever length it had before.
					RV.User.choiceData = new int[dJo.json.getJSONArray("choiceData").length()];
					for(int i=0;i<RV.User.choiceData.length;++i){
						RV.User.choiceData[i] = dJo.json.getJSONArray("choiceData").getInt(i);
					}
					RV.User.gem = dJo.json.getInt("gem");
					try{
						// Paths come from cid, so cid 2 looks up "data/chap2/MFrame.mbf" in
						// RV.fileList, and the other three files follow the same pattern.
						RV.Frame = new DMFrame(new IRWFile(
					    		RV.fileList.get("data/chap"+cid+"/MFrame.mbf")));		
						RV.SMS = new DSMS(new IRWFile(
					    		RV.fileList.get("data/chap"+cid+"/MSms.mbf")));
						RV.Story = new DStory(new IRWFile(
					    		RV.fileList.get("data/chap"+cid+"/DStory.cdgame")));
						RV.Battle = new DBattle(new IRWFile(
					    		RV.fileList.get("data/chap"+cid+"/MBattle.mbf")));
						// Chapter 0 has no date files here, so for cid 0 RV.dateFrame and RV.date
						// keep whatever earlier chapter loaded them.
						if(cid != 0){
							RV.dateFrame = new DMFrame(new IRWFile(
						    		RV.fileList.get("data/chap"+cid+"/MDate.mbf")));
							RV.date = new DStory(new IRWFile(
						    		RV.fileList.get("data/chap"+cid+"/GDate.cdgame")));
						}
					}catch(IOException e){}
					// readMission is passed RV.User.choice, which was set at the top of this
					// block, so the choice must be stored before this call.
					RV.User.readMission(dJo.json,RV.User.choice);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bl = true;
			}
			else{
				MainActivity.ShowToast(dJo.msg);
			}
		}
		return bl;
	}
	
	/**
	 * Returns the reward built from "gItem", or null if the reply is null or its code is not 1. It
	 * also returns null if reading the JSON fails before "gItem" is parsed. A failure after that
	 * point still returns the reward, with only part of the state updated.
	 */
	public static DGet MissionComplete(int cid,int mid,int type,int score){
		// The score is capped at 3 before it is sent, so 5 is sent as 3. Lower values, including
		// negative ones, pass through unchanged.
		if(score>3)score=3;
		DGet reward = null;
		// The current choice from RV.User is sent, so MissionChoice should have set it first.
		JSONObject jo = LBase.Send("mission.php","token",RV.token,"cid",cid+"","mid",mid+"","type",
				type+"","score",score+"","choice",RV.User.choice+"");
		if(jo != null){
			DJo dJo = new DJo(jo);
			if(dJo.code == 1){
				try {
					RV.User.gem = dJo.json.getInt("gem");
					RV.User.expNow = dJo.json.getInt("expNow");
					RV.User.money = dJo.json.getInt("money");
					RV.User.energy = dJo.json.getInt("energy");
					reward = new DGet(dJo.json.getJSONArray("gItem"));
					RV.User.readItems(dJo.json.getJSONArray("item"));
					RV.User.readMission(dJo.json,RV.User.choice);
					RV.User.readDayTask(dJo.json.getJSONObject("dayTask"));
				} catch (JSONException e) {}
			}
			else{
				MainActivity.ShowToast(dJo.msg);
			}
		}
		return reward;
	}
	
	/**
	 * The second argument is sent under "mid". On success only gem and mission state are
	 * refreshed, and true is returned even if one of those reads throws.
	 */
	public static boolean MissionAdd(int cid,int type){
		boolean bl = false;
		JSONObject jo = LBase.Send("mission_add.php",
				"token",RV.token,"cid",cid+"","mid",type+"","choice",RV.User.choice+"");
		if(jo != null){
			DJo dJo = new DJo(jo);
			if(dJo.code == 1){
				try {
					RV.User.gem = dJo.json.getInt("gem");
					RV.User.readMission(dJo.json,RV.User.choice);
				} catch (JSONException e) {
				}
				bl = true;
			}
			else{
				MainActivity.ShowToast(dJo.msg);
			}
		}
		return bl;
	}
	
	/**
	 * Refreshes experience, level, energy cap, pow and ability after a level-up. It returns true
	 * for any code-1 reply, even if a field read fails.
	 */
	public static boolean levelUp(){
		boolean bl = false;
		JSONObject jo = LBase.Send("levelup.php",
				"token",RV.token);
		if(jo != null){
			DJo dJo = new DJo(jo);
			if(dJo.code == 1){
				try {
					RV.User.expNow = dJo.json.getInt("exp");
					RV.User.expMax = dJo.json.getInt("expMax");
					RV.User.level = dJo.json.getInt("level");
					
					RV.User.energyMax = dJo.json.getInt("energyMax");
					
					// pow is filled in place, one slot for each entry in the reply, so slots past
					// the reply's length keep their old values. For example, a reply of [5,6] on a
					// four-slot array changes only slots 0 and 1.
					int len = dJo.json.getJSONArray("pow").length();
					for(int i=0;i<len;++i){
						RV.User.pow[i] = dJo.json.getJSONArray("pow").getInt(i);
					}
					
					RV.User.ability = dJo.json.getInt("ability");
				} catch (JSONException e) {}
				bl = true;
			}
			else{
				MainActivity.ShowToast(dJo.msg);
			}
		}
		return bl;
	}
	/**
	 * The whole body sits inside one catch, so a missing key or other error returns false. Fields
	 * written before the failure stay written. The JSON keys are read with their exact spelling,
	 * which differs from some field names, so both sides must change together.
	 */
	public static boolean findPay(){
		try{
			boolean bl = false;
			JSONObject jo = LBase.Send("pay.php",
					"token",RV.token);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.readDayTask(dJo.json.getJSONObject("dayTask"));
					
					RV.User.vipLevel = dJo.json.getInt("vipLevel");
					RV.User.fp = dJo.json.getInt("fp");
					RV.User.mCard = dJo.json.getInt("mCrad");
					RV.User.mCardMin = dJo.json.getInt("mCradMin");
					RV.User.gem = dJo.json.getInt("gem");
					RV.User.cost = dJo.json.getInt("cost");
					
					// The loop runs over the local goodf length, so the reply must hold at least
					// that many entries. Any extra entries are ignored.
					for(int i=0;i<RV.User.goodf.length;++i){
						RV.User.goodf[i] = dJo.json.getJSONArray("goodf").getInt(i);
					}
					RV.User.vipItemTimes = dJo.json.getInt("vipItemTimes");
					
					RV.User.mCardL = dJo.json.getInt("mCardL");
					RV.User.mCardMinL = dJo.json.getInt("mCardMinL");
					RV.User.mCardAllL = dJo.json.getInt("mCardAll");
					
					RV.User.dfp = dJo.json.getInt("dfp");
					
					// The list is cleared and rebuilt, so it mirrors the reply's "activity" array.
					// A failure partway through the loop leaves it holding only the entries read
					// so far.
					RV.User.activity.clear();
					int len = dJo.json.getJSONArray("activity").length();
					for(int i=0;i<len;++i){
						RV.User.activity.add(new DActivity(
								dJo.json.getJSONArray("activity").getJSONObject(i)));
					}
					return true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Sends the item id and part as strings. If "dressEquip" cannot be read, dressEquip is reset
	 * to an empty map instead of aborting, so powPercent and ability are still refreshed.
	 */
	public static boolean equipDress(int sid,int part){
		try{
			boolean bl = false;
			JSONObject jo = LBase.Send("equip_dress.php",
					"token",RV.token,"id",sid+"","part",part+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					try{
						RV.User.readDressEquip(dJo.json.getJSONObject("dressEquip"));
					}catch(Exception e){
						RV.User.dressEquip = new HashMap<>();
					}
					RV.User.readPowPercent(dJo.json.getJSONArray("powPercent"));
					
					RV.User.ability = dJo.json.getInt("ability");
					
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
			return bl;
		}catch(Exception e){}
		return true;
	}
	
	/**
	 * The two strings go under "one" and "oner", and type goes under "del". Items are read first;
	 * if "equip" cannot be read, the equip map is reset to empty so that the power values and
	 * ability below still update.
	 */
	public static boolean equip(String sid,String part,int type){
		try{
			boolean bl = false;
			JSONObject jo = LBase.Send("equip.php",
					"token",RV.token,"one",sid,"oner",part,"del",type+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.readItems(dJo.json.getJSONArray("item"));
					try{
						RV.User.readEquip(dJo.json.getJSONObject("equip"));
					}catch(Exception e){
						RV.User.equip = new HashMap<>();
					}
					RV.User.readPowAdd(dJo.json.getJSONArray("powAdd"));
					RV.User.readPowPercent(dJo.json.getJSONArray("powPercent"));
					
					RV.User.ability = dJo.json.getInt("ability");
					
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
			return bl;
		}catch(Exception e){}
		return true;
	}
	
	/**
	 * Refreshes money, items, equip, power values, ability and day tasks. Unlike equip, a failed
	 * "equip" read here leaves the previous equip map in place rather than emptying it. Any
	 * exception yields false.
	 */
	public static boolean equipQh(String sid,int type){
		try{
			boolean bl = false;
			JSONObject jo = LBase.Send("equip_qh.php",
					"token",RV.token,"one",sid,"type",type+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.money = dJo.json.getInt("money");
					RV.User.readItems(dJo.json.getJSONArray("item"));
					try{
						RV.User.readEquip(dJo.json.getJSONObject("equip"));
					}catch(Exception e){}
					RV.User.readPowAdd(dJo.json.getJSONArray("powAdd"));
					RV.User.readPowPercent(dJo.json.getJSONArray("powPercent"));
					
					RV.User.ability = dJo.json.getInt("ability");
					RV.User.readDayTask(dJo.json.getJSONObject("dayTask"));
					
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
			return bl;
		}catch(Exception e){}
		return false;
	}
	
	/**
	 * Takes no arguments beyond the token and applies the same set of updates as equipQh.
	 */
	public static boolean equipAqh(){
		try{
			boolean bl = false;
			JSONObject jo = LBase.Send("equip_aqh.php",
					"token",RV.token);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.money = dJo.json.getInt("money");
					RV.User.readItems(dJo.json.getJSONArray("item"));
					try{
						RV.User.readEquip(dJo.json.getJSONObject("equip"));
					}catch(Exception e){}
					RV.User.readPowAdd(dJo.json.getJSONArray("powAdd"));
					RV.User.readPowPercent(dJo.json.getJSONArray("powPercent"));
					
					RV.User.ability = dJo.json.getInt("ability");
					RV.User.readDayTask(dJo.json.getJSONObject("dayTask"));
					
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
			return bl;
		}catch(Exception e){}
		return false;
	}
	
	/**
	 * The same update path as equipQh for a single id, without the day-task refresh.
	 */
	public static boolean equipjj(String id){
		try{
			boolean bl = false;
			JSONObject jo = LBase.Send("equip_jj.php",
					"token",RV.token,"one",id);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.money = dJo.json.getInt("money");
					RV.User.readItems(dJo.json.getJSONArray("item"));
					try{
						RV.User.readEquip(dJo.json.getJSONObject("equip"));
					}catch(Exception e){}
					RV.User.readPowAdd(dJo.json.getJSONArray("powAdd"));
					RV.User.readPowPercent(dJo.json.getJSONArray("powPercent"));
					
					RV.User.ability = dJo.json.getInt("ability");
					
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
			return bl;
		}catch(Exception e){}
		return false;
	}
	
	/**
	 * On success returns a two-element array: index 0 holds the Integer from "gmoney" and index 1
	 * holds a DGet built from "gitem". The result is null for a null reply, a non-1 code or any
	 * exception. Money and items may already be updated when a later read fails and null comes
	 * back.
	 */
	public static Object[] equipfj(String ids){
		try{
			Object[] result = new Object[2];
			JSONObject jo = LBase.Send("equip_fj.php",
					"token",RV.token,"ones",ids);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.money = dJo.json.getInt("money");
					RV.User.readItems(dJo.json.getJSONArray("item"));
					// result[0] holds an Integer after autoboxing, so callers must cast the Object
					// element back to it.
					result[0] = dJo.json.getInt("gmoney");
					result[1] = new DGet(dJo.json.getJSONArray("gitem"));
				}
				else{
					MainActivity.ShowToast(dJo.msg);
					result = null;
				}
			}
			else{
				result=null;
			}
			return result;
		}catch(Exception e){}
		return null;
	}
	
	/**
	 * Sends part, jindex, the item id and type (under "del"). On success the whole jewel state is
	 * replaced by a new DJewel built from the reply, not merged with the old one.
	 */
	public static boolean equipjw(String part, String jindex, String sid,
			int type){
		try{
			boolean bl = false;
			JSONObject jo = LBase.Send("gem_equip.php",
					"token",RV.token,"part",part,"jindex",jindex,"one",sid,
					"del",type+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.readItems(dJo.json.getJSONArray("item"));
					RV.User.jewel = new DJewel(
							dJo.json.getJSONObject("jewel"));
					
					RV.User.readPowAdd(dJo.json.getJSONArray("powAdd"));
					RV.User.readPowPercent(dJo.json.getJSONArray("powPercent"));
					
					RV.User.ability = dJo.json.getInt("ability");
					
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
			return bl;
		}catch(Exception e){}
		return true;
	}
	
	/**
	 * The ones string is sent as given. On success jewel is replaced as in equipjw, and day tasks
	 * are also refreshed.
	 */
	public static boolean jwGroup(String part, String jindex, String ones){
		try{
			boolean bl = false;
			JSONObject jo = LBase.Send("gem_group.php",
					"token",RV.token,"part",part,"jindex",jindex,"ones",ones);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.readItems(dJo.json.getJSONArray("item"));
					RV.User.jewel = new DJewel(
							dJo.json.getJSONObject("jewel"));
					
					RV.User.readPowAdd(dJo.json.getJSONArray("powAdd"));
					RV.User.readPowPercent(dJo.json.getJSONArray("powPercent"));
					
					RV.User.ability = dJo.json.getInt("ability");
					RV.User.readDayTask(dJo.json.getJSONObject("dayTask"));
					
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
			return bl;
		}catch(Exception e){}
		return true;
	}
	
	/**
	 * Uses an item and applies its effects: made list, money, energy, gem and items.
	 */
	public static boolean userItem(int sid,int num){
		boolean bl = false;
		// Any count of zero or below is sent as 1, so 0 and -3 both become 1.
		if(num <= 0){
			num = 1;
		}
		try{
			JSONObject jo = LBase.Send("item.php",
					"token",RV.token,"id",sid+"","num",num+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.readMade(dJo.json.getJSONArray("made"));
					RV.User.money = dJo.json.getInt("money");
					RV.User.energy = dJo.json.getInt("energy");
					RV.User.gem = dJo.json.getInt("gem");
					// On success the toast shows the "msg" field inside the reply's json rather
					// than dJo.msg. It appears only after every field before it has been read, so
					// a failed read shows no toast.
					String m = dJo.json.getString("msg");
					RV.User.readItems(dJo.json.getJSONArray("item"));
					MainActivity.ShowToast(m);
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return bl;
	}
	
	/**
	 * Replaces the item list with the reply's "item" array and returns true only if that read
	 * succeeds.
	 */
	public static boolean itemClear(){
		boolean bl = false;
		try{
			JSONObject jo = LBase.Send("item_clear.php",
					"token",RV.token);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.readItems(dJo.json.getJSONArray("item"));
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return bl;
	}
	
	/**
	 * study is rebuilt as a new two-element array from the first two entries of the reply. A reply
	 * with fewer than two entries throws, which is caught, so the method returns false.
	 */
	public static boolean studyOver(){
		boolean bl = false;
		try{
			JSONObject jo = LBase.Send("study_over.php",
					"token",RV.token);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.study = new int[]{
							dJo.json.getJSONArray("study").getInt(0),
							dJo.json.getJSONArray("study").getInt(1)
					};
					RV.User.doStudy = dJo.json.getInt("doStudy");
					RV.User.gem = dJo.json.getInt("gem");
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return bl;
	}
	
	/**
	 * The type is sent as given. On success study, doStudy and expNow are refreshed; gem is not
	 * touched here.
	 */
	public static boolean study(int type){
		boolean bl = false;
		try{
			JSONObject jo = LBase.Send("study.php",
					"token",RV.token,"type",type+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.study = new int[]{
							dJo.json.getJSONArray("study").getInt(0),
							dJo.json.getJSONArray("study").getInt(1)
					};
					RV.User.doStudy = dJo.json.getInt("doStudy");
					RV.User.expNow = dJo.json.getInt("expNow");
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return bl;
	}
	
	/**
	 * Besides gem and study, this also refreshes studyTimes and the day-task state.
	 */
	public static boolean studyAdd(){
		boolean bl = false;
		try{
			JSONObject jo = LBase.Send("study_add.php",
					"token",RV.token);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.gem = dJo.json.getInt("gem");
					RV.User.study = new int[]{
							dJo.json.getJSONArray("study").getInt(0),
							dJo.json.getJSONArray("study").getInt(1)
					};
					RV.User.studyTimes = dJo.json.getInt("studyTimes");
					RV.User.readDayTask(dJo.json.getJSONObject("dayTask"));
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return bl;
	}
	
	/**
	 * The first argument is sent under "choice" and the second under "type". gExpNow, gExpMax and
	 * goodwill are filled in place up to their current lengths, so the reply needs at least that
	 * many entries in each array.
	 */
	public static boolean buyHi(int type,int num){
		boolean bl = false;
		try{
			JSONObject jo = LBase.Send("hi_buy.php",
					"token",RV.token,"choice",type+"",
					"type",num+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.gem = dJo.json.getInt("gem");
					for(int i=0;i<RV.User.gExpNow.length;++i){
						RV.User.gExpNow[i] = dJo.json.getJSONArray("gExpNow").getInt(i);
					}
					for(int i=0;i<RV.User.gExpMax.length;++i){
						RV.User.gExpMax[i] = dJo.json.getJSONArray("gExpMax").getInt(i);
					}
					for(int i=0;i<RV.User.goodwill.length;++i){
						RV.User.goodwill[i] = dJo.json.getJSONArray("goodwill").getInt(i);
					}
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return bl;
	}
	
	/**
	 * Stores only the server's new "hi" value.
	 */
	public static boolean goHi(){
		boolean bl = false;
		try{
			JSONObject jo = LBase.Send("hi_go.php",
					"token",RV.token);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.hi = dJo.json.getInt("hi");
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return bl;
	}
	
	/**
	 * Stores only the server's new dateTimes count.
	 */
	public static boolean goDate(){
		boolean bl = false;
		try{
			JSONObject jo = LBase.Send("go_date.php",
					"token",RV.token);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.dateTimes = dJo.json.getInt("dateTimes");
					bl = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return bl;
	}
	
	/**
	 * type is sent under "choice". The reward is built only after the three arrays are copied, so
	 * a failure while reading them returns null. A failure in readItems comes after the reward is
	 * built, so that reward is still returned.
	 */
	public static DGet hiComplete(int score,int type){
		DGet reward = null;
		JSONObject jo = LBase.Send("hi_over.php",
				"token",RV.token,"score",score+"","choice",type+"");
		if(jo != null){
			DJo dJo = new DJo(jo);
			if(dJo.code == 1){
				try {
					for(int i=0;i<RV.User.gExpNow.length;++i){
						RV.User.gExpNow[i] = dJo.json.getJSONArray("gExpNow").getInt(i);
					}
					for(int i=0;i<RV.User.gExpMax.length;++i){
						RV.User.gExpMax[i] = dJo.json.getJSONArray("gExpMax").getInt(i);
					}
					for(int i=0;i<RV.User.goodwill.length;++i){
						RV.User.goodwill[i] = dJo.json.getJSONArray("goodwill").getInt(i);
					}
					
					reward = new DGet(dJo.json.getJSONArray("gItem"));
					RV.User.readItems(dJo.json.getJSONArray("item"));
				} catch (JSONException e) {}
			}
			else{
				MainActivity.ShowToast(dJo.msg);
			}
		}
		return reward;
	}
	
	/**
	 * Copies the three arrays and expNow, then replaces dateData1 to dateData4 with readDate
	 * results, and only then builds the reward. Items and day tasks are read after the reward, so
	 * a failure there still returns it.
	 */
	public static DGet dateComplete(int cid,int mid,int score){
		DGet reward = null;
		JSONObject jo = LBase.Send("date.php","token",RV.token,"cid",cid+"","mid",mid+"",
				"score",score+"","choice",RV.User.choice+"");
		if(jo != null){
			DJo dJo = new DJo(jo);
			if(dJo.code == 1){
				try {
					for(int i=0;i<RV.User.gExpNow.length;++i){
						RV.User.gExpNow[i] = dJo.json.getJSONArray("gExpNow").getInt(i);
					}
					for(int i=0;i<RV.User.gExpMax.length;++i){
						RV.User.gExpMax[i] = dJo.json.getJSONArray("gExpMax").getInt(i);
					}
					for(int i=0;i<RV.User.goodwill.length;++i){
						RV.User.goodwill[i] = dJo.json.getJSONArray("goodwill").getInt(i);
					}
					RV.User.expNow = dJo.json.getInt("expNow");
					
					RV.User.dateData1 = RV.User.readDate(
							dJo.json.getJSONArray("dateData1"));
					RV.User.dateData2 = RV.User.readDate(
							dJo.json.getJSONArray("dateData2"));
					RV.User.dateData3 = RV.User.readDate(
							dJo.json.getJSONArray("dateData3"));
					RV.User.dateData4 = RV.User.readDate(
							dJo.json.getJSONArray("dateData4"));
					reward = new DGet(dJo.json.getJSONArray("gItem"));
					RV.User.readItems(dJo.json.getJSONArray("item"));
					RV.User.readDayTask(dJo.json.getJSONObject("dayTask"));
				} catch (JSONException e) {}
			}
			else{
				MainActivity.ShowToast(dJo.msg);
			}
		}
		return reward;
	}
	
	/**
	 * type is sent under "id" and num under "score". On success money, the task list, taskUpdate
	 * and day tasks are refreshed.
	 */
	public static boolean notice(int type,int num){
		boolean b = false;
		try{
			JSONObject jo = LBase.Send("notice.php",
					"token",RV.token,"id",type+"","score",num+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.money = dJo.json.getInt("money");
					RV.User.readTaskList(dJo.json.getJSONArray("taskList"));
					RV.User.taskUpdate = dJo.json.getInt("taskUpdate");
					RV.User.readDayTask(dJo.json.getJSONObject("dayTask"));
					b = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return b;
	}
	
	/**
	 * Takes no arguments and refreshes gem, the task list and the goods list from "goodItems".
	 */
	public static boolean updateNotice(){
		boolean b = false;
		try{
			JSONObject jo = LBase.Send("notice_update.php",
					"token",RV.token);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.gem = dJo.json.getInt("gem");
					RV.User.readTaskList(dJo.json.getJSONArray("taskList"));
					RV.User.readGoodS(dJo.json.getJSONObject("goodItems"));
					b = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return b;
	}
	
	/**
	 * On success only the item list is replaced from the reply.
	 */
	public static boolean readLetter(int id){
		boolean b = false;
		try{
			JSONObject jo = LBase.Send("letter.php",
					"token",RV.token,"id",id+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.readItems(dJo.json.getJSONArray("item"));
					b = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return b;
	}
	
	/**
	 * Builds a new DRank list, passing type to each entry. It then stores the list in rankC for
	 * type 1, rankA for type 2 or rankP for type 3, replacing the old list rather than appending
	 * to it.
	 */
	public static boolean readRank(int type){
		boolean b = false;
		try{
			JSONObject jo = LBase.Send("rank.php",
					"token",RV.token,"type",type+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					List<DRank> list = new ArrayList<DRank>();
					JSONArray jsonArray = dJo.json.getJSONArray("rank");
					for(int i=0;i<jsonArray.length();++i){
						list.add(new DRank(jsonArray.getJSONObject(i),type));
					}
					int t = type;
					if(t == 1){
						RV.rankC = list;
					}
					else if(t == 2){
						RV.rankA = list;
					}
					else if(t == 3){
						RV.rankP = list;
					}
					b = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return b;
	}
	
	/**
	 * On success refreshes expNow, dayTaskAdd and day tasks for the task whose id was sent.
	 */
	public static boolean taskOver(int id){
		boolean b = false;
		try{
			JSONObject jo = LBase.Send("task_over.php",
					"token",RV.token,"id",id+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.expNow = dJo.json.getInt("expNow");
					RV.User.dayTaskAdd = dJo.json.getInt("dayTaskAdd");
					RV.User.readDayTask(dJo.json.getJSONObject("dayTask"));
					
					b = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return b;
	}
	
	/**
	 * Posts to "task_all.php" and returns the DGet from "get". Items and day-task marks are
	 * updated first, so they stay changed even if building the reward fails and null is returned.
	 */
	public static DGet taskAdd(int id){
		DGet reward = null;
		try{
			JSONObject jo = LBase.Send("task_all.php",
					"token",RV.token,"id",id+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.readItems(dJo.json.getJSONArray("item"));
					RV.User.readDayTaskMark(dJo.json.getJSONArray("dayTaskMark"));
					reward = new DGet(dJo.json.getJSONArray("get"));
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return reward;
	}
	
	/**
	 * Both name and nickname are taken from the server's reply, not from str, so the stored values
	 * are whatever the server accepted.
	 */
	public static boolean cName(String str,int type){
		boolean b = false;
		try{
			JSONObject jo = LBase.Send("c_name.php",
					"token",RV.token,"name",str,"type",type+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.name = dJo.json.getString("name");
					RV.User.nickname = dJo.json.getString("nickname");
					RV.User.gem = dJo.json.getInt("gem");
					b = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return b;
	}
	
	/**
	 * Sends no choice of its own; the new face value comes entirely from the reply.
	 */
	public static boolean cFace(){
		boolean b = false;
		try{
			JSONObject jo = LBase.Send("c_face.php","token",RV.token);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.face = dJo.json.getInt("face");
					b = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return b;
	}
	
	/**
	 * Sets the title, then refreshes power values and ability, since the title feeds into them.
	 */
	public static boolean cTitle(int id){
		boolean b = false;
		try{
			JSONObject jo = LBase.Send("title.php","token",RV.token,"id",id+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.title = dJo.json.getInt("title");
					
					RV.User.readPowAdd(dJo.json.getJSONArray("powAdd"));
					RV.User.readPowPercent(dJo.json.getJSONArray("powPercent"));
					
					RV.User.ability = dJo.json.getInt("ability");
					
					b = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return b;
	}
	
	/**
	 * The argument is sent under "cid". The reward is built before items and mission state are
	 * read, so a later failure still returns it.
	 */
	public static DGet missionRew(int type){
		DGet reward = null;
		JSONObject jo = LBase.Send("mission_rew.php",
				"token",RV.token,"cid",type+"");
		if(jo != null){
			DJo dJo = new DJo(jo);
			if(dJo.code == 1){
				try {
					reward = new DGet(dJo.json.getJSONArray("get"));
					RV.User.readItems(dJo.json.getJSONArray("item"));
					RV.User.readMission(dJo.json,RV.User.choice);
				} catch (JSONException e) {}
			}
			else{
				MainActivity.ShowToast(dJo.msg);
			}
		}
		return reward;
	}
	
	/**
	 * Refreshes only towerTimes and towerIndex.
	 */
	public static boolean updateTower(){
		boolean b = false;
		try{
			JSONObject jo = LBase.Send("tower_rt.php",
					"token",RV.token);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.towerTimes = dJo.json.getInt("towerTimes");
					RV.User.towerIndex = dJo.json.getInt("towerIndex");
					b = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return b;
	}
	
	/**
	 * Day tasks and items are written before the reward is parsed, so they stay updated even when
	 * null is returned.
	 */
	public static DGet goTower(int type){
		DGet reward = null;
		try{
			JSONObject jo = LBase.Send("tower_go.php",
					"token",RV.token,"type",type+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.readDayTask(dJo.json.getJSONObject("dayTask"));
					RV.User.readItems(dJo.json.getJSONArray("item"));
					DGet get = new DGet(dJo.json.getJSONArray("get"));
					// the reward is only handed back once the tower state was read
					try{
						RV.User.towerIndex = dJo.json.getInt("towerIndex");
						RV.User.towerMax = dJo.json.getInt("towerMax");
						RV.User.towerScore = dJo.json.getInt("towerScore");
						reward = get;
					}catch(Exception e){}
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return reward;
	}
	
	/**
	 * towerShop is reallocated to the reply's length, so its size follows the server's list.
	 * goodItems is refreshed as well.
	 */
	public static boolean updateTowerShop(){
		boolean b = false;
		try{
			JSONObject jo = LBase.Send("tower_shop_update.php",
					"token",RV.token);
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.gem = dJo.json.getInt("gem");
					RV.User.towerShop = new int[dJo.json.getJSONArray("towerShop").length()];
					for(int i=0;i<RV.User.towerShop.length;++i){
						RV.User.towerShop[i] = dJo.json.getJSONArray("towerShop").getInt(i);
					}
					RV.User.readGoodS(dJo.json.getJSONObject("goodItems"));
					b = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return b;
	}
	
	/**
	 * Items and towerScore are updated before towerShop is rebuilt, so a failure reading the shop
	 * array returns false while those two are already changed.
	 */
	public static boolean buyGoods(int id){
		boolean b = false;
		try{
			JSONObject jo = LBase.Send("tower_buy.php",
					"token",RV.token,"id",id+"");
			if(jo != null){
				DJo dJo = new DJo(jo);
				if(dJo.code == 1){
					RV.User.readItems(dJo.json.getJSONArray("item"));
					RV.User.towerScore = dJo.json.getInt("towerScore");
					RV.User.towerShop = new int[dJo.json.getJSONArray("towerShop").length()];
					for(int i=0;i<RV.User.towerShop.length;++i){
						RV.User.towerShop[i] = dJo.json.getJSONArray("towerShop").getInt(i);
					}
					b = true;
				}
				else{
					MainActivity.ShowToast(dJo.msg);
				}
			}
		}catch(Exception e){}
		return b;
	}
}
