package game.mini_other;

import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DMFrame;
import game.data.DTaskItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SStory;

import java.util.Random;

/**
 * One date place: its episodes with their collected state and the date count. "Date" spends a
 * date and plays an episode; "memories" opens MDateRember for replays.
 */
public class MDateDetail extends MBase {
	SBase scene;
	DMFrame.Chap chap;
	ISprite mask, back;
	IButton close, go, memory;
	MDateRember mRember;

	/**
	 * chap is the place from the date frame; it is null for a place the data does not hold.
	 */
	public void init(SBase scene, DMFrame.Chap chap) {
		this.scene = scene;
		this.chap = chap;
		// Below MDateRember, whose mask is at 1999.
		mask = RF.makerMask(1000);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(470, 700));
		back.setZ(1001);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("date/detail_back.png"), 0, 0, true);
		if (chap != null) {
			Paint p = new Paint();
			p.setTextSize(24);
			back.drawText(RF.getSColor() + "\\s[24]" + chap.name, (back.width - IFont.GetWidth(chap.name, p)) / 2, 20);
			DTaskItem dat = RV.User.findDate(RV.User.choice, chap.index);
			int last = chap.list.size() - 1;
			for (int i = 0; i <= last; i++) {
				DMFrame.data d = chap.list.get(i);
				// The last episode is the bonus, open once nine dates are collected.
				boolean known = i == last ? dat.mids.length >= 9 : dat.find(d.id);
				String s = (i == last ? RF.getSColor2() + "特典：" : RF.getSColor()) + (known ? d.name : "？？？？");
				back.drawText("\\s[18]" + s, 50, 80 + i * 45);
			}
		}
		back.drawText(RF.getSColor() + "\\s[18]约会次数：" + RV.User.dateTimes + " / "
				+ RV.vips.get(RV.User.vipLevel).date, 50, 560);
		back.updateBitmap();

		close = new IButton(RF.loadBitmap("date/date_cancel_0.png"), RF.loadBitmap("date/date_cancel_1.png"));
		close.setZ(1002);
		close.setX(back.x + back.width - close.width() - 10);
		close.setY(back.y + 15);
		go = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "约会", null, false);
		memory = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "回忆", null, false);
		go.setX(back.x + 50);
		memory.setX(back.x + back.width - 50 - memory.width());
		go.setY(back.y + back.height - go.height() - 30);
		memory.setY(back.y + back.height - memory.height() - 30);
		go.setZ(1002);
		memory.setZ(1002);
		mRember = new MDateRember();
		rund = true;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		// MDateRember disposes this popup and the scene when it starts a replay.
		if (mRember.update())
			return true;
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		memory.update();
		if (memory.isClick()) {
			mRember.init(scene, this, chap);
			return true;
		}
		go.update();
		if (go.isClick()) {
			if (chap == null)
				MainActivity.ShowToast("该地点暂未开放");
			else if (RV.User.dateTimes <= 0)
				MainActivity.ShowToast("约会次数不足");
			else
				RV.rTask.SetMainEvent(goDate);
		}
		return true;
	}

	/**
	 * The first episode not yet collected, or any but the bonus once all are.
	 */
	DMFrame.data pick() {
		DTaskItem dat = RV.User.findDate(RV.User.choice, chap.index);
		int n = chap.list.size() - 1;
		for (int i = 0; i < n; i++)
			if (!dat.find(chap.list.get(i).id))
				return chap.list.get(i);
		return chap.list.get(new Random().nextInt(n));
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		go.dispose();
		memory.dispose();
		rund = false;
	}

	/**
	 * go_date.php spends one date; the story end reports the episode through date.php.
	 */
	RT.Event goDate = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.goDate();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				DMFrame.data d = pick();
				RV.isDate = true;
				RV.isRember = false;
				scene.dispose();
				dispose();
				IVal.scene = new SStory(d);
			}
			return false;
		}
	};
}
