package game.activity;

import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DGet;
import game.logic.LActive;
import game.logic.LItem;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

/**
 * Lottery: a draw is open when RV.User.timesAction.laba = [stage, last draw time] allows it, by
 * the same rule as the tab's badge. After a draw the three windows spin through the won items for
 * SPIN frames (the hub's tabs frozen), then the reward popup opens.
 */
public class ALb extends ABase {

	static final int[] TIMES = { 0, 300, 600, 1200, 3600, 7200 };
	static final int SPIN = 45;

	ISprite draw;
	ISprite reel;
	ISprite time;
	IButton go;
	// shown wait in seconds, -1 when a draw is open
	int shown = -2;
	int spin;
	DGet got;

	static boolean can() {
		int[] l = RV.User.timesAction.laba;
		return l[0] > 5 || RV.time - l[1] > TIMES[l[0]];
	}

	@Override
	public void init(SActivity scene, IViewport viewport) {
		begin(scene);
		draw = new ISprite(IBitmap.CBitmap(viewport.width, 400), viewport);
		head(draw, "幸运拉霸", "每次抽奖必得奖励", "抽奖后需等待5、10、20、60、120分钟才能再抽");
		// frame around the three windows of the reel
		draw.drawRect(new Rect(85, 160, 405, 164), RF.getUColor());
		draw.drawRect(new Rect(85, 266, 405, 270), RF.getUColor());
		draw.updateBitmap();
		reel = new ISprite(IBitmap.CBitmap(300, 100), viewport);
		reel.x = 95;
		reel.y = 165;
		reel.setZ(5);
		time = new ISprite(IBitmap.CBitmap(viewport.width, 30), viewport);
		time.y = 290;
		time.setZ(5);
		go = new IButton(RF.loadBitmap("activity/draw_0.png"), RF.loadBitmap("activity/draw_1.png"), "",
				viewport, false);
		go.setX((viewport.width - go.width()) / 2);
		go.setY(330);
		go.setZ(10);
	}

	/**
	 * Draws the won items into the three windows, starting from item k.
	 */
	void drawReel(int k) {
		reel.clearBitmap();
		int n = got.list.size();
		for (int i = 0; i < 3 && i < n; i++) {
			DGet.item it = got.list.get((k + i) % n);
			LItem.drawFor(reel, it.id, it.type, i * 100 + 10, 10, it.num);
		}
		reel.updateBitmap();
	}

	@Override
	public void update() {
		if (spin > 0) {
			spin--;
			if (spin % 5 == 0)
				drawReel(spin / 5);
			if (spin == 0)
				showGet(got);
			return;
		}
		if (updateGet())
			return;
		int wait = can() ? -1 : (int) (TIMES[RV.User.timesAction.laba[0]]
				- (RV.time - RV.User.timesAction.laba[1]) + 1);
		if (wait != shown) {
			shown = wait;
			String s = wait < 0 ? "现在可以抽奖" : RF.makerTimeAll(wait) + "后可再次抽奖";
			Paint p = new Paint();
			p.setTextSize(16);
			time.clearBitmap();
			time.drawText(RF.getSColor() + "\\s[16]" + s, (time.width - IFont.GetWidth(s, p)) / 2, 5);
			time.updateBitmap();
		}
		go.update();
		if (go.isClick()) {
			if (can())
				RV.rTask.SetMainEvent(event);
			else
				MainActivity.ShowToast("抽奖冷却中");
		}
	}

	RT.Event event = new RT.Event() {
		@Override
		public boolean SEvent() {
			keep();
			got = LActive.laba();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (got != null) {
				host.stop = true;
				spin = SPIN;
			}
			return false;
		}
	};

	@Override
	public void dispose() {
		draw.dispose();
		reel.dispose();
		time.dispose();
		go.dispose();
		end();
	}
}
