package game.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DGet;
import game.data.DPayGoods;
import game.logic.LActive;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SPay;

/**
 * Month cards: one row per card (its pay goods' name and text, days left) with a button that
 * claims today's reward while the card's flag is 1 (the tab's badge), shows "claimed" while the
 * card is held, or leads to SPay to buy it. AForever reuses it for the lifetime card.
 */
public class AMonth extends ABase {

	ISprite draw;
	IButton[] buttons;
	Bitmap[] pay;
	// row being claimed
	int index;

	/** Pay goods id of each row: 1 month card, 2 small month card. */
	int[] ids() {
		return new int[] { 1, 2 };
	}

	String[] words() {
		return new String[] { "月卡福利", "购买月卡后30天内每天可领取钻石" };
	}

	/** Held while bought within the last 30 days (2592000 s), as SPay checks. */
	boolean owned(int i) {
		int t = i == 0 ? RV.User.mCard : RV.User.mCardMin;
		return t - (int) (RV.time - 2592000L) > 0;
	}

	boolean claimable(int i) {
		return (i == 0 ? RV.User.mCardL : RV.User.mCardMinL) == 1;
	}

	String state(int i) {
		int t = i == 0 ? RV.User.mCard : RV.User.mCardMin;
		return owned(i) ? "剩余" + ((t + 2592000L - RV.time + 86399) / 86400) + "天" : "未购买";
	}

	DGet claim(int i) {
		return LActive.mCard(i);
	}

	@Override
	public void init(SActivity scene, IViewport viewport) {
		begin(scene);
		pay = new Bitmap[] { RF.loadBitmap("activity/pay_0.png"), RF.loadBitmap("activity/pay_1.png") };
		draw = new ISprite(IBitmap.CBitmap(viewport.width, viewport.height), viewport);
		String[] w = words();
		head(draw, w[0], w[1]);
		int[] ids = ids();
		buttons = new IButton[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// Rows are 220 px apart below the 130 px header.
			int y = 130 + i * 220;
			draw.drawRect(new Rect(0, y, draw.width, y + 2), RF.getUColor());
			for (DPayGoods g : RV.payGoods) {
				if (g.id == ids[i]) {
					draw.drawText(RF.getSColor() + "\\s[20]" + g.name, 20, y + 15);
					String[] lines = g.msg.split("\\\\n");
					for (int j = 0; j < lines.length; j++)
						draw.drawText(RF.getSColor() + "\\s[15]" + lines[j], 20, y + 50 + j * 22);
				}
			}
			draw.drawText(RF.getSColor() + "\\s[16]" + state(i), 20, y + 170);
			buttons[i] = button(viewport, 0, 360, y + 60, 10 + i);
			setButton(i);
		}
		draw.updateBitmap();
	}

	void setButton(int i) {
		if (claimable(i))
			setState(buttons[i], 0);
		else if (owned(i))
			setState(buttons[i], 2);
		else
			buttons[i].setBitmap(pay[0], pay[1], false);
	}

	@Override
	public void update() {
		if (updateGet())
			return;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].update();
			if (buttons[i].isClick()) {
				if (claimable(i)) {
					index = i;
					RV.rTask.SetMainEvent(event);
				} else if (!owned(i)) {
					// stop makes the hub return right after this page, as it is disposed here.
					host.stop = true;
					host.dispose();
					IVal.scene = new SPay();
				}
				return;
			}
		}
	}

	RT.Event event = new RT.Event() {
		DGet e;

		@Override
		public boolean SEvent() {
			keep();
			e = claim(index);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e != null) {
				setButton(index);
				showGet(e);
			}
			return false;
		}
	};

	@Override
	public void dispose() {
		draw.dispose();
		for (IButton b : buttons)
			b.dispose();
		pay[0].recycle();
		pay[1].recycle();
		end();
	}
}
