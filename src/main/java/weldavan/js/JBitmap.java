/*
 * Holds Bitmaps by integer id for script calls. createBitmap and loadBitmap recycle any bitmap
 * already under the id before storing the new one. The public map is also read and changed
 * directly by JAnim and JButton.
 */
package weldavan.js;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebView;

import meltera.rt.IBitmap;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class JBitmap {
	WebView view;
	public JBitmap(WebView v){
		view = v;
		map= new HashMap<Integer, Bitmap>();
	}
	
	public HashMap<Integer, Bitmap> map;
	
	public Bitmap getBitmap(int id){
		return map.get(id);
	}
	
	public void createBitmap(int id,int Wight,int height){
		
		// Recycles the previous bitmap so replacing an id does not keep its pixels alive.
		if(map.get(id)!= null){
			map.get(id).recycle();
			map.remove(id);
		}
		Bitmap bmp = IBitmap.CBitmap(Wight, height);
		map.put(id, bmp);
	}
	
	/**
	 * type: 0 assets, 1 sd卡
	 */
	public String loadBitmap(int id,String path,int type){
		if(map.get(id)!= null){
			map.get(id).recycle();
			map.remove(id);
		}
		
		Bitmap bmp = null;
		if(type==0){
			bmp = IBitmap.ABitmap(path);
		}else if(type == 1){
			bmp = IBitmap.SDBitmap(path);
		}
		map.put(id, bmp);
		// Reports the loaded size as "width,height"; a 320 by 240 image gives "320,240".
		return bmp.getWidth() + "," + bmp.getHeight();
	}
	
	public int getBitmapWight(int bmpid){
		return map.get(bmpid).getWidth();
	}
	
	public int getBitmapHeight(int bmpid){
		return map.get(bmpid).getHeight();
	}
	
	public void dispose(int id){
		if(map.get(id)!= null){
			map.get(id).recycle();
			map.remove(id);
		}
	}
}
