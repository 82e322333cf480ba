package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DEquipCof;
import game.data.DItem;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SEquip;
import game.scene.SMade;

/**
 * Details of a worn equipment: name, level, stats. It can replace it (through its own
 * MEquipSelect), take it off, or open the atelier's strengthen or advance page for it.
 */
public class MEquipDetail extends MBase {
	/**
	 * Set when the worn equipment changed; SEquip redraws its stats once and clears it.
	 */
	public boolean nUpdate;
	SEquip scene;
	DItem item;
	ISprite mask, back;
	IButton close, change, off, strengthen, advance;
	LItem icon;
	MEquipSelect mSelect;

	public void init(SEquip scene, DItem item) {
		this.scene = scene;
		this.item = item;
		// Below MEquipSelect (3000).
		mask = RF.makerMask(1000);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(470, 600));
		back.setZ(1001);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("character/detail_back.png"), 0, 0, true);
		icon = new LItem(item.id, 1, back.x + 40, back.y + 60, 1002);
		RF.drawEquip(item, back, 130, 65, 22, 16, true);
		back.drawText(RF.getSColor() + "\\s[18]等级：" + item.lv, 130, 105);
		DEquipCof cof = item.fEQ();
		back.drawText(RF.getSColor() + "\\s[16]" + cof.msg, 40, 160, true, back.width - 40);
		String[] names = { "体能", "颜值", "才艺", "造型", "名气", "活跃" };
		int[] pow = item.getPowLv(item.lv);
		int n = 0;
		for (int i = 0; i < pow.length; i++) {
			if (pow[i] > 0) {
				// Two columns, rows 32 px apart.
				back.drawText(RF.getSColor() + "\\s[18]" + names[i] + " + " + pow[i], 50 + n % 2 * 200, 250 + n / 2 * 32);
				n++;
			}
		}
		back.updateBitmap();

		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setZ(1002);
		close.setX(back.x + back.width - close.width() - 10);
		close.setY(back.y + 15);
		change = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "更换", null, false);
		off = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "卸下", null, false);
		strengthen = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "强化", null, false);
		advance = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "进阶", null, false);
		IButton[] bs = { change, off, strengthen, advance };
		for (int i = 0; i < bs.length; i++) {
			// Two rows of two at the foot of the panel.
			bs[i].setZ(1002);
			bs[i].setX(i % 2 == 0 ? back.x + 50 : back.x + back.width - 50 - bs[i].width());
			bs[i].setY(back.y + back.height - (2 - i / 2) * (bs[i].height() + 15) - 10);
		}
		mSelect = new MEquipSelect();
		nUpdate = false;
		rund = true;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		if (mSelect.update())
			return true;
		// The picker equipped a replacement and already refreshed the scene.
		if (mSelect.isDrop) {
			mSelect.isDrop = false;
			nUpdate = true;
			dispose();
			return true;
		}
		icon.update();
		close.update();
		change.update();
		off.update();
		strengthen.update();
		advance.update();
		if (close.isClick()) {
			dispose();
		} else if (change.isClick()) {
			mSelect.init(scene, item.one, item.fEQ().part, 0, null);
		} else if (off.isClick()) {
			RV.rTask.SetMainEvent(offEvent);
		} else if (strengthen.isClick()) {
			dispose();
			scene.dispose();
			IVal.scene = new SMade(3, item.one);
		} else if (advance.isClick()) {
			dispose();
			scene.dispose();
			IVal.scene = new SMade(4, item.one);
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		icon.dispose();
		close.dispose();
		change.dispose();
		off.dispose();
		strengthen.dispose();
		advance.dispose();
		rund = false;
	}

	/**
	 * equip.php with del 1 takes the worn item (one) back into the bag.
	 */
	RT.Event offEvent = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.equip(item.one, "", 1);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				scene.updateItems();
				nUpdate = true;
				dispose();
			}
			return false;
		}
	};
}
