/*
 * Groups ISprites by z value and draws them in ascending z order, clipped to its own rectangle
 * with a GL scissor test. On construction it registers itself with IVal.xgMain.sb and passes its z
 * through sb.set_zs. The ox and oy offsets scroll the content in two ways. A touch drag moves
 * them, with a spring back when isAutoMove is set. A frame-counted linear Shifting animation also
 * moves them, advanced once per update. The owner calls updateMove each frame; it returns true
 * while a drag or spring-back is moving the content.
 */
package meltera.rt;

import android.annotation.SuppressLint;
import android.graphics.Rect;

import meltera.root.shape.IPlane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("UseSparseArrays")
public class IViewport extends IPlane {

	/**
	 * Maps each z value to the sprites at that z. Remove leaves an emptied list under its key;
	 * only Set_Z drops a key once its list is empty.
	 */
	private HashMap<Integer, List<ISprite>> hashMap;
	/**
	 * Chooses which axes updateMove scrolls; None disables both.
	 */
	public Dir dir;
	/**
	 * Extra extent added past the furthest sprite edge when the scroll limit is computed.
	 */
	public int endPosDX;
	public int endPosDY;

	public IViewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		
		init();
	}

	public IViewport(Rect rect) {
		x = rect.left;
		y = rect.top;
		width = rect.right - rect.left;
		height = rect.bottom - rect.top;
		
		init();
	}

	private void init() {
		// Empty, so draw and the extent loops do nothing until add builds the first key.
		keySort = new Object[0];
		hashMap = new HashMap<Integer, List<ISprite>>();

		IVal.xgMain.sb.add(this);
		setZ(z);
		endPosDX = 0;
		endPosDY = 0;
		dir = Dir.None;
	}

	/**
	 * The z keys in ascending order, which is the draw order; it is rebuilt only when isUpdateSort
	 * is set.
	 */
	private Object[] keySort;
	/**
	 * Content extent, recomputed by getEndPosX or getEndPosY at the start of each updateMove pass
	 * that reads it.
	 */
	private int endPosX;
	private int endPosY;
	private boolean isUpdateSort;
	/**
	 * When false, a drag is clamped so the content never leaves the view. When true, it may
	 * overshoot by up to 300 and auto_bar pulls it back after release.
	 */
	public boolean isAutoMove;

	/**
	 * Vertical runs first and returns as soon as it reports movement, so horizontal is skipped on
	 * that frame.
	 */
	public boolean updateMove() {
		if (dir == Dir.Vertical || dir == Dir.All) {
			getEndPosY();
			if (move_bar())
				return true;
			if (isAutoMove) {
				if (auto_bar())
					return true;
			}
		}

		if (dir == Dir.Horizontal || dir == Dir.All) {
			getEndPosX();
			if (move_bar_l())
				return true;
			if (isAutoMove) {
				if (auto_bar_l())
					return true;
			}
		}
		return false;
	}

	@Override
	public void update(GL10 gl) {
		super.update(gl);
		// Advances ox and oy before the sprites are updated in draw.
		updateShifting();
		draw(gl);
	}

	/**
	 * Takes the largest x + width over all sprites, or 0 if there are none. Example: sprites at
	 * x=0 w=100 and x=150 w=80 give 230; with endPosDX 20, endPosX is 250.
	 */
	private void getEndPosX() {
		int end = 0;
		for (int k = 0; k < keySort.length; k++) {
			List<ISprite> list = hashMap.get(keySort[k]);
			for (int i = 0; i < list.size(); i++) {
				int m = list.get(i).x + list.get(i).width;
				if (m > end)
					end = m;
			}
		}
		endPosX = endPosDX + end;
	}

	private void getEndPosY() {
		int end = 0;
		for (int k = 0; k < keySort.length; k++) {
			List<ISprite> list = hashMap.get(keySort[k]);
			for (int i = 0; i < list.size(); i++) {
				int m = list.get(i).y + list.get(i).height;
				if (m > end)
					end = m;
			}
		}
		endPosY = endPosDY + end;

	}

	@Override
	public void dispose() {
		super.dispose();
		IVal.xgMain.sb.Remove(this);
	}

	/**
	 * Clears every sprite from every list; keys and keySort stay.
	 */
	public void RemoveAll() {
		for (int k = 0; k < keySort.length; k++) {
			List<ISprite> list = hashMap.get(keySort[k]);
			// Walks backwards so removing index i never shifts entries not yet visited.
			for (int i = list.size() - 1; i >= 0; i--) {
				list.get(i).disposeBitmap();
				Remove(list.get(i));
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		gl.glPushMatrix();
		gl.glColor4f(1F, 1F, 1F, opacity);
		gl.glEnable(GL10.GL_SCISSOR_TEST);

		// GL's scissor origin is bottom-left, so y is flipped. Example: SHeight 800, y 100, height
		// 200, zoom 1, SceneDY 0 gives a scissor y of 500.
		float ty = this.y * IVal.SZoom;
		float theight = this.height * IVal.SZoom;
		gl.glScissor(IVal.SceneDX + (int) (x * IVal.SZoom), (int) (IVal.SHeight - theight - ty - IVal.SceneDY),
				(int) (width * IVal.SZoom), (int) theight);
		for (int k = 0; k < keySort.length; k++) {
			List<ISprite> list = hashMap.get(keySort[k]);
			for (int i = 0; i < list.size(); i++) {
				list.get(i).update(gl);
			}
		}
		gl.glDisable(GL10.GL_SCISSOR_TEST);
		gl.glPopMatrix();
	}

	/**
	 * Counts sprites across all z lists, including those under keys whose lists are empty.
	 */
	public int getSize() {
		int length = 0;
		for (Integer key : hashMap.keySet()) {
			length += hashMap.get(key).size();
		}
		return length;
	}

	public enum Dir {
		None, Vertical, Horizontal, All
	}

	/**
	 * The z change goes through sb.set_zs rather than being assigned here.
	 */
	public IPlane setZ(int z) {
		IVal.xgMain.sb.set_zs(this, z);
		return this;
	}

	/**
	 * Moves p from the list under its old z to the list under z, and flags a re-sort whenever a
	 * key appears or disappears. A list must already exist under p.getOldZ().
	 */
	protected void Set_Z(ISprite p, int z) {
		if (p.isNoZ(z)) // 判断是不是有变化
			return;

		List<ISprite> pp = hashMap.get(p.getOldZ());
		pp.remove(p);
		if (pp.size() <= 0) {
			hashMap.remove(p.getOldZ());
			isUpdateSort = true;
		}
		if (hashMap.get(z) == null) {
			hashMap.put(z, new ArrayList<ISprite>());
			isUpdateSort = true;
		}
		p.z = z;
		hashMap.get(z).add(p);
		p.updateZ();

		updateKeyShort();
	}

	/**
	 * Appends to the list for s.z, so s is drawn after the sprites already at that z.
	 */
	public void add(ISprite s) {
		if (hashMap.get(s.z) == null) {
			hashMap.put(s.z, new ArrayList<ISprite>());
			isUpdateSort = true;
		}

		hashMap.get(s.z).add(s);
		updateKeyShort();
	}

	public void Remove(ISprite s) {
		hashMap.get(s.getOldZ()).remove(s);
	}

	/**
	 * Integer keys sort ascending; keys {5, -1, 2} become [-1, 2, 5].
	 */
	private void updateKeyShort() {
		if (isUpdateSort) {
			keySort = hashMap.keySet().toArray();
			Arrays.sort(keySort);
			isUpdateSort = false;
		}
	}

	// Viewport状态
	/** 相对ViewPort的X偏移 */
	public int ox;
	/** 相对ViewPort的Y偏移 */
	public int oy;
 
	/** 相对ViewPort的宽度 */
	public int width;
	/** 相对ViewPort的高度 */
	public int height;

	/**
	 * Hit test against the zoomed rectangle after removing the scene offset; edges count as
	 * inside.
	 */
	public boolean IsIn() {
		int x = (int) (this.x * IVal.SZoom);
		int y = (int) (this.y * IVal.SZoom);
		int right = x + (int) (width * IVal.SZoom);
		int bottow = y + (int) (height * IVal.SZoom);

		if (IInput.TouchX - IVal.SceneDX < x || IInput.TouchX - IVal.SceneDX > right)
			return false;
		if (IInput.TouchY - IVal.SceneDY < y || IInput.TouchY - IVal.SceneDY > bottow)
			return false;
		return true;

	}

	/** 剩余Shifting帧数 */
	private int OFrames;
	/** 上一帧的OX值 */
	private float tmpOX = 0;
	/** 上一帧的OY值 */
	private float tmpOY = 0;
	/** 最终目标X */
	private int endOX = 0;
	/** 最终目标Y */
	private int endOY = 0;
	/** OX每次变化的差值 */
	private float diffOX = 0;
	/** OY每次变化的差值 */
	private float diffOY = 0;

	public boolean isShifting() {
		return OFrames > 0;
	}

	/**
	 * Example: bOX 0, eOX 100, frames 4 gives diffOX 25. updateShifting then sets ox to 25, 50,
	 * 75, then exactly 100.
	 */
	public void Shifting(int bOX, int bOY, int eOX, int eOY, int frames) {
		if (frames <= 0) {
			ox = eOX;
			oy = eOY;
		} else {
			OFrames = frames;
			endOX = eOX;
			endOY = eOY;
			diffOX = (float) (eOX - bOX) / (frames * 1.0F);
			diffOY = (float) (eOY - bOY) / (frames * 1.0F);
			tmpOX = bOX;
			tmpOY = bOY;
			ox = bOX;
			oy = bOY;
		}
	}

	public void ShiftingTo(int eOX, int eOY, int frames) {
		Shifting(ox, oy, eOX, eOY, frames);
	}

	/**
	 * 更新Shifting状态
	 */
	private void updateShifting() {
		if (OFrames > 0) {
			OFrames--;
			if (OFrames <= 0) { // 结束时设为最终的目标值
				ox = endOX;
				oy = endOY;
			} else {
				// 计算新的OX
				tmpOX += diffOX;
				tmpOY += diffOY;
				// Truncation toward zero can lag the float; the last frame snaps to endOX and
				// endOY.
				ox = (int) tmpOX;
				oy = (int) tmpOY;
			}
		}
	}

	private boolean isMove_l;
	private boolean reMove_l;

	/**
	 * A drag counts only when it has moved more than 10 from TouchDX. Example: ox -50, TouchDX
	 * 400, TouchX 380, SZoomF 1 gives pos -70. Out-of-range positions leave ox unchanged but still
	 * return true.
	 */
	private boolean move_bar_l() {
		if (!IInput.OnTouchMove || !IsIn() || Math.abs(IInput.TouchDX - IInput.TouchX) <= 10) {
			if (reMove_l && IInput.OnTouchUp) {
				reMove_l = false;
				isMove_l = true;
			}
			return false;
		}

		int pos = (int) (ox - (IInput.TouchDX - IInput.TouchX) * IVal.SZoomF);
		int endpos = endPosX - width;
		if (pos > 300 || pos < (endpos > 0 ? -endpos - 300 : 0)) {

		} else {
			if (!isAutoMove) {
				if (pos < width - endPosX)
					pos = width - endPosX;
				if (pos > 0)
					pos = 0;
			}
			ox = pos;
			// Resets the anchor so the next frame applies only the new movement.
			IInput.TouchDX = IInput.TouchX;
			reMove_l = true;
		}
		return true;
	}

	/**
	 * Moves ox 30 per call back into [-endpos, 0]. Example: from 70 it goes to 40, then 10, then
	 * snaps to 0 and stops.
	 */
	private boolean auto_bar_l() {
		if (!isMove_l)
			return false;

		int speed = 30;
		int endpos = endPosX - width;
		if (ox > 0) {
			if (ox - speed <= 0) {
				ox = 0;
				isMove_l = false;
				return false;
			} else {
				ox -= speed;
			}
			return true;
		} else if (ox < -endpos) {
			if (ox + speed >= -endpos) {
				ox = -endpos;
				isMove_l = false;
				return false;
			} else {
				ox += speed;
			}
			return true;
		} else {
			isMove_l = false;
			return false;
		}
	}

	private boolean isMove;
	private boolean reMove;

	/**
	 * Unlike move_bar_l, returns true only when oy actually changed; the release check also runs
	 * after a drag that did not move.
	 */
	private boolean move_bar() {
		int oldOY = oy;
		int endPos = endPosY - height;
		if (IInput.OnTouchMove && IsIn() && Math.abs(IInput.TouchDY - IInput.TouchY) > 10) {
			int pos = (int) (oy - (IInput.TouchDY - IInput.TouchY) * IVal.SZoomF);
			if (pos > 300 || pos < (endPos > 0 ? -endPos - 300 : 0)) {

			} else {
				if (!isAutoMove) {
					if (pos < height - endPosY)
						pos = height - endPosY;
					if (pos > 0)
						pos = 0;
				}
				oy = pos;
				IInput.TouchDY = IInput.TouchY;
				reMove = true;
			}
			if (Math.abs(oldOY - oy) > 0)
				return true;
		}

		if (reMove && IInput.OnTouchUp) {
			reMove = false;
			isMove = true;
		}
		return false;
	}

	/**
	 * Vertical counterpart of auto_bar_l, stepping oy by 30 back into [-endPos, 0].
	 */
	private boolean auto_bar() {
		if (!isMove)
			return false;

		int speed = 30;
		int endPos = endPosY - height;
		if (oy > 0) {
			if (oy - speed <= 0) {
				oy = 0;
				isMove = false;
				return false;
			} else {
				oy -= speed;
			}
			return true;
		} else if (oy < -endPos) {
			if (oy + speed >= -endPos) {
				oy = -endPos;
				isMove = false;
				return false;
			} else {
				oy += speed;
			}
			return true;
		} else {
			isMove = false;
			return false;
		}
	}
}
