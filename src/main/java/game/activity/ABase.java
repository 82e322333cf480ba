package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;

import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DGet;
import game.mini_other.MGet;
import game.root.RF;
import game.root.RV;
import game.scene.SActivity;

/**
 * A page of the activity hub. SActivity builds it with the no-arg constructor, calls init with
 * itself and its sub-viewport, update every frame and dispose before the next page. The helpers
 * below serve the claiming pages: claim-button images and states, a text header, and the reward
 * popup, during which the hub's tabs are frozen through SActivity.stop.
 */
public abstract class ABase {

	public abstract void init(SActivity scene, IViewport viewport);

	public abstract void update();

	public abstract void dispose();

	SActivity host;
	MGet mGet;
	// Claim-button images as in ABank: 0 and 1 claimable (normal, pressed), 2 not reached,
	// 3 claimed.
	Bitmap[] claimB;
	// gem, money and energy before a claim, for the popup's text
	int[] before;

	void begin(SActivity scene) {
		host = scene;
		mGet = new MGet();
		claimB = new Bitmap[] { RF.loadBitmap("activity/get_0.png"),
				RF.loadBitmap("activity/get_1.png"), RF.loadBitmap("activity/get_2.png"),
				RF.loadBitmap("activity/alreadyget_0.png") };
	}

	/**
	 * A claim button in vp at (x,y,z), showing state 0 claimable, 1 not reached or 2 claimed.
	 */
	IButton button(IViewport vp, int state, int x, int y, int z) {
		IButton b = new IButton(claimB[0], claimB[1], "", vp, false);
		setState(b, state);
		b.setX(x);
		b.setY(y);
		b.setZ(z);
		return b;
	}

	void setState(IButton b, int state) {
		if (state == 0)
			b.setBitmap(claimB[0], claimB[1], false);
		else
			b.setBitmap(claimB[state + 1], claimB[state + 1], false);
	}

	/**
	 * Clears s and draws a centred 22 px title at 16 and centred 16 px lines from 70, 25 px apart,
	 * as ABank's header.
	 */
	static void head(ISprite s, String title, String... lines) {
		s.clearBitmap();
		Paint p = new Paint();
		p.setTextSize(22);
		s.drawText(RF.getSColor() + "\\s[22]" + title, (s.width - IFont.GetWidth(title, p)) / 2, 16);
		p.setTextSize(16);
		for (int i = 0; i < lines.length; i++)
			s.drawText(RF.getSColor() + "\\s[16]" + lines[i],
					(s.width - IFont.GetWidth(lines[i], p)) / 2, 70 + i * 25);
		s.updateBitmap();
	}

	/**
	 * Notes gem, money and energy before a claim (called in SEvent, before the LActive call).
	 */
	void keep() {
		before = new int[] { RV.User.gem, RV.User.money, RV.User.energy };
	}

	/**
	 * Opens the reward popup with the items of get and what gem, money and energy gained since
	 * keep, and freezes the hub's tabs until it closes.
	 */
	void showGet(DGet get) {
		String[] names = { "钻石", "金币", "体力" };
		int[] now = { RV.User.gem, RV.User.money, RV.User.energy };
		String text = "";
		for (int i = 0; i < 3; i++)
			if (now[i] > before[i])
				text += "获得" + names[i] + ":" + (now[i] - before[i]) + "  ";
		host.stop = true;
		mGet.init(get, text.trim());
	}

	/**
	 * True while the reward popup is open; once it is closed the hub's tabs work again.
	 */
	boolean updateGet() {
		if (mGet.update())
			return true;
		host.stop = false;
		return false;
	}

	/**
	 * Closes the popup if open and recycles the button images (call after the buttons' dispose).
	 */
	void end() {
		if (mGet.rund)
			mGet.dispose();
		for (Bitmap b : claimB)
			b.recycle();
	}
}
