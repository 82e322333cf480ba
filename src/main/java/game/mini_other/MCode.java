/*
 * Gift-code popup. init draws a masked panel with an input field, a close button and a redeem
 * button, and it clears both RV.eNumber and codeStr. Each update first hands the frame to the MGet
 * reward popup while that popup is open. After that, update copies any change in RV.eNumber into
 * the field, then checks close, redeem and a tap on the field, in that order. Redeem queues event
 * on RV.rTask. The event's start step asks LActive.code for the reward, and its end step opens
 * MGet only if a reward came back.
 */
package game.mini_other;

import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DGet;
import game.logic.LActive;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
 * Gift code: the code is typed through MainActivity.ShowNum into RV.eNumber (as MShare reads it)
 * and redeemed with LActive.code. RV.eNumber is cleared on closing, or SSelf would take the code
 * for a new name.
 */
public class MCode extends MBase {
	ISprite mask, back, code;
	IButton close, get;
	String codeStr;
	MGet mGet;

	/**
	 * e carries the result of SEvent over to EEvent. A null result opens no popup, so the panel
	 * simply stays open.
	 */
	RT.Event event = new RT.Event() {
		DGet e;

		@Override
		public boolean SEvent() {
			e = LActive.code(codeStr);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e != null)
				mGet.init(e, "礼包码兑换成功");
			return false;
		}
	};

	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(440, 300));
		back.setZ(1000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("msgbox_back.png"), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(22);
		back.drawText(RF.getSColor() + "\\s[22]礼包兑换", (back.width - IFont.GetWidth("礼包兑换", p)) / 2, 20);
		// The input field, under the code sprite.
		back.drawRect(new Rect(50, 110, 390, 150), new IColor(255, 255, 255, 120));
		back.updateBitmap();
		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setZ(1001);
		close.setX(back.x + back.width - 60);
		close.setY(back.y + 10);
		code = new ISprite(340, 40, IColor.Transparent());
		code.setZ(1002);
		code.x = back.x + 50;
		code.y = back.y + 110;
		get = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "兑换", null, false);
		get.setZ(1003);
		get.setX((IVal.GWidth - get.width()) / 2);
		get.setY(back.y + back.height - get.height() - 30);
		// Both start as the same empty string, so the check in update finds no change and the
		// placeholder stays until input arrives.
		RV.eNumber = "";
		codeStr = "";
		updateCode("点击输入礼包码");
		mGet = new MGet();
		rund = true;
	}

	public void updateCode(String str) {
		code.clearBitmap();
		// Centred in the 340 px field: x = (340 - w) / 2.
		int w = IFont.GetWidth(str, 18);
		code.drawText("\\s[18]" + str, (code.width - w) / 2, 8);
		code.updateBitmap();
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		if (mGet.update())
			return true;
		// Once input has arrived, clearing it back to empty draws a blank field, not the
		// placeholder.
		if (!codeStr.equals(RV.eNumber)) {
			codeStr = RV.eNumber;
			updateCode(codeStr);
		}
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		get.update();
		// A field tap is only checked in a frame where redeem was not clicked.
		if (get.isClick())
			RV.rTask.SetMainEvent(event);
		else if (code.isSelected() && IInput.OnTouchUp)
			MainActivity.ShowNum("请输入礼包码");
		return true;
	}

	public void dispose() {
		RV.eNumber = "";
		mask.disposeMin();
		back.dispose();
		code.dispose();
		close.dispose();
		get.dispose();
		rund = false;
	}
}
