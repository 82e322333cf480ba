package weldavan.js;

import android.annotation.SuppressLint;

import meltera.rt.IJs;
import meltera.rt.IScrollbar;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class JScrollbar {

	IJs js;

	HashMap<Integer, IScrollbar> scrollBars;
	/**
	 * Remembers the bar and block bitmap ids per scrollbar so that dispose can drop them from the
	 * bitmap map.
	 */
	HashMap<Integer, mapData> scrollMaps;
	/**
	 * The layer is mirrored here because getZ reads this map, not the IScrollbar.
	 */
	HashMap<Integer, Integer> scrollZ;

	public JScrollbar(IJs js) {
		this.js = js;
		scrollBars = new HashMap<Integer, IScrollbar>();
		scrollMaps = new HashMap<Integer, mapData>();
		scrollZ = new HashMap<Integer, Integer>();
	}

	/**
	 * 初始化滚动条
	 * 
	 * @param sid
	 *            ID
	 * @param bar
	 *            滚动条
	 * @param block
	 *            滑块
	 * @param value
	 *            当前值
	 * @param maxvalue
	 *            最大值
	 */
	public void initScollBar(int sid, int bar, int block, int value,
			int maxvalue) {
		// An existing scrollbar at sid is overwritten without dispose.
		IScrollbar s = new IScrollbar(js.jbitmap.map.get(bar),
				js.jbitmap.map.get(block), value, maxvalue);
		mapData data = new mapData(bar, block);
		scrollBars.put(sid, s);
		scrollMaps.put(sid, data);
		// Starting at 0 lets getZ work before any setZ call.
		scrollZ.put(sid, 0);
	}

	/**
	 * 设置滚动方向 ,0为水平方向，1为垂直方向
	 * 
	 * @param sid
	 *            ID
	 * @param dir
	 *            方向
	 */
	public void setDir(int sid, int dir) {
		scrollBars.get(sid).dir = dir;
	}

	/**
	 * 渐变（起点->终点）
	 * 
	 * @param sid
	 *            ID
	 * @param bValue
	 *            起点
	 * @param eValue
	 *            终点
	 * @param frames
	 *            帧
	 */
	public void valueAnim(int sid, int bValue, int eValue, int frames) {
		scrollBars.get(sid).valueAnim(bValue, eValue, frames);
	}

	/**
	 * 渐变到（起点当前->终点）
	 * 
	 * @param sid
	 *            ID
	 * @param eValue
	 *            终点
	 * @param frames
	 *            帧
	 */
	public void valueAnimTo(int sid, int eValue, int frames) {
		scrollBars.get(sid).valueAnimTo(eValue, frames);
	}

	/**
	 * 更新(每帧调用)
	 * 
	 * @param sid
	 *            ID
	 */
	public void update(int sid) {
		scrollBars.get(sid).update();
	}

	/**
	 * 设置值 ，第三个参数为是否为指定值,用于更新
	 * 
	 * @param sid
	 *            ID
	 * @param val
	 *            值
	 * @param isVal
	 *            是否为指定值
	 */
	public void setValue(int sid, int val, int isVal) {
		scrollBars.get(sid).setValue(val, isVal);
	}

	/**
	 * 设置滑块动画
	 * 
	 * @param sid
	 * @param bx
	 *            x
	 * @param by
	 *            y
	 * @param frames
	 *            帧
	 */
	public void setSlide(int sid, int bx, int by, int frames) {
		scrollBars.get(sid).setSlide(bx, by, frames);
	}

	/**
	 * 更新值 ,每帧调用一次（双指时请取消掉这个调用）
	 * 
	 * @param sid
	 *            ID
	 */
	public void updateValue(int sid) {
		scrollBars.get(sid).updateValue();
	}

	/**
	 * 刷新滑块
	 * 
	 * @param sid
	 *            ID
	 */
	public void reDrawBar(int sid) {
		scrollBars.get(sid).reDrawBar();
	}

	/**
	 * 是否点击滑块
	 * 
	 * @param sid
	 *            ID
	 * @return 布尔值
	 */
	public boolean isClick(int sid) {
		return scrollBars.get(sid).isClick();
	}

	/**
	 * 设置透明度
	 * 
	 * @param sid
	 *            ID
	 * @param op
	 *            透明度
	 * @param frames
	 *            帧
	 */
	public void setFade(int sid, float op, int frames) {
		scrollBars.get(sid).setFade(op, frames);
	}

	/**
	 * 设置透明度
	 * 
	 * @param sid
	 *            ID
	 * @param op
	 *            透明度
	 */
	public void setOpactiy(int sid, int op) {
		scrollBars.get(sid).setOpactiy(op);
	}

	/**
	 * 设置X坐标
	 * 
	 * @param sid
	 *            ID
	 * @param x
	 *            X坐标
	 */
	public void setX(int sid, int x) {
		scrollBars.get(sid).setX(x);
	}

	/**
	 * 获取X坐标
	 * 
	 * @param sid
	 *            ID
	 * @return X值
	 */
	public int getX(int sid) {
		return scrollBars.get(sid).getX();
	}

	/**
	 * 设置Y坐标
	 * 
	 * @param sid
	 *            ID
	 * @param y
	 *            Y坐标
	 */
	public void setY(int sid, int y) {
		scrollBars.get(sid).setY(y);
	}

	/**
	 * 获取Y坐标
	 * 
	 * @param sid
	 *            ID
	 * @return Y值
	 */
	public int getY(int sid) {
		return scrollBars.get(sid).getY();
	}

	/**
	 * 设置图层
	 * 
	 * @param sid
	 *            ID
	 * @param z
	 *            图层
	 */
	public void setZ(int sid, int z) {
		scrollBars.get(sid).setZ(z);
		// Kept in step with the IScrollbar so that getZ returns the last value set.
		scrollZ.put(sid, z);
	}

	/**
	 * 获取图层
	 * 
	 * @param sid
	 *            ID
	 * @return 图层
	 */
	public int getZ(int sid) {
		// Unboxing a missing entry throws NullPointerException, so this needs a scrollbar that was
		// initialised and not disposed.
		return scrollZ.get(sid);
	}

	/**
	 * 设置是否可见
	 * 
	 * @param sid
	 *            ID
	 * @param visible
	 *            布尔值
	 */
	public void SetVisible(int sid, boolean visible) {
		scrollBars.get(sid).SetVisible(visible);
	}

	/**
	 * 获取滚动条宽
	 * 
	 * @param sid
	 *            ID
	 * @return 宽
	 */
	public int getWidth(int sid) {
		return scrollBars.get(sid).width();
	}

	/**
	 * 获取滚动条高
	 * 
	 * @param sid
	 *            ID
	 * @return 高
	 */
	public int getHeight(int sid) {
		return scrollBars.get(sid).height();
	}

	/**
	 * 释放资源
	 * 
	 * @param sid
	 *            ID
	 */
	public void dispose(int sid) {
		scrollBars.get(sid).dispose();
		scrollBars.remove(sid);
		// The bar and block bitmaps are only removed from the map, not recycled. Another object
		// still using the same bitmap ids would no longer find them there.
		js.jbitmap.map.remove(scrollMaps.get(sid).barBmpid);
		js.jbitmap.map.remove(scrollMaps.get(sid).blockBmpid);
		scrollMaps.remove(sid);
		scrollZ.remove(sid);
	}

	/**
	 * Holds the bar and block bitmap ids that initScollBar received, in that order.
	 */
	public class mapData {

		public int barBmpid;
		public int blockBmpid;

		public mapData(int barBmpid, int blockBmpid) {
			this.barBmpid = barBmpid;
			this.blockBmpid = blockBmpid;
		}
	}
}
