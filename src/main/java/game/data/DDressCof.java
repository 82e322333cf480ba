/*
 * Holds one dress configuration read from JSON and loads its image from the packaged file list.
 */
package game.data;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;

import game.root.RF;
import game.root.RV;

import org.json.JSONObject;

public class DDressCof {

	public int id;
	public String name;
	public String msg;
	public int type;
	public int lv;
	public int x;
	public int y;
	public String file;
	public int addType;
	public int addP;
	public String icon;

	/**
	 * A missing key stops reading, and the later fields keep their defaults.
	 */
	public DDressCof(JSONObject json) {
		try {
			this.id = json.getInt("id");
			this.name = json.getString("name");
			this.msg = json.getString("msg");
			this.type = json.getInt("type");
			this.lv = json.getInt("lv");
			this.x = json.getInt("x");
			this.y = json.getInt("y");
			this.file = json.getString("file");
			this.addType = json.getInt("add_type");
			this.addP = json.getInt("add_p");
			this.icon = json.getString("icon");

		} catch (Exception e) {
		}
	}

	public Bitmap getBitmap(boolean isShop) {
		try {
			if (!isShop) {
				return RF.loadRBitmap("dress/" + file + "/"
						+ file + type + ".png");
			} else {
				byte[] bytes = null;
				// shop view prefers the small variant, falling back to the full image
				bytes = RV.fileList.get("dress/" + file
						+ "/" + file + type + "_1_s.png");
				if(bytes!=null)
				   return IBitmap.BBitmap(bytes);
				else{
					   bytes = RV.fileList.get("dress/" + file
								+ "/" + file + type + ".png");
					   if(bytes!=null)
					       return IBitmap.BBitmap(bytes);	
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
