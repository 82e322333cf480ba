/*
 * Lets the player buy arena or tower goods with score, or refresh the shop with gems. init picks
 * the data by type and builds the frame. It also builds a layer for the balance and refresh price,
 * and one bar sprite and one buy button per goods inside a viewport. update handles drag scrolling
 * first, then close, refresh and the buy buttons. Refresh and buy are queued as main events on
 * RV.rTask. Their SEvent makes the logic call and keeps the result, and EEvent, only on success,
 * shows a toast and calls updateState to redraw.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DEquipCof;
import game.data.DGemCof;
import game.data.DItemCof;
import game.data.DScoreShop;
import game.logic.LItem;
import game.logic.LPvp;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
 * Score shop: type 0 the arena shop (RV.pvpshop, RV.User.pvpShop, pvpScore, LPvp), 1 the tower
 * shop (RV.towershop, RV.User.towerShop, towerScore, LUser). Each goods is bought once with score
 * (the user's array marks it 1); a refresh puts all on sale again for
 * 20 + 20 × goodItems["pvpShop"|"towerShop"] gems (refreshes made today).
 */
public class MScoreShop extends MBase {
	ISprite mask, back, draw;
	IButton close, refresh;
	IViewport viewport;
	ISprite[] list;
	IButton[] buttons;
	Bitmap[] bt;
	int type;
	DScoreShop shop;
	/**
	 * Content height less viewport height, for move_bar and auto_bar. Example: 6 goods give 6 ×
	 * 102 − 580 = 32 px of scroll.
	 */
	int endPos;
	/**
	 * Set in update just before the buy event is queued, and read by its SEvent.
	 */
	int buyId;

	RT.Event buy = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = type == 0 ? LPvp.buyGoods(buyId) : LUser.buyGoods(buyId);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				MainActivity.ShowToast("兑换成功");
				updateState();
			}
			return false;
		}
	};
	RT.Event upDate = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = type == 0 ? LPvp.updateShop() : LUser.updateTowerShop();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				MainActivity.ShowToast("刷新成功");
				updateState();
			}
			return false;
		}
	};

	/**
	 * type 0 arena shop, 1 tower shop.
	 */
	public void init(int type) {
		this.type = type;
		shop = type == 0 ? RV.pvpshop : RV.towershop;
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(500, 820));
		back.setZ(1000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("score/score_back.png"), 0, 0, true);
		String title = type == 0 ? "竞技积分商店" : "阶梯积分商店";
		Paint p = new Paint();
		p.setTextSize(26);
		back.drawText(RF.getSColor() + "\\s[26]" + title, (back.width - IFont.GetWidth(title, p)) / 2, 25);
		back.updateBitmap();
		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setZ(1001);
		close.setX(back.x + back.width - 60);
		close.setY(back.y + 10);
		// Score balance above the list, refresh price beside the button below it.
		draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
		draw.setZ(1002);
		draw.setXY(back.x, back.y);
		refresh = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "刷新", null, false);
		refresh.setZ(1003);
		refresh.setX(back.x + back.width - refresh.width() - 40);
		refresh.setY(back.y + back.height - refresh.height() - 25);

		// The viewport is 580 px tall, because 120 px is left above for the title and score and
		// 120 px below for the refresh row.
		viewport = new IViewport(back.x + 10, back.y + 120, 480, back.height - 240);
		viewport.setZ(1010);
		bt = new Bitmap[] { RF.loadBitmap("mall/buy_0.png"), RF.loadBitmap("mall/buy_1.png"),
				RF.loadBitmap("mall/alreadybuy_0.png") };
		Bitmap bar = RF.loadBitmap("mall/mall_bar.png");
		// Rows follow shop.list order, and updateState and update index the user's bought array
		// with the same i.
		list = new ISprite[shop.list.size()];
		buttons = new IButton[list.length];
		for (int i = 0; i < list.length; i++) {
			DScoreShop.goods g = shop.list.get(i);
			// Rows are 102 apart, as in the mall.
			ISprite sp = new ISprite(IBitmap.CBitmap(bar.getWidth(), bar.getHeight()), viewport);
			sp.drawBitmap(bar, 0, 0, false);
			drawGoods(sp, g);
			sp.x = 0;
			sp.y = i * 102 + 5;
			sp.setZ(i);
			list[i] = sp;
			// The button lies in the row's right column, 10 px below the row top, with a z above
			// its own row.
			IButton bu = new IButton(bt[0], bt[1], "", viewport, false);
			bu.setX(360);
			bu.setY(i * 102 + 15);
			bu.setZ(i + 2);
			// The goods in the tag gives update its id and price.
			bu.tag = g;
			buttons[i] = bu;
		}
		// Each row drew the bar into its own bitmap, so the loaded bar is no longer needed.
		bar.recycle();
		endPos = list.length * 102 - viewport.height;
		updateState();
		rund = true;
	}

	void drawGoods(ISprite sp, DScoreShop.goods g) {
		// LItem.drawFor draws the icon and returns the config object, cast here by etype: 0 item,
		// 1 equipment, 2 gem.
		Object cof = LItem.drawFor(sp, g.eid, g.etype, 10, 11, g.num);
		String name = null;
		if (g.etype == 0) {
			DItemCof ic = (DItemCof) cof;
			name = RF.getLC(ic.lv) + ic.name;
		} else if (g.etype == 1) {
			DEquipCof ec = (DEquipCof) cof;
			name = RF.getLC(ec.lv) + ec.name;
		} else if (g.etype == 2) {
			DGemCof gc = (DGemCof) cof;
			name = RF.getLC(gc.lv) + gc.name;
		}
		sp.drawText(RF.getSColor() + "\\s[20]" + name, 95, 12);
		Paint p = new Paint();
		p.setTextSize(14);
		String str = "积分:" + g.price;
		int w = IFont.GetWidth(str, p);
		// The price is centred in the 100 px column at x 360, under the buy button.
		sp.drawText(RF.getSColor() + "\\s[14]" + str, (100 - w) / 2 + 360, 62);
		sp.updateBitmap();
	}

	int[] state() {
		return type == 0 ? RV.User.pvpShop : RV.User.towerShop;
	}

	int score() {
		return type == 0 ? RV.User.pvpScore : RV.User.towerScore;
	}

	/**
	 * Example: with 2 refreshes today, the price is 2 × 20 + 20 = 60 gems, and with none it is 20.
	 */
	int refreshPrice() {
		return RV.User.getGT(type == 0 ? "pvpShop" : "towerShop") * 20 + 20;
	}

	/**
	 * Redraws the bought marks, the score and the refresh price.
	 */
	public void updateState() {
		int[] s = state();
		for (int i = 0; i < buttons.length; i++) {
			// A bought goods shows the already-bought image in both button states.
			if (s[i] == 1)
				buttons[i].setBitmap(bt[2], bt[2], false);
			else
				buttons[i].setBitmap(bt[0], bt[1], false);
		}
		draw.clearBitmap();
		draw.drawText(RF.getSColor() + "\\s[18]当前积分：" + score(), 40, 85);
		draw.drawText(RF.getSColor() + "\\s[16]刷新消耗钻石：" + refreshPrice(), 40,
				refresh.getY() - back.y + 15);
		draw.updateBitmap();
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		// While a drag or spring-back moves the list, the frame ends here, so buttons are not
		// clicked by scrolling.
		if (RF.move_bar(viewport, endPos) || RF.auto_bar(viewport, endPos))
			return true;
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		refresh.update();
		if (refresh.isClick()) {
			if (RV.User.gem < refreshPrice()) {
				MainActivity.ShowToast("钻石不足");
				return true;
			}
			RV.rTask.SetMainEvent(upDate);
			return true;
		}
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].update();
			if (buttons[i].isClick()) {
				DScoreShop.goods g = (DScoreShop.goods) buttons[i].tag;
				// Checks run in order: already bought, then not enough score, and only then is the
				// purchase queued.
				if (state()[i] == 1) {
					MainActivity.ShowToast("已兑换");
				} else if (score() < g.price) {
					MainActivity.ShowToast("积分不足");
				} else {
					buyId = g.id;
					RV.rTask.SetMainEvent(buy);
				}
				// At most one buy button is handled per frame.
				break;
			}
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		draw.dispose();
		close.dispose();
		refresh.dispose();
		for (int i = 0; i < list.length; i++) {
			list[i].dispose();
			buttons[i].disposeMin();
		}
		list = null;
		buttons = null;
		viewport.dispose();
		// The three button bitmaps are fresh copies loaded in init, so they are recycled here.
		for (Bitmap b : bt)
			b.recycle();
		bt = null;
		rund = false;
	}
}
