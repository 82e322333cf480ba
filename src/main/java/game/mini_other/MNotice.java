package game.mini_other;

import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.root.MBase;
import game.root.RF;

/**
 * Login announcement (RV.serverCof.notice): the text in a scrolling viewport, closed by OK. update
 * returns false until init has run (SLogin offline never calls it).
 */
public class MNotice extends MBase {
	ISprite mask, back, draw;
	IViewport viewport;
	IButton ok;

	public void init(String text) {
		// Above the login buttons (20–50).
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(480, 720));
		back.setZ(1000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("title/notice_back.png"), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(26);
		back.drawText(RF.getSColor() + "\\s[26]公告", (back.width - IFont.GetWidth("公告", p)) / 2, 25);
		back.updateBitmap();

		// 90 px left for the title above, 110 px for the button below.
		viewport = new IViewport(back.x + 30, back.y + 90, back.width - 60, back.height - 200);
		viewport.setZ(1001);
		viewport.isAutoMove = true;
		viewport.dir = IViewport.Dir.Vertical;
		// The content bitmap is 900 px tall; the text must fit in it.
		draw = new ISprite(IBitmap.CBitmap(viewport.width, 900), viewport);
		draw.drawText(RF.getSColor() + "\\s[18]" + text.replace("\n", "\\n"), 0, 0, true, viewport.width - 20);
		draw.updateBitmap();

		ok = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "确定", null, false);
		ok.setZ(1002);
		ok.setX((IVal.GWidth - ok.width()) / 2);
		ok.setY(back.y + back.height - ok.height() - 30);
		rund = true;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		viewport.updateMove();
		ok.update();
		if (ok.isClick())
			dispose();
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		draw.dispose();
		viewport.dispose();
		ok.dispose();
		rund = false;
	}
}
