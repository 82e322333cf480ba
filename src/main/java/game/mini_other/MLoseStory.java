/*
 * Failure popup with a single return button. When it is clicked, the popup disposes itself and the
 * scene it was given, then builds the next scene from the first RV flag it finds set. If no flag
 * is set, it opens the mission select for RV.goChapIndex.
 */
package game.mini_other;

import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SDate;
import game.scene.SHi;
import game.scene.SMisSelect;
import game.scene.SNotice;
import game.scene.STower;

/**
 * Failure popup of a mission, tower, notice, greeting or date. OK leaves the scene for the screen
 * the attempt started from; the flag that marked the attempt is cleared on the way.
 */
public class MLoseStory extends MBase {
	SBase scene;
	ISprite mask, back;
	IButton ok;

	public void init(SBase scene) {
		this.scene = scene;
		// Layers 9999 to 10001 sit above MMessageBox's 9900 to 9902.
		mask = RF.makerMask(9999);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(440, 360));
		back.setZ(10000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("mission/lose_back.png"), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(28);
		back.drawText(RF.getSColor() + "\\s[28]挑战失败", (back.width - IFont.GetWidth("挑战失败", p)) / 2, 40);
		back.drawText(RF.getSColor() + "\\s[18]提升星实力、强化装备或多加练习，\\n再来挑战吧！", 40, 130, true, back.width - 40);
		back.updateBitmap();
		ok = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "返回", null, false);
		ok.setZ(10001);
		ok.setX((IVal.GWidth - ok.width()) / 2);
		ok.setY(back.y + back.height - ok.height() - 30);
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
			// First match wins. For example, with both isNotice and isDate set, SNotice opens and
			// isDate stays set. isShow is not cleared in this branch.
			if (RV.isShow) {
				IVal.scene = new STower();
			} else if (RV.isNotice) {
				RV.isNotice = false;
				IVal.scene = new SNotice();
			} else if (RV.isHi) {
				RV.isHi = false;
				IVal.scene = new SHi();
			} else if (RV.isDate) {
				RV.isDate = false;
				IVal.scene = new SDate();
			} else {
				IVal.scene = new SMisSelect(RV.goChapIndex);
			}
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		ok.dispose();
		rund = false;
	}
}
