/*
 * Maps integer ids to ISprite objects and forwards each call to the sprite under the given id, so
 * a caller that deals only in numbers can create, draw on, animate, select and dispose sprites.
 * Bitmap, viewport and font ids are resolved through the shared IJs object's jbitmap, jViewPort
 * and jFont registries. loadISprite and initISprite create or replace the sprite for an id. Every
 * other method expects that id to exist already, because get returns null for an unknown id and
 * the chained call then throws NullPointerException. JViewPort reads ispriteMap directly when it
 * moves a sprite into a viewport.
 */
package weldavan.js;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.webkit.WebView;

import meltera.root.shape.IPlane;
import meltera.rt.IColor;
import meltera.rt.IJs;
import meltera.rt.ISprite;

import java.util.HashMap;

public class JSprite {

	WebView view;
	IJs js;
	/**
	 * Sprites keyed by caller-chosen id; an entry leaves only through dispose, disposeBitmap or
	 * replacement by the create methods, and changelBitmap swaps in the object the sprite returns.
	 */
	HashMap<Integer, ISprite> ispriteMap;

	@SuppressLint("UseSparseArrays")
	public JSprite(IJs js) {
		view = js.web;
		this.js = js;
		ispriteMap = new HashMap<>();
	}

	/**
	 * A vId of -1 builds the sprite from the bitmap alone; any other value looks the viewport up
	 * in jViewPort.vpMap and passes it to the constructor. In both branches a sprite already
	 * stored under id is disposed and removed before the new one is stored, so reloading an id
	 * disposes the sprite it replaces. In the -1 branch the new sprite is built first, while in
	 * the other branch the old one is disposed first.
	 */
	public void loadISprite(int id, int bitmapID, int vId) {
		if (vId == -1) {
			ISprite temp = new ISprite(js.jbitmap.getBitmap(bitmapID));
			if (ispriteMap.get(id) != null) {
				ispriteMap.get(id).dispose();
				ispriteMap.remove(id);
			}
			ispriteMap.put(id, temp);
		} else {
			if (ispriteMap.get(id) != null) {
				ispriteMap.get(id).dispose();
				ispriteMap.remove(id);
			}
			ISprite temp = new ISprite(js.jbitmap.getBitmap(bitmapID),
					js.jViewPort.vpMap.get(vId));
			ispriteMap.put(id, temp);
		}
	}

	/**
	 * Builds a blank sprite of width by height from an IColor of the four channel values, then
	 * disposes any sprite already under id before storing the new one, as loadISprite does.
	 */
	public void initISprite(int id, int width, int height, int R, int G, int B,
			int A) {
		IColor color = new IColor(R, G, B, A);
		ISprite temp = new ISprite(width, height, color);
		if (ispriteMap.get(id) != null) {
			ispriteMap.get(id).dispose();
			ispriteMap.remove(id);
		}
		ispriteMap.put(id, temp);
	}

	public void drawText(int spid, String string, int x, int y, int type,
			int R, int G, int B, int A, boolean isAutoL, int size) {
		ispriteMap.get(spid).drawText(string, x, y, type, new IColor(R, G, B, A), isAutoL, size);
	}

	public void drawText2(int spid, String str, int x, int y) {
		ispriteMap.get(spid).drawText(str, x, y);
	}

	public void restart(int spid) {
		ispriteMap.get(spid).restart();
	}

	public void drawTextEasy(int spid, String string, int x, int y, int R,
			int G, int B, int A, int size) {
		ispriteMap.get(spid).drawText(string, x, y, new IColor(R, G, B, A), size);
	}

	public void drawBitmap(int spid, int bmpid, int x, int y,
			boolean isCanDispose) {
		ispriteMap.get(spid).drawBitmap(js.jbitmap.getBitmap(bmpid), x, y, isCanDispose);
	}

	public void slideTo(int spid, int endX, int endY, int farme) {
		ispriteMap.get(spid).slideTo(endX, endY, farme);
	}

	public void slide(int spid, int sx, int sy, int ex, int ey, int farme) {
		ispriteMap.get(spid).slide(sx, sy, ex, ey, farme);
	}

	public void setActionLoop(int spid, boolean loop) {
		ispriteMap.get(spid).actionLoop = loop;
	}

	public void fadeTo(int spid, float opacity, int farme) {
		ispriteMap.get(spid).fadeTo(opacity, farme);
	}

	public void fade(int spid, float sop, float eop, int farme) {
		ispriteMap.get(spid).fade(sop, eop, farme);
	}

	public void parabola(int spid, float xRoat, int height, int frames,
			boolean left, int cycle) {
		ispriteMap.get(spid).parabola(xRoat, height, frames, left, cycle);
	}

	public void scaleTo(int spid, float zoomX, float zoomY, int farme) {
		ispriteMap.get(spid).scaleTo(zoomX, zoomY, farme);
	}

	public void scale(int spid, float szoomX, float szoomY, float ezoomX,
			float ezoomY, int farme) {
		ispriteMap.get(spid).scale(szoomX, szoomY, ezoomX, ezoomY, farme);
	}

	public void rotateTo(int spid, float angle, int farme) {
		ispriteMap.get(spid).rotateTo(angle, farme);
	}

	public void rotate(int spid, float sAngle, float eAngle, int farme) {
		ispriteMap.get(spid).rotate(sAngle, eAngle, farme);
	}

	public void addActionFade(int spid, float op, int farme) {
		ispriteMap.get(spid).addAction(IPlane.action.fade, op, farme);
	}

	public void addActionFade2(int spid, float ops, float ope, int farme) {
		ispriteMap.get(spid).addAction(IPlane.action.fade, ops, ope, farme);
	}

	public void addActionMove(int spid, int endx, int endy, int farme) {
		ispriteMap.get(spid).addAction(IPlane.action.move, endx, endy, farme);
	}

	public void addActionMove2(int spid, int sx, int sy, int endx, int endy,
			int farme) {
		ispriteMap.get(spid).addAction(IPlane.action.move, sx, sy, endx, endy, farme);
	}

	public void addActionRotate(int spid, float endAngle, int farme) {
		ispriteMap.get(spid).addAction(IPlane.action.rotate, endAngle, farme);
	}

	/**
	 * getWeight returns the sprite's width field; getHeight below returns its height field.
	 */
	public int getWeight(int spid) {
		return ispriteMap.get(spid).width;
	}

	public int getHeight(int spid) {
		return ispriteMap.get(spid).height;
	}

	public void addActionRotate2(int spid, int stAngle, int endAngle, int farme) {
		ispriteMap.get(spid).addAction(IPlane.action.rotate, stAngle, endAngle, farme);
	}

	public void addActionZoom(int spid, float eZoomX, float eZoomY, int farme) {
		ispriteMap.get(spid).addAction(IPlane.action.zoom, eZoomX, eZoomY, farme);
	}

	public void addActionZoom2(int spid, float sZoomX, float sZoomY,
			float eZoomX, float eZoomY, int farme) {
		ispriteMap.get(spid).addAction(IPlane.action.zoom, sZoomX, sZoomY, eZoomX, eZoomY, farme);
	}

	public void addActionWait(int spid, int waitTime) {
		ispriteMap.get(spid).addAction(IPlane.action.wait, waitTime);
	}

	public void pauseAnim(int spid) {
		ispriteMap.get(spid).pauseAnim();
	}

	public void pause(int spid) {
		ispriteMap.get(spid).pause();
	}

	/**
	 * Registers the sprite's bitmap in the bitmap map under the first free key from the map size
	 * before insertion. For example, with 3 entries under keys 0-2 the bitmap goes under key 3, and
	 * a 64x32 bitmap returns "3,64,32".
	 */
	public String getBitmap(int spid) {
		Bitmap bmp = ispriteMap.get(spid).getBitmap();
		int key = js.jbitmap.map.size();
		// The loop keeps the key unique when earlier removals left gaps: with keys 0, 1 and 3 the
		// size is 3, key 3 is taken, so the bitmap goes under key 4.
		while (js.jbitmap.map.containsKey(key))
			key++;
		js.jbitmap.map.put(key, bmp);
		return key + "," + bmp.getWidth() + ","
				+ bmp.getHeight();
	}

	/**
	 * Reads jbitmap.map directly rather than through getBitmap, unlike the bitmap-id methods
	 * above.
	 */
	public void setBitmap(int spid, int bmpid) {
		ispriteMap.get(spid).setBitmap(js.jbitmap.map.get(bmpid));
	}

	public void stopAnim(int spid) {
		ispriteMap.get(spid).stopAnim();
	}

	public boolean isSelect(int spid) {
		return ispriteMap.get(spid).isSelected();
	}

	public void sX(int id, int x) {
		ispriteMap.get(id).x = x;
	}

	public void sY(int id, int y) {
		ispriteMap.get(id).y = y;
	}

	public void sZ(int id, int z) {
		ispriteMap.get(id).setZ(z);
	}

	public void sZoomX(int id, int zoomX) {
		ispriteMap.get(id).zoomX = zoomX;
	}

	public void sZoomY(int id, int zoomY) {
		ispriteMap.get(id).zoomY = zoomY;
	}

	public void clearBitmap(int id) {
		ispriteMap.get(id).clearBitmap();
	}

	public void updateBitmap(int id) {
		ispriteMap.get(id).updateBitmap();
	}

	/**
	 * Calls the sprite's changelBitmap and ignores the sprite it returns, then clears the bitmap
	 * of the object still stored under id; the changelBitmap wrapper below stores the returned
	 * sprite instead.
	 */
	public void changeBitmap(int id, int bitmapID) {
		ispriteMap.get(id).changelBitmap(js.jbitmap.getBitmap(bitmapID));
		ispriteMap.get(id).clearBitmap();
	}

	/**
	 * Disposes the sprite and drops the id, so later calls with that id throw until it is created
	 * again.
	 */
	public void dispose(int id) {
		ispriteMap.get(id).dispose();
		ispriteMap.remove(id);
	}

	public void disposeBitmap(int id) {
		ispriteMap.get(id).disposeBitmap();
		ispriteMap.remove(id);
	}

	/**
	 * Unlike dispose, disposeMin leaves the sprite in the map, so its id stays usable;
	 * JViewPort.add calls it before moving a sprite into a viewport.
	 */
	public void disposeMin(int id) {
		ispriteMap.get(id).disposeMin();
	}

	public boolean isSelectedO(int id) {
		return ispriteMap.get(id).isSelectedO();
	}

	/**
	 * Forwards the offsets dx and dy to the sprite's own hit test; isSelect and isSelectedO take
	 * no offsets.
	 */
	public boolean IsSelected(int id, int dx, int dy) {
		return ispriteMap.get(id).IsSelected(dx, dy);
	}

	public void setColor(int id, float r, float g, float b) {
		ispriteMap.get(id).setColor(r, g, b);
	}

	public void setMirror(int id, boolean mirror) {
		ispriteMap.get(id).mirror = mirror;
	}

	public void setVisible(int id, boolean visible) {
		ispriteMap.get(id).visible = visible;
	}

	public void stopRotate(int id) {
		ispriteMap.get(id).stopRotate();
	}

	public void startRotate(int id, float speed) {
		ispriteMap.get(id).startRotate(speed);
	}

	/**
	 * Runs only when jbitmap.map returns non-null for bmpid; the sprite returned by changelBitmap
	 * then replaces the entry under id, so later calls address the returned object.
	 */
	public void changelBitmap(int id, int bmpid) {
		if (js.jbitmap.map.get(bmpid) != null) {
			ISprite temp = ispriteMap.get(id)
					.changelBitmap(js.jbitmap.map.get(bmpid));
			ispriteMap.remove(id);
			ispriteMap.put(id, temp);
		}
	}

	public void endAction(int id) {
		ispriteMap.get(id).endAction();
	}

	public void flash(int id, int r, int g, int b, int farme) {
		ispriteMap.get(id).flash(r, g, b, farme);
	}

	public void setYX(int id, int yx) {
		ispriteMap.get(id).yx = yx;
	}

	public void setYY(int id, int yy) {
		ispriteMap.get(id).yy = yy;
	}

	public void drawNum(int id, int fontid, int num, int x, int y) {
		ispriteMap.get(id).drawNum(js.jFont.fonts.get(fontid), num, x, y);
	}

	public void drawRect(int id, int left, int top, int right, int bottom,
			int r, int g, int b, int a) {
		// Rect takes edges, not a size: left 10, top 5, right 30, bottom 25 gives a 20 by 20
		// rectangle.
		Rect rect = new Rect(left, top, right, bottom);
		IColor color = new IColor(r, g, b, a);
		ispriteMap.get(id).drawRect(rect, color);
	}

	public void drawBitmapRect(int id, int bmpid, int left, int top, int right,
			int bottom, boolean dispose) {
		// The bitmap comes straight from jbitmap.map, and the four edges form the Rect as in
		// drawRect; dispose is passed through unchanged.
		ispriteMap.get(id).drawBitmapRect(js.jbitmap.map.get(bmpid),
				new Rect(left, top, right, bottom), dispose);
	}
	
}
