/*
 * Maps integer ids to IViewport objects and forwards each call to the viewport under the given id,
 * mirroring what JSprite does for sprites. initViewPort creates or replaces a viewport. Every
 * other method expects the id to exist, since an unknown id makes get return null and the chained
 * call throws NullPointerException. JSprite.loadISprite reads vpMap to attach a new sprite to a
 * viewport, and add moves an existing sprite from JSprite's map into one.
 */
package weldavan.js;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import meltera.root.shape.IPlane;
import meltera.rt.IJs;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import java.util.HashMap;

public class JViewPort {

	WebView view;
	IJs js;
	/**
	 * Viewports keyed by caller-chosen id; entries leave only through dispose or replacement in
	 * initViewPort.
	 */
	HashMap<Integer, IViewport> vpMap;

	@SuppressLint("UseSparseArrays")
	public JViewPort(IJs js) {
		view = js.web;
		this.js = js;
		vpMap = new HashMap<>();
	}

	public void setZoomX(int vpid, float zoomX) {
		vpMap.get(vpid).zoomX = zoomX;
	}

	public void setZoomY(int vpid, float zoomY) {
		vpMap.get(vpid).zoomY = zoomY;
	}

	public void setYX(int vpid, int yx) {
		vpMap.get(vpid).yx = yx;
	}

	public void setYY(int vpid, int yy) {
		vpMap.get(vpid).yy = yy;
	}

	public void setOx(int vpid, int ox) {
		vpMap.get(vpid).ox = ox;
	}

	public void setOy(int vpid, int oy) {
		vpMap.get(vpid).oy = oy;
	}

	/**
	 * The new viewport is built first; any viewport already under vpid is then disposed and
	 * removed, so re-initialising an id disposes the one it replaces.
	 */
	public void initViewPort(int vpid, int x, int y, int wight, int height) {
		IViewport viewport = new IViewport(x, y, wight, height);
		if (vpMap.get(vpid) != null) {
			vpMap.get(vpid).dispose();
			vpMap.remove(vpid);
		}
		vpMap.put(vpid, viewport);

	}

	public void setX(int vpid, int x) {
		vpMap.get(vpid).x = x;
	}

	public void setY(int vpid, int y) {
		vpMap.get(vpid).y = y;
	}

	public void updateMove(int vpid) {
		vpMap.get(vpid).updateMove();
	}

	public void updateZ(int vpid) {
		vpMap.get(vpid).updateZ();
	}

	/**
	 * The sprite comes from the JSprite map and leaves its old container, so only the viewport
	 * draws it. An unknown spid throws NullPointerException.
	 */
	public void add(int vpid, int spid) {
		ISprite temp = js.jsprite.ispriteMap.get(spid);
		temp.disposeMin();
		// The viewport field is set before the sprite joins the viewport, and the sprite stays in
		// ispriteMap, so JSprite calls by spid still reach it. An unknown vpid throws only after
		// disposeMin has already run on the sprite.
		temp.viewport = vpMap.get(vpid);
		vpMap.get(vpid).add(temp);
	}

	public void isAutoMove(int vpid, boolean isAutomove) {
		vpMap.get(vpid).isAutoMove = isAutomove;
	}

	/**
	 * Turns an integer code into IViewport.Dir: 0 gives All, 1 Horizontal and 3 Vertical, while 2
	 * and every other value, such as -1 or 7, give None, so the switch itself never throws.
	 */
	public void setDir(int vpid, int dir) {
		IViewport.Dir realAngleDir;
		switch (dir) {
		case 0:
			realAngleDir = IViewport.Dir.All;
			break;
		case 1:
			realAngleDir = IViewport.Dir.Horizontal;
			break;
		case 2:
			realAngleDir = IViewport.Dir.None;
			break;
		case 3:
			realAngleDir = IViewport.Dir.Vertical;
			break;
		default:
			realAngleDir = IViewport.Dir.None;
			break;
		}
		vpMap.get(vpid).dir = realAngleDir;
	}

	/**
	 * Passes both the begin and end ox/oy pairs with a frame count; ShiftingTo below passes only
	 * the end pair.
	 */
	public void Shifting(int vpid, int bOX, int bOY, int eOX, int eOY,
			int frames) {
		vpMap.get(vpid).Shifting(bOX, bOY, eOX, eOY, frames);
	}

	public void ShiftingTo(int vpid, int eOX, int eOY, int frames) {
		vpMap.get(vpid).ShiftingTo(eOX, eOY, frames);
	}

	public boolean isShifting(int vpid) {
		return vpMap.get(vpid).isShifting();
	}

	public void setZ(int vpid, int z) {
		vpMap.get(vpid).setZ(z);
	}
	
	public int getSize(int vpid){
		return vpMap.get(vpid).getSize();
	}

	/**
	 * Disposes the viewport and drops the id; this leaves JSprite's map untouched, so sprites
	 * added to the viewport keep their own entries.
	 */
	public void dispose(int vpid) {
		vpMap.get(vpid).dispose();
		vpMap.remove(vpid);
	}
	

	public void slideTo(int id, int endX, int endY, int farme) {
		vpMap.get(id).slideTo(endX, endY, farme);
	}

	public void slide(int id, int sx, int sy, int ex, int ey, int farme) {
		vpMap.get(id).slide(sx, sy, ex, ey, farme);
	}

	public void fadeTo(int id, float opacity, int farme) {
		vpMap.get(id).fadeTo(opacity, farme);
	}

	public void fade(int id, float sop, float eop, int farme) {
		vpMap.get(id).fade(sop, eop, farme);
	}

	public void parabola(int id, float xRoat, int height, int frames,
			boolean left, int cycle) {
		vpMap.get(id).parabola(xRoat, height, frames, left, cycle);
	}

	public void scaleTo(int id, float zoomX, float zoomY, int farme) {
		vpMap.get(id).scaleTo(zoomX, zoomY, farme);
	}

	public void scale(int id, float szoomX, float szoomY, float ezoomX,
			float ezoomY, int farme) {
		vpMap.get(id).scale(szoomX, szoomY, ezoomX, ezoomY, farme);
	}

	public void rotateTo(int id, float angle, int farme) {
		vpMap.get(id).rotateTo(angle, farme);
	}

	public void rotate(int id, float sAngle, float eAngle, int farme) {
		vpMap.get(id).rotate(sAngle, eAngle, farme);
	}

	public void addActionFade(int id, float op, int farme) {
		vpMap.get(id).addAction(IPlane.action.fade, op, farme);
	}

	public void addActionFade2(int id, float ops, float ope, int farme) {
		vpMap.get(id).addAction(IPlane.action.fade, ops, ope, farme);
	}

	public void addActionMove(int id, int endx, int endy, int farme) {
		vpMap.get(id).addAction(IPlane.action.move, endx, endy, farme);
	}

	public void addActionMove2(int id, int sx, int sy, int endx, int endy,
			int farme) {
		vpMap.get(id).addAction(IPlane.action.move, sx, sy, endx, endy, farme);
	}

	public void addActionRotate(int id, float endAngle, int farme) {
		vpMap.get(id).addAction(IPlane.action.rotate, endAngle, farme);
	}

	public void addActionRotate2(int id, int stAngle, int endAngle, int farme) {
		vpMap.get(id).addAction(IPlane.action.rotate, stAngle, endAngle, farme);
	}

	public void addActionZoom(int id, float eZoomX, float eZoomY, int farme) {
		vpMap.get(id).addAction(IPlane.action.zoom, eZoomX, eZoomY, farme);
	}

	public void addActionZoom2(int id, float sZoomX, float sZoomY,
			float eZoomX, float eZoomY, int farme) {
		vpMap.get(id).addAction(IPlane.action.zoom, sZoomX, sZoomY, eZoomX, eZoomY, farme);
	}

	public void addActionWait(int id, int waitTime) {
		vpMap.get(id).addAction(IPlane.action.wait, waitTime);
	}
}
