package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DGet;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SDate;
import game.scene.SHi;

import java.util.ArrayList;
import java.util.List;

/**
 * Goodwill result after a greeting or a date: the character's goodwill level and exp (already
 * updated by the server call) and the rewards. OK returns to SHi after a greeting, else to SDate.
 */
public class MWinGoodwill extends MBase {
	SBase scene;
	ISprite mask, back;
	IButton ok;
	IScrollbar bar;
	List<LItem> items;

	/**
	 * score is the raw heart score (300 fills the gauge); choice is the character, 1 to 4.
	 */
	public void init(SBase scene, int score, DGet reward, int choice) {
		this.scene = scene;
		int c = choice - 1;
		String name = new String[] { "尼坤", "世勋", "伯贤", "灿烈" }[c];
		mask = RF.makerMask(9999);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(470, 560));
		back.setZ(10000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("date/goodwill_back.png"), 0, 0, true);
		Bitmap face = RF.getFace(name);
		new Canvas(back.getBitmap()).drawBitmap(face, RF.getFaceMx(1, 40, 70), null);
		face.recycle();
		back.drawText(RF.getSColor() + "\\s[24]" + name, 160, 75);
		back.drawText(RF.getSColor() + "\\s[18]好感度等级：" + RV.User.goodwill[c], 160, 110);
		// As in SDate, from goodwill 10 on only the exp is shown and the bar stays full.
		String exp = RV.User.goodwill[c] >= 10 ? "" + RV.User.gExpNow[c] : RV.User.gExpNow[c] + " / " + RV.User.gExpMax[c];
		back.drawText(RF.getSColor() + "\\s[18]好感经验：" + exp, 160, 140);
		back.drawText(RF.getSColor() + "\\s[18]本次心动值：" + Math.min(100, score * 100 / 300) + "%", 40, 230);
		back.drawText(RF.getSColor() + "\\s[18]获得奖励：", 40, 270);
		back.updateBitmap();

		bar = new IScrollbar(RF.loadBitmap("date/datebar_0.png"), RF.loadBitmap("date/datebar_1.png"),
				RV.User.gExpNow[c], RV.User.gExpMax[c]);
		if (RV.User.goodwill[c] >= 10)
			bar.setValue(100, 100);
		bar.setZ(10001);
		bar.setX(back.x + 160);
		bar.setY(back.y + 175);
		bar.update();

		items = new ArrayList<LItem>();
		for (int i = 0; i < reward.list.size(); i++) {
			DGet.item it = reward.list.get(i);
			LItem li = new LItem(it.id, it.type, back.x + 40 + i % 5 * 85, back.y + 305 + i / 5 * 85, 10002);
			if (it.num > 0)
				li.drawNum(it.num);
			items.add(li);
		}

		ok = new IButton(RF.loadBitmap("ok_0.png"), RF.loadBitmap("ok_1.png"));
		ok.setZ(10004);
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
			scene.dispose();
			if (RV.isHi) {
				RV.isHi = false;
				IVal.scene = new SHi();
			} else {
				RV.isDate = false;
				IVal.scene = new SDate();
			}
			return true;
		}
		for (LItem li : items)
			li.update();
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		bar.dispose();
		ok.dispose();
		for (LItem li : items)
			li.dispose();
		items.clear();
		rund = false;
	}
}
