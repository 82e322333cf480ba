/*
 * Pops up an item picker over the equipment scene. init fills its with entries from the user's
 * dress, equip, jewel or bag data according to type, then builds one LItem cell per entry in a
 * six-column viewport grid and shows cell 0's details. update sends cell clicks to the detail text
 * and highlight, and the action button to a per-type result. Types 0 and 7 queue an RT.Event on
 * RV.rTask that changes equipment and refreshes the scene; the other types store rOne, rId or rJw
 * and dispose. update returns false once rund is cleared.
 */
package game.mini_other;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DDressCof;
import game.data.DEquipCof;
import game.data.DItem;
import game.data.DItemCof;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SEquip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class MEquipSelect extends MBase{//弹出装备选择
	SEquip scene;
	/**
	 * oness lists one-values to leave out for types 1, 2 and 4; part filters types 0 and 7; oneR
	 * is kept for equipEvent.
	 */
	public void init(SEquip _scene,String _oneR,int part,int _type,List<String>oness){//界面
		scene = _scene;
		oneR = _oneR;
		type = _type;
		isDrop = false;
		rOne = "";
		its = new ArrayList<DItem>();
		jws = new ArrayList<selectJewel>();
		//脱去服饰
		if(_type==7){//包含脱去服饰事件
			// When the part already has a dress, a placeholder with type 400 and id -1 goes first;
			// choosing it later sets rId to -1.
			rPart = part;
			if(RV.User.dressEquip.get(part+"")!=null){
				DItem im = new DItem();
				im.type = 400;
				im.id = -1;
				its.add(im);
			}
			for(int i=0;i<RV.User.showDres.size();i++){
				DItem dit = RV.User.showDres.get(i);
				DDressCof dc = dit.fDr();
				if(dc.type==part){
					its.add(dit);
				}
			}
		}
		//点击拆卸装备
		if(_type==2){
			// Type 2 lists equipped items here, then also the filtered bag equipment in the loop
			// below; type 6 gets only equipped items.
			Iterator<Entry<String,DItem>>it = RV.User.equip.entrySet().iterator();
			while(it.hasNext()){
				Entry<String,DItem>en = it.next();
				its.add(en.getValue());
			}
		}
		//指定单件装备
		if(_type==6){
			Iterator<Entry<String,DItem>>it = RV.User.equip.entrySet().iterator();
			while(it.hasNext()){
				Entry<String,DItem>en = it.next();
				its.add(en.getValue());
			}
		}
		//点击宝石卸载
		if(_type==5){
			// Slots 1 to 10 are scanned with positions 1 to 5 each; jws grows in step with its, so
			// for type 5 the same index reaches both.
			for(int i=0;i<10;i++){
				HashMap<String,DItem>hm = RV.User.jewel.findPart((i+1)+"");
				for(int j=0;j<5;j++){
					if(hm.get((j+1)+"")!=null){
						its.add(hm.get((j+1)+""));
						jws.add(new selectJewel(i+1,j+1));
					}
				}
			}
		}
		for(int i=0;i<RV.User.item.size();i++){
			DItem item = RV.User.item.get(i);
			if(item.type==0){
				if(_type==3){//选取代码为900的物品
					DItemCof dic = item.fIT();
					if(dic.code==900)its.add(item);
				}
			}
			if(item.type==1){
				if(_type==0){//点击装备
					DEquipCof r = LItem.findEquipCof(item.id);
					if(r!=null && r.part==part){
						its.add(item);
					}
				}else if(_type==1 || _type==2){//点击拆卸装备 && 点击回收装备
					// An item is skipped when its one equals any non-null entry; a null list means
					// no filtering.
					if(oness!=null){
						boolean cn = false;
						for(int j=0;j<oness.size();j++){
							if(oness.get(j)!=null)
								if(item.one.equals(oness.get(j))){
									cn = true;
									break;
								}
						}
						if(!cn)its.add(item);
					}else{//非过滤方式
						its.add(item);
					}
				}
			}else if(item.type==2){//宝石镶嵌
				if(_type==4){//点击镶嵌宝石
					if(oness!=null){
						boolean cn = false;
						for(int j=0;j<oness.size();j++){
							if(oness.get(j)!=null)
								if(item.one.equals(oness.get(j))){
									cn = true;
									break;
								}
						}
						if(!cn)its.add(item);
					}else{//非过滤方式
						its.add(item);
					}
				}
			}
		}
		//背景
		back = new ISprite(RF.loadBitmap("bag/bag_bg.jpg"));
		back.setZ(3000);
		//点击关闭
		close = new IButton(RF.loadBitmap("bag/bag_backbutton_0.png"),
				RF.loadBitmap("bag/bag_backbutton_1.png"));
		close.setZ(3002);
		close.setX(5);
		close.setY(20);
		//动作
		Bitmap[]buttonB = new Bitmap[]{
				RF.loadBitmap("bag/bag_allbutton_0.png"),
				RF.loadBitmap("bag/bag_allbutton_1.png"),
		};
		user = new IButton(buttonB[0],buttonB[1],
				type==0?"装备":"选择",null,false);
		if(type==4)
			user.drawTitle("镶嵌");
		user.setZ(3011);
		user.setX(400);
		user.setY(860);
		//属性详情
		draw = new ISprite(IBitmap.CBitmap(420, 200));
		draw.x = 35;
		draw.y = 770;
		draw.setZ(3100);
		//点击列表
		viewport = new IViewport(30, 150, 480, 580);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;
		viewport.setZ(3200);
		//选择高亮
		selt = new ISprite(RF.loadBitmap("bag/bag_choice.png"),viewport);
		selt.setZ(3220);
		//物品列表
		max = its.size();
		// An empty selection still gets 12 cells built with type 100, and items always has at
		// least one cell for the updateDraw call below.
		if(max<=0)max = 12;
		items = new LItem[max];
		updateItems();
		updateDraw(items[0]);
		updateSelect(0);
		select = 0;
		//引导
		if(RF.isTeach(0,26)){
			RV.teach.addTask("李老师", "选择你刚刚得到的这个包~", viewport.x-30, viewport.y-30, 0.25f, 0.25f);
		}
		rund = true;
	}
	int max;
	LItem items[];
	ISprite back,draw,selt;
	IButton close,user;
	IViewport viewport;
	int select,type;//0装备 1拆卸 2 回收 3 选取 4 选取宝石镶嵌；6 指定单件装备
	String one,oneR;//当前要装备对象 返回的物品
	public String rOne = "";
	List<DItem>its;
	List<selectJewel>jws;
	public class selectJewel{
		public int index,jindex;
		public selectJewel(int i,int j){index=i;jindex=j;}
	}
	public selectJewel rJw;
	public int rId = -1,rPart;
	//从物品中找出对应装备
	public LItem findLitem(int id){
		// Returns the first cell whose equip config id matches, skipping cells without one, or
		// null.
		for(LItem l:items){
			if(l.cofequip!=null && l.cofequip.id==id){
				return l;
			}
		}
		return null;
	}
	//更新列表
	public void updateItems(){
		// Old cells are disposed before the array is replaced, so their sprites do not linger in
		// the viewport.
		for(LItem l:items){
			if(l!=null)l.dispose();
		}
		items = null;
		items = new LItem[max];
		for(int i=0;i<items.length;i++){
			int index = i;
			// Six columns, 79 px wide and 80 px high with a 5 px margin; cell 7 lands at x 84, y
			// 85.
			int x = (i%6)*79+5;
			int y = (i/6)*80+5;
			if(index<its.size()){
				DItem item = its.get(index);
				items[i] = new LItem(item.id,item.type,x,y,20+i,viewport);//ui viewport
				if(items[i].item!=null){
					items[i].item.tag = item;
					if(item.num>1)items[i].drawNum(item.num);
				}
			}else{
				items[i] = new LItem(0,100,x,y,20+i,viewport);//ui viewport
			}
		}
	}
	//更新动作
	public void updateSelect(int i){
		// The highlight uses the same grid formula shifted 4 px up and left, so it frames the
		// chosen cell.
		selt.x = (i%6)*79+5-4;
		selt.y = (i/6)*80+5-4;
		if(RF.isTeach(0,27)){
			RV.teach.addTask("李老师", "点击\\c[255,0,0]“装备”\\c[255,255,255]把它穿在你身上。", user);
		}
	}
	//刷新详情
	public void updateDraw(LItem i){
		String title = "";
		String msg = "";
		if(i.type==0){
			title = i.cofitem.name;
			msg = i.cofitem.msg;
		}else if(i.type==1){
			DItem it = (DItem)i.item.tag;
			title = i.cofequip.name;
			title += " \\s[14](等级:"+it.lv+")";
			// The bonus shows as sLv-1, so sLv 3 appears as "+ 2".
			if(it.sLv>1)
				title += "  + "+(it.sLv-1);
			msg = i.cofequip.msg+"\\n";
			// Only one break is inserted, at index 22; text past the next 22 characters is not
			// wrapped again.
			if(msg.length()>22){
				StringBuilder sb = new StringBuilder(msg);
				sb.insert(22, "\\n");
				msg = sb.toString();
			}
			String[]names=new String[]{
				"体能","颜值","才艺","造型","名气","活跃"
			};
			// names lines up with ary by index, and only positive stats are listed.
			for(int j=0;j<i.cofequip.ary.length;j++){
				if(i.cofequip.ary[j]>0)
					msg+=names[j]+"+"+i.cofequip.ary[j]+"  ";
			}
			user.setVisible(true);
		}else if(i.type==2){
			title = i.cofgem.name;
			msg = i.cofgem.msg;
			user.setVisible(true);
		}else if(i.type==3){
			title = i.cofdress.name;
			msg = i.cofdress.msg;
			user.setVisible(true);
		}else if(i.type==100){
			title = "空";
			user.setVisible(false);
		}else if(i.type==200){
			title = "未开启";
			msg = "获得背包扩展卷，即可解锁更多背包位置";
			user.setVisible(false);
		}
		draw.clearBitmap();
		draw.drawText("\\s[22]"+title, 10, 0);
		draw.drawText("\\s[18]"+msg, 0, 33);
		draw.updateBitmap();
	}
	//刷新
	@Override
	public boolean update(){
		if(!rund)return false;
		// Touch handling and viewport dragging take the frame first, so no button or cell reacts
		// while they are active.
		if(RF.updateTouch())return true;
		if(viewport.updateMove())return true;
		close.update();
		if(close.isClick()){
			dispose();
			return true;
		}
		user.update();
		if(user.isClick()){
			if(type==0){//装备
				// select indexes both items and its; on blank cells the type check keeps its.get
				// from running. The window stays open here and equipEvent closes it on success.
				LItem i = items[select];
				one = "";
				if(i.type==1){
					DItem dec = its.get(select);
					one = dec.one;
					RV.rTask.SetMainEvent(equipEvent);//装备
				}
				return true;
			}else if(type==1 || type==2){//拆卸装备 && 点击回收装备
				LItem i = items[select];
				one = "";
				if(i.type==1){
					DItem dec = its.get(select);
					rOne = dec.one;
				}
				// If the chosen cell is not equipment, the window still closes with rOne left
				// empty.
				dispose();//销毁本窗口，然后回传rOne
				return true;
			}else if(type==3){//选择
				LItem i = items[select];
				rId = -1;
				if(i.type==0){
					DItem dec = its.get(select);
					rId = dec.id;
				}
				dispose();
				return true;
			}else if(type==4){//选择
				LItem i = items[select];
				one = "";
				if(i.type==2){
					DItem dec = its.get(select);
					rOne = dec.one;
				}
				dispose();
				return true;
			}else if(type==5){//宝石脱下
				LItem i = items[select];
				one = "";
				if(i.type==2){
					// jws is aligned with its for type 5, so select picks the matching slot and
					// position.
					rJw = jws.get(select);
				}
				dispose();
				return true;
			}else if(type==6){//指定装备
				LItem i = items[select];
				one = "";
				if(i.type==1){
					DItem dec = its.get(select);
					rOne = dec.one;
				}
				dispose();
				return true;
			}else if(type==7){//脱去服饰
				//脱去服饰事件
				LItem i = items[select];
				// The placeholder means removal: rId becomes -1 and rPart keeps the part from
				// init.
				if(i.type==400){
					rId = -1;
				}else{
					rId = i.cofdress.id;
					rPart = i.cofdress.type;
				}
				RV.rTask.SetMainEvent(equipDress);
				return true;
			}
			return true;
		}
		// A clicked cell updates details, highlight and select; if more than one reports a click,
		// the last wins.
		for(int i=0;i<items.length;i++){
			LItem l = items[i];
			if(l!=null && l.isClick()!=null){
				updateDraw(l);
				updateSelect(i);
				select = i;
			}
		}
		return true;
	}
	public boolean isDrop;
	//释放
	public void dispose(){
		user.dispose();
		close.dispose();
		back.dispose();
		draw.dispose();
		for(LItem l:items)if(l!=null)l.dispose();
		selt.dispose();
		viewport.dispose();
		rund = false;
	}
	/**
	 * SEvent stores LUser.equipDress's result; on success EEvent closes the window, sets isDrop
	 * and refreshes the scene's items, details and actor.
	 */
	RT.Event equipDress = new RT.Event() {
		boolean e;
		@Override
		public boolean SEvent() {
			e = LUser.equipDress(rId,rPart);
			return false;
		}
		@Override
		public boolean EEvent() {
			if(e){
				dispose();
				isDrop = true;
				scene.updateItems();
				scene.updateDraw();
				scene.drawActor();
			}
			return false;
		}
	};
	/**
	 * Same flow as equipDress, using LUser.equip with the chosen one and oneR, without redrawing
	 * the actor.
	 */
	RT.Event equipEvent = new RT.Event() {
		boolean e;
		@Override
		public boolean SEvent() {
			e = LUser.equip(one,oneR,0);
			return false;
		}
		@Override
		public boolean EEvent() {
			if(e){
				dispose();
				isDrop = true;
				scene.updateItems();
				scene.updateDraw();
			}
			return false;
		}
	};
}
