package game.mini_main;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DRank;
import game.logic.LUser;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SMain;

import java.util.ArrayList;
import java.util.List;

/**
 * Rank scene (SMain assigns it to IVal.scene, so it is a scene despite its name): three tabs for
 * LUser.readRank 1 level (RV.rankC), 2 ability (RV.rankA), 3 arena score (RV.rankP). A list is
 * loaded the first time its tab opens and kept in RV. Close returns to SMain.
 */
public class MRank extends SBase {
	ISprite back;
	IButton close;
	List<ICheck> checks;
	IViewport viewport;
	ISprite[] rows;
	int endPos;
	/** The tab shown, 1..3 as readRank takes it. */
	int type;
	boolean read;

	// Init runs from SBase's constructor, before field initialisers; this is only used in update.
	RT.Event event = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.readRank(type);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e)
				drawList();
			return false;
		}
	};

	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("rank/rank_bg.jpg"));
		back.setZ(1);
		close = new IButton(RF.loadBitmap("rank/break_0.png"), RF.loadBitmap("rank/break_1.png"));
		close.setZ(3);
		close.setX(20);
		close.setY(20);
		String[] names = { "等级榜", "实力榜", "竞技榜" };
		checks = new ArrayList<ICheck>();
		for (int i = 0; i < names.length; i++) {
			ICheck c = new ICheck(RF.loadBitmap("rank/check_1.png"), RF.loadBitmap("rank/check_0.png"), names[i], null, i == 0);
			c.setZ(i * 2 + 5);
			c.setX(i * 160 + 30);
			c.setY(107);
			checks.add(c);
			c.setOtherCheck(checks);
		}
		viewport = new IViewport(20, 180, 500, 760);
		viewport.setZ(20);
		rows = new ISprite[0];
		type = 1;
		showType();
	}

	List<DRank> list() {
		return type == 1 ? RV.rankC : type == 2 ? RV.rankA : RV.rankP;
	}

	/**
	 * Shows the list of the tab, or asks the server for it the first time.
	 */
	void showType() {
		for (ISprite s : rows)
			s.dispose();
		rows = new ISprite[0];
		if (list() == null)
			read = true;
		else
			drawList();
	}

	/**
	 * One row per entry, 90 px apart: place, name and the ranked figure.
	 */
	public void drawList() {
		viewport.oy = 0;
		String label = type == 1 ? "等级：" : type == 2 ? "星实力：" : "积分：";
		List<DRank> list = list();
		Bitmap bar = RF.loadBitmap("rank/bar.png");
		rows = new ISprite[list.size()];
		for (int i = 0; i < rows.length; i++) {
			DRank r = list.get(i);
			rows[i] = new ISprite(IBitmap.CBitmap(500, 84), viewport);
			rows[i].drawBitmap(bar, 0, 0, false);
			String place = (i + 1) + "";
			rows[i].drawText(RF.getSColor() + "\\s[26]" + place, (70 - IFont.GetWidth(place, 26)) / 2, 25);
			rows[i].drawText(RF.getSColor() + "\\s[20]" + r.name, 90, 28);
			String v = label + r.value;
			rows[i].drawText(RF.getSColor() + "\\s[18]" + v, 480 - IFont.GetWidth(v, 18), 30);
			rows[i].updateBitmap();
			rows[i].setZ(i);
			rows[i].y = i * 90;
		}
		bar.recycle();
		endPos = rows.length * 90 - viewport.height;
	}

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if (read) {
			read = false;
			RV.rTask.SetMainEvent(event);
		}
		if (RF.move_bar(viewport, endPos) || RF.auto_bar(viewport, endPos))
			return;
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		for (int i = 0; i < checks.size(); i++) {
			checks.get(i).update();
			if (checks.get(i).mouseOn && type != i + 1) {
				type = i + 1;
				showType();
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for (ICheck c : checks)
			c.dispose();
		checks.clear();
		for (ISprite s : rows)
			s.dispose();
		viewport.dispose();
	}
}
