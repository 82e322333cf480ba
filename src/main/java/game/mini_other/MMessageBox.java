package game.mini_other;

import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.root.MBase;
import game.root.RF;

/**
 * Confirm / info dialog. After OK status is 1, after Cancel -1; the owner reads it once the box
 * has closed and resets it. mark is a tag the owner sets after init to tell its questions apart.
 */
public class MMessageBox extends MBase {
	ISprite mask, back;
	IButton ok, cancel;
	public int status;
	public int mark;

	public void init(String text) {
		init("提示", text, "确定", "取消");
	}

	public void init(String title, String text) {
		init(title, text, "确定", "取消");
	}

	/**
	 * An empty cancelText leaves only the OK button.
	 */
	public void init(String title, String text, String okText, String cancelText) {
		// Both are reset here, so a tag from an earlier question never answers this one.
		status = 0;
		mark = 0;
		// Above every host layer (story canvas 8599, SSMS 5990).
		mask = RF.makerMask(9900);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(440, 300));
		back.setZ(9901);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("msgbox_back.png"), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(22);
		back.drawText(RF.getSColor() + "\\s[22]" + title, (back.width - IFont.GetWidth(title, p)) / 2, 20);
		// A plain line break is turned into the sprite's own \n code.
		back.drawText(RF.getSColor() + "\\s[18]" + text.replace("\n", "\\n"), 30, 75, true, back.width - 30);
		back.updateBitmap();

		ok = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), okText, null, false);
		ok.setZ(9902);
		cancel = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), cancelText, null, false);
		cancel.setZ(9902);
		ok.setY(back.y + back.height - ok.height() - 25);
		cancel.setY(back.y + back.height - cancel.height() - 25);
		if (cancelText.length() == 0) {
			ok.setX((IVal.GWidth - ok.width()) / 2);
			cancel.setVisible(false);
		} else {
			ok.setX(back.x + 50);
			cancel.setX(back.x + back.width - 50 - cancel.width());
		}
		rund = true;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		ok.update();
		if (ok.isClick()) {
			status = 1;
			dispose();
			return true;
		}
		cancel.update();
		if (cancel.isClick()) {
			status = -1;
			dispose();
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		ok.dispose();
		cancel.dispose();
		rund = false;
	}
}
