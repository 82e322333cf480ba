package game.root;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DEquipCof;
import game.data.DItem;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Static helpers shared by every screen: bitmap loading and caching, text colours, the tutorial
 * checks, the screen mask, jump animations, number and time text, drag scrolling and faces.
 * Faces: RV.face (login "face") maps an NPC name to a file under the assets folder face/ (e.g.
 * "npc_1.png"); a name it lacks uses face/npc_0.png. NPC portraits are FACE px square; default
 * player faces are face/user_&lt;RV.User.face&gt;.png, 100 px square.
 */
public class RF {
	/** Side of an NPC portrait in px. */
	static final int FACE = 150;
	/** Quality colours by level: 0 plain, 1 white, 2 green, 3 blue, 4 purple, 5 orange, 6 red. */
	static final String[] LC = { "\\c[255,255,255]", "\\c[255,255,255]", "\\c[40,221,31]",
			"\\c[114,172,227]", "\\c[200,90,255]", "\\c[255,162,0]", "\\c[255,0,0]" };
	static final String[] LV_NAME = { "", "白色", "绿色", "蓝色", "紫色", "橙色", "红色" };
	/** Track of the last isTeach that matched; LTeach files the steps queued next under it. */
	public static int teachTrack;

	/**
	 * A fresh bitmap from the packaged assets; the caller owns and recycles it.
	 */
	public static Bitmap loadBitmap(String path) {
		return IBitmap.ABitmap(path);
	}

	/**
	 * A fresh bitmap from the downloaded packs, or null when the packs lack the path.
	 */
	public static Bitmap loadRBitmap(String path) {
		byte[] d = RV.fileList.get(path);
		return d == null ? null : IBitmap.BBitmap(d);
	}

	static HashMap<String, Bitmap> cache() {
		if (RV.cacheBitmap == null)
			RV.cacheBitmap = new HashMap<String, Bitmap>();
		return RV.cacheBitmap;
	}

	/**
	 * A shared asset bitmap, loaded on the first request; null for a key that is neither cached
	 * nor an asset. Callers must not recycle it.
	 */
	public static Bitmap cacheBitmapA(String key) {
		Bitmap b = cache().get(key);
		if (b == null) {
			try {
				b = IBitmap.ABitmap(key);
			} catch (Exception e) {
			}
			if (b != null)
				cache().put(key, b);
		}
		return b;
	}

	/**
	 * As cacheBitmapA, from the packs.
	 */
	public static Bitmap cacheBitmapR(String path) {
		Bitmap b = cache().get(path);
		if (b == null) {
			b = loadRBitmap(path);
			if (b != null)
				cache().put(path, b);
		}
		return b;
	}

	public static void setCacheBitmap(String key, Bitmap b) {
		cache().put(key, b);
	}

	/** Colour of normal panel text. */
	public static String getSColor() {
		return "\\c[255,255,255]";
	}

	/** Colour of highlighted panel text (chapter names, levels). */
	public static String getSColor2() {
		return "\\c[255,210,120]";
	}

	/** Colour of separator lines. */
	public static IColor getUColor() {
		return new IColor(200, 160, 170);
	}

	/** Colour of quality level lv (see LC). */
	public static String getLC(int lv) {
		return LC[lv];
	}

	/**
	 * True when the tutorial track stands at step.
	 */
	public static boolean isTeach(int track, int step) {
		if (RV.save.teachIndex[track] != step)
			return false;
		teachTrack = track;
		return true;
	}

	/**
	 * True when the track has reached or passed step, or was skipped (-1).
	 */
	public static boolean isTeachGo(int track, int step) {
		int i = RV.save.teachIndex[track];
		return i == -1 || i >= step;
	}

	/**
	 * Called first in every scene update. True while a main event runs or the tutorial holds the
	 * input; the scene then skips its frame.
	 */
	public static boolean updateTouch() {
		if (RV.NoThouch)
			return true;
		return RV.teach != null && RV.teach.update();
	}

	/**
	 * A dark translucent 540x960 sprite at z, drawn from the shared RV.Mask. Free it with
	 * disposeMin, never dispose.
	 */
	public static ISprite makerMask(int z) {
		ISprite s = new ISprite(RV.Mask);
		s.zoomX = 540f / RV.Mask.getWidth();
		s.zoomY = 960f / RV.Mask.getHeight();
		s.setZ(z);
		return s;
	}

	/**
	 * Queues one hop (up 15 px and back, a small rebound, a pause) on the button; with
	 * setActLoop(true) it repeats.
	 */
	public static void BJump(IButton b) {
		int x = b.getX(), y = b.getY();
		b.setAction(IPlane.action.move, x, y - 15, 8);
		b.setAction(IPlane.action.move, x, y, 8);
		b.setAction(IPlane.action.move, x, y - 6, 5);
		b.setAction(IPlane.action.move, x, y, 5);
		b.setAction(IPlane.action.wait, 60);
	}

	/**
	 * The same hop for a sprite; actionLoop repeats it.
	 */
	public static void SJump(ISprite s) {
		int x = s.x, y = s.y;
		s.addAction(IPlane.action.move, x, y - 15, 8);
		s.addAction(IPlane.action.move, x, y, 8);
		s.addAction(IPlane.action.move, x, y - 6, 5);
		s.addAction(IPlane.action.move, x, y, 5);
		s.addAction(IPlane.action.wait, 60);
	}

	/**
	 * Short money text: 100000 and above in units of 10000 ("12万").
	 */
	public static String makerMoney(int v) {
		return v >= 100000 ? v / 10000 + "万" : "" + v;
	}

	/**
	 * Seconds as "hh:mm:ss"; negative counts as 0.
	 */
	public static String makerTimeAll(int s) {
		if (s < 0)
			s = 0;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/**
	 * Day of the month (1..31) at RV.time.
	 */
	public static int getDay() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(RV.time * 1000);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	static boolean isMove, reMove, isMove_l, reMove_l;

	/**
	 * Vertical drag of vp.oy; endPos is the content height less the viewport height. True while
	 * the drag moves the content. Up to 300 px of overscroll; auto_bar springs it back.
	 */
	public static boolean move_bar(IViewport vp, int endPos) {
		int old = vp.oy;
		if (IInput.OnTouchMove && vp.IsIn() && Math.abs(IInput.TouchDY - IInput.TouchY) > 10) {
			int pos = (int) (vp.oy - (IInput.TouchDY - IInput.TouchY) * IVal.SZoomF);
			if (!(pos > 300 || pos < (endPos > 0 ? -endPos - 300 : 0))) {
				vp.oy = pos;
				IInput.TouchDY = IInput.TouchY;
				reMove = true;
			}
			if (old != vp.oy)
				return true;
		}
		if (reMove && IInput.OnTouchUp) {
			reMove = false;
			isMove = true;
		}
		return false;
	}

	/**
	 * After a drag, eases vp.oy back into [-endPos, 0] by 30 px a frame; true while moving.
	 */
	public static boolean auto_bar(IViewport vp, int endPos) {
		if (!isMove)
			return false;
		if (vp.oy > 0) {
			if (vp.oy - 30 > 0) {
				vp.oy -= 30;
				return true;
			}
			vp.oy = 0;
		} else if (vp.oy < -endPos) {
			if (vp.oy + 30 < -endPos) {
				vp.oy += 30;
				return true;
			}
			vp.oy = -endPos;
		}
		isMove = false;
		return false;
	}

	/**
	 * Horizontal move_bar on vp.ox; endPos is the content width less the viewport width.
	 */
	public static boolean move_bar_l(IViewport vp, int endPos) {
		if (!IInput.OnTouchMove || !vp.IsIn() || Math.abs(IInput.TouchDX - IInput.TouchX) <= 10) {
			if (reMove_l && IInput.OnTouchUp) {
				reMove_l = false;
				isMove_l = true;
			}
			return false;
		}
		int pos = (int) (vp.ox - (IInput.TouchDX - IInput.TouchX) * IVal.SZoomF);
		if (!(pos > 300 || pos < (endPos > 0 ? -endPos - 300 : 0))) {
			vp.ox = pos;
			IInput.TouchDX = IInput.TouchX;
			reMove_l = true;
		}
		return true;
	}

	/**
	 * Horizontal auto_bar on vp.ox.
	 */
	public static boolean auto_bar_l(IViewport vp, int endPos) {
		if (!isMove_l)
			return false;
		if (vp.ox > 0) {
			if (vp.ox - 30 > 0) {
				vp.ox -= 30;
				return true;
			}
			vp.ox = 0;
		} else if (vp.ox < -endPos) {
			if (vp.ox + 30 < -endPos) {
				vp.ox += 30;
				return true;
			}
			vp.ox = -endPos;
		}
		isMove_l = false;
		return false;
	}

	/**
	 * A fresh copy of the player's face: size 1 is 100 px, 2 is 72 px. Custom faces (face >= 100)
	 * come from RV.SDPath, the others (and a custom one missing there) from the assets.
	 */
	public static Bitmap userFace(int size) {
		int s = size == 1 ? 100 : 72;
		Bitmap b = null;
		if (RV.User.face >= 100)
			b = IBitmap.SDBitmap(RV.SDPath + "myself_" + s + ".png");
		if (b == null) {
			Bitmap f = loadBitmap("face/user_" + (RV.User.face >= 100 ? 0 : RV.User.face) + ".png");
			b = Bitmap.createScaledBitmap(f, s, s, true);
			if (b != f)
				f.recycle();
		}
		return b;
	}

	/**
	 * A fresh copy of an NPC portrait by name (see the class note).
	 */
	public static Bitmap getFace(String who) {
		String f = RV.face == null ? null : RV.face.get(who);
		return loadBitmap("face/" + (f == null ? "npc_0.png" : f));
	}

	/**
	 * Scale that fits an NPC portrait to a face slot (1 = 100 px, 2 = 72 px).
	 */
	public static float getFaceZoom(int size) {
		return (size == 1 ? 100f : 72f) / FACE;
	}

	/**
	 * getFaceZoom(size) then a move to (x, y), for Canvas.drawBitmap.
	 */
	public static Matrix getFaceMx(int size, int x, int y) {
		Matrix m = new Matrix();
		float z = getFaceZoom(size);
		m.postScale(z, z);
		m.postTranslate(x, y);
		return m;
	}

	/**
	 * Draws a w x h frame at (x, y) from nine parts in rows (corners kept, edges and centre
	 * stretched).
	 */
	public static void drawFrame(Bitmap dst, Bitmap[] n, int w, int h, int x, int y) {
		Canvas c = new Canvas(dst);
		int l = n[0].getWidth(), t = n[0].getHeight();
		int r = x + w - n[2].getWidth(), b = y + h - n[6].getHeight();
		c.drawBitmap(n[0], x, y, null);
		c.drawBitmap(n[1], null, new Rect(x + l, y, r, y + t), null);
		c.drawBitmap(n[2], r, y, null);
		c.drawBitmap(n[3], null, new Rect(x, y + t, x + l, b), null);
		c.drawBitmap(n[4], null, new Rect(x + l, y + t, r, b), null);
		c.drawBitmap(n[5], null, new Rect(r, y + t, x + w, b), null);
		c.drawBitmap(n[6], x, b, null);
		c.drawBitmap(n[7], null, new Rect(x + l, b, r, y + h), null);
		c.drawBitmap(n[8], r, b, null);
	}

	static String equipName(DItem it, boolean plusStar) {
		DEquipCof cof = it.fEQ();
		return cof.name + (plusStar ? " +" + it.sLv : "");
	}

	/**
	 * Draws the equipment's name at nameSize in its quality colour (with " +sLv" when plusStar),
	 * followed by its quality at subSize.
	 */
	public static void drawEquip(DItem it, ISprite dst, int x, int y, int nameSize, int subSize,
			boolean plusStar) {
		int lv = it.fEQ().lv;
		String name = equipName(it, plusStar);
		dst.drawText("\\s[" + nameSize + "]" + getLC(lv) + name, x, y);
		dst.drawText("\\s[" + subSize + "]" + getLC(lv) + " [" + LV_NAME[lv] + "]",
				x + IFont.GetWidth(name, nameSize), y + nameSize - subSize);
	}

	/**
	 * Width drawEquip uses with the same arguments.
	 */
	public static int drawEquipSize(DItem it, int nameSize, int subSize, boolean plusStar) {
		return IFont.GetWidth(equipName(it, plusStar), nameSize)
				+ IFont.GetWidth(" [" + LV_NAME[it.fEQ().lv] + "]", subSize);
	}
}
