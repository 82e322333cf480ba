/*
 * Runs a tabbed crafting screen for equipment. A header shows the gem and money totals, five check
 * buttons switch tabs, and the active tab object is held in now. Each tab is an inner Madebase
 * subclass that builds its sprites in Init, handles input in update and releases them in dispose;
 * update returns true while one of the tab's own dialogs should take the whole frame. Actions are
 * scheduled as RT.Event objects through RV.rTask: SEvent stores a result in a field, and EEvent
 * reads that field to repaint the tab and, through updateDraw, the header.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DEquipCof;
import game.data.DGet;
import game.data.DItem;
import game.data.DItemCof;
import game.data.DMade;
import game.logic.LActive;
import game.logic.LItem;
import game.logic.LMade;
import game.logic.LUser;
import game.mini_other.MEquipSelect;
import game.mini_other.MGet;
import game.mini_other.MItemFrom;
import game.mini_other.MMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SMade extends SBase {
	public ISprite back;
	public ISprite draw;
	public List<ICheck> checks;
	public IButton close;
	public IButton add1;
	public IButton add2;
	MMessageBox messageBox;
	/**
	 * The active tab. Every frame is forwarded to it, and it is disposed before it is replaced.
	 */
	Madebase now;
	/**
	 * The opening tab from Bulid: -1 starts on the design list, 3 on MadeQ and 4 on MadeJ. The
	 * check whose index equals this value starts selected.
	 */
	int type;
	/**
	 * Equipment key handed in by Bulid when type is not negative. MadeQ and MadeJ preselect it in
	 * Init.
	 */
	String one;
	/**
	 * Upgrade tab. The qh1 button sends endType 0 and qh2 sends endType 1 to LUser.equipQh, and
	 * the qh2 preview shows endLv and endMoney.
	 */
	public class MadeQ extends Madebase{
		IButton qh1;
		IButton qh2;
		IButton itemBack;
		LItem lItem;
		MEquipSelect mes;
		ISprite back;
		ISprite draw;
		DItem item;
		/**
		 * Gold and target level that endLv computes for the qh2 preview.
		 */
		int endMoney;
		int endLv;
		IParticle particle;
		public MadeQ(){
			super();
		}
		@Override
		public void Init() {
			back = new ISprite(RF.loadBitmap("clothstore/stronger_back.png"));
			back.x = (IVal.GWidth - back.width) / 2;
			back.y = 400;
			back.setZ(100);
			
			qh1 = new IButton(RF.loadBitmap("clothstore/stronger_levelone_0.png"), RF.loadBitmap("clothstore/stronger_levelone_1.png"));
			qh1.setZ(130);
			qh1.setX(100);
			qh1.setY(680);
			
			qh2 = new IButton(RF.loadBitmap("clothstore/stronger_auto_0.png"), RF.loadBitmap("clothstore/stronger_auto_1.png"));
			qh2.setZ(130);
			qh2.setX(340);
			qh2.setY(680);
			
			itemBack = new IButton(RF.loadBitmap("clothstore/clothstore_bar_0.png"), RF.loadBitmap("clothstore/clothstore_bar_1.png"));
			itemBack.setX((IVal.GWidth - itemBack.width()) / 2);
			itemBack.setY(220);
			itemBack.setZ(50);
			// Canvas that all of the tab's text is painted into. uDraw clears and repaints it, so
			// every position drawn into it is relative to draw.x and draw.y.
			draw = new ISprite(IBitmap.CBitmap(453, 600));
			draw.setZ(221);
			draw.setXY((IVal.GWidth - draw.width) / 2, 310);
			// setItem also calls uDraw, so with a preset key the canvas is painted twice with the
			// same state.
			if(one!=null){
				setItem(one);
			}
			uDraw();
			
			mes = new MEquipSelect();
			
			particle = new IParticle(new Bitmap[]{RF.loadBitmap("light/l1.png"),RF.loadBitmap("light/l2.png")}, 20, 40, 1, null);
			particle.setZ(100+200);
			particle.x = itemBack.width()/2+itemBack.getX()-20;
			particle.y = itemBack.height()/2+itemBack.getY()-20;
			particle.radii = 150;
			// The panel and both buttons show only once an equipment is chosen. update repeats
			// this because the selector can set the item later.
			this.back.visible = this.item!=null;
			this.qh1.setVisible(this.item!=null);
			this.qh2.setVisible(item!=null);
		}
		public void uDraw(){
			String[] names = new String[]{"体能","颜值","才艺","造型","人气","活跃"};
			draw.clearBitmap();
			// lItem is created only by setItem, so it stands in for whether item is set.
			if(this.lItem!=null){
				Paint p = new Paint();
				// The equipment line is measured first so it can be centered: x = (canvas width -
				// measured width) / 2.
				int w = RF.drawEquipSize(item,20,16,true);
				RF.drawEquip(item, draw, (draw.width-w)/2, 0, 20, 16,true);
				p.setTextSize(16);
				String s = "等级："+this.item.lv;
				w = IFont.GetWidth(s, p);
				draw.drawText("\\s[16]"+RF.getLC(1) + s, (draw.width-w)/2, 30);
				
				draw.drawText("\\s[22]本级属性", 70, 120);
				draw.drawText("\\s[22]"+endLv+"级属性", 300,120);
				// This is the same RV.User.level*3 cap that endLv and isCan use.
				s = "当前最大强化至"+RV.User.level*3+"级";
				draw.drawText("\\s[14]\\c[125,125,125]"+s, 280,150);
				
				p.setTextSize(14);
				// Single-step price lv*5*lv/2 for the current lv, matching isCan. At lv 3 that is
				// 45/2 = 22 gold.
				s = "花费："+RF.makerMoney(this.item.lv*5*this.item.lv/2)+"金币";
				w = IFont.GetWidth(s, p);
				// Centers the price under qh1 in screen space, then subtracts draw.x to turn it
				// into a canvas coordinate.
				draw.drawText("\\s[14]"+s, (qh1.width()-w)/2-draw.x+qh1.getX(), 425);
				s = "花费："+RF.makerMoney(this.endMoney)+"金币";
				w = IFont.GetWidth(s, p);
				draw.drawText("\\s[14]"+s, (qh2.width()-w)/2-draw.x+qh2.getX(), 425);
				int[] powNow = item.getPowLv(item.lv);
				// num counts only the rows actually drawn, so zero attributes are skipped without
				// leaving gaps, and rows sit 30 px apart. names has six entries, so the arrays
				// from getPowLv must not be longer.
				int num =0;
				for(int i=0;i<powNow.length;i++){
					if(powNow[i]>0){
						draw.drawText("\\s[20]"+names[i] + " + " +powNow[i], 40,190+30*(num++));
					}
				}
				// The right column previews the attributes at endLv, the target of the qh2
				// upgrade.
				powNow = item.getPowLv(endLv);
				num =0;
				for(int i=0;i<powNow.length;i++){
					if(powNow[i]>0){
						draw.drawText("\\s[20]"+names[i] + " + " +powNow[i], 280,190+30*(num++));
					}
				}
				
			}else{
				Paint p = new Paint();
				p.setTextSize(24);
				String s = "请选择强化装备";
				int w = IFont.GetWidth(s, p);
				draw.drawText("\\s[24]"+s, (draw.width-w)/2, 200);
			}
			
			draw.updateBitmap();
		}
		/**
		 * Finds the highest level the current money can reach. It sums the per-level cost i*5*i/2
		 * (integer division) from the current level up to the cap RV.User.level*3. Example: lv 2
		 * with 30 gold adds 10, then 22; the total of 32 exceeds 30, so endLv is 3 and endMoney is
		 * 10.
		 */
		public void endLv(DItem item){
			int money = 0;
			endLv = 0;
			for(int i=item.lv;i<RV.User.level*3;i++){
				money+=i*5*i/2;
				if(money>RV.User.money){
					money-=i*5*i/2;
					endLv = i;
					break;
				}
			}
			// No level in the range was unaffordable, so the target is the cap itself. This also
			// happens when item.lv already reaches the cap and the loop never runs.
			if(endLv==0)endLv=RV.User.level*3;
			endMoney = money;
		}
		@Override
		public boolean update() {
			// While the equipment selector is open it consumes the frame, and nothing below runs.
			if(mes.update())return true;
			// rOne carries the key the selector returned. Resetting it to an empty string makes
			// each pick apply once.
			if(mes.rOne.length()>0){
				setItem(mes.rOne);
				mes.rOne = "";
			}
			this.back.visible = this.item!=null;
			this.qh1.setVisible(this.item!=null);
			this.qh2.setVisible(item!=null);
			qh1.update();
			if(qh1.update()){
				// isCan returns true when the upgrade must be blocked, after it shows a toast for
				// missing gold or for the level cap.
				if(isCan())return false;
				endType = 0;
				// The change itself runs through the qh event, and endType tells it which button
				// was used.
				RV.rTask.SetMainEvent(qh);
				
				return false;
			}
			qh2.update();
			if(qh2.update()){
				if(isCan())return false;
				endType = 1;
				RV.rTask.SetMainEvent(qh);
				
				return false;
			}
			itemBack.update();
			if(itemBack.isClick()){
				// Opens the selector in mode 2. Its pick comes back through rOne on a later frame.
				mes.init(null, null, 0, 2, null);
			}
			
			return false;
		}
		/**
		 * Returns true to block. It first checks the next step's price lv*lv*5/2 against money,
		 * then whether lv has reached RV.User.level*3. Example: lv 4 with 30 gold needs 80/2 = 40,
		 * so it blocks with the money toast.
		 */
		public boolean isCan(){
			if(RV.User.money<item.lv*item.lv*5/2){
				MainActivity.ShowToast("金钱不足");
				return true;
			}else if(item.lv>=RV.User.level*3){
				MainActivity.ShowToast("强化已达上限");
				return true;
			}
			return false;
		}
		/**
		 * SEvent stores the result of LUser.equipQh in b and EEvent reads it, so the refresh
		 * happens only when that result is true.
		 */
		RT.Event qh = new RT.Event() {
			boolean b;
			@Override
			public boolean SEvent() {
				b = LUser.equipQh(SMade.MadeQ.this.item.one,endType);
				return false;
			}
			
			@Override
			public boolean EEvent() {
				if(b){
					particle.play();
					// Reloads the equipment by its key so the new lv is shown, then recomputes the
					// qh2 preview before repainting. updateDraw refreshes the header totals.
					item = RV.User.findEquip(item.one);
					endLv(SMade.MadeQ.this.item);
					uDraw();
					SMade.this.updateDraw();
				}
				return false;
			}
		};
		public void setItem(String one){
			// findEquip must find the key, because item.id is read a few lines below.
			this.item = RV.User.findEquip(one);
			// The previous icon is disposed before a new one is made, so at most one LItem sits on
			// the slot. It is placed 5 px inside itemBack.
			if(lItem!=null){
				lItem.dispose();lItem=null;
			}
			lItem = new LItem(item.id, item.type, itemBack.getX()+5, itemBack.getY()+5, 120);
			// endLv must run before uDraw, which prints endLv and endMoney.
			endLv(this.item);
			uDraw();
		}
		@Override
		public void dispose() {
			back.dispose();itemBack.dispose();
			if(lItem!=null){lItem.dispose();lItem=null;}
			draw.dispose();
			qh1.dispose();
			qh2.dispose();
			particle.dispose();;
			this.item = null;
		}
		/**
		 * Set by update just before the qh event is scheduled: 0 from qh1, 1 from qh2.
		 */
		int endType;
	}
	/**
	 * Advancement tab. It raises the selected equipment through LUser.equipjj, gated by the need
	 * table, a gold price and material counts that uDraw checks.
	 */
	public class MadeJ extends Madebase{
		ISprite back1;
		ISprite back2;
		ISprite draw;
		IButton itemBack;
		List<LItem> items;
		LItem lItem;
		DItem item;
		MEquipSelect mes;
		IButton jj;
		/**
		 * One row per sLv from 0 to 8. Entry [0] is the count of item 80, [1] the number of copies
		 * of the same equipment and [2] the required lv. An sLv of 9 or more has no row and is
		 * drawn as fully advanced.
		 */
		int[][] need;
		/**
		 * Reason advancing is blocked, rebuilt on every uDraw: 0 none, 1 materials, 2 gold, 3
		 * equipment level. update maps each value to a toast.
		 */
		int notCan;
		IParticle particle;
		public MadeJ(){
			super();
		}
		@Override
		public void Init() {
			items = new ArrayList<LItem>();
			back1 = new ISprite(RF.loadBitmap("clothstore/stronger_back.png"));
			back1.x = (IVal.GWidth - back1.width) / 2;
			back1.y = 360;
			back1.setZ(100);
			
			back2 = new ISprite(RF.loadBitmap("clothstore/evolution_back.png"));
			back2.x = (IVal.GWidth - back2.width) / 2;
			back2.y = 630;
			back2.setZ(100);
			
			jj = new IButton(RF.loadBitmap("clothstore/evolution_button_0.png"), RF.loadBitmap("clothstore/evolution_button_1.png"));
			// A grayscale copy of the normal bitmap is shown while jj is disabled at the top sLv.
			jj.setEnableBitmap(IBitmap.toGrayscale(RF.loadBitmap("clothstore/evolution_button_0.png"), true));
			jj.setZ(100+30);
			jj.setX((IVal.GWidth - jj.width()) / 2);
			jj.setY(840);
			itemBack = new IButton(RF.loadBitmap("clothstore/clothstore_bar_0.png"), RF.loadBitmap("clothstore/clothstore_bar_1.png"));
			itemBack.setX((IVal.GWidth - itemBack.width()) / 2);
			itemBack.setY(220);
			itemBack.setZ(50);
			draw = new ISprite(IBitmap.CBitmap(453, 600));
			draw.setZ(221);
			draw.setXY((IVal.GWidth - draw.width) / 2, 305);
			
			mes = new MEquipSelect();
			
			particle = new IParticle(new Bitmap[]{RF.loadBitmap("light/l1.png"),RF.loadBitmap("light/l2.png")}, 20, 40, 1, null);
			particle.setZ(100+200);
			particle.x = itemBack.width()/2+itemBack.getX()-20;
			particle.y = itemBack.height()/2+itemBack.getY()-20;
			particle.radii = 150;
			
			// Example: sLv 4 selects {700,1,135}, so it needs 700 of item 80, one matching
			// equipment and lv 135.
			need = new int[][]{{50,0,15},{100,0,45},{200,0,75},{400,0,105},
					{700,1,135},{800,1,150},{1000,2,195},{1200,2,240},{1500,3,300}};
			// setItem reads need and back2, so it must run after both are built above.
			if(SMade.this.one!=null){
				setItem(SMade.this.one);
			}
			this.back1.visible = this.item!=null;
			this.back2.visible = this.item!=null;
			this.jj.setVisible(this.item!=null);
			this.uDraw();
		}
		public void uDraw(){
			// Later checks in this method overwrite the value, so the last failing check wins:
			// materials over gold over level.
			notCan = 0;
			String[] names = new String[]{"体能","颜值","才艺","造型","人气","活跃"};
			draw.clearBitmap();
			if(this.lItem!=null){
				Paint p = new Paint();
				int w = RF.drawEquipSize(item,20,16,false);
				RF.drawEquip(item, draw, (draw.width-w)/2, 0, 20, 16,false);
				p.setTextSize(16);
				String s = "+"+item.sLv;
				int x = (draw.width-w)/2+w+10;
				draw.drawText(RF.getLC(3)+"\\s[20]"+s, x, 0);
				
				p.setTextSize(16);
				int w2;
				// need.length > sLv means another step exists. Otherwise the else branch paints
				// the top-level view and returns early.
				if(need.length>item.sLv){
					s = "需要装备等级 "+item.lv+"/"+need[item.sLv][2];
					this.jj.setEnable(true);
					if(item.lv<need[item.sLv][2])this.notCan = 3;
				}else{
					s = "装备已强化至顶级";
					w2 = IFont.GetWidth(s, p);
					draw.drawText(RF.getLC(1)+"\\s[16]"+s, (draw.width-w2)/2, 30);
					
					draw.drawText("\\s[22]本阶属性", 70, 90);
					draw.drawText("\\s[22]下级属性", 300, 90);
					
					// At the top level both columns show getPowSLv for the current sLv, and jj is
					// disabled.
					int[] powNow = item.getPowSLv(item.sLv);
					int num = 0;
					for(int k=0;k<powNow.length;k++){
						if(powNow[k]>0){
							draw.drawText("\\s[20]"+names[k] + " + " +powNow[k], 40,160+30*(num++));
						}
					}
					powNow = item.getPowSLv(item.sLv);
					num = 0;
					for(int k=0;k<powNow.length;k++){
						if(powNow[k]>0){
							draw.drawText("\\s[20]"+names[k] + " + " +powNow[k], 280,160+30*(num++));
						}
					}
					jj.setEnable(false);
					
					
					draw.updateBitmap();
					return;
				}
				String cl;
				
				cl = "\\c[255,255,255]";
				if(this.notCan==3)cl = "\\c[255,0,0]";
				w2 = IFont.GetWidth(s, p);
				// The width comes from the plain text in s, so centering ignores the inserted
				// color markup. The current lv turns red when it is below the requirement.
				draw.drawText(RF.getLC(1)+"\\s[16]需要装备等级 "+cl+item.lv+"\\c[255,255,255]/"+need[item.sLv][2], (draw.width-w2)/2, 30);
				
				draw.drawText("\\s[22]本阶属性", 70, 90);
				draw.drawText("\\s[22]下级属性", 300, 90);
				p.setTextSize(14);
				// The price grows with the square of the next step: (sLv+1)*12000*(sLv+1).
				// Example: sLv 2 gives 3*12000*3 = 108000 gold.
				int gold = (item.sLv+1)*12000*(item.sLv+1);
				s = "花费："+RF.makerMoney(gold)+"金币";
				if(gold>RV.User.money){
					notCan = 2;
				}
				
				w = IFont.GetWidth(s, p);
				draw.drawText(RF.getLC(0)+"\\s[14]"+s, (jj.width()-w)/2-draw.x+jj.getX(), 580);
				
				
				// The left column shows the current getPowLv stats and the right column the
				// getPowSLv stats of the next step.
				int[] powNow = item.getPowLv(item.lv);
				int num =0;
				for(int i=0;i<powNow.length;i++){
					if(powNow[i]>0){
						draw.drawText("\\s[20]"+names[i] + " + " +powNow[i], 40,160+30*(num++));
					}
				}
				powNow = item.getPowSLv(item.sLv+1);
				num =0;
				for(int i=0;i<powNow.length;i++){
					if(powNow[i]>0){
						draw.drawText("\\s[20]"+names[i] + " + " +powNow[i], 280,160+30*(num++));
					}
				}
				
				// Labels each material slot under its icon. ly is 80 px below the slot, both
				// coordinates are converted into canvas space, and the text is centered in the 72
				// px slot width.
				for(int i=0;i<items.size();i++){
					int ly = items.get(i).getY()+80-draw.y;
					int lx = items.get(i).getX()-draw.x;
					// setItem builds slot 0 as item 80 in both branches and slot 1 as an equipment
					// copy, so their configs come from cofitem and cofequip respectively.
					if(i==0){
						DItemCof ic = items.get(i).cofitem;
						p.setTextSize(16);
						w = IFont.GetWidth(ic.name, p);
						draw.drawText(RF.getLC(ic.lv)+"\\s[16]" + ic.name, (72-w)/2+lx, ly);
					}else{
						DEquipCof ic = items.get(i).cofequip;
						p.setTextSize(16);
						w = IFont.GetWidth(ic.name, p);
						draw.drawText(RF.getLC(ic.lv)+ "\\s[16]"+ic.name, (72-w)/2+lx, ly);
					}
					p.setTextSize(16);
					int own = 0;
					if(i==0){
						// The owned count for slot 0 is the stack of item 80, or 0 when none is
						// found. Slot 1 counts equipment with the same id.
						DItem di = LItem.findItem(80, 0, "");
						own = di!=null?di.num:0;
					}else{
						own = LItem.findEquipNum(this.item.id);
					}
					
					p.setTextSize(14);
					s = own + "/" + need[item.sLv][i];
					w = IFont.GetWidth(s, p);
					
					String color = RF.getLC(0);
					// Any short material sets notCan to 1 and paints the owned count red.
					if(!(own >= need[item.sLv][i])){
						notCan = 1;
						color = "\\c[255,0,0]";
					}
					draw.drawText(color+ "\\s[14]"+own + RF.getLC(0)  +"/"+ need[item.sLv][i], (72-w)/2+lx, ly+20);
				}
			}else{
				Paint p = new Paint();
				p.setTextSize(24);
				String s = "请选择进阶装备";
				int w = IFont.GetWidth(s, p);
				draw.drawText(RF.getLC(0)+"\\s[24]"+s, (draw.width-w)/2, 200);
			}
			
			draw.updateBitmap();
		}
		/**
		 * EEvent re-runs setItem on the same key, which reloads the equipment and rebuilds the
		 * material slots for the new sLv.
		 */
		RT.Event go = new RT.Event() {
			boolean b;
			@Override
			public boolean SEvent() {
				b = LUser.equipjj(item.one);
				return false;
			}
			
			@Override
			public boolean EEvent() {
				if(b){
					particle.play();
					setItem(item.one);
					SMade.this.updateDraw();
				}
				return false;
			}
		};
		@Override
		public boolean update() {
			if( mes.update())return true;
			if(mes.rOne.length()>0){
				setItem(mes.rOne);
				mes.rOne = "";
			}
			
			this.back1.visible = this.item!=null;
			this.back2.visible = this.item!=null;
			this.jj.setVisible(this.item!=null);
			// Only one reason is stored, so at most one toast is shown, chosen by the priority
			// uDraw left in notCan.
			if(jj.update()){
				if(notCan==1){
					MainActivity.ShowToast("进阶材料不足");
					return false;
				}
				if(notCan==2){
					MainActivity.ShowToast("金币不足");
					return false;
				}
				if(notCan==3){
					MainActivity.ShowToast("装备等级不足");
					return false;
				}
				RV.rTask.SetMainEvent(go);
				
				return false;
			}
			
			itemBack.update();
			if(itemBack.isClick()){
				mes.init(null, null, 0, 6, null);
			}
			
			return false;
		}
		
		/**
		 * Disposes and clears the old material icons before building new ones, so the slots match
		 * the new sLv. At the top sLv no slots are built.
		 */
		public void setItem(String one){
			this.item = RV.User.findEquip(one);
			if(lItem!=null){
				lItem.dispose();lItem=null;
			}
			lItem = new LItem(item.id, item.type, itemBack.getX()+5, itemBack.getY()+5, 120);
			for(LItem t:items){
				t.dispose();
			}
			items.clear();
			
			if(need.length>item.sLv){
				int[] nd = need[item.sLv];
				
				// When no equipment copy is required, a single slot is centered on back2.
				// Otherwise two slots sit at one third and two thirds of back2's width, each
				// shifted left by 36, half the 72 px slot.
				if(nd[1]==0){
					int x = back2.x+(back2.width-72)/2;
					int y = back2.y+50;
					LItem t = new LItem(80, 0, x, y, 125);
					items.add(t);
				}else{
					int x = back2.x+back2.width/3-36;
					int y = back2.y+50;
					LItem t = new LItem(80, 0, x, y, 125);
					items.add(t);
					int id = this.item.id;
					x = back2.x+back2.width*2/3-36;
					y = back2.y+50;
					// The second slot shows the same equipment id with type 1.
					t = new LItem(id, 1, x, y, 125);
					items.add(t);
				}
			}
			uDraw();
		}
		@Override
		public void dispose() {
			this.back1.dispose();back2.dispose();
			this.itemBack.dispose();
			this.draw.dispose();
			if(lItem!=null){
				lItem.dispose();
				lItem = null;
			}
			for(LItem t:items){
				t.dispose();
			}
			items.clear();
			items = null;
			jj.dispose();
			particle.dispose();;
		}
		
	}
	/**
	 * Exchange tab. It works on a design item picked by id and can either swap it through
	 * LMade.radnMade for a gem price or sell it through LMade.sellTZ.
	 */
	public class MadeExchange extends Madebase{
		MEquipSelect mes;
		ISprite draw;
		IButton itemBack;
		IButton change1;
		IButton sell;
		LItem lItem;
		DItem item;
		IParticle particle;
		public MadeExchange(){
			super();
		}
		@Override
		void Init() {
			// This type is the tab's own field declared below, which shadows the scene's type. It
			// selects the gem price that isCan checks.
			type = 0;
			itemBack = new IButton(RF.loadBitmap("clothstore/clothstore_bar_0.png"), RF.loadBitmap("clothstore/clothstore_bar_1.png"));
			itemBack.setX((IVal.GWidth-itemBack.width())/2);
			itemBack.setY(260);
			itemBack.setZ(50);
			change1 = new IButton(RF.loadBitmap("clothstore/change_button1_1.png"), RF.loadBitmap("clothstore/recovery_button_1.png"),"图纸置换 100",null,true);
			change1.drawTitle("图纸置换 100", 16, 25);
			Bitmap b = RF.loadBitmap("clothstore/diamond.png");
			change1.getSprite().drawBitmap(b, 120, 33, true);
			change1.setZ(100);
			change1.setX((IVal.GWidth - change1.width()) / 2);
			change1.setY(500);
			
			sell = new IButton(RF.loadBitmap("clothstore/sell_0.png"), RF.loadBitmap("clothstore/sell_1.png"));
			sell.setX(itemBack.getX()+(itemBack.width()-sell.width())/2);
			sell.setY(385);
			sell.setZ(120);
			sell.setVisible(false);
			
			draw = new ISprite(IBitmap.CBitmap(453, 400));
			draw.setZ(221);
			draw.setXY((IVal.GWidth - draw.width) / 2, 310);
			
			particle = new IParticle(new Bitmap[]{RF.loadBitmap("light/l1.png"),RF.loadBitmap("light/l2.png")}, 20, 40, 1, null);
			particle.setZ(100+200);
			particle.x = itemBack.width()/2+itemBack.getX()-20;
			particle.y = itemBack.height()/2+itemBack.getY()-20;
			particle.radii = 150;
			uDraw();
			mes = new MEquipSelect();
		}
		
		@Override
		boolean update() {
			if(mes.update())return true;
			// This selector reports by id, with -1 meaning no pick. Resetting it applies each pick
			// once.
			if(mes.rId!=-1){
				setItem(mes.rId);
				mes.rId = -1;
			}
			
			itemBack.update();
			if(itemBack.isClick()){
				mes.init(null, null, 0, 3, null);
			}
			change1.update();
			if(change1.isClick()){
				// The button sets type 0, so isCan checks the 100-gem price.
				type = 0;
				if(isCan())return false;
				RV.rTask.SetMainEvent(rand);
				
				return false;
			}
			sell.update();
			if(sell.isClick()){
				RV.rTask.SetMainEvent(sellT);
			}
			return false;
		}
		
		RT.Event sellT = new RT.Event() {
			int price;
			@Override
			public boolean SEvent() {
				// The returned price doubles as the success flag. Any value above 0 clears the
				// slot and refreshes the header.
				price = LMade.sellTZ(item.id);
				return false;
			}
			
			@Override
			public boolean EEvent() {
				if(price>0){
					MainActivity.ShowToast("成功出售 获得金币"+price);
					item = null;
					if(lItem!=null){
						lItem.dispose();
						lItem=null;
					}
					uDraw();
					SMade.this.updateDraw();
				}else{
					MainActivity.ShowToast("出售失败");
				}
				return false;
			}
		};
		RT.Event rand = new RT.Event() {
			int id;
			@Override
			public boolean SEvent() {
				// radnMade returns the new item id or -1. On success the slot switches to that id.
				id = LMade.radnMade(item.id,type);
				return false;
			}
			
			@Override
			public boolean EEvent() {
				if(id!=-1){
					particle.play();
					MadeExchange.this.setItem(id);
					SMade.this.updateDraw();
				}
				return false;
			}
		};
		/**
		 * Returns true to block when no item is chosen, or when gems are under 100 for type 0 or
		 * under 50 for type 1.
		 */
		boolean isCan(){
			if(item==null){MainActivity.ShowToast("请选择置换图纸");return true;}
			else{
				if(type==0&&RV.User.gem<100){
					MainActivity.ShowToast("钻石不足");return true;
				}
				if(type==1&&RV.User.gem<50){
					MainActivity.ShowToast("钻石不足");return true;
				}
			}
			return false;
		}
		public void uDraw(){
			draw.clearBitmap();
			if(this.item!=null){
				Paint p = new Paint();
				p.setTextSize(18);
				String s = this.item.fIT().name;
				int w = IFont.GetWidth(s, p);
				draw.drawText("\\s[18]"+RF.getLC(this.item.fIT().lv) + s, (draw.width-w)/2, 40);
				
				
				// Sale value indexed by the design's level minus one, so lv must be 1 to 6.
				// Example: lv 4 reads 4 and lv 6 reads 15.
				int[] ns = new int[]{0,0,0,4,8,15};
				p.setTextSize(15);
				s = "出售获得金币"+ns[this.item.fIT().lv-1]+"万";
				w = IFont.GetWidth(s, p);
				draw.drawText("\\s[15]"+RF.getSColor()+ s, (draw.width-w)/2, 130);
			}
			// The sell button follows item, so it hides after a sale clears the slot.
			sell.setVisible(item!=null);
			Paint p = new Paint();
			p.setTextSize(15);
			String s = "可置换出同级的制作图纸";
			int w = IFont.GetWidth(s, p);
			// Help text sits 80 and 105 px below change1 and is converted into canvas space, so it
			// stays tied to the button's position.
			draw.drawText("\\s[15]"+s, (change1.width()-w)/2+change1.getX()-draw.x, change1.getY()+80-draw.y);
			s = "剩余兑换次数"+RV.User.getGT("makeEquip")+" / 30";
			w = IFont.GetWidth(s, 15);
			draw.drawText("\\s[15]"+s, (change1.width()-w)/2+change1.getX()-draw.x, change1.getY()+105-draw.y);
			
			
			
			draw.updateBitmap();
		}
		int type;
		public void setItem(int id){
			// findItem must return a match, because item.id is read on the following lines.
			item = LItem.findItem(id, 0, "");
			if(lItem!=null){
				lItem.dispose();lItem=null;
			}
			lItem = new LItem(item.id, item.type, itemBack.getX()+5, itemBack.getY()+5, 120);
			uDraw();
		}

		@Override
		void dispose() {
			sell.dispose();
			draw.dispose();
			itemBack.dispose();
			change1.dispose();
			if(lItem!=null){
				lItem.dispose();lItem=null;
			}
			particle.dispose();;
		}
		
	}
	/**
	 * Recycling tab. Up to five equipment keys are collected into slots and sent together to
	 * LUser.equipfj, and the result is shown through MGet.
	 */
	public class MadeRecover extends Madebase{
		ISprite back;
		IButton[] buttons;
		IButton go;
		IButton select;
		/**
		 * items[i] is the icon for the key in ones[i]. A null entry in ones means the slot is
		 * empty.
		 */
		LItem[] items;
		MEquipSelect mEquipSelect;
		MGet mGet;
		/**
		 * The slot that opened the selector, so the returned key lands there.
		 */
		int selectIndex;
		String[] ones;
		public MadeRecover(){
			super();
		}
		@Override
		public void Init() {
			back = new ISprite(RF.loadBitmap("clothstore/recovery_back.png"));
			back.setZ(100);
			back.x = (IVal.GWidth - back.width) / 2;
			back.y = 300;
			Bitmap[] bitmaps = new Bitmap[]{RF.loadBitmap("clothstore/clothstore_bar_0.png"),RF.loadBitmap("clothstore/clothstore_bar_1.png")};
			buttons = new IButton[5];
			for(int i=0;i<buttons.length;i++){
				buttons[i] = new IButton(bitmaps[0], bitmaps[1]);
				buttons[i].setZ(i+120);
			}
			buttons[0].setX(230);buttons[0].setY(260);
			buttons[1].setX(55);buttons[1].setY(380);
			buttons[2].setX(410);buttons[2].setY(380);
			buttons[3].setX(125);buttons[3].setY(600);
			buttons[4].setX(350);buttons[4].setY(600);
			
			go = new IButton(RF.loadBitmap("clothstore/recovery_button_0.png"),RF.loadBitmap("clothstore/recovery_button_1.png"));
			go.setZ(100);
			go.setX(110);go.setY(800);
			select = new IButton(RF.loadBitmap("clothstore/recovery_choicebtn_0.png"),RF.loadBitmap("clothstore/recovery_choicebtn_1.png"));
			select.setZ(100+1);
			select.setX(330);select.setY(800);
			ones = new String[5];
			items = new LItem[5];
			mEquipSelect = new MEquipSelect();
			mGet = new MGet();
		}

		@Override
		public boolean update() {
			// Either open dialog, the selector or the reward popup, consumes the frame.
			if(this.mEquipSelect.update())return true;
			if(this.mGet.update())return true;
			if(mEquipSelect.rOne.length()>0){
				madeItem(this.selectIndex,mEquipSelect.rOne);
				mEquipSelect.rOne = "";
			}
			for(int i=0;i<buttons.length;i++){
				buttons[i].update();
				if(buttons[i].isClick()){
					this.selectIndex = i;
					// Passes all five current keys to the selector in mode 1, with empty slots as
					// nulls.
					List<String> list = new ArrayList<String>();
					for(int j=0;j<ones.length;j++){
						list.add(ones[j]);
					}
					mEquipSelect.init(null, null, 0, 1, list);
				}
			}
			go.update();
			if(go.isClick()){
				int size = getSize();
				// With no key the joined string in rEvent would be empty, so this guard must come
				// before its substring(1).
				if(size<1){
					MainActivity.ShowToast("并没有选择要回收的装备");
					return false;
				}
				RV.rTask.SetMainEvent(this.rEvent);
				
				return false;
			}
			select.update();
			if(select.isClick()){
				select();
				return false;
			}
			return false;
		}
		public int getSize(){
			int a = 0;
			for(String t:this.ones){
				if(t!=null)a++;
			}
			return a;
		}
		/**
		 * Auto-fill. It empties every slot, then walks the user's items in order and fills slots
		 * from 0 upward with type 1 entries whose config lv is under 5, stopping once five are
		 * placed.
		 */
		public void select(){
			int j = 0;
			ones = new String[5];
			for(int i=0;i<items.length;i++){
				if(items[i]!=null){
					items[i].dispose();items[i] = null;
				}
			}
			for(int i=0;i<RV.User.item.size();i++){
				DItem item = RV.User.item.get(i);
				DEquipCof ec = LItem.findEquipCof(item.id);
				// This check runs before the filter, so the loop stops at the first item after
				// slot 4 is filled.
				if(j>4)break;
				if(item.type==1 && ec.lv<5){
					madeItem(j++, item.one);
				}
			}
		}
		public void madeItem(int index,String one){
			int id = -1;
			// Stores a fresh copy of the key. If no type 1 item has that key, id stays -1 and the
			// icon is built with it.
			ones[index] = new String(one);
			for(int i=0;i<RV.User.item.size();i++){
				DItem item = RV.User.item.get(i);
				if(item.type==1 && item.one.equals(one)){
					id = item.id;
					break;
				}
			}
			if(items[index]!=null){
				items[index].dispose();items[index] = null;
			}
			// Icons use z index+150, which places each above the slot buttons at z 120 to 124.
			items[index] = new LItem(id, 1, buttons[index].getX()+5, buttons[index].getY()+5, index+150);
		}
		RT.Event rEvent = new RT.Event() {
			Object[] result;
			@Override
			public boolean SEvent() {
				// Joins the keys with a leading comma, then drops it: slots a, empty, b give
				// ",a,b" and then "a,b".
				String o = "";
				for(String t:ones){
					if(t!=null)o+=","+t;
				}
				result = LUser.equipfj(o.substring(1));
				
				
				return false;
			}
			
			@Override
			public boolean EEvent() {
				// A null result leaves the slots as they were. Otherwise the slots are emptied
				// after the popup opens.
				if(result!=null){
					// result[0] is the gold gained and result[1] the items gained.
					mGet.init((DGet)result[1], "获得金币:"+result[0]);
					for(int i=0;i<items.length;i++){
						if(items[i]!=null){
							items[i].dispose();items[i]=null;
						}
					}
					ones = new String[5];
				}
				return false;
			}
		};
		@Override
		public void dispose() {
			back.dispose();
			for(int i=0;i<buttons.length;i++)buttons[i].dispose();
			for(int i=0;i<items.length;i++)
				if(items[i]!=null)
					items[i].dispose();
			go.dispose();
			this.select.dispose();
			buttons = null;
		}
		
	}
	/**
	 * Design tab with two views: a scrolling list of designs grouped by level, and, after a click,
	 * a detail view with materials and a make button. isDetail tells which view's sprites
	 * currently exist.
	 */
	public class MadeMain extends Madebase{
		boolean isDetail;
		ISprite backT;
		ISprite draw;
		IButton go;
		List<LItem> items;
		List<ISprite> list;
		MItemFrom mItemFrom;
		IViewport viewport;
		List<ICheck> checks;
		List<IButton> buttons;
		ISprite line;
		DMade made;
		int notCan;
		public MadeMain(){
			super();
		}
		@Override
		void Init() {
			isDetail = false;
			list = new ArrayList<ISprite>();
			items = new ArrayList<LItem>();
			buttons = new ArrayList<IButton>();
			// Sizes itself from the scene's back sprite, which SMade.Init creates before any tab
			// is constructed.
			viewport = new IViewport(70, 200, back.width-60, 710);
			viewport.setZ(100);
			checks = new ArrayList<ICheck>();
			line = new ISprite(RF.loadBitmap("clothstore/line.png"));
			line.setZ(100+10);
			line.setXY(65, 190);
			for(int i=0;i<3;i++){
				// Three level tabs. The first starts selected, and setOtherCheck links them into
				// one group.
				ICheck check = new ICheck(RF.loadBitmap("clothstore/made_"+i+"_1.png"), 
						RF.loadBitmap("clothstore/made_"+i+"_0.png"), "", null, i==0);
				check.setX(30);
				check.setY(200+i*120);
				check.setZ(110+i);
				check.setOtherCheck(checks);
				checks.add(check);
			}
			backBar = RF.loadBitmap("clothstore/designpaper_bar.png");
			btBmap = new Bitmap[]{RF.loadBitmap("clothstore/made_0.png"),RF.loadBitmap("clothstore/made_1.png"),RF.loadBitmap("clothstore/made_2.png")};
			
			// creatList reads backBar and btBmap, so they are loaded first.
			creatList(0);
			
			viewport.isAutoMove = true;
			viewport.dir = IViewport.Dir.Vertical;
			
			mItemFrom = new MItemFrom();
		}
		
		public void creatList(int clevel){
			for(int i=0;i<list.size();i++){
				list.get(i).dispose();
			}
			for(int i=0;i<buttons.size();i++){
				buttons.get(i).disposeMin();
			}
			buttons.clear();
			list.clear();
			
			// Tab index 0, 1 or 2 lists designs whose equipment config lv is 4, 5 or 6.
			int level = clevel+4;
			List<DMade> made = new ArrayList<DMade>();
			for(int i=0;i<RV.made.size();i++){
				DMade m = RV.made.get(i);
				DEquipCof dec = m.fEQ();
				if(dec.lv==level){
					made.add(m);
				}
			}
			for(int i=0;i<made.size();i++){
				DMade m = made.get(i);
				DEquipCof dec = m.fEQ();
				// Each row is a sprite inside the viewport, 100 px below the previous one, with
				// its button 25 px lower in the row. Both carry the DMade in tag.
				ISprite s = new ISprite(IBitmap.CBitmap(backBar.getWidth(), backBar.getHeight()),viewport);
				s.drawBitmap(backBar, 0, 0, false);
				LItem.drawFor(s, dec.id, 1, 10, 10, 0);
				
				DItem it = new DItem();
				it.id = dec.id;it.type = 1;
				RF.drawEquip(it, s, 90, 12, 20, 16,false);
				s.drawText("\\s[15]"+dec.msg, 90, 36,true,330);
				
				IButton button ;
				// stutas 0 dims the row with a half-transparent black overlay and uses the same
				// bitmap for both button states. Status 2 adds a badge overlay, and other values
				// stay plain.
				if(m.stutas==0){
					s.drawRect(new Rect(0, 0, s.width, s.height), new IColor(0,0,0,125));
					button = new IButton(btBmap[2], btBmap[2],"",viewport,false);
				}else if(m.stutas==2){
					s.drawBitmap(RF.loadBitmap("clothstore/designpaper_new.PNG"),0,0,true);
					button = new IButton(btBmap[0], btBmap[1],"",viewport,false);
				}else{
					button = new IButton(btBmap[0], btBmap[1],"",viewport,false);
				}
				
				s.updateBitmap();
				s.x = 0;s.y = i*100;s.tag = m;
				s.setZ(i);
				
				button.setX(345);
				button.setY(i*100+25);
				button.setZ(i+1);
				button.tag = m;
				
				buttons.add(button);
				list.add(s);
			}
		}
		
		@Override
		boolean update() {
			if(mItemFrom.update())return true;
			
			if(isDetail){
				updateMain();
			}else{
				updateList();
			}
			return false;
		}
		/**
		 * Builds the detail view for made, so made must be set before it runs.
		 */
		void InitMain(){
			backT = new ISprite(RF.loadBitmap("clothstore/makecloth_back.png"));
			backT.setZ(100+100);
			backT.setXY((IVal.GWidth - backT.width) / 2, 250);
			draw = new ISprite(IBitmap.CBitmap(back.width, 600));
			draw.setZ(100+150);
			draw.x = backT.x;draw.y = backT.y;
			
			go = new IButton(RF.loadBitmap("clothstore/makecloth_button_0.png"), RF.loadBitmap("clothstore/makecloth_button_1.png"));
			go.setZ(100+140);
			go.setX((IVal.GWidth - go.width()) / 2);
			go.setY(750);
			
			int length = made.item.list.size();
			for(int i=0;i<length;i++){
				DGet.item it = made.item.list.get(i);
				// Spreads the material icons evenly across backT: x = width*(i+1)/(length+1) - 36.
				// Example: a width of 600 with three materials gives 114, 264 and 414.
				int x = backT.width*(i+1)/(length+1)-36;
				
				LItem lItem = new LItem(it.id, it.type, backT.x+x, 550, 250);
				items.add(lItem);
			}
			uDraw();
		}
		void uDraw(){
			String[] names = new String[]{"体能","颜值","才艺","造型","人气","活跃"};
			Paint p = new Paint();
			DEquipCof dec = this.made.fEQ();
			draw.clearBitmap();
			
			
			draw.drawBitmap(RF.cacheBitmapR("icon/"+dec.pic+".png"), 36, 52, false);
			Bitmap mk = RF.loadBitmap("clothstore/mark_"+dec.lv+".png");
			draw.drawBitmap(mk, 30, 170, true);
			
			DItem it = new DItem();
			it.id = dec.id;it.type = 1;
			RF.drawEquip(it, draw, 160, 65, 20, 14,false);
			draw.drawText("\\c[255,255,255]\\s[14]"+dec.msg, 160, 100,true,480);
			int index = 0;
			for(int i=0;i<dec.ary.length;i++){
				if(dec.ary[i]>0){
					// Positive attributes go two per row: index%2 picks a column 160 px apart and
					// index/2 a row 20 px apart.
					draw.drawText("\\c[255,255,255]\\s[14]"+names[i]+"+"+dec.ary[i], 160+(index%2)*160, 150+(index/2)*20);
					index++;
				}
			}
			for(int i=0;i<items.size();i++){
				int ly = items.get(i).getY()+80-draw.y;
				int lx = items.get(i).getX()-draw.x;
				// Each icon's config is read from cofitem and is paired by index with
				// made.item.list for the counts.
				DItemCof ic = items.get(i).cofitem;
				p.setTextSize(16);
				int w = IFont.GetWidth(ic.name, p);
				draw.drawText(RF.getLC(ic.lv)+"\\s[16]" + ic.name, (72-w)/2+lx, ly);
				
				DGet.item itt = this.made.item.list.get(i);
				int itemMax = itt.num;
				p.setTextSize(16);
				int own = 0;
				DItem di = LItem.findItem(itt.id, 0, "");
				if(di!=null)own += di.num;
				p.setTextSize(14);
				String s = own + "/" + itemMax;
				w = IFont.GetWidth(s, p);
				
				String color = RF.getLC(0);
				if(!(own >= itemMax)){
					// Any short material marks notCan as 1, which blocks the make button in
					// updateMain.
					notCan = 1;
					color = "\\c[255,0,0]";
				}
				draw.drawText(color+ "\\s[14]"+own + RF.getLC(0)  +"/"+ itemMax, (72-w)/2+lx, ly+20);
			}
			
			draw.updateBitmap();
		}
		RT.Event make = new RT.Event() {
			boolean b;
			@Override
			public boolean SEvent() {
				b = LMade.makeEquip(made.id);
				return false;
			}
			
			@Override
			public boolean EEvent() {
				// On success the material counts are repainted.
				if(b){
					uDraw();
					MainActivity.ShowToast("制作成功");
				}
				return false;
			}
		};
		void updateMain(){
			for(LItem t:items){
				// isClick returns the clicked LItem or null. A clicked material opens the source
				// panel and skips the make button this frame.
				LItem lt =  t.isClick();
				if(lt!=null){
					this.mItemFrom.init(SMade.this, lt.cofitem.id);
					return;
				}
			}
			go.update();
			if(go.isClick()){
				if(notCan==1){
					MainActivity.ShowToast("制作材料不足");
				}else{
					RV.rTask.SetMainEvent(make);
				}
			}
		}
		void updateList(){
			// While the viewport is moving it consumes the frame.
			if(viewport.updateMove())return;
			for(int i=0;i<checks.size();i++){
				checks.get(i).update();
				if(checks.get(i).mouseOn){
					// A level tab under the finger rebuilds the list for that level.
					creatList(i);
					return;
				}
			}
			for(int i=0;i<buttons.size();i++){
				IButton s = buttons.get(i);
				s.update();
				if(s.isClick()){
					DMade m = (DMade) s.tag;
					// Locked designs only show a toast.
					if(m.stutas==0){
						MainActivity.ShowToast("还未学习这张设计图纸");
						return;
					}
					isDetail = true;
					made = m;
					// The list resources are freed before the detail view is built. Nothing in
					// this object switches back, and a tab change in the scene constructs a new
					// MadeMain that starts on the list.
					this.disposeLis();
					this.InitMain();
					return;
				}
			}
		}
		void disposeLis(){
			// Recycles the shared bitmaps, so creatList cannot run after this without reloading
			// them.
			for(int i=0;i<btBmap.length;i++){
				btBmap[i].recycle();
				btBmap[i] = null;
			}
			btBmap = null;
			backBar.recycle();
			backBar = null;
			viewport.dispose();
			for(int i=0;i<list.size();i++){
				this.list.get(i).dispose();
			}
			for(int i=0;i<buttons.size();i++){
				this.buttons.get(i).dispose();
			}
			for(int i=0;i<checks.size();i++){
				this.checks.get(i).dispose();
			}
			line.dispose();
			checks.clear();
			buttons.clear();
			list.clear();
		}
		void disposeMain(){
			this.backT.dispose();
			this.draw.dispose();
			go.dispose();
			for(LItem t:items){
				t.dispose();
			}
			items.clear();
			items = null;
		}
		@Override
		void dispose() {
			// Only the current view's resources exist, so dispose picks by isDetail.
			if(isDetail){
				disposeMain();
			}else{
				disposeLis();
			}
		}
		Bitmap[] btBmap;
		Bitmap backBar;
	}
	/**
	 * The constructor calls Init before a subclass's field initializers run, so Init must not rely
	 * on initialized fields such as the RT.Event members, which are assigned after Init returns.
	 */
	public abstract class Madebase{
		public Madebase(){
			Init();
		}
		abstract void Init();
		abstract boolean update();
		abstract void dispose();
	}
	/**
	 * objs[0] must be an Integer. objs[1] is read only when that value is 0 or above.
	 */
	@Override
	public void Bulid(Object... objs) {
		super.Bulid(objs);
		type = (Integer) objs[0];
		if(type>=0)
			one = objs[1].toString();
	}
	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("clothstore/cloth_store_bg.jpg"));
		
		close = new IButton(RF.loadBitmap("clothstore/clothstore_back_0.png"), RF.loadBitmap("clothstore/clothstore_back_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(20);
		
		add1 = new IButton(RF.loadBitmap("clothstore/res_add_0.png"), RF.loadBitmap("clothstore/res_add_1.png"));
		add1.setZ(25);
		add1.setX(310);
		add1.setY(95);
		add2 = new IButton(RF.loadBitmap("clothstore/res_add_0.png"), RF.loadBitmap("clothstore/res_add_1.png"));
		add2.setZ(25);
		add2.setX(480);
		add2.setY(95);
		checks = new ArrayList<ICheck>();
		// Five tab checks sit 100 px apart, and the one whose index equals type starts selected.
		// For type -1 none matches, so the first is selected below.
		for(int i=0;i<5;i++){
			ICheck check = new ICheck(RF.loadBitmap("clothstore/clothstore_button"+(i+1)+"_1.png"), 
					RF.loadBitmap("clothstore/clothstore_button"+(i+1)+"_0.png"), "", null, i==type);
			check.setZ(10+i);
			check.setX(20+i*100);
			check.setY(140);
			check.setOtherCheck(checks);
			checks.add(check);
		}
		if(type==-1){
			checks.get(0).selected = true;
		}
		draw = new ISprite(IBitmap.CBitmap(IVal.GWidth, 200));
		draw.y = 105;
		draw.setZ(20);
		updateDraw();
		if(type==-1){
			now = new MadeMain();
		}else if(type==3){
			now = new MadeQ();
		}else if(type==4){
			now = new MadeJ();
		}
		messageBox = new MMessageBox();
	}
	public void updateDraw(){
		Paint p = new Paint();
		p.setTextSize(20);
		draw.clearBitmap();
		String s = RV.User.gem+"";
		int w = IFont.GetWidth(s, p);
		// Numbers are right-aligned: x is the right edge (300 for gems, 470 for money) minus the
		// text width.
		draw.drawText("\\s[20]"+s, 300-w, 0);
		s = RF.makerMoney(RV.User.money)+"";
		w = IFont.GetWidth(s, p);
		draw.drawText("\\s[20]"+s, 470-w, 0);
		draw.updateBitmap();
	}
	@Override
	public void update() {
		// The order of these checks sets input priority: touch handling, then the tab, then the
		// message box, then the scene's own buttons.
		if(RF.updateTouch())return;
		if(now.update()){
			return;
		}
		if(messageBox.update()){
			return;
		}
		// Status 1 is the confirm choice. Resetting it to -1 makes one confirmation schedule one
		// exchange.
		if(messageBox.status==1){
			this.exchangeType = 2;
			RV.rTask.SetMainEvent(this.exchange);
			
			messageBox.status = -1;
		}
		close.update();
		if(close.isClick()){
			// The scene disposes itself before the next one is assigned, and the target depends on
			// whether it was opened with type -1.
			dispose();
			if(type==-1)
				IVal.scene = new SMain();
			else
				IVal.scene = new SEquip(0,RV.User);
			return;
		}
		add1.update();
		add2.update();
		if(add1.isClick()){
			dispose();
			IVal.scene = new SPay();
			return;
		}
		if(add2.isClick()){
			int m = RV.User.getGT("money");
			// Preview of the gold exchange. The gem price rises by 20 per past exchange m, and the
			// gold depends on lv = level*3. Example: level 10 gives lv 30 and
			// 300+5000+(30*5*30/2)*5 = 16550 gold, and with m 2 the price is 90 divided by
			// RV.cmoney.
			int gem = m*20+50;gem/=RV.cmoney;int lv = RV.User.level*3;
			int mmm = lv*10+5000+lv*5*lv/2*5;
			// The limit shown comes from the vips entry at the user's vipLevel.
			int timesMax = RV.vips.get(RV.User.vipLevel).money;
			this.messageBox.init("兑换金币", "是否花费"+gem+"钻石兑换"+mmm+"金币\\n\\n已兑换"+m+" / "+timesMax+"次", "兑换","取消");
			return;
		}
		for(int i=0;i<checks.size();i++){
			checks.get(i).update();
			if(checks.get(i).mouseOn){
				// The old tab is disposed before the new one is constructed, and the frame ends so
				// the new tab starts on the next update.
				now.dispose();
				if(i==0){
					now = new MadeMain();
				}else if(i==1){
					now = new MadeExchange();
				}else if(i==2){
					now = new MadeRecover();
				}else if(i==3){
					now = new MadeQ();
				}else if(i==4){
					now = new MadeJ();
				}
				return;
			}
		}
	}
	int exchangeType;
	/**
	 * Calls LActive.exchange with exchangeType, which the message box path sets to 2. On success
	 * the header is repainted.
	 */
	RT.Event exchange = new RT.Event() {
		boolean e;
		@Override
		public boolean SEvent() {
			e =  LActive.exchange(exchangeType);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(e){
				updateDraw();
				MainActivity.ShowToast("兑换成功");
			}
			return false;
		}
	};
	@Override
	public void dispose() {
		back.dispose();
		this.close.dispose();
		for(int i=0;i<checks.size();i++){
			checks.get(i).dispose();
		}
		checks.clear();checks = null;
		this.draw.dispose();
		add1.dispose();
		add2.dispose();
		// The current tab is disposed last.
		this.now.dispose();;
	}
	public SMade(Object... objs) {
		super(objs);
	}
}
