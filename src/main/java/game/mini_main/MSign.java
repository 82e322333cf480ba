/*
 * Shows a monthly sign-in panel. init lays out one reward item per day of the month from RV.sgin
 * in a six-column grid. drawItems marks each day up to today as signed or missed, and marks an
 * unsigned today with a sparkle instead. update either closes the panel through dispose or queues
 * event on RV.rTask for a clicked day that passes the checks, and event's EEvent redraws the marks
 * on success.
 */
package game.mini_main;

import android.graphics.Bitmap;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IButton;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DSgin;
import game.logic.LActive;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.Calendar;
import java.util.Date;

public class MSign extends MBase {

	ISprite mask;
	ISprite back;
	IButton close;
	ISprite[] top;
	int dayNow;
	LItem[] items;
	int index;
	IParticle particle;
	Bitmap[] statusBitmaps;

	/**
	 * success is kept in a field so EEvent can act on what SEvent got; index is read when SEvent
	 * runs, so the day sent is the one last clicked, as a 1-based number.
	 */
	RT.Event event = new RT.Event() {

		boolean success;

		@Override
		public boolean SEvent() {
			success = LActive.sgin(index + 1);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (success) {
				MainActivity.ShowToast("签到成功");
				drawItems();
			}
			return false;
		}

	};

	public void init() {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		dayNow = RF.getDay();
		index = dayNow - 1;
		items = new LItem[maxDay];
		mask = RF.makerMask(999);
		mask.fade(0, 1f, 20);
		back = new ISprite(RF.loadBitmap("sign/sign_back.png"));
		back.setZ(1000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		close = new IButton(RF.loadBitmap("sign/sign_cancel_0.png"), RF.loadBitmap("sign/sign_cancel_1.png"));
		close.setZ(1001);
		close.setX(450);
		close.setY(back.y + 15);
		for (int i = 0; i < maxDay; i++) {
			DSgin dayData = RV.sgin.get(i);
			// Cell i sits at column i % 6 and row i / 6, so day 14 (i = 13) lands at x = 115, y =
			// 440; z starts at 1020 to stay above the back at 1000.
			items[i] = new LItem(dayData.id, 0, (i % 6) * 80 + 35, (i / 6) * 85 + 270, i + 1020);
			items[i].drawNum(dayData.num);
		}
		statusBitmaps = new Bitmap[] { RF.loadBitmap("sign/already.png"), RF.loadBitmap("sign/miss.png") };
		drawItems();
		rund = true;
	}

	public void drawItems() {
		if (particle != null) {
			particle.dispose();
			particle = null;
		}
		if (top != null)
			for (int i = 0; i < top.length; i++) {
				if (top[i] != null)
					top[i].disposeMin();
			}
		top = new ISprite[dayNow];
		for (int i = 0; i < top.length; i++) {
			int index = dayNow - 1;
			if (RV.User.sgin[i] == 0 && i == top.length - 1) {
				particle = new IParticle(new Bitmap[] { RF.loadBitmap("bling_small.png") }, 10, 30, 0, null);
				// The local index is today's cell, so the rect starts 10 px left of and 30 px
				// above that item and spans 72 x 92; for day 8 the item is at (115, 355) and the
				// rect runs from (105, 325) to (177, 417).
				particle.rect = new Rect((index % 6) * 80 + 25, (index / 6) * 85 + 240, (index % 6) * 80 + 25 + 72, (index / 6) * 85 + 240 + 92);
				particle.setZ(1100);
			} else if (RV.User.sgin[i] == 0)
				top[i] = new ISprite(statusBitmaps[1]);
			else
				top[i] = new ISprite(statusBitmaps[0]);
			if (top[i] != null) {
				top[i].x = (i % 6) * 80 + 35;
				top[i].y = (i / 6) * 85 + 270;
				top[i].setZ(i + 1050);
			}
		}
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		if (particle != null)
			particle.update();
		close.update();
		if (close.isClick())
			dispose();
		else {
			for (int i = 0; i < items.length; i++) {
				if (items[i].isClick() != null) {
					index = i;
					int day = index + 1;
					// Past days need VIP level 5 or more, already-signed days only toast, and
					// future days are ignored without a message.
					if (day < dayNow) {
						if (RV.User.vipLevel < 5) {
							MainActivity.ShowToast("贵宾5开启补签功能");
							return true;
						}
					}
					if (RV.User.sgin[index] == 1) {
						MainActivity.ShowToast("已签到");
						return true;
					}
					if (day > dayNow)
						return true;
					RV.rTask.SetMainEvent(event);
				}
			}
		}
		return true;
	}

	public void dispose() {
		back.dispose();
		close.dispose();
		mask.disposeMin();
		for (int i = 0; i < items.length; i++) {
			items[i].dispose();
		}
		for (int i = 0; i < top.length; i++) {
			if (top[i] != null)
				top[i].disposeMin();
		}
		if(particle != null){
			particle.dispose();
			particle = null;
		}
		statusBitmaps[0].recycle();
		statusBitmaps[1].recycle();
		statusBitmaps = null;
		top = null;
		items = null;
		rund = false;
	}
}
