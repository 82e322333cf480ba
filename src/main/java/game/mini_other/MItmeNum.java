/*
 * Quantity picker. init starts count at 1 and resets num. It draws the title, the item's icon and
 * name, a separate sprite for the count, the -, + and max buttons, and OK and Cancel. Each update
 * handles at most one button through an else-if chain and redraws only the count sprite, never the
 * panel.
 */
package game.mini_other;

import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DItem;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RV;

/**
 * Quantity picker for buying or using an item. OK puts the chosen count into num; Cancel leaves
 * num at 0. The owner copies num and resets it.
 */
public class MItmeNum extends MBase {
	ISprite mask, back, draw;
	IButton sub, add, most, ok, cancel;
	LItem icon;
	public int num;
	/**
	 * count is the quantity shown on screen. max and price are fixed for one opening. A price of 0
	 * hides the total.
	 */
	int count, max, price;

	/**
	 * item needs only type and id. mode 1 buys (gem total shown, "max" is what the gems cover),
	 * mode 0 uses from a stack of max.
	 */
	public void init(DItem item, int max, int mode, int price) {
		this.max = max;
		this.price = price;
		count = 1;
		num = 0;
		mask = RF.makerMask(5000);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(440, 380));
		back.setZ(5001);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("bag/num_back.png"), 0, 0, true);
		String title = mode == 1 ? "购买数量" : "使用数量";
		Paint p = new Paint();
		p.setTextSize(22);
		back.drawText(RF.getSColor() + "\\s[22]" + title, (back.width - IFont.GetWidth(title, p)) / 2, 20);
		icon = new LItem(item.id, item.type, back.x + 40, back.y + 70, 5002);
		String name = "";
		int lv = 0;
		// Name and level come from the first config the icon resolved, checked as equipment, then
		// gem, then item. If none resolved, the name stays empty and the level stays 0.
		if (icon.cofequip != null) {
			name = icon.cofequip.name;
			lv = icon.cofequip.lv;
		} else if (icon.cofgem != null) {
			name = icon.cofgem.name;
			lv = icon.cofgem.lv;
		} else if (icon.cofitem != null) {
			name = icon.cofitem.name;
			lv = icon.cofitem.lv;
		}
		back.drawText("\\s[20]" + RF.getLC(lv) + name, 130, 95);
		back.updateBitmap();

		draw = new ISprite(IBitmap.CBitmap(back.width, 100));
		draw.setZ(5002);
		draw.setXY(back.x, back.y + 160);

		sub = new IButton(RF.loadBitmap("small_button_0.png"), RF.loadBitmap("small_button_1.png"), "-", null, false);
		add = new IButton(RF.loadBitmap("small_button_0.png"), RF.loadBitmap("small_button_1.png"), "+", null, false);
		most = new IButton(RF.loadBitmap("small_button_0.png"), RF.loadBitmap("small_button_1.png"), "最大", null, false);
		sub.setX(back.x + 40);
		// + sits 10 px to the left of max, and both keep a 40 px right margin.
		add.setX(back.x + back.width - 40 - add.width() - most.width() - 10);
		most.setX(back.x + back.width - 40 - most.width());
		for (IButton b : new IButton[] { sub, add, most }) {
			b.setZ(5003);
			b.setY(back.y + 165);
		}
		ok = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "确定", null, false);
		cancel = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "取消", null, false);
		ok.setX(back.x + 50);
		cancel.setX(back.x + back.width - 50 - cancel.width());
		ok.setY(back.y + back.height - ok.height() - 25);
		cancel.setY(back.y + back.height - cancel.height() - 25);
		ok.setZ(5003);
		cancel.setZ(5003);
		updateDraw();
		rund = true;
	}

	/**
	 * The count sits between the buttons; the gem total goes below it when there is a price.
	 */
	void updateDraw() {
		draw.clearBitmap();
		Paint p = new Paint();
		p.setTextSize(24);
		// The number is centred and then moved 40 px left so that it sits between - and +.
		draw.drawText(RF.getSColor() + "\\s[24]" + count, (draw.width - IFont.GetWidth("" + count, p)) / 2 - 40, 12);
		if (price > 0) {
			// For example, 3 at a price of 50 shows a total of 150.
			String s = "总价：" + count * price + "钻石";
			p.setTextSize(16);
			draw.drawText(RF.getSColor() + "\\s[16]" + s, (draw.width - IFont.GetWidth(s, p)) / 2, 70);
		}
		draw.updateBitmap();
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		sub.update();
		add.update();
		most.update();
		ok.update();
		cancel.update();
		// A click at a limit falls through to the next branch and changes nothing, so count never
		// drops below 1 or rises above max by these two buttons.
		if (sub.isClick() && count > 1) {
			count--;
			updateDraw();
		} else if (add.isClick() && count < max) {
			count++;
			updateDraw();
		} else if (most.isClick()) {
			// With a price, max is capped by what the gems buy, but never below 1. For example,
			// max 10 with 230 gems at 50 each gives 230 / 50 = 4, so count 4. With 20 gems, 20 /
			// 50 = 0, which is raised to 1.
			count = price > 0 ? Math.max(1, Math.min(max, RV.User.gem / price)) : max;
			updateDraw();
		} else if (ok.isClick()) {
			num = count;
			dispose();
		} else if (cancel.isClick()) {
			// num keeps the 0 that init set.
			dispose();
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		draw.dispose();
		icon.dispose();
		sub.dispose();
		add.dispose();
		most.dispose();
		ok.dispose();
		cancel.dispose();
		rund = false;
	}
}
