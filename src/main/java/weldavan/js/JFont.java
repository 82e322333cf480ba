package weldavan.js;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import meltera.rt.IFont;
import meltera.rt.IJs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class JFont {

	IJs js;
	HashMap<Integer, IFont> fonts;
	HashMap<Integer, List<Integer>> bitmapListMaps;
	HashMap<Integer, Integer> bitmapMaps;

	public JFont(IJs js) {
		this.js = js;
		fonts = new HashMap<Integer, IFont>();
		bitmapListMaps = new HashMap<Integer, List<Integer>>();
		bitmapMaps = new HashMap<Integer, Integer>();
	}

	/**
	 * 初始化文字效果
	 * 
	 * @param id
	 * @param bmpID
	 */
	public void initFont1(int id, int bmpID) {
		// Missing bitmap ids reach the IFont constructor as null.
		IFont f = new IFont(js.jbitmap.map.get(bmpID));
		// Any font already at this id is disposed before it is replaced.
		if (fonts.get(id) != null) {
			fonts.get(id).dispose();
			fonts.remove(id);
		}
		fonts.put(id, f);
		if (bitmapMaps.get(id) != null) {
			bitmapMaps.remove(id);
		}
		// Records which bitmap id this font was built from.
		bitmapMaps.put(id, bmpID);
	}

	/**
	 * 初始化文字效果
	 * 
	 * @param id
	 */
	public void initFont2(int id) {
		// Requires at least one putBitmaps call for id; otherwise get returns null and this
		// throws. Bitmaps are used in the order they were queued.
		Bitmap[] list = new Bitmap[bitmapListMaps.get(id).size()];

		for (int i = 0; i < list.length; i++) {
			list[i] = js.jbitmap.map.get(bitmapListMaps.get(id).get(i));

		}

		IFont f = new IFont(list);
		// The old font's bitmaps are queued for the new font too, so they are kept.
		if (fonts.get(id) != null) {
			fonts.get(id).disposeMin();
			fonts.remove(id);
		}
		// The queued id list is not cleared here (dispose drops it). Later putBitmaps calls append
		// to it, and a second initFont2 includes the earlier bitmaps too.
		fonts.put(id, f);
	}

	/**
	 * 放入数组数据
	 * 
	 * @param id
	 * @param bitmap
	 */
	public void putBitmaps(int id, int bitmap) {
		// The first bitmap for an id creates its list; later ones are appended in call order.
		if (bitmapListMaps.get(id) == null) {
			List<Integer> tlist = new ArrayList<Integer>();
			tlist.add(bitmap);
			bitmapListMaps.put(id, tlist);
		} else {
			bitmapListMaps.get(id).add(bitmap);
		}
	}

	/**
	 * 设置图层
	 * 
	 * @param id
	 * @param z
	 */
	public void setZ(int id, int z) {
		fonts.get(id).setZ(z);
	}

	/**
	 * 绘制数字
	 * 
	 * @param id
	 * @param number
	 */
	public void drawNum(int id, int number) {
		fonts.get(id).drawNum(number);
	}

	/**
	 * 释放资源
	 * 
	 * @param id
	 */
	public void dispose(int id) {
		// Disposes the font with its bitmaps but leaves it in the fonts map, so later calls with
		// this id still reach the disposed object. The queued bitmap ids are dropped, so a later
		// initFont2 uses only bitmaps put after this.
		fonts.get(id).dispose();
		bitmapListMaps.remove(id);
	}

	/**
	 * 设置X
	 * 
	 * @param id
	 * @param X
	 */
	public void setX(int id, int X) {
		fonts.get(id).x = X;
	}

	/**
	 * 设置Y
	 * 
	 * @param id
	 * @param Y
	 */
	public void setY(int id, int Y) {
		fonts.get(id).y = Y;
	}

	/**
	 * 设置yx
	 * 
	 * @param id
	 * @param yx
	 */
	public void setyx(int id, int yx) {
		fonts.get(id).yx = yx;
	}

	/**
	 * 设置yy
	 * 
	 * @param id
	 * @param yy
	 */
	public void setyy(int id, int yy) {
		fonts.get(id).yy = yy;
	}

	/**
	 * 设置是否可见
	 * 
	 * @param id
	 * @param visible
	 */
	public void setVisible(int id, boolean visible) {
		fonts.get(id).visible = visible;
	}

	/**
	 * 设置X轴缩放
	 * 
	 * @param id
	 * @param zoomX
	 */
	public void setZoomX(int id, float zoomX) {
		fonts.get(id).zoomX = zoomX;
	}

	/**
	 * 设置Y轴缩放
	 * 
	 * @param id
	 * @param zoomY
	 */
	public void setZoomY(int id, float zoomY) {
		fonts.get(id).zoomY = zoomY;
	}

	/**
	 * 滑动(起点->终点)
	 * 
	 * @param id
	 * @param sx
	 *            起点x
	 * @param sy
	 *            起点y
	 * @param ex
	 *            终点x
	 * @param ey
	 *            终点y
	 * @param farme
	 *            帧
	 */
	public void slide(int id, int sx, int sy, int ex, int ey, int farme) {
		fonts.get(id).slide(sx, sy, ex, ey, farme);
	}

	/**
	 * 滑动到(起点当前->终点 )
	 * 
	 * @param id
	 * @param ex
	 *            终点x
	 * @param ey
	 *            终点y
	 * @param farme
	 *            帧
	 */
	public void slideTo(int id, int ex, int ey, int farme) {
		fonts.get(id).slideTo(ex, ey, farme);
	}

	/**
	 * 缩放(起点->终点)
	 * 
	 * @param id
	 * @param szoomX
	 *            起点x
	 * @param szoomY
	 *            起点y
	 * @param ezoomX
	 *            终点x
	 * @param ezoomY
	 *            终点y
	 * @param farme
	 *            帧
	 */
	public void scale(int id, int szoomX, int szoomY, int ezoomX, int ezoomY,
			int farme) {
		fonts.get(id).scale(szoomX, szoomY, ezoomX, ezoomY, farme);
	}

	/**
	 * 缩放到(起点当前->终点)
	 * 
	 * @param id
	 * @param ezoomX
	 *            终点x
	 * @param ezoomY
	 *            终点y
	 * @param farme
	 *            帧
	 */
	public void scaleTo(int id, int ezoomX, int ezoomY, int farme) {
		fonts.get(id).scaleTo(ezoomX, ezoomY, farme);
	}

	/**
	 * 旋转(起点->终点)
	 * 
	 * @param id
	 * @param sangle
	 *            起点角度
	 * @param eangle
	 *            终点角度
	 * @param farme
	 *            帧
	 */
	public void rotate(int id, int sangle, int eangle, int farme) {
		fonts.get(id).rotate(sangle, eangle, farme);
	}

	/**
	 * 旋转到(起点当前->终点)
	 * 
	 * @param id
	 * @param eangle
	 *            终点角度
	 * @param farme
	 *            帧
	 */
	public void rotateTo(int id, int eangle, int farme) {
		fonts.get(id).rotateTo(eangle, farme);
	}

	/**
	 * 透明(起点->终点)
	 * 
	 * @param id
	 * @param sp
	 *            起点
	 * @param op
	 *            终点
	 * @param farme
	 *            帧
	 */
	public void fade(int id, int sp, int op, int farme) {
		fonts.get(id).fade(sp, op, farme);
	}

	/**
	 * 透明到(起点当前->终点)
	 * 
	 * @param id
	 * @param op
	 * @param farme
	 */
	public void fadeTo(int id, int op, int farme) {
		fonts.get(id).fadeTo(op, farme);
	}

	/**
	 * 抛物线运动
	 * 
	 * @param id
	 * @param xRoat
	 *            x滑动(0~1)
	 * @param height
	 *            高度
	 * @param frames
	 *            帧
	 * @param left
	 *            向左向右
	 * @param cycle
	 */
	public void parabola(int id, float xRoat, int height, int frames,
			boolean left, int cycle) {
		fonts.get(id).parabola(xRoat, height, frames, left, cycle);
	}

	/**
	 * 闪烁
	 * 
	 * @param id
	 * @param r
	 * @param g
	 * @param b
	 * @param frames
	 */
	public void flash(int id, float r, float g, float b, int frames) {
		fonts.get(id).flash(r, g, b, frames);
	}

	/**
	 * 设置颜色
	 * 
	 * @param id
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setColor(int id, float r, float g, float b) {
		fonts.get(id).setColor(r, g, b);
	}

	/**
	 * 暂停动画
	 * 
	 * @param id
	 */
	public void pauseAnim(int id) {
		fonts.get(id).pauseAnim();
	}

	/**
	 * 暂停
	 * 
	 * @param id
	 */
	public void pause(int id) {
		fonts.get(id).pause();
	}

	/**
	 * 继续
	 * 
	 * @param id
	 */
	public void restart(int id) {
		fonts.get(id).restart();
	}

	/**
	 * 是否暂停
	 * 
	 * @param id
	 * @return
	 */
	public boolean isPause(int id) {
		return fonts.get(id).isPause();
	}

	/**
	 * 镜像
	 * 
	 * @param id
	 * @param mirror
	 */
	public void setMirror(int id, boolean mirror) {
		fonts.get(id).mirror = mirror;
	}

	/**
	 * 停止动画
	 * 
	 * @param id
	 */
	public void stopAnim(int id) {
		fonts.get(id).stopAnim();
	}

	/**
	 * 旋转动画
	 * 
	 * @param id
	 * @param bAngle
	 * @param eAngle
	 * @param frames
	 */
	public void rotate(int id, float bAngle, float eAngle, int frames) {
		// Overload of the int version. Calls with int arguments resolve to the int rotate, and
		// only float arguments reach this one.
		fonts.get(id).rotate(bAngle, eAngle, frames);
	}

	/**
	 * 旋转动画到
	 * 
	 * @param id
	 * @param eAngle
	 * @param frames
	 */
	public void rotateTo(int id, float eAngle, int frames) {
		fonts.get(id).rotateTo(eAngle, frames);
	}

	/**
	 * 释放资源
	 * 
	 * @param id
	 */
	public void disposeMin(int id) {
		// Keeps the bitmaps, which other fonts may share.
		fonts.get(id).disposeMin();
	}

	/**
	 * 释放图片
	 * 
	 * @param id
	 */
	public void disposeBitmap(int id) {
		fonts.get(id).disposeBitmap();
	}

	/**
	 * 获取指定数字
	 * 
	 * @param id
	 *            ID
	 * @param num
	 *            数字
	 * @param bid
	 *            图片ID
	 */
	public void getNum(int id, int num, int bid) {
		// Stores the digit bitmap at bid, replacing any bitmap already registered there without
		// recycling it.
		js.jbitmap.map.put(bid, fonts.get(id).getNum(num));
	}

	/**
	 * 读取字库中的数字
	 * 
	 * @param id
	 * @param numid
	 * @param numFont
	 */
	public void readNum(int id, int numid, String numFont) {
		// numFont is a comma-separated list of target bitmap ids, one per digit image cut from
		// bitmap numid. Each token must parse as an integer; a token with spaces, such as " 11",
		// throws NumberFormatException.
		String[] temp = numFont.split(",");
		Bitmap[] bmp = IFont.readNum(js.jbitmap.map.get(numid));

		// Only min(token count, image count) pairs are stored. For example, "10,11,12" with 5
		// images fills ids 10, 11 and 12, and the rest are ignored.
		int len = temp.length > bmp.length ? bmp.length : temp.length;
		for (int i = 0; i < len; i++) {
			js.jbitmap.map.put(Integer.valueOf(temp[i]), bmp[i]);
		}
	}

	/**
	 * 获取文本宽度
	 * 
	 * @param text
	 * @param fontSize
	 * @return
	 */
	public int getWidth(String text, int fontSize) {
		// These are static helpers and need no registered font.
		return IFont.GetWidth(text, fontSize);
	}

	/**
	 * 获取文本高度
	 * 
	 * @param text
	 * @param fontSize
	 * @return
	 */
	public int getHeight(String text, int fontSize) {
		return IFont.GetHeight(text, fontSize);
	}

}
