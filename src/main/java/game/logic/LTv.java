package game.logic;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.root.RV;

import java.util.List;

/**
 * The broadcast ticker of the main screen: the lines of RV.tvs run from right to left, one after
 * another, across a translucent strip. The RT thread refills RV.tvs every few minutes, so each
 * line is fetched afresh when the previous one has gone; the strip hides while there is none.
 */
public class LTv {
	IViewport view;
	ISprite back, text;
	int index;

	public LTv() {
		back = new ISprite(450, 30, new IColor(0, 0, 0, 120));
		back.setXY(90, 275);
		back.setZ(60);
		view = new IViewport(95, 275, 440, 30);
		view.setZ(61);
		text = new ISprite(IBitmap.CBitmap(1, 30), view);
		next();
	}

	/**
	 * Moves the line 2 px a frame and starts the next one once it has left the strip.
	 */
	public void update() {
		if (text.visible) {
			text.x -= 2;
			if (text.x + text.width > 0)
				return;
		}
		next();
	}

	void next() {
		String s = null;
		List<String> l = RV.tvs;
		try {
			if (l != null && !l.isEmpty())
				s = l.get(index++ % l.size());
		} catch (Exception e) {
		}
		back.visible = text.visible = s != null;
		if (s == null)
			return;
		// Colour and size codes take no room.
		String plain = s.replaceAll("\\\\[CcSs]\\[[0-9,]+]", "");
		Bitmap b = IBitmap.CBitmap(IFont.GetWidth(plain, 18) + 4, 30);
		text.disposeBitmap();
		text.changelBitmap(b);
		text.drawText("\\s[18]" + s, 0, 3);
		text.updateBitmap();
		text.x = view.width;
	}

	public void dispose() {
		text.dispose();
		view.dispose();
		back.dispose();
	}
}
