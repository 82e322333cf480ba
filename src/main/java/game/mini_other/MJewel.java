package game.mini_other;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DGemCof;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SJewel;

/**
 * Detail of an inlaid jewel (SJewel's inlay tab): name, level, exp and text. Remove takes it off
 * the part (reflash then tells the inlay tab to redraw); Grow opens the merge tab with it as the
 * main jewel.
 */
public class MJewel extends MBase {
	ISprite mask, back;
	IButton close, remove, grow;
	LItem item;
	SJewel scene;
	DItem jewel;
	int part, slot;
	/** Set after a removal; the inlay tab clears it and redraws. */
	public boolean reflash;

	RT.Event del = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.equipjw(part + "", slot + "", jewel.one, 1);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				MainActivity.ShowToast("宝石已卸下");
				dispose();
				reflash = true;
			}
			return false;
		}
	};

	/**
	 * part 1..10, slot 1..5, as the inlay tab keys them.
	 */
	public void init(SJewel scene, DItem jewel, int part, int slot) {
		this.scene = scene;
		this.jewel = jewel;
		this.part = part;
		this.slot = slot;
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(440, 420));
		back.setZ(1000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("jewel/detail_back.png"), 0, 0, true);
		DGemCof cof = jewel.fGC();
		// Level is the last digit of the id plus 1; exp to the next level is 10*3^lv (as JGroup).
		int lv = jewel.id % 10 + 1;
		String exp = lv >= 9 ? "已合成至最高等级" : jewel.exp + " / " + (int) (10 * Math.pow(3, lv));
		back.drawText(RF.getSColor() + "\\s[22]" + RF.getLC(cof.lv) + cof.name, 130, 40);
		back.drawText(RF.getSColor() + "\\s[18]等级：" + lv, 130, 80);
		back.drawText(RF.getSColor() + "\\s[18]经验：" + exp, 130, 110);
		back.drawText(RF.getSColor() + "\\s[16]" + cof.msg, 40, 170, true, back.width - 40);
		back.updateBitmap();
		item = new LItem(jewel.id, jewel.type, back.x + 40, back.y + 40, 1001);
		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setZ(1003);
		close.setX(back.x + back.width - 60);
		close.setY(back.y + 10);
		remove = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "卸下", null, false);
		remove.setZ(1003);
		remove.setX(back.x + 50);
		remove.setY(back.y + back.height - remove.height() - 30);
		grow = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "成长", null, false);
		grow.setZ(1003);
		grow.setX(back.x + back.width - 50 - grow.width());
		grow.setY(back.y + back.height - grow.height() - 30);
		rund = true;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		remove.update();
		if (remove.isClick()) {
			RV.rTask.SetMainEvent(del);
			return true;
		}
		grow.update();
		if (grow.isClick()) {
			dispose();
			// Replaces the inlay tab (the caller of this update) with the merge tab.
			scene.goGroup();
			((SJewel.JGroup) scene.run).setOne(part, slot);
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		item.dispose();
		close.dispose();
		remove.dispose();
		grow.dispose();
		rund = false;
	}
}
