/*
 * Runs the daily task panel: a completion bar out of 150, three reward chests at 50, 100 and 150,
 * and a scrolling list with one row and one button per entry of RV.dayTasks. Server actions go
 * through three RT.Event objects handed to RV.rTask: levelup, taskOver (hands in task sid) and
 * event (claims chest jlid). Each event stores its SEvent result in a field for its EEvent to
 * redraw from. update lets the level-up and reward sub-dialogs take input first, then handles
 * close, the chests and the task buttons. A button on an unfinished task closes the panel and
 * leaves a destination code in rtype for the caller.
 */
package game.mini_main;

import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DDayTask;
import game.data.DGet;
import game.logic.LUser;
import game.mini_other.MGet;
import game.mini_other.MLevelUp;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class MTask extends MBase {

	ISprite mask;
	ISprite back;
	IButton close;

	IViewport viewport;
	IScrollbar bar;
	IButton[] buttons;

	Bitmap[] giftBitmaps;
	ISprite[] giftSprites;
	ISprite draw;

	MLevelUp mLevelUp;
	MGet mGet;

	ISprite[] task;

	Bitmap[] taskBitmaps;

	/**
	 * Set when levelup is queued and cleared in its EEvent, so update queues it only once while
	 * experience stays at or above the maximum.
	 */
	boolean upLving;

	/** 1日常任务 2约会 3pk 4逛街 5活动公告 6修炼 7装备 8. 购买 */
	public int rtype;

	public int sid;
	public int jlid;

	/**
	 * Scroll limit for RF.move_bar and RF.auto_bar, computed in drawTask.
	 */
	public int endPos;

	RT.Event levelup = new RT.Event() {

		boolean success;

		@Override
		public boolean SEvent() {
			success = LUser.levelUp();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (success) {
				mLevelUp.init(new int[] { 60, 30, 40, 10, 20, 18 });
			}
			upLving = false;
			return false;
		}
	};

	/**
	 * On success the bar and the button at row sid - 1 are refreshed, which relies on task ids
	 * being 1-based and following RV.dayTasks order.
	 */
	RT.Event taskOver = new RT.Event() {

		boolean success;

		@Override
		public boolean SEvent() {
			success = LUser.taskOver(sid);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (success) {
				bar.setValue(RV.User.dayTaskAdd, 150);
				bar.update();
				bar.updateValue();
				buttons[sid - 1].setBitmap(taskBitmaps[2], taskBitmaps[2], false);
				drawAdd();
				updateQb();
			}
			return false;
		}
	};
	RT.Event event = new RT.Event() {

		DGet get;

		@Override
		public boolean SEvent() {
			get = LUser.taskAdd(jlid);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (get != null) {
				mGet.init(get, "任务奖励领取成功");
				updateQb();
			}
			return false;
		}
	};

	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0, 1f, 20);
		back = new ISprite(RF.loadBitmap("task/task_back.png"));
		back.setZ(1000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setZ(1001);
		close.setX(470);
		close.setY(back.y + 10);
		bar = new IScrollbar(RF.loadBitmap("task/complete_bar_0.png"), RF.loadBitmap("task/complete_bar_1.png"),
				RV.User.dayTaskAdd, 150);
		bar.setZ(1002);
		bar.setX(back.x + (back.width - bar.width()) / 2);
		bar.setY(back.y + 190);
		giftBitmaps = new Bitmap[] { RF.loadBitmap("task/gift_0.png"), RF.loadBitmap("task/gift_1.png"),
				RF.loadBitmap("task/gift_3.png") };
		taskBitmaps = new Bitmap[] { RF.loadBitmap("task/get_0.png"), RF.loadBitmap("task/get_1.png"),
				RF.loadBitmap("task/get_over.png"), RF.loadBitmap("task/goto_0.png") };
		// Chest i shows gift_1 when dayTaskAdd has reached qb[i] and dayTaskMark[i] is 0, gift_3
		// when it has been reached and marked 1, and gift_0 otherwise; with dayTaskAdd at 120, the
		// first two chests are reached and the third is locked.
		int[] qb = new int[] { 50, 100, 150 };
		giftSprites = new ISprite[3];
		for (int i = 0; i < giftSprites.length; i++) {
			Bitmap bitmap;
			if (RV.User.dayTaskAdd >= qb[i] && RV.User.dayTaskMark[i] == 0) {
				bitmap = giftBitmaps[1];
			} else if (RV.User.dayTaskAdd >= qb[i] && RV.User.dayTaskMark[i] == 1) {
				bitmap = giftBitmaps[2];
			} else {
				bitmap = giftBitmaps[0];
			}
			ISprite sprite = new ISprite(bitmap);
			sprite.setZ(1005 + i);
			sprite.x = back.x + 100 + i * 130;
			sprite.y = back.y + 130;
			giftSprites[i] = sprite;
		}
		draw = new ISprite(IBitmap.CBitmap(back.width, 200));
		draw.setZ(1010);
		draw.x = back.x;
		draw.y = back.y + 100;
		// drawAdd needs draw and giftSprites, and drawTask needs viewport and taskBitmaps, so
		// these steps must stay in this order.
		drawAdd();
		viewport = new IViewport(back.x + 20, back.y + 270, back.width, back.height - 310);
		viewport.setZ(1011);
		drawTask();
		mLevelUp = new MLevelUp();
		mGet = new MGet();
		rund = true;
	}

	/**
	 * Re-applies the chest rule from init to the existing sprites after a hand-in or a claim
	 * changes dayTaskAdd or dayTaskMark.
	 */
	public void updateQb() {
		int[] qb = new int[] { 50, 100, 150 };
		for (int i = 0; i < giftSprites.length; i++) {
			Bitmap bitmap;
			if (RV.User.dayTaskAdd >= qb[i] && RV.User.dayTaskMark[i] == 0) {
				bitmap = giftBitmaps[1];
			} else if (RV.User.dayTaskAdd >= qb[i] && RV.User.dayTaskMark[i] == 1) {
				bitmap = giftBitmaps[2];
			} else {
				bitmap = giftBitmaps[0];
			}
			giftSprites[i].setBitmap(bitmap);
		}
	}

	public void drawAdd() {
		int[] qb = new int[] { 50, 100, 150 };
		draw.clearBitmap();
		draw.drawText(RF.getSColor() + "\\s[16]当前完成度：" + RV.User.dayTaskAdd + "/" + 150, 35, 0);
		for (int i = 0; i < giftSprites.length; i++) {
			// The label x is the gift sprite's x plus half the spare width, so a gift 80 wide with
			// a label 50 wide gives x + 15.
			int w = IFont.GetWidth(qb[i] + "完成度", 14);
			draw.drawText("\\s[14]" + qb[i] + "完成度", giftSprites[i].x + (giftSprites[i].width - w) / 2, 110);
		}
		draw.updateBitmap();
	}

	public void drawTask() {
		// Old rows and buttons are disposed before rebuilding; both arrays always have the same
		// length.
		if (task != null) {
			for (int i = 0; i < task.length; i++) {
				task[i].dispose();
				buttons[i].dispose();
			}
			buttons = null;
			task = null;
		}
		Bitmap bitmap = RF.loadBitmap("task/task_bar.png");
		task = new ISprite[RV.dayTasks.size()];
		buttons = new IButton[RV.dayTasks.size()];
		for (int i = 0; i < RV.dayTasks.size(); i++) {
			DDayTask dayTask = RV.dayTasks.get(i);
			task[i] = new ISprite(IBitmap.CBitmap(463, 104), viewport);
			task[i].setZ(i);
			task[i].x = 12;
			task[i].y = i * (104 + 10);
			task[i].drawBitmap(bitmap, 0, 0, false);
			String name = dayTask.name;
			Integer times = RV.User.dayTask.get(dayTask.tag);
			int num = 0;
			// a finished task (-1) shows its full count
			int progress;
			// A missing tag means no progress yet; a finished task keeps num at -1 so its button
			// gets the done image.
			if (times == null) {
				num = 0;
				progress = 0;
			} else if (times == -1) {
				num = -1;
				progress = dayTask.num;
			} else {
				num = times;
				progress = times;
			}
			task[i].drawText(RF.getSColor() + "\\s[20]" + name + "\\c[114,172,227] (" + progress + " / " + dayTask.num + ")", 10, 10);// 名称
			// Shown experience is the user's level times the task's exp, so level 10 and exp 5
			// show 50.
			task[i].drawText(RF.getSColor() + "\\s[18]经验：" + (RV.User.level * dayTask.exp) + "   完成度：" + dayTask.add, 10,
					45);// exp
			task[i].updateBitmap();
			task[i].tag = dayTask;
			if (num == -1) {
				buttons[i] = new IButton(taskBitmaps[2], taskBitmaps[2], "", viewport, false);
			} else if (num >= dayTask.num) {
				buttons[i] = new IButton(taskBitmaps[0], taskBitmaps[1], "", viewport, false);
			} else {
				buttons[i] = new IButton(taskBitmaps[3], taskBitmaps[3], "", viewport, false);
			}
			buttons[i].setZ(i + 10);
			buttons[i].setX(355);
			buttons[i].setY(i * (104 + 10) + 25);
			buttons[i].tag = dayTask;
		}
		bitmap.recycle();
		// Each row takes 104 px plus a 10 px gap, so 6 rows need 684 px; with a 400 px viewport
		// endPos is 284, and it is negative when every row fits.
		endPos = (task.length * (104 + 10)) - viewport.height;
	}

	/**
	 * Reports whether any task count has reached its target; finished tasks store -1, so with
	 * positive targets only tasks ready to hand in make it true.
	 */
	public static boolean isJump() {
		for (int i = 0; i < RV.dayTasks.size(); i++) {
			DDayTask dayTask = RV.dayTasks.get(i);
			Integer times = RV.User.dayTask.get(dayTask.tag);
			int num = 0;
			if (times == null)
				num = 0;
			else if (times == -1) {
				num = -1;
			} else {
				num = times;
			}
			if (num >= dayTask.num)
				return true;
		}
		return false;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		if (RF.move_bar(viewport, endPos)) {
		}
		if (RF.auto_bar(viewport, endPos)) {
		}
		// While either sub-dialog is showing it takes the frame, so the panel ignores input.
		if (mLevelUp.update())
			return true;
		if (mGet.update())
			return true;
		if (!upLving && RV.User.expNow >= RV.User.expMax) {
			// 升级！
			RV.rTask.SetMainEvent(levelup);
			upLving = true;
		}
		close.update();
		if (close.isClick()) {
			dispose();
		} else {
			for (int i = 0; i < 3; i++) {
				// A chest is claimed on touch release only when it is reached and unclaimed; jlid
				// is the 1-based chest number.
				if (giftSprites[i].isSelected() && IInput.OnTouchUp) {
					int[] qb = new int[] { 50, 100, 150 };
					if (RV.User.dayTaskAdd >= qb[i] && RV.User.dayTaskMark[i] == 0) {
						jlid = i + 1;
						RV.rTask.SetMainEvent(event);
					}
				}
			}
			for (int i = 0; i < buttons.length; i++) {
				IButton button = buttons[i];
				button.update();
				if (button.isClick()) {
					DDayTask dayTask = (DDayTask) button.tag;
					Integer times = RV.User.dayTask.get(dayTask.tag);
					int num = 0;
					if (times == null)
						num = 0;
					else {
						num = times;
					}
					// Here -1 comes straight from the stored value, so a finished task is caught
					// before the target check.
					if (num == -1) {
						MainActivity.ShowToast("任务已完成");
						return true;
					}
					if (num >= dayTask.num) {
						sid = dayTask.id;
						RV.rTask.SetMainEvent(taskOver);
						return true;
					}
					// The panel is closed first, then the tag picks rtype, with tower, gem and pay
					// giving 9, 10 and 11; an unmatched tag leaves rtype unchanged.
					dispose();
					if (dayTask.tag.equals("mission")) {
						rtype = 1;
						return true;
					}
					if (dayTask.tag.equals("date")) {
						rtype = 2;
						return true;
					}
					if (dayTask.tag.equals("pk")) {
						rtype = 3;
						return true;
					}
					if (dayTask.tag.equals("shop")) {
						rtype = 4;
						return true;
					}
					if (dayTask.tag.equals("notice")) {
						rtype = 5;
						return true;
					}
					if (dayTask.tag.equals("study")) {
						rtype = 6;
						return true;
					}
					if (dayTask.tag.equals("equip")) {
						rtype = 7;
						return true;
					}
					if (dayTask.tag.equals("buy")) {
						rtype = 8;
						return true;
					}
					if (dayTask.tag.equals("tower")) {
						rtype = 9;
						return true;
					}
					if (dayTask.tag.equals("gem")) {
						rtype = 10;
						return true;
					}
					if (dayTask.tag.equals("pay")) {
						rtype = 11;
						return true;
					}
					return true;
				}
			}
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		draw.dispose();
		for (int i = 0; i < 3; i++) {
			giftSprites[i].dispose();
		}
		for (int i = 0; i < task.length; i++) {
			task[i].dispose();
			buttons[i].dispose();
		}
		buttons = null;
		task = null;
		bar.dispose();
		viewport.dispose();
		task = null;
		giftSprites = null;
		// These bitmaps back the chests and buttons, so they are recycled only after every sprite
		// and button using them is disposed.
		giftBitmaps[0].recycle();
		giftBitmaps[1].recycle();
		giftBitmaps[2].recycle();
		giftBitmaps = null;
		for (int i = 0; i < taskBitmaps.length; i++) {
			taskBitmaps[i].recycle();
		}
		taskBitmaps = null;
		rund = false;
	}
}
