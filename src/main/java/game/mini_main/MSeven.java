/*
 * Shows the seven-day gift panel: a scrolling list with one row per RV.seven entry, each row
 * holding up to three reward icons and a claim button. updateButtons maps each day's state in
 * RV.User.timesAction.seven to the button's look and whether it is enabled. A tap on a claimable
 * day stores its one-based number in day and queues the event, whose EEvent refreshes every button
 * and opens MGet.
 */
package game.mini_main;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DGet;
import game.logic.LActive;
import game.logic.LItem;
import game.mini_other.MGet;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 * Seven-day gift: one row per day with its rewards (RV.seven) and its state
 * (RV.User.timesAction.seven: 0 not reached, 1 claimable, 2 claimed). A claim shows MGet.
 */
public class MSeven extends MBase {
	ISprite mask, back;
	IButton close;
	IViewport viewport;
	ISprite[] rows;
	IButton[] buttons;
	List<LItem> items;
	Bitmap[] bt;
	MGet mGet;
	int endPos;
	int day;

	/**
	 * day must be set before the event is queued, because SEvent reads it to choose which gift to
	 * claim.
	 */
	RT.Event event = new RT.Event() {
		DGet get;

		@Override
		public boolean SEvent() {
			get = LActive.seven(day);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (get != null) {
				updateButtons();
				mGet.init(get, "第" + day + "天礼包领取成功");
			}
			return false;
		}
	};

	/**
	 * True while some day is claimable (SMain's badge, checked every 30 frames).
	 */
	public static boolean haveSeven() {
		// The whole state array is checked, so any claimable day lights the badge.
		for (int s : RV.User.timesAction.seven)
			if (s == 1)
				return true;
		return false;
	}

	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(500, 820));
		back.setZ(1000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("seven/seven_back.png"), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(26);
		back.drawText(RF.getSColor() + "\\s[26]七日礼包", (back.width - IFont.GetWidth("七日礼包", p)) / 2, 25);
		p.setTextSize(16);
		String str = "登录游戏即可领取当天礼包";
		back.drawText(RF.getSColor() + "\\s[16]" + str, (back.width - IFont.GetWidth(str, p)) / 2, 75);
		back.updateBitmap();
		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setZ(1001);
		close.setX(back.x + back.width - 60);
		close.setY(back.y + 10);

		viewport = new IViewport(back.x + 10, back.y + 110, 480, back.height - 140);
		viewport.setZ(1010);
		// 0/1 claim, 2 claimed, 3 the greyed claim button of a day not reached.
		bt = new Bitmap[] { RF.loadBitmap("task/get_0.png"), RF.loadBitmap("task/get_1.png"),
				RF.loadBitmap("task/get_over.png"), null };
		// A grey copy of the normal claim bitmap is used as the disabled look for days that have
		// not been reached.
		bt[3] = IBitmap.toGrayscale(bt[0], false);
		Bitmap bar = RF.loadBitmap("seven/bar.png");
		// Rows come from RV.seven, while updateButtons indexes timesAction.seven with the same
		// index, so that array needs at least as many entries.
		rows = new ISprite[RV.seven.size()];
		buttons = new IButton[rows.length];
		items = new ArrayList<LItem>();
		for (int i = 0; i < rows.length; i++) {
			// Rows are 104 px tall with a 10 px gap, as in MTask.
			rows[i] = new ISprite(IBitmap.CBitmap(463, 104), viewport);
			rows[i].setZ(i);
			rows[i].x = 8;
			// Rows are 114 px apart: the third day (i = 2) sits at y 228, with its items at y 244
			// and its button at y 253.
			rows[i].y = i * 114;
			rows[i].drawBitmap(bar, 0, 0, false);
			rows[i].drawText(RF.getSColor() + "\\s[20]第" + (i + 1) + "天", 12, 40);
			rows[i].updateBitmap();
			// Up to three rewards a row, 80 px apart.
			List<DGet.item> list = RV.seven.get(i).list;
			for (int j = 0; j < list.size() && j < 3; j++) {
				// Item z values start at 20 and step by two per row, which keeps them between the
				// rows (z 0 to 6) and the buttons (from 40).
				LItem li = new LItem(list.get(j).id, list.get(j).type, 90 + j * 80, i * 114 + 16, 20 + i * 2, viewport);
				li.drawNum(list.get(j).num);
				items.add(li);
			}
			buttons[i] = new IButton(bt[0], bt[1], "", viewport, false);
			buttons[i].setEnableBitmap(bt[3]);
			buttons[i].setZ(40 + i);
			buttons[i].setX(355);
			buttons[i].setY(i * 114 + 25);
		}
		bar.recycle();
		// The viewport is 680 px tall, so seven rows give 798 minus 680, a scroll limit of 118.
		endPos = rows.length * 114 - viewport.height;
		updateButtons();
		mGet = new MGet();
		rund = true;
	}

	public void updateButtons() {
		for (int i = 0; i < buttons.length; i++) {
			int s = RV.User.timesAction.seven[i];
			// A claimed day shows the finished bitmap for both the normal and pressed looks; state
			// 0 disables the button, so it shows the grey copy.
			if (s == 2)
				buttons[i].setBitmap(bt[2], bt[2], false);
			else
				buttons[i].setBitmap(bt[0], bt[1], false);
			buttons[i].setEnable(s != 0);
		}
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		if (mGet.update())
			return true;
		if (RF.move_bar(viewport, endPos) || RF.auto_bar(viewport, endPos))
			return true;
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].update();
			if (buttons[i].isClick()) {
				// Claimed days stay enabled, so a tap on one shows a toast instead of sending a
				// request.
				if (RV.User.timesAction.seven[i] == 2) {
					MainActivity.ShowToast("已领取");
				} else {
					day = i + 1;
					RV.rTask.SetMainEvent(event);
				}
				break;
			}
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		for (int i = 0; i < rows.length; i++) {
			rows[i].dispose();
			buttons[i].disposeMin();
		}
		for (LItem li : items)
			li.dispose();
		items.clear();
		rows = null;
		buttons = null;
		viewport.dispose();
		// All four bitmaps are recycled, including the grey copy made in init; the row bar was
		// already recycled once the rows had been drawn.
		for (Bitmap b : bt)
			b.recycle();
		bt = null;
		rund = false;
	}
}
