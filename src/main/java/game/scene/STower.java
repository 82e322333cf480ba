package game.scene;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DBattle;
import game.data.DGet;
import game.logic.LUser;
import game.mini_other.MGet;
import game.mini_other.MMessageBox;
import game.mini_other.MScoreShop;
import game.mini_other.MTowerRule;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
 * The fashion ladder (时尚阶梯). RV.User.towerIndex is the floor to challenge (1 at the start and
 * after a reset); towerMax is the best floor cleared, towerTimes the resets left and towerScore the
 * shop's currency. Challenge: a level-n opponent named "第n层" in
 * SBattle(3, data, n) with RV.isShow set; a win claims the floor through LUser.goTower(1) and MWin
 * (as MLoseStory after a loss) comes back here, where RV.isShow is cleared again. Reset:
 * LUser.updateTower (tower_rt.php) goes back to floor 1 for one of towerTimes. Sweep:
 * LUser.goTower(2) clears every floor from towerIndex up to towerMax at once and returns their
 * rewards. Rules: MTowerRule; shop: MScoreShop type 1. Close goes back to SMain.
 */
public class STower extends SBase {
	ISprite back, draw;
	IButton close, rule, shop, fight, reset, sweep;
	MTowerRule mRule;
	MScoreShop mShop;
	MMessageBox messageBox;
	MGet mGet;
	boolean shopOpen;

	RT.Event resetEv = new RT.Event() {
		boolean ok;

		@Override
		public boolean SEvent() {
			ok = LUser.updateTower();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (ok) {
				MainActivity.ShowToast("已重置到第1层");
				updateDraw();
			}
			return false;
		}
	};

	RT.Event sweepEv = new RT.Event() {
		DGet get;

		@Override
		public boolean SEvent() {
			get = LUser.goTower(2);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (get != null) {
				mGet.init(get, "已扫荡至第" + RV.User.towerMax + "层");
				updateDraw();
			}
			return false;
		}
	};

	@Override
	public void Init() {
		RV.isShow = false;
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 80);
		back = new ISprite(RF.loadBitmap("fight/fight_bg.jpg"));
		back.setZ(1);
		draw = new ISprite(IBitmap.CBitmap(IVal.GWidth, 400));
		draw.y = 250;
		draw.setZ(3);
		close = button("fight/fight_backbutton", null, 20, 20);
		rule = button("fight/rulesbutton", null, 30, 110);
		shop = button("fight/storebutton", null, 140, 110);
		fight = button("fight/fightbutton", null, 190, 680);
		reset = button("tower/button", "重置", 60, 800);
		sweep = button("tower/button", "一键扫荡", 300, 800);
		mRule = new MTowerRule();
		mShop = new MScoreShop();
		messageBox = new MMessageBox();
		mGet = new MGet();
		updateDraw();
	}

	IButton button(String file, String title, int x, int y) {
		IButton b = new IButton(RF.loadBitmap(file + "_0.png"), RF.loadBitmap(file + "_1.png"));
		if (title != null)
			b.drawTitle(title, IColor.White(), 22f);
		b.setX(x);
		b.setY(y);
		b.setZ(5);
		return b;
	}

	void updateDraw() {
		draw.clearBitmap();
		String c = RF.getSColor();
		draw.drawText(c + "\\s[36]第" + RV.User.towerIndex + "层", 190, 40);
		draw.drawText(c + "\\s[20]历史最高：" + RV.User.towerMax + "层", 60, 150);
		draw.drawText(c + "\\s[20]剩余重置次数：" + RV.User.towerTimes, 300, 150);
		draw.drawText(c + "\\s[20]阶梯积分：" + RV.User.towerScore, 60, 200);
		draw.updateBitmap();
	}

	@Override
	public void update() {
		if (RF.updateTouch() || mGet.update() || mRule.update() || messageBox.update())
			return;
		if (mShop.update()) {
			shopOpen = true;
			return;
		}
		if (shopOpen) {
			shopOpen = false;
			updateDraw();
		}
		if (messageBox.status == 1) {
			messageBox.status = 0;
			RV.rTask.SetMainEvent(resetEv);
			return;
		}
		close.update();
		if (close.isClick()) {
			RV.isShow = false;
			dispose();
			IVal.scene = new SMain();
			return;
		}
		rule.update();
		if (rule.isClick()) {
			mRule.init();
			return;
		}
		shop.update();
		if (shop.isClick()) {
			mShop.init(1);
			return;
		}
		fight.update();
		if (fight.isClick()) {
			int floor = RV.User.towerIndex;
			RV.isShow = true;
			dispose();
			IVal.scene = new SBattle(3, new DBattle().new battleData(floor, "第" + floor + "层"),
					floor);
			return;
		}
		reset.update();
		if (reset.isClick()) {
			if (RV.User.towerTimes <= 0)
				MainActivity.ShowToast("今日重置次数已用完");
			else if (RV.User.towerIndex <= 1)
				MainActivity.ShowToast("已在第1层");
			else
				messageBox.init("重置", "是否重置到第1层？\\n剩余重置次数：" + RV.User.towerTimes, "确定",
						"取消");
			return;
		}
		sweep.update();
		if (sweep.isClick()) {
			if (RV.User.towerIndex > RV.User.towerMax)
				MainActivity.ShowToast("已达到历史最高层");
			else
				RV.rTask.SetMainEvent(sweepEv);
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		close.dispose();
		rule.dispose();
		shop.dispose();
		fight.dispose();
		reset.dispose();
		sweep.dispose();
	}
}
