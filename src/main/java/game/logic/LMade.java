/*
 * Wraps three crafting/selling server calls, each sent through `LBase.Send` with the session
 * token. On response code 1 it copies the returned gem, money, item, goods or made lists into
 * `RV.User`. Other codes show the server message as a toast. Any exception is swallowed and the
 * call returns its failure value.
 */
package game.logic;

import cedong.time.games.muse.MainActivity;

import game.data.DJo;
import game.root.RV;

import org.json.JSONObject;

public class LMade {
	/**
	 * Returns the server's `newid` on success, or -1 on error or exception.
	 */
	public static int radnMade(int id,int type) {
		try {
			JSONObject json = LBase.Send("rand_made.php", "token",RV.token,"id",id+"","type",type+"");
			if(json!=null){
				DJo jo = new DJo(json);
				if(jo.code!=1){
					MainActivity.ShowToast(jo.msg);
				}else{
					RV.User.gem = jo.json.getInt("gem");
					RV.User.readItems(jo.json.getJSONArray("item"));
					RV.User.readGoodS(jo.json.getJSONObject("goodItems"));
					return jo.json.getInt("newid");
				}
			}
		}catch (Exception e) {}
		return -1;
	}
	
	/**
	 * Refreshes the made list and the inventory, then returns true on success.
	 */
	public static boolean makeEquip(int id) {
		try {
			JSONObject json = LBase.Send("make_equip.php", "token",RV.token,"id",id+"");
			if(json!=null){
				DJo jo = new DJo(json);
				if(jo.code!=1){
					MainActivity.ShowToast(jo.msg);
				}else{
					RV.User.readMade(jo.json.getJSONArray("made"));
					RV.User.readItems(jo.json.getJSONArray("item"));
					return true;
				}
			}
		}catch (Exception e) {}
		return false;
	}
	
	/**
	 * Returns the sale price on success, or 0 on error or exception.
	 */
	public static int sellTZ(int id) {
		try {
			JSONObject json = LBase.Send("sell_tz.php", "token",RV.token,"id",id+"");
			if(json!=null){
				DJo jo = new DJo(json);
				if(jo.code!=1){
					MainActivity.ShowToast(jo.msg);
				}else{
					RV.User.readItems(jo.json.getJSONArray("item"));
					RV.User.money = jo.json.getInt("money");
					return jo.json.getInt("price");
				}
			}
		}catch (Exception e) {}
		return 0;
	}
}
