package game.logic;

import meltera.rt.ISprite;

import game.root.RF;

/**
 * The player's title (称号) badge, main/title_&lt;id&gt;.png, drawn on the screen at (x, y, z).
 * Title 0 means none and draws nothing.
 */
public class LTitle {
	ISprite badge;

	public LTitle(int titleId, int x, int y, int z) {
		if (titleId <= 0)
			return;
		badge = new ISprite(RF.loadBitmap("main/title_" + titleId + ".png"));
		badge.setXY(x, y);
		badge.setZ(z);
	}

	public void dispose() {
		if (badge != null)
			badge.dispose();
	}
}
