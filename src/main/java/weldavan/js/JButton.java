/*
 * Script-facing registry of IButton objects keyed by integer id. useBmpid1 and useBmpid2 remember
 * which jbitmap ids each button uses, so dispose can recycle them. The init methods build a button
 * from bitmaps in js.jbitmap, dispose any button already under the id, then record the ids.
 * getSprite and getText publish the button's sprites into js.jsprite.ispriteMap. The remaining
 * methods forward to the stored button.
 */
package weldavan.js;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import meltera.root.shape.IPlane;
import meltera.rt.IButton;
import meltera.rt.IJs;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class JButton {

	WebView view;
	/**
	 * Bitmap ids of each button, by button id: those it was made from, or last given by setBitmap.
	 */
	HashMap<Integer,Integer> useBmpid1;
	HashMap<Integer,Integer> useBmpid2;
	IJs js;
	/**
	 * Buttons by script id; the forwarding methods need an entry for the id.
	 */
	HashMap<Integer,IButton> buttonMap;
	public JButton(IJs js){
		view = js.web;
		this.js = js;
		buttonMap = new HashMap<Integer, IButton>();
		useBmpid1 = new HashMap<Integer, Integer>();
		useBmpid2 = new HashMap<Integer, Integer>();
	}
	
	public void setBitmap(int id,int bmpid1,int bmpid2,boolean dispose){
		// The new bitmaps and the dispose flag are handed to the button first; the old ids are
		// still recorded while the recycling below runs.
		buttonMap.get(id).setBitmap(js.jbitmap.getBitmap(bmpid1), js.jbitmap.getBitmap(bmpid2),dispose);
		// Recycles the button's old bitmaps, then records bmpid1 and bmpid2 as its own. Ids no
		// longer in the map are skipped.
		if(dispose){
			if(js.jbitmap.map.get(useBmpid1.get(id))!= null){
				js.jbitmap.map.get(useBmpid1.get(id)).recycle();
				js.jbitmap.map.remove(useBmpid1.get(id));
			}
			if(js.jbitmap.map.get(useBmpid2.get(id))!= null){
				js.jbitmap.map.get(useBmpid2.get(id)).recycle();
				js.jbitmap.map.remove(useBmpid2.get(id));
			}
		}
		useBmpid1.put(id, bmpid1);
		useBmpid2.put(id, bmpid2);
	}
	
	public void exchange(int id){
		buttonMap.get(id).exchange();
	}
	
	public void drawTitle1(int id,String str){
		buttonMap.get(id).drawTitle(str);
	}
	
	public void drawTitle2(int id,String string,int x,int y){
		buttonMap.get(id).drawTitle(string, x, y);
	}
	
	/**
	 * Lets sprite calls made with spid act on the button's sprite.
	 */
	public void getSprite(int id,int spid){
		js.jsprite.ispriteMap.put(spid, buttonMap.get(id).getSprite());
	}
	
	public void getText(int id,int spid){
		js.jsprite.ispriteMap.put(spid, buttonMap.get(id).getText());
	}
	
	public boolean getEnable(int id){
		return buttonMap.get(id).getEnable();
	}
	
	public void setEnable(int id,boolean enable){
		buttonMap.get(id).setEnable(enable);
	}
	
	/**
	 * This bitmap id is not recorded, so dispose does not recycle it.
	 */
	public void setEnableBitmap(int id, int bmpid){
		buttonMap.get(id).setEnableBitmap(js.jbitmap.map.get(bmpid));
	}
	
	
	/**
	 * The new button is built before any old one under id is disposed; the old button's bitmaps
	 * stay in jbitmap.
	 */
	public void initButton(int id,int bitmap1,int bitmap2){
		IButton temp = new IButton(js.jbitmap.map.get(bitmap1),js.jbitmap.map.get(bitmap2));
		if(buttonMap.get(id) != null){
			buttonMap.get(id).dispose();
			buttonMap.remove(id);
		}
		buttonMap.put(id, temp);
		useBmpid1.put(id, bitmap1);
		useBmpid2.put(id, bitmap2);
	}

	public void initButtonWithViewport(int id,int bitmap1,int bitmap2,String string,int vpid,boolean isNeedDraw){
		// A vpid of -1 means no viewport; both branches differ only in the viewport passed.
		if(vpid == -1){
			IButton temp = new IButton(js.jbitmap.map.get(bitmap1),js.jbitmap.map.get(bitmap2),string,null,isNeedDraw);
			if(buttonMap.get(id) != null){
				buttonMap.get(id).dispose();
				buttonMap.remove(id);
			}
			buttonMap.put(id, temp);
			useBmpid1.put(id, bitmap1);
			useBmpid2.put(id, bitmap2);
		}else{
			IButton temp = new IButton(js.jbitmap.map.get(bitmap1),js.jbitmap.map.get(bitmap2),string,js.jViewPort.vpMap.get(vpid),isNeedDraw);
			if(buttonMap.get(id) != null){
				buttonMap.get(id).dispose();
				buttonMap.remove(id);
			}
			buttonMap.put(id, temp);
			useBmpid1.put(id, bitmap1);
			useBmpid2.put(id, bitmap2);
		}
	}
	

	// 加入一组innAction方法
	
	public void setActionFade(int id,float opend,int farme){
		// Each action setter maps to one IPlane.action kind with its end values and frame count.
		buttonMap.get(id).setAction(IPlane.action.fade, opend, farme);
	}
	public void setActionMove(int id,int endX,int endY,int farme){
		buttonMap.get(id).setAction(IPlane.action.move, endX, endY, farme);
	}
	public void setActionScale(int id,float endZoomX,float endZoomY,int farme){
		buttonMap.get(id).setAction(IPlane.action.zoom, endZoomX, endZoomY, farme);
	}
	public void setActionWait(int id,int farme){
		buttonMap.get(id).setAction(IPlane.action.wait, farme);
	}
	public void setActionRotate(int id,int endAngle,int farme){
		buttonMap.get(id).setAction(IPlane.action.rotate, endAngle, farme);
	}
	

	public void setX(int id,int x){
		buttonMap.get(id).setX(x);
	}
	
	public void setY(int id,int y){
		buttonMap.get(id).setY(y);
	}
	
	public void setZ(int id,int z){
		buttonMap.get(id).setZ(z);
	}
	
	public void setZoomX(int id,float zoomX){
		buttonMap.get(id).setZoomX(zoomX);
	}
	
	public void setZoomY(int id,float zoomY){
		buttonMap.get(id).setZoomY(zoomY);
	}

	public void setVisible(int id,boolean visible){
		buttonMap.get(id).setVisible(visible);
	}
	public void setSlide(int id,int sx,int sy,int ex,int ey,int farme){
		buttonMap.get(id).setSlide(sx, sy, ex, ey, farme);
	}
	
	public void setSlideTo(int id,int ex,int ey,int farme){
		buttonMap.get(id).setSlideTo(ex, ey, farme);
	}
	
	public void setScale(int id,float szoomX,float szoomY,float ezoomX,float ezoomY,int farme){
		buttonMap.get(id).setScale(szoomX, szoomY, ezoomX, ezoomY, farme);
	}
	
	public void setScaleto(int id,float zx,float zy,int frame){
		buttonMap.get(id).setScaleTo(zx, zy, frame);
	}
	
	public void setFade(int id,float sp,float op,int farme){
		buttonMap.get(id).setFade(sp, op, farme);
	}
	
	public void setFadeTo(int id,float op,int farme){
		buttonMap.get(id).setFadeTo(op, farme);
	}
	
	public void setOpactiy(int id,float op){
		buttonMap.get(id).setOpactiy(op);
	}

	public int getWidth(int id){
		return buttonMap.get(id).width();
	}
	
	public int getHeight(int id){
		return buttonMap.get(id).height();
	}
	
	public boolean update(int id){
		// Returns IButton.update's result unchanged.
		return buttonMap.get(id).update();
	}
	
	public boolean isClickMove(int id){
		return buttonMap.get(id).isClickMove();
	}
	
	public boolean isClick(int id){
		return buttonMap.get(id).isClick();
	}
	
	public boolean isSelected(int id){
		return buttonMap.get(id).isSelected();
	}
	
	public void dispose(int id){
		// Removes the button first; its recorded bitmap ids stay in useBmpid1 and useBmpid2 after
		// recycling.
		buttonMap.get(id).dispose();
		buttonMap.remove(id);
		
		// Recycles this button's own bitmaps. Ids no longer in the map are skipped.
		if(js.jbitmap.map.get(useBmpid1.get(id))!= null){
			js.jbitmap.map.get(useBmpid1.get(id)).recycle();
			js.jbitmap.map.remove(useBmpid1.get(id));
		}
		if(js.jbitmap.map.get(useBmpid2.get(id))!= null){
			js.jbitmap.map.get(useBmpid2.get(id)).recycle();
			js.jbitmap.map.remove(useBmpid2.get(id));
		}
	}
	public void disposeMin(int id){
		// Frees only the button; its bitmaps stay in jbitmap and its ids stay recorded.
		buttonMap.get(id).dispose();
		buttonMap.remove(id);
	}
	
	public boolean isDown(int id){
		return buttonMap.get(id).isDown();
	}
	
	public void setActionLoop(int id,boolean loop){
		// Passes the loop flag to setActLoop for the button's action sequence.
		buttonMap.get(id).setActLoop(loop);
	}
}
