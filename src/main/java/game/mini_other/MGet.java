package game.mini_other;

import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DGet;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;

import java.util.ArrayList;
import java.util.List;

/**
 * "You received" popup: the reward icons with their counts and one line of text, closed by OK.
 * Tapping an icon shows its tip.
 */
public class MGet extends MBase {
	ISprite mask, back;
	IButton ok;
	List<LItem> items;

	/**
	 * msg may be empty.
	 */
	public void init(DGet get, String msg) {
		// Above the mission panel (2050) and the task and share popups (1011), below the level-up
		// popup (19000).
		mask = RF.makerMask(15000);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(470, 470));
		back.setZ(15001);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("get_back.png"), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(24);
		back.drawText(RF.getSColor() + "\\s[24]获得物品", (back.width - IFont.GetWidth("获得物品", p)) / 2, 20);
		p.setTextSize(16);
		back.drawText(RF.getSColor() + "\\s[16]" + msg, (back.width - IFont.GetWidth(msg, p)) / 2, 340);
		back.updateBitmap();

		items = new ArrayList<LItem>();
		int size = get.list.size();
		for (int i = 0; i < size; i++) {
			DGet.item it = get.list.get(i);
			// Up to five icons a row, 85 px apart, each row centred on the panel.
			int n = Math.min(5, size - i / 5 * 5);
			int x = back.x + (back.width - n * 85) / 2 + i % 5 * 85 + 6;
			int y = back.y + 75 + i / 5 * 85;
			LItem li = new LItem(it.id, it.type, x, y, 15002);
			if (it.num > 0)
				li.drawNum(it.num);
			items.add(li);
		}

		ok = new IButton(RF.loadBitmap("ok_0.png"), RF.loadBitmap("ok_1.png"));
		ok.setZ(15004);
		ok.setX((IVal.GWidth - ok.width()) / 2);
		ok.setY(back.y + back.height - ok.height() - 25);
		rund = true;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		ok.update();
		if (ok.isClick()) {
			dispose();
			return true;
		}
		for (LItem li : items)
			li.update();
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		ok.dispose();
		for (LItem li : items)
			li.dispose();
		items.clear();
		rund = false;
	}
}
