/*
 * Builds and manages the on-screen icon for one inventory slot, a background sprite plus an
 * overlay sprite with the icon drawn on it, chosen by a kind code (`set`) and a config id. `init`
 * looks the id up in the config lists on `RV` and keeps the match in the `cof*` fields. It then
 * places `item` one z-layer above `back` at the same position. The instance methods move, fade,
 * animate, hit-test and dispose the two sprites together. `drawFor` paints the same composition
 * onto an existing sprite instead of making new ones. The static finders do linear scans over `RV`
 * config lists and the user's inventory and equipment.
 */
package game.logic;

import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DDressCof;
import game.data.DEquipCof;
import game.data.DGemCof;
import game.data.DItem;
import game.data.DItemCof;
import game.data.DSuit;
import game.root.RF;
import game.root.RV;

import java.util.Iterator;
import java.util.Map;

public class LItem{
	public ISprite item;
	public ISprite back;
	public DItemCof cofitem;
	public DEquipCof cofequip;
	public DGemCof cofgem;
	public DDressCof cofdress;
	public int type;
	/**
	 * Passes a null viewport through to `init`.
	 */
	public LItem(int icon,int set,int x,int y,int z){
		init(icon,set,x,y,z,null);
	}
	public LItem(int icon,int set,int x,int y,int z,IViewport vo){
		init(icon,set,x,y,z,vo);
	}
	
	/**
	 * `set` selects the lookup: 0 item, 1 equipment, 2 gem, 3 dress; 100, 200 and 400 give a
	 * background only, and 300 gives a background with the fragment overlay. If a lookup finds
	 * nothing, or `set` matches no branch, neither sprite is created here.
	 */
	public void init(int icon,int set,int x,int y,int z,IViewport vo){
		type=set;
		DItemCof ict = null;
		DEquipCof ice = null;
		DGemCof icg = null;
		DDressCof icd = null;
		if(set==0){
			ict = findItemCof(icon);
		}else if(set==1){
			ice = findEquipCof(icon); cofequip = ice;
		}else if(set==2){
			icg = findGem(icon); cofgem = icg;
		}else if(set==3){
			icd = LDress.findDress(icon);cofdress=icd;
		}else if(set==100){
			back = new ISprite(RF.cacheBitmapA("bag/empty_back.png"),vo);
		}else if(set==200){
			back = new ISprite(RF.cacheBitmapA("bag/lock_back.png"),vo);
		}else if(set==300){
			back = new ISprite(RF.cacheBitmapA("bag/empty_back.png"),vo);
			item = new ISprite(IBitmap.CBitmap(back.width, back.height),vo);
			item.drawBitmap(RF.cacheBitmapA("suipian.png"), 0, 0, false);
		}else if(set==400){
			back = new ISprite(RF.cacheBitmapA("bag/empty_back_del.png"),vo);
		}
		if(icg!=null){
			// The background is picked by `lv-1`, so level 1 uses `ItemBack[0]`; `lv` must be at
			// least 1 and within the array.
			back = new ISprite(RV.ItemBack[icg.lv-1],vo);
			item = new ISprite(IBitmap.CBitmap(back.width, back.height),vo);
			item.drawBitmap(RF.cacheBitmapR("icon/"+icg.icon+".png"), 0, 0, false);
		}
		if(ict!=null){
			back = new ISprite(RV.ItemBack[ict.lv-1],vo);
			item = new ISprite(IBitmap.CBitmap(back.width, back.height),vo);
			// Config code 900 puts a backing image under the icon, so it is drawn before the icon.
			if(ict.code==900){
				item.drawBitmap(RF.cacheBitmapR("icon/icon_back.png"), 0, 0, false);
			}
			item.drawBitmap(RF.cacheBitmapR("icon/"+ict.pic+".png"), 0, 0, false);
			// Codes 400–402 get the fragment overlay drawn after the icon, so it sits on top.
			if(ict.code==400||ict.code==401||ict.code==402)
				item.drawBitmap(RF.cacheBitmapA("suipian.png"), 0, 0, false);
			cofitem = ict;
		}
		if(ice!=null){
			back = new ISprite(RV.ItemBack[ice.lv-1],vo);
			item = new ISprite(IBitmap.CBitmap(back.width, back.height),vo);
			item.drawBitmap(RF.cacheBitmapR("icon/"+ice.pic+".png"), 0, 0, false);
			cofitem = ict;
		}
		if(icd!=null){
			// Dress icons use the fixed background `ItemBack[4]` regardless of level.
			back = new ISprite(RV.ItemBack[4],vo);
			item = new ISprite(IBitmap.CBitmap(back.width, back.height),vo);
			item.drawBitmap(RF.cacheBitmapR("icon/"+icd.icon+".png"), 0, 0, false);
			cofdress = icd;
		}
		// Either sprite can still be null here, so both are guarded.
		if(back!=null){
			back.setXY(x,y);
			back.setZ(z);
		}
		if(item!=null){
			// The drawn bitmap is pushed with `updateBitmap()`. The overlay goes at z+1 so it
			// renders above the background.
			item.updateBitmap();
			item.setXY(x,y);
			item.setZ(z+1);
		}
	}
	
	/**
	 * Right-aligns the count so its right edge lands at x=68 in the icon. A 16px `Paint` measures
	 * the text, so a string of width 20 is drawn at x=48, y=55. Nothing is drawn when no overlay
	 * sprite exists.
	 */
	public void drawNum(int num){
		if(item!=null){
			Paint pn = new Paint();pn.setTextSize(16);
			String ns = (num+"");int pwi = IFont.GetWidth(ns, pn);
			item.drawText("\\c[74,19,41]\\s[16]"+ns, 68-pwi, 55,2,new IColor("255,251,137"));
			item.updateBitmap();
		}
	}
	
	/**
	 * Draws onto `sp` at (x, y) rather than creating sprites. Only sets 0–2, 100, 200 and 400 are
	 * handled. A positive `num` adds a count, right-aligned at x+68 the same way as `drawNum`. It
	 * returns the config it found, checking item, then equipment, then gem, or null.
	 */
	public static Object drawFor(ISprite sp,int icon,int set,int x,int y,int num){
		DItemCof ict = null;
		DEquipCof ice = null;
		DGemCof icg = null;
		if(set==0){
			ict = findItemCof(icon);
		}else if(set==1){
			ice = findEquipCof(icon);
		}else if(set==2){
			icg = findGem(icon);
		}else if(set==100){
			sp.drawBitmap(RF.cacheBitmapA("bag/empty_back.png"), x, y, false);
		}else if(set==200){
			sp.drawBitmap(RF.cacheBitmapA("bag/lock_back.png"), x, y, false);
		}else if(set==400){
			sp.drawBitmap(RF.cacheBitmapA("bag/empty_back_del.png"), x, y, false);
		}
		if(icg!=null){
			sp.drawBitmap(RV.ItemBack[icg.lv-1], x, y, false);
			sp.drawBitmap(RF.cacheBitmapR("icon/"+icg.icon+".png"), x, y, false);
			sp.updateBitmap();
		}
		if(ict!=null){
			sp.drawBitmap(RV.ItemBack[ict.lv-1], x, y, false);
			sp.drawBitmap(RF.cacheBitmapR("icon/"+ict.pic+".png"), x, y, false);
			if(ict.code==400||ict.code==401||ict.code==402)
				sp.drawBitmap(RF.cacheBitmapA("suipian.png"), x, y, false);
			sp.updateBitmap();
		}
		if(ice!=null){
			sp.drawBitmap(RV.ItemBack[ice.lv-1], x, y, false);
			sp.drawBitmap(RF.cacheBitmapR("icon/"+ice.pic+".png"), x, y, false);
			sp.updateBitmap();
		}
		if(num>0){
			Paint pn = new Paint();pn.setTextSize(16);
			String ns = (num+"");int pwi = IFont.GetWidth(ns, pn);
			sp.drawText("\\c[74,19,41]\\s[16]"+ns, x+68-pwi, y+55,2,new IColor("255,251,137"));
			sp.updateBitmap();
		}
		if(ict!=null) return ict;
		else if(ice!=null) return ice;
		else if(icg!=null) return icg;
		else return null;
	}
	
	public static DSuit findSuit(int code){
		for (DSuit ds : RV.suits) {
			if(ds.id==code){
				return ds;
			}
		}	
		return null;
	}
	
	/**
	 * Type 0 matches id and type only. Type 1 also requires the `one` string to match. Any other
	 * type returns null.
	 */
	public static DItem findItem(int code,int type,String one){
		for(int i=0;i<RV.User.item.size();i++){
			 DItem di = RV.User.item.get(i);
			 if(type == 0){
				 if(di.id==code&&di.type==type){
					return di;
				 }
			 }else if(type==1){
				 if(di.id==code&&di.type==type&&di.one.equals(one)){
					return di;
				 }
			 }
		 }
		return null;
	}
	
	/**
	 * Counts every inventory entry of type 1 with this id, so duplicates each add one.
	 */
	public static int findEquipNum(int id){
		int num =0;
		for (DItem e: RV.User.item){
			if(e.type==1 && e.id==id) num++;
		}
		return num;
	}
	
	/**
	 * Returns the first type-2 entry whose `one` string equals the argument.
	 */
	public static DItem findJewel(String one){
		for(int i=0;i<RV.User.item.size();i++){
			 DItem di = RV.User.item.get(i);
			 if(di.type==2&&di.one.equals(one)){
				return di;
			 }
		 }
		return null;
	}
	
	public static DGemCof findGem(int code){
		Iterator<DGemCof> dis = RV.gemCofs.iterator();
		while(dis.hasNext()){
			 DGemCof d = dis.next();
			 if(d.id==code){
				return d;
			 }
		 }
		return null;
	}
	
	/**
	 * Returns the first equipped entry with this id in the map's iteration order.
	 */
	public static DItem findEquip(int code){
		for (Map.Entry<String,DItem> e : RV.User.equip.entrySet()) {
			if(e.getValue().id==code)
				return e.getValue();
		}
		return null;
	}
	
	public static DItem findEquip(String code){
		for (Map.Entry<String,DItem> e : RV.User.equip.entrySet()) {
			if(e.getValue().one.equals(code))
				return e.getValue();
		}
		return null;
	}
	
	public static DItemCof findItemCof(int code){
		Iterator<DItemCof> dis = RV.itemCofs.iterator();
		while(dis.hasNext()){
			 DItemCof d = dis.next();
			 if(d.id==code){
				return d;
			 }
		 }
		return null;
	}
	
	public static DEquipCof findEquipCof(int code){
		Iterator<DEquipCof> dis = RV.equipCofs.iterator();
		while(dis.hasNext()){
			 DEquipCof d = dis.next();
			 if(d.id==code){
				return d;
			 }
		 }
		return null;
	}  
	
	/**
	 * Shows the name and message tip only on touch-up while the overlay is selected. Only types
	 * 0–2 have a tip.
	 */
	public void update(){
		if(item!=null&&item.isSelected()&&IInput.OnTouchUp){
			if(type==0){
				MainActivity.ShowTips(cofitem.name, cofitem.msg);
			}else if(type==1){
				MainActivity.ShowTips(cofequip.name, cofequip.msg);
			}else if(type==2){
				MainActivity.ShowTips(cofgem.name, cofgem.msg);
			}
		}
	}
	
	/**
	 * Position comes from `back`, so `back` must exist.
	 */
	public int getX(){
		return back.x;
	}
	
	public int getY(){
		return back.y;
	}
	
	public void opacity(int op){
		back.opacity = op;
		if(item!=null) item.opacity = op;
	}
	
	public void setXY(int x,int y){
		back.x = x;
		back.y = y;
		if(item!=null){
			item.x = x;
			item.y = y;
		}
	}
	
	public void slideTo(int eX, int eY, int frames){
		back.slideTo(eX, eY, frames);
		if(item!=null){
			item.slideTo(eX, eY, frames);
		}
	}
	
	public void addAction(IPlane.action ac,float ...arg){
		back.addAction(ac, arg);
		if(item!=null){
			item.addAction(ac, arg);
		}
	}
	
	/**
	 * Hit-tests the background, not the overlay. It returns this slot on touch-up while selected,
	 * and null otherwise or when there is no background.
	 */
	public LItem isClick(){
		if(back==null) return null;
		if(back.isSelected()&&IInput.OnTouchUp)
			return this;
		else return null;
	}
	
	public void dispose(){
		if(item!=null) item.disposeMin();
		if(back!=null) back.disposeMin();
	}  
}
