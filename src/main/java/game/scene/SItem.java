/*
 * Shows the bag screen: a six-column grid of item cells in a vertically scrolling viewport, a
 * detail panel for the selected cell, two tab checks and use, clean-up and close buttons. Init
 * must run before update. Each frame, update returns early when touch, the count picker or the
 * viewport scroll consumes input. Using or tidying items runs through RV.rTask as an event: SEvent
 * changes the user's data, then EEvent rebuilds the grid, detail panel and highlight if that call
 * succeeded. items, select and id are shared by all of these steps.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.mini_other.MItmeNum;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SItem extends SBase {

	IButton user, cleanUp, close;
	Bitmap[] buttonB;
	ISprite back, draw, selt;
	IViewport viewport;
	LItem[] items;
	List<ICheck> checks;
	/**
	 * id is set by updateDraw and stays -1 for equipment, empty and locked cells.
	 */
	int id, select;
	int pageIndex, num;
	MItmeNum mItmeNum;
	RT.Event event = new RT.Event() {
		boolean userOk;

		public boolean SEvent() {
			// num is 0 unless update copied a count from the picker, and it is cleared right after
			// each attempt.
			userOk = LUser.userItem(id, num);
			num = 0;
			return false;
		}

		public boolean EEvent() {
			if (userOk) {
				updateItems();
				updateDraw(items[select]);
				updateSelect(select);
			}
			return false;
		}
	};

	RT.Event clear = new RT.Event() {
		boolean clearOk;

		public boolean SEvent() {
			clearOk = LUser.itemClear();
			return false;
		}

		public boolean EEvent() {
			if (clearOk) {
				updateItems();
				updateDraw(items[select]);
				updateSelect(select);
				MainActivity.ShowToast("整理完毕");
			}
			return false;
		}
	};

	@Override
	public void Init() {

		checks = new ArrayList<ICheck>();

		ICheck check = new ICheck(RF.loadBitmap("bag/bag_button_1.png"),
				RF.loadBitmap("bag/bag_button_0.png"), "", null, true);
		check.setX(22);
		check.setY(90);
		check.setZ(20);
		checks.add(check);
		// Both checks share one list so each can see its sibling; only the first starts checked.
		check.setOtherCheck(checks);

		check = new ICheck(RF.loadBitmap("bag/dress_button_1.png"),
				RF.loadBitmap("bag/dress_button_0.png"), "", null, false);
		check.setX(132);
		check.setY(90);
		check.setZ(20);
		checks.add(check);
		check.setOtherCheck(checks);

		back = new ISprite(RF.loadBitmap("bag/bag_bg.jpg"));
		back.setZ(1);
		close = new IButton(RF.loadBitmap("bag/bag_backbutton_0.png"),
				RF.loadBitmap("bag/bag_backbutton_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(20);

		buttonB = new Bitmap[2];
		buttonB[0] = RF.loadBitmap("bag/bag_allbutton_0.png");
		buttonB[1] = RF.loadBitmap("bag/bag_allbutton_1.png");

		cleanUp = new IButton(RF.loadBitmap("bag/cleanup_button_0.png"),
				RF.loadBitmap("bag/cleanup_button_1.png"));
		cleanUp.setZ(10);
		cleanUp.setX(425);
		cleanUp.setY(100);

		user = new IButton(buttonB[0], buttonB[1], "使用", null, false);
		user.setZ(11);
		user.setX(400);
		user.setY(860);

		pageIndex = 0;

		draw = new ISprite(IBitmap.CBitmap(420, 200));
		draw.x = 35;
		draw.y = 770;
		draw.setZ(100);

		viewport = new IViewport(30, 150, 480, 580);
		viewport.setZ(10);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;

		selt = new ISprite(RF.loadBitmap("bag/bag_choice.png"),
				viewport);
		selt.setZ(120);

		items = new LItem[180];

		// items holds 180 nulls here, so the dispose loop in updateItems skips every slot.
		updateItems();
		updateDraw(items[0]);
		updateSelect(0);

		mItmeNum = new MItmeNum();

	}

	/**
	 * Returns the first cell whose cofitem id matches, or null when none does.
	 */
	public LItem findLt(int id) {

		for (LItem l : items) {

			if (l.cofitem != null && l.cofitem.id == id) {
				return l;
			}

		}

		return null;
	}

	public void updateShowDress() {

		for (LItem item : items) {
			if (item != null)
				item.dispose();
		}
		items = null;

		// Ninety cells for the dress tab, filled from showDres with the same slot rules as
		// updateItems.
		items = new LItem[90];

		for (int i = 0; i < items.length; i++) {

			// pageIndex shifts which list entry each cell shows; it stays 0 in the shown code.
			int index = pageIndex + i;

			// Six columns, 79 px wide and 80 px tall; cell 7 is column 1, row 1, at (84, 85).
			int x = (i % 6) * 79 + 5;
			int y = (i / 6) * 80 + 5;

			if (index < RV.User.showDres.size()) {
				DItem item = RV.User.showDres.get(index);
				items[i] = new LItem(item.id, item.type, x, y, i + 20, viewport);
				items[i].item.tag = item;
				if (item.num > 1)
					items[i].drawNum(item.num);
			} else if (index < RV.User.itemMax) {
				items[i] = new LItem(0, 100, x, y, i + 20, viewport);
			} else {
				items[i] = new LItem(0, 200, x, y, i + 20, viewport);
			}

		}

	}

	public void updateItems() {
		for (LItem item : items) {
			if (item != null)
				item.dispose();
		}
		items = null;

		items = new LItem[180];

		for (int i = 0; i < items.length; i++) {

			int index = pageIndex + i;

			int x = (i % 6) * 79 + 5;
			int y = (i / 6) * 80 + 5;

			if (index < RV.User.item.size()) {
				DItem item = RV.User.item.get(index);
				items[i] = new LItem(item.id, item.type, x, y, i + 20, viewport);
				items[i].item.tag = item;
				if (item.num > 1)
					items[i].drawNum(item.num);
			} else if (index < RV.User.itemMax) {
				items[i] = new LItem(0, 100, x, y, i + 20, viewport);
			} else {
				items[i] = new LItem(0, 200, x, y, i + 20, viewport);
			}

		}

	}

	public void updateSelect(int i) {

		// The frame sits 4 px up and left of the cell, so cell 7 puts it at (80, 81).
		selt.x = (i % 6) * 79 + 5 - 4;
		selt.y = (i / 6) * 80 + 5 - 4;

	}

	public void updateDraw(LItem cell) {

		String title = "", msg = "";

		id = -1;

		if (cell.type == 0) {

			title = cell.cofitem.name;
			msg = cell.cofitem.msg;
			id = cell.cofitem.id;

			// The item code picks the button label: 0 hides it, 400 to 499 shows compose, 900 and
			// above shows learn, and anything else shows use. For example, code 450 gives compose.
			if (cell.cofitem.code == 0) {
				user.setVisible(false);
			} else if (cell.cofitem.code >= 400 && cell.cofitem.code < 500) {
				user.setVisible(true);
				user.drawTitle("合成");
			} else if (cell.cofitem.code >= 900) {
				user.setVisible(true);
				user.drawTitle("学习");
			} else {
				user.setVisible(true);
				user.drawTitle("使用");
			}

		} else if (cell.type == 1) {

			DItem it = (DItem) cell.item.tag;
			title = cell.cofequip.name;
			title += " \\s[14](等级:" + it.lv + ")";
			// An sLv of 3 adds "+ 2", and an sLv of 1 adds nothing.
			if (it.sLv > 1)
				title += "  + " + (it.sLv - 1);

			msg = cell.cofequip.msg + "\\n";

			String[] ss = { "体能", "颜值", "才艺", "造型", "名气", "活跃" };

			// Labels line up with the ary index order; only positive bonuses are listed.
			for (int j = 0; j < cell.cofequip.ary.length; j++) {
				if (cell.cofequip.ary[j] > 0) {
					msg += ss[j] + "+" + cell.cofequip.ary[j] + "  ";
				}
			}

			user.setVisible(false);

		} else if (cell.type == 2) {
			title = cell.cofgem.name;
			msg = cell.cofgem.msg;
			id = cell.cofgem.id;
			user.setVisible(false);
		} else if (cell.type == 3) {
			title = cell.cofdress.name;
			msg = cell.cofdress.msg;
			id = cell.cofdress.id;
			user.setVisible(false);
		} else if (cell.type == 100) {
			title = "空";
			user.setVisible(false);
		} else if (cell.type == 200) {
			title = "未开启";
			msg = "获得背包扩展卷，即可解锁更多背包位置";
			user.setVisible(false);
		}

		draw.clearBitmap();
		draw.drawText("\\s[22]" + title, 10, 0);
		draw.drawText("\\s[18]" + msg, 0, 33, true, 400);
		draw.updateBitmap();

	}

	@Override
	public void update() {

		if (RF.updateTouch())
			return;

		if (mItmeNum.update())
			return;

		if (viewport.updateMove())
			return;

		// A positive picker count means the user confirmed a quantity, so it is moved into num and
		// reset before the use event is queued.
		if (mItmeNum.num > 0) {
			num = mItmeNum.num;
			mItmeNum.num = 0;
			RV.rTask.SetMainEvent(event);
		}

		for (int i = 0; i < checks.size(); i++) {

			checks.get(i).update();

			if (checks.get(i).mouseOn) {
				// Whichever tab reports mouseOn rebuilds its grid and moves the selection back to
				// cell 0.
				if (i == 0) {
					updateItems();
				}
				if (i == 1) {
					updateShowDress();
				}

				updateDraw(items[0]);
				updateSelect(0);
				select = 0;
			}

		}

		close.update();

		if (close.isClick()) {
			// The scene is disposed before it is replaced, and the return keeps later steps from
			// touching disposed objects.
			dispose();
			IVal.scene = new SMain();
			return;
		}

		cleanUp.update();

		if (cleanUp.isClick()) {

			RV.rTask.SetMainEvent(clear);

			return;
		}

		user.update();

		if (user.isClick()) {

			// The stack for the current id gives the count that caps the picker.
			DItem it = LItem.findItem(id, 0, "");

			// Only code exactly 900 skips the picker; other learn codes above 900 continue to the
			// checks below.
			if (items[select].cofitem.code == 900) {
				// 学习技能
				RV.rTask.SetMainEvent(event);
				return;
			}

			// Stacks larger than one open the count picker, except compose items, which are used
			// with num 0.
			if (it.num > 1 && (items[select].cofitem.code < 400 || items[select].cofitem.code >= 500)) {
				// 显示选择个数窗口
				DItem di = new DItem();
				di.type = 0;
				di.id = items[select].cofitem.id;
				mItmeNum.init(di, it.num, 0, 0);
				return;
			}

			RV.rTask.SetMainEvent(event);

			return;

		}

		for (int i = 0; i < items.length; i++) {
			LItem l = items[i];
			if (l != null) {
				// If several cells report a click in one frame, the last one wins the selection.
				if (l.isClick() != null) {
					updateDraw(l);
					updateSelect(i);
					select = i;
				}
			}
		}

	}

	@Override
	public void dispose() {
		user.dispose();
		cleanUp.dispose();
		close.dispose();
		back.dispose();
		draw.dispose();
		for (ICheck check : checks)
			check.dispose();
		checks.clear();
		checks = null;
		// The cells are disposed but the items array is kept.
		for (LItem l : items) {
			if (l != null)
				l.dispose();
		}
		selt.dispose();
		viewport.dispose();
	}

}
