/*
 * Lists the four characters' goodwill and lets the player greet or gift one of them. The choice
 * field is shared: a button click sets it to the row's index plus one before any server event or
 * dialog starts, so it names the character for the event that follows. Each RT.Event makes its
 * server call in SEvent, keeps the outcome in its own field, and acts on it in EEvent. A gift has
 * two steps: the click opens the message box, and only its confirmation in a later frame schedules
 * buyHi.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DMFrame;
import game.logic.LUser;
import game.mini_other.MMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Greetings (问候): one row per character (尼坤, 世勋, 伯贤, 灿烈, choices 1..4) with face, goodwill
 * level and exp. "问候" spends one of RV.User.hi through LUser.goHi, then opens a greeting chat
 * picked at random from RV.HiFs[c-1] in SSMS with RV.isHi and RV.HiChoice = c; its end returns
 * here. "送礼" gives gift type 1 (100 gems, hi_buy.php with choice = c, type = 1) through
 * LUser.buyHi for goodwill exp. Close goes back to SMain.
 */
public class SHi extends SBase {
	static final String[] NAMES = { "尼坤", "世勋", "伯贤", "灿烈" };
	ISprite back, draw;
	IButton close;
	IButton[] greet, gift;
	MMessageBox messageBox;
	/** Character of the pending action, 1..4. */
	int choice;

	/**
	 * Nothing happens in EEvent unless LUser.goHi succeeded.
	 */
	RT.Event goHi = new RT.Event() {
		boolean ok;

		@Override
		public boolean SEvent() {
			ok = LUser.goHi();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (ok) {
				// Flattens every entry of every chapter of every sheet for the character, so the
				// pick is even across entries rather than chapters. For example, chapters of 3 and
				// 1 entries give 3/4 and 1/4. The set must hold at least one entry for nextInt.
				List<DMFrame.data> all = new ArrayList<DMFrame.data>();
				for (DMFrame.Sheel s : RV.HiFs[choice - 1].list)
					for (DMFrame.Chap c : s.list)
						all.addAll(c.list);
				DMFrame.data d = all.get(new Random().nextInt(all.size()));
				RV.HiChoice = choice;
				RV.isHi = true;
				// Sprites are freed before the SSMS scene replaces this one.
				dispose();
				IVal.scene = new SSMS(RV.hi.findMap(d.typeId), d, 0);
			}
			return false;
		}
	};

	RT.Event buyHi = new RT.Event() {
		boolean ok;

		@Override
		public boolean SEvent() {
			ok = LUser.buyHi(choice, 1);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (ok) {
				MainActivity.ShowToast("送礼成功，好感度提升了");
				// Redraws so the new goodwill level and exp show at once.
				updateDraw();
			}
			return false;
		}
	};

	@Override
	public void Init() {
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 80);
		back = new ISprite(RF.loadBitmap("date/date_bg.jpg"));
		back.setZ(1);
		draw = new ISprite(IBitmap.CBitmap(IVal.GWidth, IVal.GHeight));
		draw.setZ(5);
		close = new IButton(RF.loadBitmap("date/dateback_0.png"),
				RF.loadBitmap("date/dateback_1.png"));
		close.setX(10);
		close.setY(10);
		close.setZ(10);
		greet = new IButton[4];
		gift = new IButton[4];
		for (int i = 0; i < 4; i++) {
			greet[i] = button("问候", 400, rowY(i) + 30);
			gift[i] = button("送礼", 400, rowY(i) + 95);
		}
		messageBox = new MMessageBox();
		updateDraw();
	}

	/**
	 * Row i's top edge: 150, 345, 540 and 735 for i = 0..3. The greet button sits at +30 and the
	 * gift button at +95.
	 */
	static int rowY(int i) {
		return 150 + i * 195;
	}

	IButton button(String title, int x, int y) {
		IButton b = new IButton(RF.loadBitmap("hi/button_0.png"), RF.loadBitmap("hi/button_1.png"));
		b.drawTitle(title, IColor.White(), 22f);
		b.setX(x);
		b.setY(y);
		b.setZ(10);
		return b;
	}

	/**
	 * Greetings left and, per character, face, goodwill level and exp.
	 */
	void updateDraw() {
		draw.clearBitmap();
		draw.drawText(RF.getSColor() + "\\s[24]剩余问候次数：" + RV.User.hi, 150, 80);
		// The face is drawn through a Canvas so the matrix from getFaceMx can place and scale it.
		// It is recycled right after drawing.
		Canvas c = new Canvas(draw.getBitmap());
		for (int i = 0; i < 4; i++) {
			int y = rowY(i);
			draw.drawBitmap(RF.loadBitmap("hi/bar.png"), 20, y, true);
			Bitmap f = RF.getFace(NAMES[i]);
			c.drawBitmap(f, RF.getFaceMx(1, 40, y + 25), null);
			f.recycle();
			draw.drawText(RF.getSColor2() + "\\s[24]" + NAMES[i], 160, y + 30);
			draw.drawText(RF.getSColor() + "\\s[18]好感度 Lv." + RV.User.goodwill[i], 160, y + 75);
			draw.drawText(RF.getSColor() + "\\s[18]经验 " + RV.User.gExpNow[i] + " / "
					+ RV.User.gExpMax[i], 160, y + 105);
		}
		draw.updateBitmap();
	}

	@Override
	public void update() {
		// A frame taken by touch handling or the open message box goes no further.
		if (RF.updateTouch() || messageBox.update())
			return;
		// Status 1 means the gift dialog was confirmed. It is reset to 0 so the purchase is
		// scheduled only once, using the choice set when the dialog opened.
		if (messageBox.status == 1) {
			messageBox.status = 0;
			RV.rTask.SetMainEvent(buyHi);
			return;
		}
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		for (int i = 0; i < 4; i++) {
			greet[i].update();
			if (greet[i].isClick()) {
				// Greetings are refused locally once the count reaches zero, before any server
				// call.
				if (RV.User.hi <= 0) {
					MainActivity.ShowToast("今日问候次数已用完");
				} else {
					choice = i + 1;
					RV.rTask.SetMainEvent(goHi);
				}
				// Returning after any click lets at most one button act per frame.
				return;
			}
			gift[i].update();
			if (gift[i].isClick()) {
				// The 100-gem check matches the price shown in the dialog.
				if (RV.User.gem < 100) {
					MainActivity.ShowToast("钻石不足");
					return;
				}
				choice = i + 1;
				messageBox.init("送礼", "是否花费100钻石为" + NAMES[i] + "送上礼物，\\n提升好感度？",
						"确定", "取消");
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		close.dispose();
		for (int i = 0; i < 4; i++) {
			greet[i].dispose();
			gift[i].dispose();
		}
	}
}
