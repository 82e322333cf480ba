/*
 * Sends the three shop requests (card draw, goods purchase and dress purchase) through
 * `LBase.Send` with the session token. On response code 1 it writes the returned currency,
 * inventory, card counters and daily-task data into `RV.User`. Otherwise it shows the server
 * message. Outer exceptions are swallowed and the call returns its failure value.
 */
package game.logic;

import cedong.time.games.muse.MainActivity;

import game.data.DGet;
import game.data.DJo;
import game.root.RV;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LShop {
	/**
	 * Returns the drawn items, or null on error. Money, gem and the drawn list are read before the
	 * inner `try`, so a failure there returns null.
	 */
	public static DGet drawCard(int type){
		try {
			JSONObject json = LBase.Send("shop_card.php", "token",RV.token,"type",type+"");
			if(json!=null){
				DJo jo = new DJo(json);
				if(jo.code!=1){
					MainActivity.ShowToast(jo.msg);return null;
				}else{
					RV.User.money = jo.json.getInt("money");
					RV.User.gem = jo.json.getInt("gem");
					DGet  get = new DGet(jo.json.getJSONArray("gitem")); 
					// A failure here still returns the draw result, leaving any fields read before
					// the failure updated.
					try {
						RV.User.readItems(jo.json.getJSONArray("item"));
						// Card counters get exactly two slots. If more than two arrive, the loop
						// throws into the inner catch.
						RV.User.moneyCard = new int[2];
						JSONArray ja = jo.json.getJSONArray("moneyCard");
						for(int i=0;i<ja.length();i++){
							RV.User.moneyCard[i] = ja.getInt(i);
						}
						RV.User.gemCard=jo.json.getInt("gemCard");
						RV.User.readDayTask(jo.json.getJSONObject("dayTask"));
					}catch (Exception e) {}
					return get;
				}
			}
		}catch (Exception e) {}
		return null;
	}
	
	/**
	 * Returns true only when every field parses, apart from `goodItems`. Any other parse failure
	 * returns false after the earlier fields were already written.
	 */
	public static boolean buyGoods(int type ,int id,int num){
		try {
			JSONObject json = LBase.Send("shop_buy.php", "token",RV.token,"type",type+"","id",id+"","num",num+"");
			if(json!=null){
				DJo jo = new DJo(json);
				if(jo.code!=1){
					MainActivity.ShowToast(jo.msg);
				}else{
					RV.User.readItems(jo.json.getJSONArray("item"));
					RV.User.itemMax = jo.json.getInt("itemMax");
					RV.User.money = jo.json.getInt("money");
					RV.User.gem = jo.json.getInt("gem");
					try {
						RV.User.readGoodS(jo.json.getJSONObject("goodItems"));
					}catch (Exception e) {RV.User.goodItems = new HashMap<>();}
					RV.User.readDayTask(jo.json.getJSONObject("dayTask"));
					RV.User.readVipShop(jo.json.getJSONArray("vipShop"));
					return true;
				}
			}
		}catch (Exception e) {}
		return false;
	}
	
	/**
	 * On success it refreshes the dress list, gem count and daily tasks, then returns true.
	 */
	public static boolean buyDress(int id){
		try {
			JSONObject json = LBase.Send("shop_dress.php", "token",RV.token,"id",id+"");
			if(json!=null){
				DJo jo = new DJo(json);
				if(jo.code!=1){
					MainActivity.ShowToast(jo.msg);
				}else{
					RV.User.readDress(jo.json.getJSONArray("showDress"));
					RV.User.gem  = jo.json.getInt("gem");
					RV.User.readDayTask(jo.json.getJSONObject("dayTask"));
					return true;
				}
			}
		}catch (Exception e) {}
		return false;
	}
	/*shop_buy.php 商店购买指定道具
    shop_card.php 抽卡
    shop_dress.php 商店购买时装 */
}
