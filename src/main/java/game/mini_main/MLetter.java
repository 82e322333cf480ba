/*
 * Shows the letter box: a scrolling list of rows built from a local copy of RV.letters, with an
 * opened letter drawn on top of it. update gives input first to MGet, then to the open letter's
 * two buttons, and only then to scrolling, close and the rows. Claiming runs LUser.readLetter
 * through RV.rTask; on success the letter is dropped from both lists, the panel closes, the list
 * is rebuilt and any attachments are shown in MGet.
 */
package game.mini_main;

import android.graphics.Bitmap;
import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DLetter;
import game.logic.LItem;
import game.logic.LUser;
import game.mini_other.MGet;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 * Letters: a list of RV.letters; a tapped letter opens with its text and attachments, and
 * claiming (LUser.readLetter) shows the attachments in MGet and removes the letter. The list is a
 * copy taken in init, because LBase.query clears and refills RV.letters on the RT thread.
 */
public class MLetter extends MBase {
	ISprite mask, back, draw;
	IButton close;
	IViewport viewport;
	List<DLetter> letters;
	IButton[] rows;
	Bitmap[] bar;
	int endPos;
	MGet mGet;
	/** The open letter and its panel; null while the list shows. */
	DLetter letter;
	ISprite readBack;
	IButton get, ret;
	List<LItem> items;

	/**
	 * SEvent claims the letter held in letter at the moment of the tap.
	 */
	RT.Event read = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.readLetter(letter.id);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e) {
				// A reference is kept here because closeLetter clears letter before the
				// attachments are shown.
				DLetter l = letter;
				letters.remove(l);
				// The loop walks backwards so that a removal does not shift entries it has not
				// checked yet; every entry with the matching id is removed.
				for (int i = RV.letters.size() - 1; i >= 0; i--)
					if (RV.letters.get(i).id == l.id)
						RV.letters.remove(i);
				closeLetter();
				drawList();
				if (l.get.list.size() > 0)
					mGet.init(l.get, "信件附件领取成功");
			}
			return false;
		}
	};

	public void init() {
		mask = RF.makerMask(999);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(500, 820));
		back.setZ(1000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("letter/letter_back.png"), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(26);
		back.drawText(RF.getSColor() + "\\s[26]信件", (back.width - IFont.GetWidth("信件", p)) / 2, 25);
		back.updateBitmap();
		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setZ(1001);
		close.setX(back.x + back.width - 60);
		close.setY(back.y + 10);
		draw = new ISprite(IBitmap.CBitmap(back.width, 40));
		draw.setZ(1002);
		draw.setXY(back.x, back.y + 380);
		viewport = new IViewport(back.x + 10, back.y + 90, 480, back.height - 120);
		viewport.setZ(1010);
		bar = new Bitmap[] { RF.loadBitmap("letter/bar_0.png"), RF.loadBitmap("letter/bar_1.png") };
		// A copy is taken so that rows, tags and the removal in read work on a list that does not
		// change underneath them.
		letters = new ArrayList<DLetter>(RV.letters);
		drawList();
		mGet = new MGet();
		rund = true;
	}

	/**
	 * One row per letter, 100 px apart; "暂无信件" when there is none.
	 */
	public void drawList() {
		// Rows are null on the first call; on later calls the old buttons are released before the
		// rows are rebuilt.
		if (rows != null)
			for (IButton b : rows)
				b.disposeMin();
		rows = new IButton[letters.size()];
		for (int i = 0; i < rows.length; i++) {
			DLetter l = letters.get(i);
			rows[i] = new IButton(bar[0], bar[1], "", viewport, false);
			rows[i].drawTitle(RF.getSColor() + "\\s[20]" + l.title + (l.get.list.size() > 0 ? "（附件）" : ""), 30, 30);
			rows[i].setZ(i);
			rows[i].setX(0);
			rows[i].setY(i * 100);
			rows[i].tag = l;
		}
		// The scroll limit is the list height minus the viewport height (back.height minus 120, so
		// 700): five letters give 500 minus 700, which is minus 200, and twelve give 500.
		endPos = rows.length * 100 - viewport.height;
		draw.clearBitmap();
		if (rows.length == 0) {
			int w = IFont.GetWidth("暂无信件", 20);
			draw.drawText(RF.getSColor() + "\\s[20]暂无信件", (draw.width - w) / 2, 5);
		}
		draw.updateBitmap();
	}

	/**
	 * Opens a letter over the list: title, text, attachments, and claim / back.
	 */
	public void openLetter(DLetter l) {
		letter = l;
		readBack = new ISprite(IBitmap.CBitmap(460, 640));
		readBack.setZ(1100);
		readBack.setXY((IVal.GWidth - readBack.width) / 2, (IVal.GHeight - readBack.height) / 2);
		readBack.drawBitmap(RF.loadBitmap("letter/read_back.png"), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(22);
		readBack.drawText(RF.getSColor() + "\\s[22]" + l.title, (readBack.width - IFont.GetWidth(l.title, p)) / 2, 25);
		// Real line breaks are rewritten as a backslash-n sequence before the text goes to
		// drawText.
		readBack.drawText(RF.getSColor() + "\\s[18]" + l.msg.replace("\n", "\\n"), 30, 80, true, readBack.width - 30);
		items = new ArrayList<LItem>();
		if (l.get.list.size() > 0) {
			readBack.drawText(RF.getSColor() + "\\s[18]附件：", 30, 380);
			// Up to five attachments, 80 px apart.
			for (int i = 0; i < l.get.list.size() && i < 5; i++) {
				// Items start 30 px from the panel's left edge at 80 px steps; their z values run
				// from 1101 in steps of two, all above the panel at 1100.
				LItem li = new LItem(l.get.list.get(i).id, l.get.list.get(i).type, readBack.x + 30 + i * 80,
						readBack.y + 410, 1101 + i * 2);
				li.drawNum(l.get.list.get(i).num);
				items.add(li);
			}
		}
		readBack.updateBitmap();
		// Whatever the label, tapping this button sends the claim; a letter without attachments is
		// removed the same way.
		get = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"),
				l.get.list.size() > 0 ? "领取" : "确定", null, false);
		get.setZ(1120);
		get.setX(readBack.x + readBack.width - 50 - get.width());
		get.setY(readBack.y + readBack.height - get.height() - 30);
		ret = new IButton(RF.loadBitmap("button_0.png"), RF.loadBitmap("button_1.png"), "返回", null, false);
		ret.setZ(1120);
		ret.setX(readBack.x + 50);
		ret.setY(readBack.y + readBack.height - ret.height() - 30);
	}

	public void closeLetter() {
		readBack.dispose();
		for (LItem li : items)
			li.dispose();
		items = null;
		get.dispose();
		ret.dispose();
		letter = null;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		if (mGet.update())
			return true;
		// While a letter is open, only its two buttons respond; the list, scrolling and close
		// wait.
		if (letter != null) {
			get.update();
			if (get.isClick()) {
				RV.rTask.SetMainEvent(read);
				// Returning here keeps ret from also being handled in the frame in which the claim
				// was queued.
				return true;
			}
			ret.update();
			if (ret.isClick())
				closeLetter();
			return true;
		}
		// A drag or a running scroll uses up the frame, so rows are not tapped while scrolling.
		if (RF.move_bar(viewport, endPos) || RF.auto_bar(viewport, endPos))
			return true;
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		for (IButton b : rows) {
			b.update();
			if (b.isClick()) {
				openLetter((DLetter) b.tag);
				// Opening a letter stops the loop, so only one row can react per frame.
				break;
			}
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		draw.dispose();
		close.dispose();
		for (IButton b : rows)
			b.disposeMin();
		rows = null;
		viewport.dispose();
		// The two bar bitmaps are shared by every row, so they are recycled once here rather than
		// per row.
		bar[0].recycle();
		bar[1].recycle();
		bar = null;
		rund = false;
	}
}
