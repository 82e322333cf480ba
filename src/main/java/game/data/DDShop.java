/*
 * Groups dress shop entries from a JSON array into lists keyed by each entry's "suit_name",
 * keeping the array order within each suit.
 */
package game.data;

import game.root.RV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DDShop {

	public HashMap<String, List<dressItem>> map=new HashMap<String, List<dressItem>>();

	public class dressItem {
		public int id;
		public int itemID;
		public int money;

		public dressItem(JSONObject json) {
			try {
				this.id = json.getInt("id");
				this.itemID = json.getInt("item_id");
				this.money = json.getInt("money");
			} catch (Exception e) {
			}
		}
		/**
		 * Finds the RV.dressCof entry whose id equals itemID, or returns null if there is none.
		 */
		public DDressCof fDr(){
			for(DDressCof dc:RV.dressCof){
				if(dc.id==itemID)
					return dc;
			}
			return null;
		}
	}

	public DDShop(JSONArray json) {
		try {
			JSONObject js = null;
			dressItem di = null;
			for (int i = 0; i < json.length(); i++) {
				js = json.getJSONObject(i);
				di = new dressItem(js);
			    List<dressItem> ls=null;
				// A new suit name starts a new list; entries with the same name share one list.
				for(String key:map.keySet()){
				    if(key.equals(js.getString("suit_name"))){
				    	ls=map.get(key);
				    }
				}
				if(ls==null){
					ls=new ArrayList<dressItem>();
					map.put(js.getString("suit_name"), ls);
				}
				ls.add(di);
			}

		} catch (Exception e) {
		}
	}
}
