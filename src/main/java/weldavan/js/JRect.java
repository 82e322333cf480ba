package weldavan.js;

import android.annotation.SuppressLint;
import android.graphics.Rect;

import meltera.rt.IJs;

/**
 * 碰撞检测
 * 
 */
@SuppressLint("UseSparseArrays")
public class JRect {

	IJs js;

	public JRect(IJs js) {
		this.js = js;
	}

	/**
	 * 是否含有交集
	 * 
	 * @param rect1x
	 *            第一个矩形的左
	 * @param rect1y
	 *            第一个矩形的上
	 * @param rect1z
	 *            第一个矩形的右
	 * @param rect1w
	 *            第一个矩形的下
	 * @param rect2x
	 *            第二个矩形的左
	 * @param rect2y
	 *            第二个矩形的上
	 * @param rect2z
	 *            第二个矩形的右
	 * @param rect2w
	 *            第二个矩形的下
	 * @return 布尔值
	 */
	public boolean intersects1(int rect1x, int rect1y, int rect1z, int rect1w,
			int rect2x, int rect2y, int rect2z, int rect2w) {
		// Arguments are left, top, right, bottom. The overlap test is strict, so rectangles that
		// only share an edge, such as (0,0,10,10) and (10,0,20,10), do not intersect.
		Rect r1 = new Rect(rect1x, rect1y, rect1z, rect1w);
		Rect r2 = new Rect(rect2x, rect2y, rect2z, rect2w);
		return Rect.intersects(r1, r2);
	}
	
	/**
	 * 是否含有交集
	 * 
	 * @param rect1x
	 *            第一个矩形的左
	 * @param rect1y
	 *            第一个矩形的上
	 * @param rect1z
	 *            第一个矩形的右
	 * @param rect1w
	 *            第一个矩形的下
	 * @param rect2x
	 *            第二个矩形的左
	 * @param rect2y
	 *            第二个矩形的上
	 * @param rect2z
	 *            第二个矩形的右
	 * @param rect2w
	 *            第二个矩形的下
	 * @return 布尔值
	 */
	public boolean intersects2(int rect1x, int rect1y, int rect1z, int rect1w,
			int rect2x, int rect2y, int rect2z, int rect2w) {
		Rect r1 = new Rect(rect1x, rect1y, rect1z, rect1w);
		
		// The same strict test as intersects1. The instance form would overwrite r1 with the
		// overlap, but r1 is local and discarded.
		return r1.intersects(rect2x, rect2y, rect2z, rect2w);
	}
	
	/**
	 * True when the second rectangle lies inside the first, edges included. An empty first
	 * rectangle never contains anything.
	 */
	public boolean contains1(int rect1x, int rect1y, int rect1z, int rect1w,
			int rect2x, int rect2y, int rect2z, int rect2w) {
		
		Rect r1 = new Rect(rect1x, rect1y, rect1z, rect1w);
		Rect r2 = new Rect(rect2x, rect2y, rect2z, rect2w);
		return r1.contains(r2);
	}
}
