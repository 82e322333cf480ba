package weldavan.js;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;

import meltera.rt.IJs;
import meltera.rt.IParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class JParticle {

	IJs js;
	HashMap<Integer, IParticle> Particles;
	HashMap<Integer, List<Integer>> particleData;

	public JParticle(IJs js) {
		this.js = js;
		Particles = new HashMap<Integer, IParticle>();
		particleData = new HashMap<Integer, List<Integer>>();
	}

	/**
	 * 将图片放入到数组
	 * 
	 * @param id
	 *            ID
	 * @param bmp
	 *            图片
	 */
	public void putBmpData(int id, int bmp) {
		// Bitmap ids are queued per particle id in call order. initIParticle reads them, and
		// dispose recycles them.
		if (particleData.get(id) == null) {
			List<Integer> list = new ArrayList<Integer>();
			list.add(bmp);
			particleData.put(id, list);
		} else {
			particleData.get(id).add(bmp);
		}
	}

	/**
	 * 初始化粒子
	 * 
	 * @param id
	 *            ID
	 * @param num
	 *            个数
	 * @param speed
	 *            速度
	 * @param type
	 *            类型
	 * @param vpid
	 *            视图绘制在哪里
	 */
	public void initIParticle(int id, int num, int speed, int type, int vpid) {
		// With no bitmaps queued for id, nothing is created and no error is raised.
		if (particleData.get(id) == null)
			return;
		int len = particleData.get(id).size();
		List<Integer> list = particleData.get(id);
		Bitmap[] bmps = new Bitmap[len];
		for (int i = 0; i < len; i++) {
			bmps[i] = js.jbitmap.map.get(list.get(i));

		}
		IParticle ip;
		// A vpid of -1 passes a null viewport instead of looking one up.
		if (vpid == -1) {
			ip = new IParticle(bmps, num, speed, type, null);
		} else {
			ip = new IParticle(bmps, num, speed, type,
					js.jViewPort.vpMap.get(vpid));
		}

		// An existing particle at this id is overwritten without being disposed.
		Particles.put(id, ip);
	}

	/**
	 * 设置粒子X坐标
	 * 
	 * @param id
	 *            ID
	 * @param x
	 *            X坐标
	 */
	public void setX(int id, int x) {
		Particles.get(id).x = x;
	}

	/**
	 * 设置粒子Y坐标
	 * 
	 * @param id
	 * @param y
	 */
	public void setY(int id, int y) {
		Particles.get(id).y = y;
	}

	/**
	 * 设置Z坐标
	 * 
	 * @param id
	 * @param z
	 */
	public void setZ(int id, int z) {
		Particles.get(id).setZ(z);
	}

	/**
	 * 更新（每帧调用）
	 * 
	 * @param id
	 *            ID
	 */
	public void update(int id) {
		Particles.get(id).update();
	}

	/**
	 * 开始播放
	 * 
	 * @param id
	 *            ID
	 */
	public void play(int id) {
		Particles.get(id).play();
	}

	/**
	 * 设置发射线 0垂直发射,1水平发射,2像雪花一样向下发射，3像气泡~
	 * 
	 * @param id
	 * @param line
	 */

	public void setline(int id, int line) {
		Particles.get(id).line = line;
	}

	/**
	 * 设置发射方向,0竖直或水平默认(根据发生线),1向左,2向右,3向上,4向下
	 * 
	 * @param id
	 * @param dir
	 */
	public void setDir(int id, int dir) {
		Particles.get(id).dir = dir;
	}

	/**
	 * 半径
	 * 
	 * @param id
	 * @param radii
	 */
	public void setRadii(int id, int radii) {
		Particles.get(id).radii = radii;
	}

	/**
	 * 粒子范围
	 * 
	 * @param left
	 * @param top
	 * @param bottom
	 * @param right
	 */
	public void setRect(int id, int left, int top, int bottom, int right) {
		// The parameters arrive as left, top, bottom, right, but Rect takes left, top, right,
		// bottom, so bottom and right are swapped back here.
		Rect r = new Rect(left, top, right, bottom);
		Particles.get(id).rect = r;
	}

	/**
	 * 释放
	 * 
	 * @param id
	 */
	public void dispose(int id) {
		// The particle is disposed before its bitmaps are recycled.
		Particles.get(id).dispose();
		Particles.remove(id);
		// Every queued bitmap is recycled (once, if queued twice) and removed from the shared
		// bitmap map, and the queue is dropped, so later putBmpData calls start a new one.
		List<Integer> lists = particleData.remove(id);
		for (int i = 0; i < lists.size(); i++) {
			int bmpid = lists.get(i);
			if (js.jbitmap.map.get(bmpid) != null) {
				js.jbitmap.map.get(bmpid).recycle();
				js.jbitmap.map.remove(bmpid);
			}
		}

	}
}
