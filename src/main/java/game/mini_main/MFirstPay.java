/*
 * Shows the first-recharge gift panel over a dark mask and drives it frame by frame through
 * update, which returns true while the panel holds the input. A claim is queued with
 * RV.rTask.SetMainEvent: SEvent makes the request and keeps the gift, then EEvent redraws the
 * button and opens MGet. Everything the panel shows or requests comes from the hooks flag, claim,
 * title, text and art, so MDFirstPay reuses the whole panel by overriding only those.
 */
package game.mini_main;

import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DGet;
import game.logic.LActive;
import game.mini_other.MGet;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
 * First-recharge gift (RV.User.fp: 0 no recharge yet, 1 claimable, 2 claimed). The panel art
 * shows the gift. Claimable: the button claims it (LActive.firstPay) and shows MGet; before a
 * recharge it sets RV.isShowPay and closes, and SMain opens SPay. MDFirstPay is the daily one.
 */
public class MFirstPay extends MBase {
	ISprite mask, back;
	IButton close, button;
	MGet mGet;

	/**
	 * SEvent stores the gift in get so that EEvent can act on it; a null gift means the claim
	 * failed and leaves the panel unchanged.
	 */
	RT.Event event = new RT.Event() {
		DGet get;

		@Override
		public boolean SEvent() {
			get = claim();
			return false;
		}

		@Override
		public boolean EEvent() {
			if (get != null) {
				// The button is redrawn from flag(), which the claim has moved from 1, before MGet
				// covers the panel.
				updateButton();
				mGet.init(get, title() + "领取成功");
			}
			return false;
		}
	};

	int flag() {
		return RV.User.fp;
	}

	DGet claim() {
		return LActive.firstPay();
	}

	String title() {
		return "首充礼包";
	}

	String text() {
		return "首次充值任意金额，即可领取超值礼包";
	}

	String art() {
		return "main/firstpay_back.png";
	}

	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(480, 640));
		back.setZ(1000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap(art()), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(26);
		// Each line is centred by measuring its text with a Paint set to the same size as its \s
		// code.
		back.drawText(RF.getSColor() + "\\s[26]" + title(), (back.width - IFont.GetWidth(title(), p)) / 2, 25);
		p.setTextSize(18);
		back.drawText(RF.getSColor() + "\\s[18]" + text(), (back.width - IFont.GetWidth(text(), p)) / 2, 80);
		back.updateBitmap();
		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setZ(1001);
		close.setX(back.x + back.width - 60);
		close.setY(back.y + 10);
		button = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "", null, false);
		button.setZ(1002);
		button.setX((IVal.GWidth - button.width()) / 2);
		button.setY(back.y + back.height - button.height() - 30);
		updateButton();
		mGet = new MGet();
		rund = true;
	}

	/**
	 * Flag 1 shows claim, 0 shows go-to-recharge, and any other value shows claimed with the
	 * button disabled; 0 stays enabled so the recharge path can be tapped.
	 */
	public void updateButton() {
		int f = flag();
		button.drawTitle(f == 1 ? "领取" : f == 0 ? "去充值" : "已领取");
		button.setEnable(f <= 1);
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		// While MGet is showing, it takes every tap before the panel does.
		if (mGet.update())
			return true;
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		button.update();
		if (button.isClick()) {
			// The flag is read again at tap time, so a panel opened before a recharge still takes
			// the recharge path.
			if (flag() == 1) {
				RV.rTask.SetMainEvent(event);
			} else {
				RV.isShowPay = true;
				dispose();
			}
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		button.dispose();
		// With rund false, update returns false from then on.
		rund = false;
	}
}
