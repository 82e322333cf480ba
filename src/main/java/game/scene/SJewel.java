/*
 * Runs the jewel screen, where one of two panels is active at a time: an inlay panel that fits
 * gems into the five slots of each of ten equipment parts, and a group panel that feeds up to five
 * spare gems into one inlaid gem to raise its level. The scene owns the background, the close
 * button and two tab checks, and holds the active panel in run. Each frame, touch handling comes
 * first, then the active panel, then the close button, then the tabs. Each panel builds itself
 * through the Jewelbase constructor, and server-side changes go through RT.Event objects queued on
 * RV.rTask.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IParticle;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DGemCof;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.mini_other.MEquipSelect;
import game.mini_other.MJewel;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SJewel extends SBase {
	/**
	 * The active panel; whenever it is replaced, the old one is disposed first so its sprites are
	 * released.
	 */
	public Jewelbase run;
	ISprite back;
	IButton close;
	List<ICheck> checks;
	
	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("jewel/jewel_back.png"));
		close = new IButton(RF.loadBitmap("jewel/break_0.png"), RF.loadBitmap("jewel/break_1.png"));
		close.setZ(3);
		close.setX(20);
		close.setY(20);
		checks = new ArrayList<ICheck>();
		for (int i = 0; i < 2; i++) {
			// Only the first tab starts checked, so the screen opens on the inlay panel, matching
			// the panel created at the end of Init.
			ICheck c = new ICheck(RF.loadBitmap("jewel/check_"+(i+1)+"_1.png"), RF.loadBitmap("jewel/check_"+(i+1)+"_2.png"), "", null, (i == 0) ? true : false);
			c.setZ(i + 5);
			// Tabs sit side by side, 100 px apart: x is 23 for the first and 123 for the second.
			c.setX(i * 100 + 23);
			c.setY(107);
			checks.add(c);
			c.setOtherCheck(checks);
		}
		// Constructing an inner panel needs this scene instance and runs the panel's Init at once.
		run = new JInlay();
	}

	@Override
	public void update() {
		// When RF.updateTouch returns true, the frame ends before any panel or button sees input.
		if (RF.updateTouch()) return;
		// A true result means the panel, usually an open picker or detail window, took the frame,
		// so the close button and tabs are not checked.
		if (run.update()) return;
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		// A new panel of the matching kind is built whenever a tab reports mouseOn: index 0 gives
		// the inlay panel and any other index gives the group panel. The return stops the loop
		// after the first such tab.
		for (int i = 0; i < checks.size(); i++) {
			checks.get(i).update();
			if (checks.get(i).mouseOn) {
				if (i == 0) {
					run.dispose();
					run = new JInlay();
				}else {
					run.dispose();
					run = new JGroup();
				}
				return;
			}
		}
	}

	/**
	 * Switches to the group panel without touching the tab checks.
	 */
	public void goGroup() {
		run.dispose();
		run = new JGroup();
	}
	
	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for (ICheck check : checks) {
			check.dispose();
		}
		checks.clear();
		run.dispose();
	}

	/**
	 * Reports whether the user's item list holds any entry of type 2, the same type that
	 * selectOnes gathers as spare gems.
	 */
	public static boolean haveJump() {
		boolean have = false;
		for (DItem di : RV.User.item) {
			if (di.type == 2) {
				have = true;
				break;
			}
		}
		return have;
	}
	/**
	 * Gem inlay panel. index is the 1-based part number and jindex the 1-based slot within that
	 * part. Selecting a part loads its slot-to-item map into jw and rebuilds the slot icons.
	 */
	public class JInlay extends Jewelbase {
		ISprite back;
		IScrollbar[] equips;
		ISprite[] gems;
		ISprite draw;
		ISprite select;
		HashMap<String, DItem> jw;
		LItem[] items;
		MEquipSelect mEquipSelect;
		String one;
		int index;
		int jindex;
		MJewel mJewel;
		/**
		 * Runs in two steps: SEvent fits gem one into slot jindex of part index and keeps the
		 * outcome in e, and EEvent refreshes the part counters and reselects the same part only
		 * when that succeeded. This field initializer runs after Init, which is safe because Init
		 * never uses it.
		 */
		RT.Event equip = new RT.Event() {
			boolean e;
			@Override
			public boolean SEvent() {
				e = LUser.equipjw(index + "", jindex + "", one, 0);
				return false;
			}
			@Override
			public boolean EEvent() {
				if (e) {
					updateScr();
					selectEquip(index - 1);
				}
				return false;
			}
		};

		@Override
		public void Init() {
			back = new ISprite(RF.loadBitmap("jewel/inlay_back.png"));
			back.setZ(10);
			back.setXY(33, 210);
			// The text layer is a blank bitmap the size of the background, placed at the same
			// spot, so text coordinates inside it are screen coordinates minus draw.x and draw.y.
			draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
			draw.setZ(100);
			draw.setXY(back.x, back.y);
			equips = new IScrollbar[10];
			for (int i = 0; i < equips.length; i++) {
				equips[i] = new IScrollbar(RF.loadBitmap("jewel/"+(i + 1)+"_0.png"),RF.loadBitmap("jewel/"+(i + 1)+"_1.png"),0, 5);
				// Parts 0 to 4 form the left column and parts 5 to 9 the right one. For example, i
				// = 7 gives x = 33 + 385 = 418 and y = (7 % 5) * 130 + 230 = 490.
				equips[i].setX((i > 4) ? back.x + 385 : back.x + 12);
				equips[i].setY((i % 5) * 130 + 230);
				equips[i].setZ(i + 20);
				equips[i].dir = 3;
			}
			select = new ISprite(RF.loadBitmap("jewel/frame.png"));
			select.setZ(50);
			gems = new ISprite[5];
			items = new LItem[5];
			for (int i = 0; i < gems.length; i++) {
				gems[i] = new ISprite(RF.loadBitmap("jewel/select.png"));
				gems[i].setZ(60);
				if (i == 0) {
					gems[i].setXY(160, 360);
				}else if (i == 1) {
					gems[i].setXY(300, 360);
				}else if (i == 2) {
					gems[i].setXY(160, 640);
				}else if (i == 3) {
					gems[i].setXY(300, 640);
				}else if (i == 4) {
					gems[i].setXY(230, 500);
				}
			}
			// Counters must be filled before selectEquip, because updateDraw reads each
			// scrollbar's value.
			updateScr();
			selectEquip(0);
			mEquipSelect = new MEquipSelect();
			mJewel = new MJewel();
		}

		/**
		 * Takes a 0-based part index but stores it 1-based in this.index. The frame goes 2 px up
		 * and left of the part's button, and jw is keyed by slot numbers "1" to "5".
		 */
		public void selectEquip(int index) {
			select.x = equips[index].getX() - 2;
			select.y = equips[index].getY() - 2;
			jw = RV.User.jewel.findPart((index + 1)+"");
			this.index = index + 1;
			updateItem();
			updateDraw(index);
		}
		
		public void updateScr() {
			for (int i = 0; i < equips.length; i++) {
				// Each part's bar shows how many of its 5 slots are filled.
				int now = RV.User.jewel.findPart((i + 1)+"").size();
				equips[i].setValue(now, 5);
			}
		}
		
		/**
		 * Old icons are disposed before new ones are made, so a slot left empty in the new part
		 * shows nothing. Each icon sits 5 px inside its slot frame.
		 */
		public void updateItem() {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					items[i].dispose();
					items[i] = null;
				}
			}
			for (int i = 0; i < items.length; i++) {
				if (jw.get((i + 1)+"") != null) {
					DItem di = jw.get((i + 1)+"");
					items[i] = new LItem(di.id, di.type, gems[i].x + 5, gems[i].y + 5, 80 + i);
				}
			}
		}
		
		public void updateDraw(int index) {
			// Labels for the ten parts, indexed by the same 0-based part index as equips.
			String[] name = {"发型","上衣","下衣","袜子","鞋","包","外套","项链","耳环","配饰"};
			draw.clearBitmap();
			int w = IFont.GetWidth(name[index], 20);
			draw.drawText("\\s[20]" + name[index], (draw.width - w) / 2, 5);
			String s;
			for (int i = 0; i < equips.length; i++) {
				int v = equips[i].value;
				s = v + " / 5";
				w = IFont.GetWidth(s, 14);
				// Each count is centred under its part button, 60 px below the button's top, and
				// shifted into the layer's own coordinates.
				draw.drawText("\\s[14]" + s, equips[i].getX() + (equips[i].width() - w) / 2 - draw.x, equips[i].getY() + 60- draw.y);
			}
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					s = items[i].cofgem.name;
					w = IFont.GetWidth(s, 14);
					// Gem names are centred on a 72 px wide icon, 80 px below its top.
					draw.drawText("\\s[14]" + s, items[i].getX() + (72 - w) / 2 - draw.x, items[i].getY() + 80 - draw.y);
				}
			}
			s = "星实力：" + RV.User.ability;
			w = IFont.GetWidth(s, 20);
			draw.drawText("\\s[20]" + s, (draw.width - w) / 2, 600);
			draw.updateBitmap();
		}
		
		@Override
		public boolean update() {
			// The gem detail window has first claim on input. Its reflash flag asks for the
			// counters and the current part to be redrawn after it changed something.
			if (mJewel.update()) return true;
			if (mJewel.reflash) {
				mJewel.reflash = false;
				updateScr();
				selectEquip(index - 1);
				return false;
			}
			if (mEquipSelect.update()) return true;
			// A non-empty rOne is the gem picked for the empty slot. It is cleared before the
			// equip event is queued, so the same pick is queued only once.
			if (mEquipSelect.rOne.length() > 0) {
				one = mEquipSelect.rOne;
				mEquipSelect.rOne = "";
				RV.rTask.SetMainEvent(equip);
				return false;
			}
			for (int i = 0; i < equips.length; i++) {
				equips[i].update();
				if (equips[i].isClick()) {
					selectEquip(i);
					return false;
				}
			}
			for (int i = 0; i < gems.length; i++) {
				if (gems[i].isSelected()) {
					// A slot acts only on touch-up: an empty slot opens the gem picker and a
					// filled one opens the detail window for that gem.
					if(IInput.OnTouchUp) {
						jindex = i + 1;
						DItem di = RV.User.jewel.findJewel(index+"", jindex+"");
						if (di == null) {
							mEquipSelect.init(null,null,-1,4,null);
						}else {
							mJewel.init(SJewel.this,di,index,jindex);
						}
						return false;
					}
				}
			}
			return false;
		}

		@Override
		public void dispose() {
			back.dispose();
			for (int i = 0; i < equips.length; i++) {
				equips[i].dispose();
				equips[i] = null;
			}
			equips = null;
			select.dispose();
			for (int i = 0; i < gems.length; i++) {
				gems[i].dispose();
				gems[i] = null;
			}
			gems = null;
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null) {
					items[i].dispose();
					items[i] = null;
				}
			}
			items = null;
			draw.dispose();
		}
		
	}
	
	/**
	 * Gem growth panel. mainJewel is the inlaid gem being grown, named by part index and slot
	 * jindex. ones holds the ids of up to five spare gems to consume, with null for an empty slot.
	 * rindex remembers which feed slot the picker is filling.
	 */
	public class JGroup extends Jewelbase {
		ISprite back;
		IButton group,select;
		IScrollbar exp;
		ISprite itemMain;
		LItem mainJewel;
		ISprite draw;
		LItem[] jewels;
		ISprite[] items;
		IParticle particle;
		IButton[] rems;
		int index;
		int jindex;
		int rindex;
		String[] ones;
		MEquipSelect mEquipSelect;
		/**
		 * SEvent joins the non-null ids with commas, so {"a", null, "b", null, null} becomes
		 * ",a,b" and then "a,b". With nothing chosen it fails without a server call. On success
		 * EEvent clears the feed slots and reloads the grown gem.
		 */
		RT.Event gp = new RT.Event() {
			boolean b;
			@Override
			public boolean SEvent() {
				String o = "";
				for (String str : ones) {
					if (str != null) {
						o += "," + str;
					}
				}
				if (o.length() == 0 || o.equals("")) {
					b = false;
				}else {
					o = o.substring(1);
					b = LUser.jwGroup(index+"", jindex+"", o);
				}
				return false;
			}
			@Override
			public boolean EEvent() {
				if (b) {
					particle.play();
					MainActivity.ShowToast("宝石合成成功");
					ones = new String[5];
					updateItems();
					setOne(index, jindex);
				}else {
					MainActivity.ShowToast("请选择要吞噬的宝石");
				}
				return false;
			}
		};
		
		@Override
		public void Init() {
			back = new ISprite(RF.loadBitmap("jewel/start_back.png"));
			back.setZ(5);
			back.setXY((IVal.GWidth - back.width) / 2, 300);
			// The layer spans the full game width and extends 100 px below the background, so
			// names under the lower slots still fit.
			draw = new ISprite(IBitmap.CBitmap(IVal.GWidth, back.height + 100));
			draw.setZ(120);
			draw.y = back.y;
			group = new IButton(RF.loadBitmap("jewel/group_3.png"), RF.loadBitmap("jewel/group_1.png"));
			group.setZ(50);
			group.setX(260);
			group.setY(800);
			select = new IButton(RF.loadBitmap("jewel/choice_0.png"), RF.loadBitmap("jewel/choice_1.png"));
			select.setZ(50);
			select.setX(390);
			select.setY(800);
			exp = new IScrollbar(RF.loadBitmap("jewel/bar_0.png"), RF.loadBitmap("jewel/bar_1.png"), 50, 100);
			exp.setZ(60);
			exp.setX(back.x + (back.width - exp.width()) / 2);
			exp.setY(570);
			exp.SetVisible(false);
			itemMain = new ISprite(RF.loadBitmap("jewel/select2.png"));
			itemMain.setZ(60);
			itemMain.setXY(back.x + (back.width - itemMain.width) / 2, back.y + (back.height - itemMain.height) / 2);
			items = new ISprite[5];
			jewels = new LItem[5];
			ones = new String[5];
			for (int i = 0; i < items.length; i++) {
				items[i] = new ISprite(RF.loadBitmap("jewel/select.png"));
				items[i].setZ(60);
				if (i == 0) {
					items[i].setXY(40, 400);
				}else if (i == 1) {
					items[i].setXY(420, 400);
				}else if (i == 2) {
					items[i].setXY(120, 620);
				}else if (i == 3) {
					items[i].setXY(340, 620);
				}else if (i == 4) {
					items[i].setXY(230, 250);
				}
			}
			rems = new IButton[5];
			for (int i = 0; i < rems.length; i++) {
				rems[i] = new IButton(RF.loadBitmap("jewel/remove.png"), RF.loadBitmap("jewel/remove_1.png"));
				rems[i].setZ(110);
				// Each remove button sits at the top-right corner of its slot and stays hidden
				// until that slot holds a gem.
				rems[i].setX(items[i].x + 65);
				rems[i].setY(items[i].y - 5);
				rems[i].setVisible(false);
			}
			particle = new IParticle(new Bitmap[] {RF.loadBitmap("light/l1.png"),RF.loadBitmap("light/l2.png")}, 20, 40, 1, null);
			particle.setZ(300);
			particle.x =  (itemMain.width / 2) + itemMain.x - 20;
			particle.y = (itemMain.height / 2) + itemMain.y - 20;
			particle.radii = 150;
			mEquipSelect = new MEquipSelect();
		}

		public void updateDraw() {
			String s;int w;
			draw.clearBitmap();
			if (mainJewel != null) {
				DGemCof dgc = mainJewel.cofgem;
				w = IFont.GetWidth(dgc.name, 14);
				draw.drawText("\\s[14]" + dgc.name, mainJewel.getX() + (72 - w) / 2, mainJewel.getY() + 80 - draw.y);
			}
			for (int i = 0; i < jewels.length; i++) {
				if (jewels[i] != null) {
					DGemCof dgc = jewels[i].cofgem;
					w = IFont.GetWidth(dgc.name, 14);
					draw.drawText("\\s[14]" + dgc.name, jewels[i].getX() + (72 - w) / 2, jewels[i].getY() + 80 - draw.y);
				}
			}
			if (mainJewel != null) {
				DItem di = RV.User.jewel.findJewel(index+"", jindex+"");
				// The level is the last digit of the id plus one, and the next threshold is 10 *
				// 3^lv. For example, id 23 gives lv 4 and a threshold of 810. From lv 9 on, only a
				// max-level message is shown.
				int lv = (di.id % 10) + 1;
				int maxexp = (int) (10 * Math.pow(3, lv));
				if (lv >= 9) {
					s = "宝石已合成至最高等级";
				}else {
					s = exp.value + " / " + maxexp;
				}
				w = IFont.GetWidth(s, 14);
				draw.drawText("\\s[14]" + s, exp.getX() + (exp.width() - w) / 2, exp.getY() - draw.y);
				// The green bonus is drawn 10 px to the right of the exp text and is left out at
				// max level.
				if (addNum() > 0) {
					if (lv < 9) {
						draw.drawText("\\s[14]\\c[0,255,0] + " + addNum(), exp.getX() + (exp.width() - w) / 2 + w + 10, exp.getY() - draw.y);
					}
				}
			}
			draw.updateBitmap();
		}
		
		/**
		 * Each fed gem counts 10 * 3^(id % 10) plus its own exp, one step lower on the curve than
		 * its level's next threshold. For example, id 21 with exp 5 adds 30 + 5 = 35.
		 */
		public int addNum() {
			int loseExp = 0;
			for (int i = 0; i < ones.length; i++) {
				if (ones[i] != null) {
					DItem di = LItem.findJewel(ones[i]);
					int maxexp = (int) (10 * Math.pow(3, di.id % 10));
					maxexp += di.exp;
					loseExp += maxexp;
				}
			}
			return loseExp;
		}
		
		public void updateItems() {
			for (int i = 0; i < jewels.length; i++) {
				if (jewels[i] != null) {
					jewels[i].dispose();
					jewels[i] = null;
				}
			}
			for (int i = 0; i < ones.length; i++) {
				if (ones[i] != null) {
					DItem di = LItem.findJewel(ones[i]);
					jewels[i] = new LItem(di.id,di.type, items[i].x + 5, items[i].y + 5, 100);
					rems[i].setVisible(true);
				}else {
					rems[i].setVisible(false);
				}
			}
			updateDraw();
		}
		
		public void setOne(int index, int jindex) {
			this.index = index;
			this.jindex = jindex;
			// Needs a gem at (index, jindex), since di is dereferenced without a check.
			DItem di = RV.User.jewel.findJewel(index+"", jindex+"");
			if (mainJewel != null) {
				mainJewel.dispose();
				mainJewel = null;
			}
			mainJewel = new LItem(di.id, di.type, itemMain.x + 5, itemMain.y + 5, 100);
			// updateBar must run before updateDraw, because the drawn text reads exp.value.
			updateBar();
			updateDraw();
		}
		
		public void updateBar() {
			DItem di = RV.User.jewel.findJewel(index+"", jindex+"");
			int lv = (di.id % 10) + 1;
			int maxexp;
			if (lv >= 9) {
				// At the top level the bar uses 1 as its maximum instead of the curve.
				maxexp = 1;
			}else {
				maxexp = (int) (10 * Math.pow(3, lv));
			}
			exp.setValue(di.exp, maxexp);
			exp.SetVisible(true);
			exp.update();
		}
		
		@Override
		public boolean update() {
			if (mEquipSelect.update()) return true;
			// A returned rJw picks the gem to grow. A returned rOne fills the slot saved in
			// rindex, and unlike rJw it does not end the frame.
			if (mEquipSelect.rJw != null) {
				setOne(mEquipSelect.rJw.index, mEquipSelect.rJw.jindex);
				mEquipSelect.rJw = null;
				return false;
			}
			if (mEquipSelect.rOne.length() > 0) {
				ones[rindex] = mEquipSelect.rOne;
				mEquipSelect.rOne = "";
				updateItems();
			}
			if (itemMain.isSelected() && IInput.OnTouchUp) {
				mEquipSelect.init(null,null,0,5,null);
				return false;
			}
			for (int i = 0; i < rems.length; i++) {
				rems[i].update();
				if (rems[i].isClick()) {
					ones[i] = null;
					updateItems();
					return false;
				}
			}
			for (int i = 0; i < items.length; i++) {
				if (items[i].isSelected()) {
					if (IInput.OnTouchUp) {
						rindex = i;
						List<String> list = new ArrayList<String>();
						for (int j = 0; j < ones.length; j++) {
							list.add(ones[j]);
						}
						// The current ones, nulls included, go to the picker along with the slot
						// to fill.
						mEquipSelect.init(null,null,0,4,list);
						return false;
					}
				}
			}
			select.update();
			if (select.isClick()) {
				selectOnes();
				return false;
			}
			group.update();
			if (group.isClick()) {
				// Growing needs a chosen target gem, so the event is queued only after one is set.
				if (mainJewel == null) {
					MainActivity.ShowToast("请选择要成长的宝石");
					return false;
				}
				RV.rTask.SetMainEvent(gp);
			}
			return false;
		}
		
		/**
		 * Discards any manual picks and refills from the item list in order, taking at most the
		 * first five items of type 2. If there are none, a toast is shown and the slots are left
		 * empty.
		 */
		public void selectOnes() {
			int hava = 5;
			ones = new String[hava];
			int num = 0,ix = 0;
			for (int i = 0; i < RV.User.item.size(); i++) {
				DItem di = RV.User.item.get(i);
				if (di.type == 2) {
					ones[ix] = di.one;
					ix++;
					num++;
				}
				if (ix >= hava)break;
			}
			if (num <= 0) {
				MainActivity.ShowToast("背包中没有多余的宝石");
			}
			updateItems();
		}
		
		@Override
		public void dispose() {
			particle.dispose();
			back.dispose();
			itemMain.dispose();
			select.dispose();
			group.dispose();
			for (int i = 0; i < items.length; i++) {
				items[i].dispose();
				items[i] = null;
			}
			items = null;
			if (mainJewel != null) {
				mainJewel.dispose();
				mainJewel = null;
			}
			for (int i = 0; i < jewels.length; i++) {
				if (jewels[i] != null) {
					jewels[i].dispose();
					jewels[i] = null;
				}
			}
			for (int i = 0; i < rems.length; i++) {
				rems[i].dispose();
				rems[i] = null;
			}
			rems = null;
			jewels = null;
			draw.dispose();
			exp.dispose();
		}
	}

	/**
	 * Base of both panels. update returns true when the panel consumed the frame, which stops
	 * SJewel.update from handling the close button and tabs.
	 */
	public abstract class Jewelbase {
		// Init runs from the base constructor, before subclass field initializers
		public Jewelbase() {
			Init();
		}
		
		public abstract void Init();
		
		public abstract boolean update();
		
		public abstract void dispose();
	}
}
