/*
 * Script-facing registry of IAnim objects keyed by integer id. Frame bitmap ids are first
 * collected with putBitmap. initAnim resolves them from js.jbitmap.map into an IAnim, optionally
 * placed in a viewport from js.jViewPort.vpMap. getSanim publishes the anim's sprite under a
 * sprite id in js.jsprite.ispriteMap. The remaining methods forward to the IAnim stored for the
 * id.
 */
package weldavan.js;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import meltera.rt.IAnim;
import meltera.rt.IJs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class JAnim {

	IJs js;
	public JAnim(IJs inJs) {
		js = inJs;
		animMap = new HashMap<Integer, IAnim>();
		bitmaps =new HashMap<Integer, List<Integer>>();
		spriteIds = new HashMap<Integer, Integer>();
	}
	
	HashMap<Integer, IAnim> animMap;
	HashMap<Integer, List<Integer>> bitmaps;
	HashMap<Integer, Integer> spriteIds;
	
	/**
	 * Call order is frame order; the same bitmap id may be added more than once.
	 */
	public void putBitmap(int id,int bmpid){
		if(bitmaps.get(id) == null){
			List<Integer> bmpList = new ArrayList<Integer>();
			bmpList.add(bmpid);
			bitmaps.put(id, bmpList);
		}else{
			bitmaps.get(id).add(bmpid);
		}
	}
	
	/**
	 * Does nothing when no bitmaps were put for id. A vp of -1 means no viewport. Ids missing from
	 * jbitmap become null frames.
	 */
	public void initAnim(int id,int num,int z,int vp){
		if(bitmaps.get(id) == null){
			return ;
		}else{
			int len = bitmaps.get(id).size();
			List<Integer> temp = bitmaps.get(id);
			Bitmap[] bmp= new Bitmap[len];
			for(int i=0;i<len;i++){
				bmp[i] = js.jbitmap.map.get(temp.get(i));
			}
			IAnim tempAnim;
			if(vp == -1){
				tempAnim = new IAnim(bmp,z,null);
			}else{
				tempAnim = new IAnim(bmp,z,js.jViewPort.vpMap.get(vp));
			}
			animMap.put(id, tempAnim);
		}
	}
	
	public void getSanim(int id,int spid){
		// Records spid so dispose can drop the sprite entry later.
		js.jsprite.ispriteMap.put(spid, animMap.get(id).sanim);
		spriteIds.put(id, spid);
	}

	/**
	 * Also recycles every bitmap put for id and removes it from jbitmap, and forgets the id's
	 * bitmap list. disposeMin leaves those bitmaps in place. A bitmap put twice is recycled once.
	 */
	public void dispose(int id){
		js.jsprite.ispriteMap.remove(spriteIds.remove(id));
		animMap.get(id).dispose();
		animMap.remove(id);
		List<Integer> temp = bitmaps.remove(id);
		for(int i=0;i<temp.size();i++){
			if(js.jbitmap.map.get(temp.get(i)) != null){
				js.jbitmap.map.get(temp.get(i)).recycle();
				js.jbitmap.map.remove(temp.get(i));
			}
		}
	}
	
	/**
	 * These forwarders need an IAnim already built for id by initAnim.
	 */
	public void setPlaytimes(int id,int times){
		animMap.get(id).setPlaytimes(times);
	}
	
	public void setIndex(int id,int index){
		animMap.get(id).setIndex(index);
	}
	
	public void setX(int id,int X){
		animMap.get(id).sanim.x = X;
	}
	
	public void setY(int id,int Y){
		animMap.get(id).sanim.y = Y;
	}
	
	public void setIsLoop(int id,boolean loop){
		animMap.get(id).isLoop = loop;
	}
	
	public void setZ(int id,int Z){
		animMap.get(id).sanim.setZ(Z);
	}
	
	public void setSpeed(int id,int speed){
		animMap.get(id).setSpeed(speed);
	}
	
	public void statr(int id){
		animMap.get(id).statr();
	}
	
	public void stop(int id){
		animMap.get(id).stop();
	}
	
	public void pause(int id){
		animMap.get(id).pause();
	}
	
	public boolean isFinishd(int id){
		return animMap.get(id).isFinishd();
	}
	
	public void update(int id){
		animMap.get(id).update();
	}
	
	/**
	 * Frees the anim and its sprite entry, but keeps the spriteIds entry and the bitmap id list,
	 * so a later initAnim with the same id can rebuild from them.
	 */
	public void disposeMin(int id){
		animMap.get(id).disposeMin();
		js.jsprite.ispriteMap.remove(spriteIds.get(id));
		animMap.remove(id);
	}
}
