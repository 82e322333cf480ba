/*
 * Shows the arena rules over a dimmed screen. init builds the mask, the centred back, a vertically
 * auto-scrolling viewport and a close button, then draws the rank and rules once into a 600 px
 * content sprite. Each frame, update scrolls the viewport and checks the close button. It returns
 * false until init has set rund, and again after dispose clears it.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.root.MBase;
import game.root.RF;

/**
 * Rules popup of the arena (SPVP), in MTowerRule's look: the player's rank, then the challenge and
 * score rules in a scrolling viewport.
 */
public class MPvpRule extends MBase {
	IButton close;
	ISprite draw;
	ISprite back;
	ISprite mask;
	IViewport viewport;

	/**
	 * mc is the player's own rank from the arena list, 0 while the list has not loaded.
	 */
	public void init(int mc) {
		mask = RF.makerMask(999);
		mask.fade(0f, 1f, 20);
		back = new ISprite(RF.loadBitmap("fight/rules_back.png"));
		back.setZ(1001);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);

		// The viewport starts 90 px below the back's top, under the title, and ends 30 px above
		// its bottom.
		viewport = new IViewport(back.x + 20, back.y + 90, back.width - 40, back.height - 120);
		viewport.setZ(1002);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;
		// The content is 600 px tall, and the score rules start at y 330, so any added rule lines
		// must still end above 600.
		draw = new ISprite(IBitmap.CBitmap(viewport.width, 600), viewport);
		close = new IButton(RF.loadBitmap("fight/cancel_0.png"), RF.loadBitmap("fight/cancel_1.png"));
		close.setZ(1002);
		close.setX(420);
		close.setY(back.y + 15);
		drawMain(mc);
		rund = true;
	}

	public void drawMain(int mc) {
		draw.clearBitmap();
		// A rank of 0 or below shows the no-rank label instead of a number.
		draw.drawText(RF.getSColor() + "\\s[18]当前排名：" + (mc > 0 ? mc + "" : "暂无"), 0, 10);
		draw.drawText("\\s[18]挑战规则", 0, 50);
		draw.drawBitmap(RF.loadBitmap("fight/line1.png"), 0, 74, true);
		draw.drawText("\\s[18]1.每日可挑战5次，可花费50钻石购买挑战次数\\n2.挑战胜利后，若对手排名高于自己，则与对手交换排名\\n3.挑战失败，排名保持不变",
				0, 80, true, viewport.width - 20);
		draw.drawText("\\s[18]积分规则", 0, 300);
		draw.drawBitmap(RF.loadBitmap("fight/line1.png"), 0, 324, true);
		draw.drawText("\\s[18]1.挑战胜利获得5积分\\n2.挑战失败获得1积分\\n3.积分可在积分商店兑换物品\\n4.积分商店可花费钻石刷新",
				0, 330, true, viewport.width - 20);
		draw.updateBitmap();
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		viewport.updateMove();
		close.update();
		if (close.isClick())
			dispose();
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		draw.dispose();
		close.dispose();
		viewport.dispose();
		rund = false;
	}
}
