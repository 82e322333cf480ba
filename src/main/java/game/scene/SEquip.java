/*
 * Shows one actor's equipment or dress slots, stats and item icons, using a type and an actor
 * passed in through Bulid. Init builds the fixed sprites, then updateEquip fills the select
 * buttons and items for the ten equipment slots; the two checks switch between updateEquip and
 * updateDress, and each rebuilds both arrays and repaints. Only type 0 reacts to slot clicks,
 * shows the check tabs and the one-tap strengthen button, and returns to SMain; any other type
 * returns to SPVP. The strengthen event repaints and rebuilds the items after a successful run.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DActor;
import game.data.DItem;
import game.logic.LDress;
import game.logic.LItem;
import game.logic.LUser;
import game.mini_other.MEquipDetail;
import game.mini_other.MEquipSelect;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SEquip extends SBase {

	int type;
	DActor actor;
	ISprite back, draw;
	IButton close, strongertop;
	IButton[] select;
	List<ICheck> checks;
	MEquipDetail mEquipDetail;
	MEquipSelect mEquipSelect;
	boolean isDress;
	LItem items[];
	LDress dress;
	ISprite[] point;

	/**
	 * Keeps the result of LUser.equipAqh in e so that EEvent refreshes the stats and icons and
	 * shows the tutorial tip only after a successful strengthen.
	 */
	RT.Event strengthenEvent = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.equipAqh();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				updateDraw();
				updateItems();
				MainActivity.ShowToast("强化成功");
				if (RF.isTeach(2, 2)) {
					RV.teach.addTask("李老师", "好啦，身上所有的装备都已经被强化到当前可强化的"
							+ "\\c[255,0,0]最高等级\\c[255,255,255]" +"了！储备好足量的金币一键强化到顶吧~");
				}
			}
			return false;
		}

	};

	public SEquip(Object... args) {
		super(args);
	}

	/**
	 * args[0] must be an Integer (the type) and args[1] a DActor; the casts throw if either is
	 * missing or of another type.
	 */
	@Override
	public void Bulid(Object... args) {
		super.Bulid(args);
		type = (Integer) args[0];
		actor = (DActor) args[1];
	}

	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("character/character_bg.jpg"));
		back.setZ(1);
		close = new IButton(
				RF.loadBitmap("character/character_backbutton_0.png"),
				RF.loadBitmap("character/character_backbutton_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(20);

		isDress = false;

		// Full-width overlay that starts at screen y = 160; text positions inside it are given in
		// bitmap coordinates.
		draw = new ISprite(IBitmap.CBitmap(IVal.GWidth, 800));
		draw.x = 0;
		draw.y = 160;
		draw.setZ(80);

		strongertop = new IButton(
				RF.loadBitmap("character/strongertop_0.png"),
				RF.loadBitmap("character/strongertop_1.png"));
		strongertop.setZ(150);
		strongertop.setX(320);
		strongertop.setY(680);
		strongertop.setVisible(type == 0);

		updateEquip();
		mEquipDetail = new MEquipDetail();
		mEquipSelect = new MEquipSelect();

		// Placed from select after updateEquip has filled it with ten buttons; every marker starts
		// hidden.
		point = new ISprite[10];
		Bitmap bp = RF.loadBitmap("point.png");
		for (int i = 0; i < 10; i++) {
			point[i] = new ISprite(bp);
			point[i].x = select[i].getX() + 72;
			point[i].y = select[i].getY() - 3;
			point[i].setZ(200 + i);
			point[i].visible = false;
		}

		checks = new ArrayList<ICheck>();
		String[] cname = new String[] { "equip_button", "dress_button" };
		// setOtherCheck shares the list so the two tabs work as a group; the first tab (equipment)
		// starts checked.
		for (int i = 0; i < cname.length; i++) {
			ICheck c = new ICheck(RF.loadBitmap("character/" + cname[i]
					+ "_1.png"), RF.loadBitmap("character/" + cname[i]
					+ "_0.png"), "", null, i == 0);
			c.setX(20 + i * 110);
			c.setY(90);
			c.setZ(10);
			c.setVisible(type == 0);
			c.setOtherCheck(checks);
			checks.add(c);
		}

		drawActor();

		if (RF.isTeach(0, 25)) {
			RV.teach.addTask(
					"李老师",
					"点击这个"
							+ "\\c[255,0,0]“加号”\\c[255,255,255]。",
					select[5]);
		}
		// Moves tutorial track 2 to step 1 once track 0 has passed step 36, unless track 2 is
		// already past step 3.
		if (RF.isTeachGo(0, 36) && !RF.isTeachGo(2, 3)) {
			RV.save.teachIndex[2] = 1;
		}
		if (RF.isTeach(2, 1) && type == 0) {
			RV.teach.addTask("李老师",
					"只是穿上装备并不能发挥它最强的实力，告诉你一个更好的方法吧！");
			RV.teach.addTask("李老师", "请点击"
					+ "\\c[255,0,0]一键强化" + "\\c[255,255,255]。",
					strongertop);
		}
	}

	/**
	 * Rebuilds the actor figure from the dress slots "1" to "6", disposing the previous LDress
	 * first; a missing map or a slot with no item becomes id 0.
	 */
	public void drawActor() {
		if (dress != null) {
			dress.dispose();
			dress = null;
		}
		int[] ds = new int[6];
		for (int i = 0; i < 6; i++) {
			String key = new StringBuilder().append(i + 1).toString();
			if (actor.dressEquip == null) {
				ds[i] = 0;
			} else {
				DItem it = actor.dressEquip.get(key);
				if (it == null) {
					ds[i] = 0;
				} else {
					ds[i] = it.id;
				}
			}
		}
		dress = new LDress(ds, 190, 210, 10, null);
	}

	/**
	 * Switches to the six dress slots. Their images reuse equipment pictures 1, 2, 3, 5, 6 and 8,
	 * while a slot still reports its own number i+1 when clicked.
	 */
	public void updateDress() {
		isDress = true;
		strongertop.setVisible(false);

		for (IButton l : select) {
			if (l != null) {
				l.dispose();
			}
		}
		select = null;
		select = new IButton[6];

		int[] num = { 1, 2, 3, 5, 6, 8 };
		for (int i = 0; i < select.length; i++) {
			Bitmap bmp = RF.loadBitmap("character/" + num[i]
					+ "_equip.png");
			select[i] = new IButton(bmp, bmp);
			if (i > 2) {
				select[i].setX(425);
			} else {
				select[i].setX(35);
			}
			select[i].setY((i % 3) * 180 + 220);
			select[i].setZ(i + 50);
		}
		updateItems();
		updateDraw();
	}

	public void updateEquip() {
		isDress = false;
		strongertop.setVisible(type == 0);

		if (select != null) {
			for (IButton l : select) {
				if (l != null) {
					l.dispose();
				}
			}
		}
		select = null;

		select = new IButton[10];
		for (int i = 0; i < select.length; i++) {
			Bitmap bmp = RF.loadBitmap("character/" + (i + 1)
					+ "_equip.png");
			select[i] = new IButton(bmp, bmp);
			if (i > 4) {
				select[i].setX(425);
			} else {
				select[i].setX(35);
			}
			select[i].setY((i % 5) * 110 + 160);
			select[i].setZ(i + 50);
		}
		updateItems();
		updateDraw();
	}

	public void updateDraw() {
		draw.clearBitmap();
		String str = actor.name;
		Paint p = new Paint();
		p.setTextSize(17);
		int w = IFont.GetWidth(str, p);
		draw.drawText("\\s[17]" + str, (IVal.GWidth - w) / 2, 10, 0, null);
		draw.drawText("\\s[14]等级:" + actor.level, 350, 13);

		str = "星实力：" + actor.ability;
		draw.drawText("\\s[20]" + str, 140, 525);

		draw.drawText("\\s[16]体能：" + actor.getHp(), 45, 647);
		draw.drawText("\\s[16]活跃：" + actor.getSpeed(), 290, 647);
		draw.drawText("\\s[16]颜值：" + actor.getWAtk(), 45, 684);
		draw.drawText("\\s[16]造型：" + actor.getWDef(), 290, 684);
		draw.drawText("\\s[16]才艺：" + actor.getFAtk(), 45, 721);
		draw.drawText("\\s[16]名气：" + actor.getFDef(), 290, 721);

		if (!isDress) {
			if (actor.equip != null) {
				for (Map.Entry<String, DItem> e : actor.equip.entrySet()) {
					// Map keys are slot numbers starting at 1, so key "1" is index 0; the position
					// is worked out with the same layout as the select buttons.
					int i = Integer.valueOf(e.getKey())-1;
					int x = 35,y;
					if (i > 4) {
						x = 425;
					}
					y = (i % 5) * 110 + 160;
					DItem ep = e.getValue();
					// Subtracting draw.y turns the screen position into overlay coordinates: slot
					// 0 at y = 160 puts its level text at 83.
					draw.drawText(RF.getSColor2() + "\\s[13]等级:"
							+ ep.lv, x + 13 , y - draw.y +83, 2, IColor
							.Black());
				}
			}
		}
		draw.updateBitmap();
	}

	/**
	 * Disposes the old icons and builds a fresh array sized to the current mode, with each icon at
	 * its map key minus 1. Slots without an item stay null, so the other loops check for null.
	 */
	public void updateItems() {
		if (items != null) {
			for (LItem l : items)
				if (l != null)
					l.dispose();
		}
		items = null;

		if (isDress) {
			items = new LItem[6];
			if (actor.dressEquip != null) {
				for (Map.Entry<String, DItem> e : actor.dressEquip.entrySet()) {
					int i = Integer.valueOf(e.getKey())-1;
					int x = 35,y;
					if (i > 2) {
						x = 425;
					}
					y = (i % 3) * 180 + 220;
					items[i] = new LItem(e.getValue().id, 3, x + 5, y + 5, 100);
				}
			}
		} else {
			items = new LItem[10];
			if (actor.equip != null) {
				for (Map.Entry<String, DItem> e : actor.equip.entrySet()) {
					int i = Integer.valueOf(e.getKey())-1;
					int x = 35,y;
					if (i > 4) {
						x = 425;
					}
					y = (i % 5) * 110 + 160;
					items[i] = new LItem(e.getValue().id, 1, x + 5, y + 5, 100);
				}
			}
		}

	}

	@Override
	public void update() {
		// Touch, the select panel and the detail panel each consume the frame first; nUpdate is
		// cleared after the repaint so the stats redraw only once per change.
		if (RF.updateTouch())
			return;
		if (mEquipSelect.update())
			return;
		if (mEquipDetail.update())
			return;
		if (mEquipDetail.nUpdate) {
			updateDraw();
			mEquipDetail.nUpdate = false;
		}
		// Moving the tutorial to step 29 at once keeps these tips from being queued again on later
		// frames.
		if (RF.isTeach(0, 28)) {
			RV.save.teachIndex[0] = 29;
			RV.teach.addTask(
					"李老师",
					"没想到这么合适~你的"
							+ "\\c[255,0,0]星实力"
							+ "\\c[255,255,255]也因此有所提升~看来和章云云比拼胜算很大啊！");
			RV.teach.addTask("李老师", "点击按钮回到大地图。", close);
		}
		for (int i = 0; i < checks.size(); i++) {
			ICheck c = checks.get(i);
			c.update();
			// A tab under the finger rebuilds the slots and ends the frame, so the old select
			// array is not polled after it has been replaced.
			if (c.mouseOn) {
				if (i == 0) {
					updateEquip();
				}
				if (i == 1) {
					updateDress();
				}
				return;
			}
		}
		strongertop.update();
		if (strongertop.isClick()) {
			RV.rTask.SetMainEvent(strengthenEvent);
			return;
		}
		close.update();
		if (close.isClick()) {
			dispose();
			if (type == 0) {
				IVal.scene = new SMain();
			} else {
				IVal.scene = new SPVP(1);
			}
			return;
		}
		for (int i = 0; i < select.length; i++) {
			select[i].update();
			if (select[i].isClick()) {
				// In equipment mode, a filled slot opens its detail and an empty slot opens
				// selection with mode 0; in dress mode a click opens selection with mode 7.
				if (type == 0) {
					if (isDress == false) {
						DItem eq = actor.equip.get(madePart(i));
						if (eq != null) {
							mEquipDetail.init(this, eq);
						} else {
							mEquipSelect.init(this, "", i + 1, 0, null);
						}
						return;
					} else {
						mEquipSelect.init(this, "", i + 1, 7, null);
					}
				}
			}
		}
	}

	/**
	 * Turns a zero-based slot index into the one-based map key used by equip and dressEquip.
	 */
	public String madePart(int i) {
		return new StringBuilder().append(i + 1).toString();
	}

	/**
	 * Needs select, items, point, checks and dress as set up by Init, since each is dereferenced
	 * here.
	 */
	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		draw.dispose();
		strongertop.dispose();

		for (int i = 0; i < select.length; i++) {
			select[i].dispose();
		}
		select = null;

		for (int i = 0; i < items.length; i++) {
			if (items[i] != null)
				items[i].dispose();
		}

		for (int i = 0; i < 10; i++) {
			point[i].dispose();
		}
		point = null;

		items = null;

		for (ICheck c : checks) {
			c.dispose();
		}
		checks.clear();

		dress.dispose();
	}
}
