package game.logic;

import android.graphics.Bitmap;
import android.graphics.Rect;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 * The tutorial overlay (RV.teach). Scenes queue steps with addTask right after an RF.isTeach
 * check; RF.updateTouch runs them one at a time: the speaker's name and text in a panel
 * (teach/back.png) over a dark mask. A step with a target leaves a hole in the mask there, points
 * at it with teach/hand.png and ends on a tap inside it, and that tap goes on to the scene; a tap
 * elsewhere is swallowed. A text step ends on a tap anywhere. A swipe step shows its text without
 * a mask and lets every touch through; it ends when the finger lifts. When the last queued step
 * ends, RV.save.teachIndex of the track RF.isTeach matched goes up by one and is saved.
 */
public class LTeach {
	/** A box target is 500 px square scaled by its zoom factors. */
	static final int BOX = 500;

	/** One queued step. */
	class Task {
		String who, msg;
		IButton button;
		ISprite sprite;
		IViewport view;
		Rect box;
		boolean swipe;
		int track = RF.teachTrack;

		/** The target on the screen now, or null for text and swipe steps. */
		Rect target() {
			if (button != null)
				return rectOf(button.getSprite());
			if (sprite != null)
				return rectOf(sprite);
			if (view != null)
				return new Rect(view.x, view.y, view.x + view.width, view.y + view.height);
			return box;
		}
	}

	List<Task> tasks = new ArrayList<Task>();
	Task now;
	/** Top, bottom, left and right parts of the mask around the target. */
	ISprite[] mask;
	ISprite panel, hand;
	/** The finger went down while the step was shown. */
	boolean down;
	int frame;

	static Rect rectOf(ISprite s) {
		int x = s.x, y = s.y;
		if (s.viewport != null) {
			x += s.viewport.x + s.viewport.ox;
			y += s.viewport.y + s.viewport.oy;
		}
		return new Rect(x, y, x + (int) (s.width * s.zoomX), y + (int) (s.height * s.zoomY));
	}

	Task add(String who, String msg) {
		Task t = new Task();
		t.who = who;
		t.msg = msg;
		tasks.add(t);
		return t;
	}

	/** A text step. */
	public void addTask(String who, String msg) {
		add(who, msg);
	}

	/** A step that ends on a tap on the button. */
	public void addTask(String who, String msg, IButton target) {
		add(who, msg).button = target;
	}

	public void addTask(String who, String msg, ISprite target) {
		add(who, msg).sprite = target;
	}

	public void addTask(String who, String msg, IViewport target) {
		add(who, msg).view = target;
	}

	/** A step that ends on a tap inside the box at (x, y), BOX*zx wide and BOX*zy high. */
	public void addTask(String who, String msg, int x, int y, float zx, float zy) {
		add(who, msg).box = new Rect(x, y, x + (int) (BOX * zx), y + (int) (BOX * zy));
	}

	/** A swipe hint when swipe is true: no mask, every touch goes through. */
	public void addTask(String who, String msg, boolean swipe) {
		add(who, msg).swipe = swipe;
	}

	/**
	 * Runs the current step for one frame. True while it holds the input.
	 */
	public boolean update() {
		if (now == null) {
			if (tasks.isEmpty())
				return false;
			show(tasks.remove(0));
		}
		frame++;
		Rect r = now.target();
		place(r);
		if (IInput.OnTouchDown)
			down = true;
		if (!down || !IInput.OnTouchUp)
			return !now.swipe;
		boolean on = r != null && r.contains(IInput.TouchXG(), IInput.TouchYG());
		if (r != null && !on)
			return true;
		boolean hold = r == null && !now.swipe;
		finish();
		return hold;
	}

	void show(Task t) {
		now = t;
		down = false;
		frame = 0;
		Bitmap bg = RF.loadBitmap("teach/back.png");
		panel = new ISprite(IBitmap.CBitmap(bg.getWidth(), bg.getHeight()));
		panel.drawBitmap(bg, 0, 0, true);
		panel.drawText("\\s[22]\\c[255,186,0]" + t.who, 25, 14);
		panel.drawText("\\s[18]\\c[255,255,255]" + t.msg, 25, 52, true, panel.width - 25);
		panel.updateBitmap();
		panel.x = (IVal.GWidth - panel.width) / 2;
		panel.setZ(90002);
		if (t.swipe) {
			panel.y = 120;
		} else {
			mask = new ISprite[4];
			for (int i = 0; i < 4; i++)
				mask[i] = RF.makerMask(90000);
		}
		Rect r = t.target();
		if (r != null || t.swipe) {
			hand = new ISprite(RF.loadBitmap("teach/hand.png"));
			hand.setZ(90003);
		}
	}

	/**
	 * Lays the mask around the target, the panel on the other half of the screen and the hand on
	 * the target (bobbing), or sliding down for a swipe.
	 */
	void place(Rect r) {
		if (now.swipe) {
			hand.x = 240;
			hand.y = 420 + frame * 3 % 180;
			return;
		}
		Rect h = r == null ? new Rect(0, 0, 0, 0) : r;
		strip(mask[0], 0, 0, IVal.GWidth, h.top);
		strip(mask[1], 0, h.bottom, IVal.GWidth, IVal.GHeight - h.bottom);
		strip(mask[2], 0, h.top, h.left, h.height());
		strip(mask[3], h.right, h.top, IVal.GWidth - h.right, h.height());
		panel.y = r != null && r.centerY() > 480 ? 80 : IVal.GHeight - panel.height - 60;
		if (r != null) {
			hand.x = r.centerX();
			hand.y = r.centerY() + (int) (Math.sin(frame * 0.2) * 10);
		}
	}

	static void strip(ISprite s, int x, int y, int w, int h) {
		s.x = x;
		s.y = y;
		s.zoomX = w > 0 ? w / (float) RV.Mask.getWidth() : 0;
		s.zoomY = h > 0 ? h / (float) RV.Mask.getHeight() : 0;
	}

	/**
	 * Removes the step's sprites; after the last queued step the track advances.
	 */
	void finish() {
		if (mask != null)
			for (ISprite s : mask)
				s.disposeMin();
		mask = null;
		panel.dispose();
		if (hand != null)
			hand.dispose();
		hand = null;
		int track = now.track;
		now = null;
		if (tasks.isEmpty() && RV.save.teachIndex[track] >= 0) {
			RV.save.teachIndex[track]++;
			RV.save.Save();
		}
	}
}
