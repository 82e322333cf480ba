package game.logic;

import meltera.rt.ISprite;

import game.root.RF;

/**
 * The VIP badge (vip/vip&lt;level&gt;.png) drawn on the screen at (x, y, z).
 */
public class LVip {
	ISprite badge;

	public LVip(int vipLevel, int x, int y, int z) {
		badge = new ISprite(RF.loadBitmap("vip/vip" + vipLevel + ".png"));
		badge.setXY(x, y);
		badge.setZ(z);
	}

	public void dispose() {
		badge.dispose();
	}
}
