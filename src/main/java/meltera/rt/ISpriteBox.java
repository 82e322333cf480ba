/*
 * Holds planes in lists keyed by their z value. keySort keeps the keys in ascending order so
 * update draws from the lowest z to the highest. keySort is rebuilt only when isUpdateSort was set
 * by a key being created or dropped. Within one z, planes are updated from last added to first,
 * and only viewports and planes without a viewport are updated from here.
 */
package meltera.rt;

import android.annotation.SuppressLint;

import meltera.root.shape.IPlane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 容器
 *
 */
public class ISpriteBox {
	
	/**
	 * Each key is a z value, mapped to the planes currently at that z.
	 */
	private HashMap<Integer, List<IPlane>> hashMap = new HashMap<Integer, List<IPlane>>();
	/**
	 * 数组排列
	 */
	private boolean isUpdateSort;
	private Object[] keySort;
	/**
	 * 获取容器大小
	 * @return
	 */
	public int GetSize(){
		// Planes inside viewports are counted through getSize. Any exception yields -1 instead of
		// a count.
		try{
			int count = 0;
			Iterator<?> iter = hashMap.keySet().iterator();
			while (iter.hasNext()) {
			  Integer key = (Integer) iter.next();
			  List<IPlane> list = hashMap.get(key);
			  for(IPlane o : list){
				  if(o instanceof IViewport){
					  IViewport w = (IViewport) o;
					  count += w.getSize();
				  }else{
					  count ++;
				  }
			  }
			}
			return count;
		}catch(Exception e){
			return -1;
		}
	}
	
	public void Dispose(){
		Iterator<?> iter = hashMap.keySet().iterator();
		while (iter.hasNext()) {
		  Integer key = (Integer) iter.next();
		  List<IPlane> list = hashMap.get(key);
		  // Each dispose removes the element from this list, so a copy is walked.
		  for(IPlane o : new ArrayList<IPlane>(list)){
			  o.dispose();
		  }
		}
		hashMap.clear();
	}
	
	@SuppressLint("UseSparseArrays") 
	public ISpriteBox(){}
	
	
	/**
	 * 添加元素
	 * @param s
	 */
	public void add(IPlane s) {
		//如果z顺位没有这个键，则新建
		if(hashMap.get(s.z) == null){
			hashMap.put(s.z, new ArrayList<IPlane>());
			this.isUpdateSort = true;
		}
		hashMap.get(s.z).add(s);
		this.updateKeyShort();
	}
	
	/**
	 * 设置某个对象的Z为指定值
	 * @param z
	 */
	public void set_zs(IPlane o ,int z){
		// When isNoZ(z) is true the plane is left where it is.
		if(o.isNoZ(z))return;
		{
			// getOldZ locates the list the plane currently sits in. An emptied list drops its key
			// so keySort stops visiting it.
			List<IPlane> p = hashMap.get(o.getOldZ());
			p.remove(o);
			if(p.size() <=0){
				//如果起顺位没有东西，则表示移除Z顺位
				hashMap.remove(o.getOldZ());
				this.isUpdateSort = true;
			}
		}
		//如果要设为的顺位没有数组，则新建
		if(hashMap.get(z) == null){
			hashMap.put(z, new ArrayList<IPlane>());
			this.isUpdateSort = true;
		}
		o.z = z;
		hashMap.get(z).add(o);
		o.updateZ();
		this.updateKeyShort();
		
	};
	
	private void updateKeyShort(){
		if(this.isUpdateSort){
			// Sorted as Integer objects, which gives ascending numeric order.
			keySort = hashMap.keySet().toArray();
			Arrays.sort(keySort);
			this.isUpdateSort = false;
		}
	}
	
	/**
	 * 从容器里移除指定元素
	 * @param o
	 */
	public void Remove(IPlane o){
		// Only the list entry goes; the key and keySort stay even if the list becomes empty.
		hashMap.get(o.getOldZ()).remove(o);
	}
	
	public void RemoveAll(){
		// Sprites and fonts lose their bitmaps and are unlisted without dispose, viewports empty
		// themselves, and planes of any other type remain listed.
		for (int k = 0 ; k < keySort.length; k++){
			List<IPlane> list = hashMap.get(keySort[k]);
			for(int i = list.size()-1; i >=0; i--){
				IPlane p = list.get(i);
				if(p instanceof IViewport){
					IViewport v = (IViewport) p;
					//移除所有位图句柄
					v.RemoveAll();
					list.remove(i);
				}else if(p instanceof ISprite){
					ISprite s = (ISprite) p;
					s.disposeBitmap();
					list.remove(i);
				}else if(p instanceof IFont){
					IFont f = (IFont) p;
					f.disposeBitmap();
					list.remove(i);
				}
			}
		}
	}
	/**
	 * 按Z顺位更新容器中的元素
	 * @param gl
	 */
	public void update(GL10 gl){
		//需要考虑的地方，容器中的元素是否能在挤同一Z轴
		//需要考虑的地方，绘图在顺位时进行删除操作
		//需要考虑的地方，Z轴变化时，是否能实时更新元素绘图
		try{
			for (int k = 0 ; k < keySort.length; k++){
				List<IPlane> list = hashMap.get(keySort[k]);
				// Iterating backwards lets elements be removed during update without skipping the
				// next one.
				for(int i = list.size()-1; i >=0; i--){
					
					if(list.get(i) instanceof IViewport || list.get(i).viewport == null)
						try{
							// An exception from one plane is swallowed so the remaining planes
							// still update.
							list.get(i).update(gl);
						}catch(Exception e){
							
						}
				}
			}
		}catch(Exception e){
			
		}
	}
}
