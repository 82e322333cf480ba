/*
 * Shows the dating screen for the currently chosen character, where RV.User.choice (1 to 4)
 * indexes every per-character array used here. Init builds the sprites, the goodwill bar and ten
 * place buttons in a vertically scrolling viewport, then calls updateDraw to paint the header
 * text. Each update frame gives touch, scrolling, the detail panel and the message box the first
 * chance to consume input before the buttons are polled. Buying an extra date goes through the
 * message box and then the exchange event, which repaints the header once the purchase succeeds.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DMFrame;
import game.logic.LActive;
import game.mini_other.MDateDetail;
import game.mini_other.MMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SDate extends SBase {
	MMessageBox messageBox;
	IViewport vm;
	ISprite back, draw;
	IButton close;
	IButton add;
	IScrollbar scrollbar;
	List<IButton> button;
	MDateDetail mDateDetail;

	/**
	 * Queued through RV.rTask; SEvent performs the exchange and keeps its result in succeeded so
	 * that EEvent can show the toast and repaint only on success.
	 */
	RT.Event exchange = new RT.Event() {
		boolean succeeded;

		@Override
		public boolean SEvent() {
			succeeded = LActive.exchange(3);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (succeeded) {
				MainActivity.ShowToast("兑换成功");
				updateDraw();
			}
			return false;
		}
	};

	@Override
	public void Init() {
		// The music setting is scaled by 80 to give the volume passed to the player.
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 80);
		back = new ISprite(RF.loadBitmap("date/date_bg.jpg"));

		draw = new ISprite(IBitmap.CBitmap(500, 120));
		draw.setZ(50);
		draw.x = 10;
		draw.y = 90;

		// 左上角返回键
		close = new IButton(RF.loadBitmap("date/dateback_0.png"),
				RF.loadBitmap("date/dateback_1.png"), "", null, false);
		close.setZ(3);
		close.setX(5);
		close.setY(20);

		// 右侧屏+号
		add = new IButton(RF.loadBitmap("date/date_add_0.png"),
				RF.loadBitmap("date/date_add_1.png"));
		add.setZ(10);
		add.setX(470);
		add.setY(110);

		// 好感度经验条
		scrollbar = new IScrollbar(RF.loadBitmap("date/datebar_0.png"),
				RF.loadBitmap("date/datebar_1.png"),
				RV.User.gExpNow[RV.User.choice - 1],
				RV.User.gExpMax[RV.User.choice - 1]);
		scrollbar.setZ(11);
		scrollbar.setX(145);
		scrollbar.setY(180);
		// From goodwill level 10 the bar is forced full (100 of 100), replacing the
		// gExpNow/gExpMax values passed to the constructor.
		if (RV.User.goodwill[RV.User.choice - 1] >= 10) {
			scrollbar.setValue(100, 100);
			scrollbar.update();
		}

		// 动态添加 10 个按钮
		button = new ArrayList<IButton>();
		vm = new IViewport(22, 240, 492, 642);
		vm.setZ(5);
		for (int i = 0; i < 10; i++) {
			// The last constructor argument disables the button when goodwill is below its level
			// (place i needs level i+1) or when the dateB entry equals 10086; both cases also get
			// the lock image drawn over them.
			IButton b = new IButton(RF.loadBitmap("date/dateplace"
					+ (i + 1) + ".png"), RF.loadBitmap("date/dateplace"
					+ (i + 1) + ".png"), "", vm, RV.User.goodwill
					[RV.User.choice - 1] < i + 1
					||(RV.dateB.get(RV.User.choice-1)[i]==10086));
			if ((RV.dateB.get(RV.User.choice-1)[i]==10086)){
				b.getSprite().drawBitmap(
					RF.loadBitmap("date/lock.png"), 0, 0, true);
			}else{
				if (RV.User.goodwill[RV.User.choice - 1] < i + 1) {
					b.getSprite().drawBitmap(
							RF.loadBitmap("date/lock.png"), 0, 0, true);
				}
			}
			// Two columns, 244 px apart, in rows 166 px high: place 3 (i = 3) lands at x = 269, y
			// = 166 inside the viewport.
			b.setX(i % 2 * 244 + 25);
			b.setY(i / 2 * 166);
			try {
				b.tag = RV.dateFrame.list.get(0).list.get(i);
			} catch (Exception ex) {

			}
			button.add(b);
		}
		vm.dir = IViewport.Dir.Vertical;
		vm.isAutoMove = true;

		updateDraw();

		mDateDetail = new MDateDetail();
		messageBox = new MMessageBox();
	}

	public void updateDraw() {

		String[] names = new String[] { "尼坤", "世勋", "伯贤", "灿烈" };
		draw.clearBitmap();

		Canvas c = new Canvas(draw.getBitmap());
		Bitmap face = RF.getFace(names[RV.User.choice - 1]);
		c.drawBitmap(face, RF.getFaceMx(1, 20, 15), null);
		// The face has already been copied onto the draw bitmap, so its own bitmap can be released
		// straight away.
		face.recycle();

		draw.drawText(RF.getSColor() + "\\s[18]约会次数："
				+ RV.User.dateTimes + " / "
				+ RV.vips.get(RV.User.vipLevel).date, 320, 20);
		draw.drawText(RF.getSColor() + "\\s[14]（提升贵宾等级可增加免费次数）", 290,
				50);

		draw.drawText(RF.getSColor() + "\\s[20]"
				+ names[RV.User.choice - 1], 130, 20);
		draw.drawText(
				RF.getSColor() + "\\s[18]好感度等级："
						+ RV.User.goodwill[RV.User.choice
								- 1], 130, 50);
		Paint p = new Paint();
		p.setTextSize(16);
		String s;
		if (RV.User.goodwill[RV.User.choice - 1] >= 10) {
			s = new StringBuilder().append(
					RV.User.gExpNow[RV.User.choice - 1])
					.toString();
		} else {
			s = new StringBuilder().append(
					RV.User.gExpNow[RV.User.choice - 1])
					.append(" / ").append(
							RV.User.gExpMax[RV.User.choice - 1])
					.toString();
		}
		// Centres the experience text over the bar: the label starts at the bar's x minus 10 plus
		// half the space left after the text width.
		int w = IFont.GetWidth(s, p);
		draw.drawText(RF.getSColor() + "\\s[18]" + s,
				(scrollbar.getX() - 10) + (scrollbar.width() - w) / 2, 92);
		draw.updateBitmap();
	}

	@Override
	public void update() {
		// Each early return stops the rest of the frame, so an open overlay blocks the buttons
		// below it.
		if (RF.updateTouch())
			return;
		if (vm.updateMove())
			return;
		if (mDateDetail.update())
			return;
		if (messageBox.update())
			return;
		// Status 1 is handled once and then reset to -1 so the purchase is not queued again next
		// frame; the gem check repeats the price formula used when the prompt was shown.
		if (messageBox.status == 1) {
			messageBox.status = -1;
			int m = RV.User.getGT("date");
			int mo = 100 * (m + 1) * (m + 1);
			if (RV.User.gem >= mo) {
				RV.rTask.SetMainEvent(exchange);
			} else {
				MainActivity.ShowToast("钻石不足");
			}
		}
		close.update();
		if (close.isClick()) {
			// 返回主菜单
			dispose();
			IVal.scene = new SMain();
			return;
		}

		add.update();
		if (add.isClick()) {
			// 用钻石兑换约会次数
			int m = RV.User.getGT("date");
			// The price grows with the square of the number of dates already bought: with m = 2
			// the prompt asks for 100 × 3 × 3 = 900 gems.
			int mo = 100 * (m + 1) * (m + 1);
			messageBox.init("提示", "是否花费" + mo + "钻石\\n兑换1次约会次数？");
			return;
		}

		for (int i = 0; i < 10; i++) {
			button.get(i).update();
			if (button.get(i).isClick()) {
				// Only an open place opens the detail panel. A closed place (10086) and a place
				// above the current goodwill level each show their own toast instead.
				if (RV.User.goodwill[RV.User.choice - 1] >= i + 1
						&&
						!(RV.dateB.get(RV.User.choice -1)[i]==10086)) {
					mDateDetail.init(this, (DMFrame.Chap) button.get(i).tag);
				} else if(RV.dateB.get(RV.User.choice -1)[i]==10086){
					MainActivity.ShowToast("该地点暂未开放");
				}else{
					MainActivity.ShowToast("好感度达到"+(i+1)+"级开放此地点");
				}

			}
		}
	}

	@Override
	public void dispose() {
		// Releases every sprite and button built in Init; it runs before the scene switches back
		// to SMain.
		vm.dispose();
		add.dispose();
		scrollbar.dispose();
		back.dispose();
		close.dispose();
		draw.dispose();
		for (IButton b : button)
			b.dispose();
		button.clear();
	}
}
