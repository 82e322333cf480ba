package weldavan.js;

import android.annotation.SuppressLint;

import meltera.rt.ICheck;
import meltera.rt.IJs;
import meltera.rt.ISprite;

import java.util.HashMap;

/**
 * The lint warning is suppressed because every registry in this class is a HashMap keyed by boxed
 * Integer ids.
 */
@SuppressLint("UseSparseArrays")
public class JCheck {

	IJs js;

	public JCheck(IJs js) {
		this.js = js;
	}

	/**
	 * Ids are chosen by the script side. Every accessor below except createCheck and getSprSprite
	 * assumes the id is present; an unknown id makes get return null and the call throws
	 * NullPointerException.
	 */
	HashMap<Integer, ICheck> checks = new HashMap<Integer, ICheck>();

	/**
	 * 通过图片创建复选框
	 * 
	 * @param id
	 *            ID
	 * @param selectedBmp
	 *            选中的按钮图片
	 * @param unselectedBmp
	 *            未选中的按钮图片
	 * @param title
	 *            标题
	 * @param vpid
	 *            绘制在哪一个视图中
	 */
	public void createCheck(int id, int selectedBmp, int unselectedBmp, String title,
			int vpid, boolean selected) {
		// The new check is built before the old one is disposed. Bitmap or viewport ids that are
		// not registered are passed on as null.
		ICheck c = new ICheck(js.jbitmap.map.get(selectedBmp),
				js.jbitmap.map.get(unselectedBmp), title,
				js.jViewPort.vpMap.get(vpid), selected);
		// Reusing an id disposes the previous check first, so only one ICheck exists per id.
		if (checks.get(id) != null) {
			checks.get(id).dispose();
			checks.remove(id);
		}
		checks.put(id, c);

	}

	/**
	 * 更新是否被选中
	 * 
	 * @param id
	 *            ID
	 * @return 布尔值
	 */
	public boolean updateSelected(int id) {
		return checks.get(id).selected;
	}

	/**
	 * 绘制标题
	 * 
	 * @param id
	 *            ID
	 * @param title
	 *            内容
	 * @param size
	 *            大小
	 * @param color
	 *            颜色
	 */
	public void drawTitle(int id, String title, int size, int color) {
		checks.get(id).drawTitle("\\s[" + size + "]\\c[" + (color >> 16 & 255) + "," + (color >> 8 & 255) + "," + (color & 255) + "]" + title, 0, 0);
	}

	/**
	 * 设置是否被选中
	 * 
	 * @param id
	 *            ID
	 * @param selected
	 *            布尔值
	 */
	public void setSelected(int id, boolean selected) {
		checks.get(id).setSelected(selected);
	
	}
	
	/***
	 * 判断是否被点击
	 * @param id ID
	 * @return 是否
	 */
	public boolean isClick(int id) {
		return checks.get(id).isClick();
	}

	/**
	 * 获取x
	 * 
	 * @param id
	 *            ID
	 * @return x坐标
	 */
	public int getX(int id) {
		return checks.get(id).getX();
	}

	/**
	 * 获取y
	 * 
	 * @param id
	 *            ID
	 * @return y坐标
	 */
	public int getY(int id) {
		return checks.get(id).getY();
	}

	/**
	 * 设置X坐标
	 * 
	 * @param id
	 *            ID
	 * @param x
	 *            x坐标
	 */
	public void setX(int id, int x) {
		checks.get(id).setX(x);
	}

	/**
	 * 设置Y坐标
	 * 
	 * @param id
	 *            ID
	 * @param y
	 *            y坐标
	 */
	public void setY(int id, int y) {
		checks.get(id).setY(y);
	}
	/**
	 * 设置图层
	 * @param id ID
	 * @param z 图层
	 */
	public void setZ(int id,int z){
		checks.get(id).setZ(z);
	}

	/**
	 * 获取宽
	 * 
	 * @param id
	 *            ID
	 * @return 宽
	 */
	public int getWidth(int id) {
		return checks.get(id).getWidth();
	}

	/**
	 * 获取高
	 * 
	 * @param id
	 *            ID
	 * @return 高
	 */
	public int getHeight(int id) {
		return checks.get(id).getHeight();
	}

	/**
	 * 设置是否可见
	 * 
	 * @param id
	 *            ID
	 * @param visible
	 *            布尔值
	 */
	public void setVisible(int id, boolean visible) {
		checks.get(id).setVisible(visible);
	
	}

	/**
	 * 设置透明度
	 * 
	 * @param id
	 *            ID
	 * @param o
	 *            透明度
	 */
	public void setOpacity(int id, float o) {
		checks.get(id).setOpacity(o);
	}

	/**
	 * 更新
	 */
	public void update(int id) {
		checks.get(id).update();
	}

	public void updateMoveOn(int id){
		checks.get(id).updateMoveOn();
	}
	
	/**
	 * Takes the check's sprBack and registers that same ISprite object under sid in the sprite
	 * map. After this, one object is reachable from both maps. Any other sprite already stored at
	 * sid is disposed and replaced. Nothing happens when cid is unknown.
	 */
	public void getSprSprite(int cid,int sid){
		if(checks.get(cid)!=null){
			ISprite is = checks.get(cid).sprBack ;
			if(js.jsprite.ispriteMap.get(sid) !=null && js.jsprite.ispriteMap.get(sid) != is){
				js.jsprite.ispriteMap.get(sid).dispose();
				js.jsprite.ispriteMap.remove(sid);
			}
			js.jsprite.ispriteMap.put(sid, is);
		}
	}

}
