/*
 * Builds a modal date-memory panel for one chapter: a fading mask, a centred background, a close
 * button and one bar per chapter entry. init must run before update, which polls the close button
 * and a touch-up on each bar. The last bar opens once the user's date record holds at least nine
 * mids; every other bar needs the entry's id found in that record and vipLevel of at least 9.
 * Opening an entry disposes the owning scene, this panel and the detail panel, sets both RV flags
 * and replaces IVal.scene with an SStory for that entry.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DMFrame;
import game.data.DTaskItem;
import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SStory;

import java.util.ArrayList;
import java.util.List;

//约会记录
public class MDateRember extends MBase{
	ISprite back,draw;
	List<ISprite>buttons;
	IButton close;
	ISprite mask;
	SBase scene;
	DMFrame.Chap chap;
	MDateDetail mDetail;
	//初始化
	public void init(SBase _scene,MDateDetail detail,DMFrame.Chap _chap){
		scene = _scene;
		mDetail = detail;
		chap = _chap;
		// The mask at z 1999 stays under back (2001), close (2002), the bars (2020+i) and draw
		// (2050), so the whole panel stacks above the dimmed scene.
		mask = RF.makerMask(1999);
		mask.fade(0.0f, 1.0f, 20);
		back = new ISprite(RF.loadBitmap("date/memory_back.png"));
		back.setZ(2001);
		back.setXY((IVal.GWidth-back.width)/2,(IVal.GHeight-back.height)/2);
		close = new IButton(RF.loadBitmap("date/date_cancel_0.png"),
				RF.loadBitmap("date/date_cancel_1.png"));
		close.setZ(2002);
		close.setX(430);
		close.setY(back.y+15);
		draw = new ISprite(IBitmap.CBitmap(back.width/2, 200));
		draw.setXY(240, back.y+50);
		draw.setZ(2050);
		buttons = new ArrayList<ISprite>();
		// With a null chap no bars are built, so update can only react to the close button.
		if(chap!=null){
			DTaskItem dat = RV.User.findDate(RV.User.choice, chap.index);
			Bitmap b1 = RF.loadBitmap("date/memory_bar1.png");
			Bitmap b2 = RF.loadBitmap("date/memory_bar2.png");
			Paint p = new Paint();
			p.setTextSize(16);
			for(int i=0;i<chap.list.size();i++){
				ISprite s = new ISprite(IBitmap.CBitmap(b1.getWidth(), b1.getHeight()));
				if(i==chap.list.size()-1)s.drawBitmap(b2, 0,0, false);
				else s.drawBitmap(b1, 0,0, false);
				DMFrame.data d = chap.list.get(i);
				String str;
				int w;
				//针对特典处理
				if(i==chap.list.size()-1 && dat.mids.length>=9)str = d.name;
				else if(dat.find(d.id))str = d.name;
				else str = "？？？？";
				// The width is measured at size 16, matching the \s[16] tag, so (s.width-w)/2
				// centres the text; a 300 px bar with 64 px of text starts at x 118.
				w = IFont.GetWidth(str,p);
				if(i==chap.list.size()-1)
					s.drawText(RF.getSColor2()+"\\s[16]"+str,(s.width-w)/2,15);
				else
					s.drawText(RF.getSColor()+"\\s[16]"+str,(s.width-w)/2,15);
				//添加
				s.x = back.x + 30;
				// Bars stack 55 px apart from back.y+85, so the third bar (i=2) sits at
				// back.y+195.
				s.y = back.y+85+55*i;
				s.setZ(2020+i);
				// The tag carries the entry so update can hand it to SStory without an index
				// lookup.
				s.tag = chap.list.get(i);
				buttons.add(s);
			}
		}
		rund = true;
	}
	//刷新
	@Override
	public boolean update(){
		if(!rund)return false;
		close.update();
		if(close.isClick()){
			dispose();
			return true;
		}
		for(int i=0;i<buttons.size();i++){
			if(buttons.get(i).isSelected() && IInput.OnTouchUp){
				// The record is fetched again on each touch, so it matches the user's state at the
				// moment of the click.
				DTaskItem dat = RV.User.findDate(RV.User.choice, chap.index);
				DMFrame.data d = (DMFrame.data)buttons.get(i).tag;
				if(i==buttons.size()-1){
					if(dat.mids.length>=9){
						// The scene and both panels are disposed before IVal.scene is replaced,
						// and the method returns at once.
						scene.dispose();
						dispose();
						mDetail.dispose();
						RV.isRember = true;
						RV.isDate = true;
						IVal.scene = new SStory(d);
						return true;
					}else{
						MainActivity.ShowToast("收集所有约会剧情后即可开启特典约会");
					}
				}else{
					if(dat.find(d.id)){
						if(RV.User.vipLevel>=9){
							scene.dispose();
							dispose();
							mDetail.dispose();
							RV.isRember = true;
							RV.isDate = true;
							IVal.scene = new SStory(d);
							return true;
						}else{
							MainActivity.ShowToast("贵宾9开启约会回忆功能（回忆不消耗约会次数，也不增加好感度）");
						}
					}else{
						MainActivity.ShowToast("还未收藏该约会");
					}
				}
			}
		}
		return true;
	}
	//释放
	public void dispose(){
		mask.disposeMin();
		back.dispose();
		close.dispose();
		for(int i=0;i<buttons.size();i++)buttons.get(i).dispose();
		buttons.clear();
		draw.dispose();
		// Clearing rund makes update return false from here on.
		rund = false;
	}
}
