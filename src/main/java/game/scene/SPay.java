/*
 * The payment scene builds the shop buttons, a VIP progress header, a daily VIP gift sprite and a
 * slide-in VIP perk page, then drives them each frame from update(). start() must run before
 * update(), because update() uses the sprites, lists and lpay that start() creates. Tapping a
 * goods button either shows a toast when a card is already owned or hands the goods to LPay. The
 * VIP page, its dot row and its item icons share the index field. Swiping the page changes index,
 * and drawVip() repaints the page and rebuilds dayItems and shopItems for that level.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DGet;
import game.data.DPayGoods;
import game.data.DVip;
import game.logic.LActive;
import game.logic.LItem;
import game.logic.LPay;
import game.logic.LUser;
import game.logic.LVip;
import game.mini_other.MGet;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SPay extends SBase{
	IButton close,getPay;
	ISprite back,dayGet;
	Bitmap[] dayGetB;
	IScrollbar scrollbar;
	LVip vip;
	ISprite draw;
	
	IButton vipMsg;
	Bitmap[] vipB,vipPoint;
	
	ISprite vipdraw,pointT,point[];
	IButton[]pays;
	ISprite[]marks;
	IViewport viewport;
	
	MGet mGet;
	String colorCode;
	
	/**
	 * Icons for the VIP page at index. drawVip() disposes and refills both lists, and update()
	 * moves them along with vipdraw.
	 */
	List<LItem>dayItems,shopItems;
	
	boolean isShowVip,isStart,isStart2;
	int index;//vip页索引
	
	LPay lpay;
	
	@Override
	public void Init() {
		start();
	}

	public void start() {
		dayItems=new ArrayList<LItem>();
		shopItems=new ArrayList<LItem>();
		// Colour markup placed at the front of most drawVip() strings. Numbers inside them switch
		// to green and then back to this colour.
		isShowVip=false;colorCode="\\c[255,186,0]";
		back=new ISprite(RF.loadBitmap("pay/pay_bg.jpg"));
		close=new IButton(RF.loadBitmap("pay/pay_back_0.png"),RF.loadBitmap("pay/pay_back_1.png"));
		close.setZ(2);close.setX(10);close.setY(20);
		getPay=new IButton(RF.loadBitmap("pay/refresh_0.png"),RF.loadBitmap("pay/refresh_1.png"));
		getPay.setZ(2);getPay.setX(476);getPay.setY(20);
		
		dayGetB=new Bitmap[]{
			RF.loadBitmap("pay/pay_gift_1.png"),
			RF.loadBitmap("pay/pay_gift_0.png")
		};dayGet=new ISprite(RV.User.vipItemTimes==1?dayGetB[1]:dayGetB[0]);
		dayGet.x=270;dayGet.y=100;dayGet.setZ(3);
		// The jump loops only while vipItemTimes is 1. dayP stops it and swaps the bitmap once the
		// gift is claimed.
		if(RV.User.vipItemTimes==1){
			RF.SJump(dayGet);dayGet.actionLoop=true;
		}
		
		vipB=new Bitmap[]{
			RF.loadBitmap("pay/vipbuy_0.png"),RF.loadBitmap("pay/vipbuy_1.png"),
			RF.loadBitmap("pay/vipsp_0.png"),RF.loadBitmap("pay/vipsp_1.png")};
		vipMsg=new IButton(vipB[2],vipB[3]);
		vipMsg.setZ(4);vipMsg.setX(385);vipMsg.setY(115);
		
		scrollbar=new IScrollbar(RF.loadBitmap("pay/pay_bar_0.png"),
			RF.loadBitmap("pay/pay_bar_1.png"),0,100);scrollbar.setZ(5);
		scrollbar.setX(27);scrollbar.setY(163);
		
		// The header is created after the scrollbar because updateDraw() calls
		// scrollbar.setValue() and scrollbar.width().
		draw=new ISprite(IBitmap.CBitmap(500,100));draw.setZ(10);
		draw.x=20;draw.y=105;updateDraw();
		
		//viewport
		viewport=new IViewport(40,220,460,750);
		viewport.setZ(10);
		
		pays=new IButton[RV.payGoods.size()];
		marks=new ISprite[RV.payGoods.size()];
		
		Bitmap[]markB=new Bitmap[]{
			RF.loadBitmap("pay/mark_sp.png"),
			RF.loadBitmap("pay/mark_triple.png")
		};
		
		for(int i=0;i<RV.payGoods.size();i++){
			DPayGoods pay=RV.payGoods.get(i);
			// Buttons start 960 below their grid slot and slide up into it. For i=3 the target is
			// x 237, y 130, and the third argument grows by 2 per button (20, 22, 24...).
			IButton button=new IButton(RF.cacheBitmapA("goods_"+i),RF.cacheBitmapA("goods_"+i),"", viewport, false);
			button.setZ(i);button.setX(i%2*240);button.setY(960+i/2*120);
			button.setSlideTo(i%2*237,i/2*130, i*2+20);
			// Goods with groom 1 get the first mark, and others get the second only when
			// goodf[i-3] is 0. Otherwise marks[i] stays null, so every use checks for null.
			if(pay.groom==1){
				marks[i]=new ISprite(markB[0], viewport);
			}else{
				if(RV.User.goodf[i-3]==0)marks[i]=new ISprite(markB[1], viewport);
			}
			if(marks[i]!=null){
				marks[i].setZ(i+5);marks[i].x=i%2*240;marks[i].y=960+i/2*120;
				marks[i].slideTo(i%2*237, i/2*130, i*2+20);
			}
			button.tag=pay;pays[i]=button;
		}
		
		index=RV.User.vipLevel;
		//draw vip
		vipdraw=new ISprite(IBitmap.CBitmap(502, 600), viewport);
		vipdraw.y=-960;
		
		//vippoint
		point=new ISprite[RV.vips.size()];
		for(int i=0;i<point.length;i++){
			point[i]=new ISprite(RF.loadBitmap("pay/pay_point_0.png"), viewport);
			point[i].y=-960;point[i].x=110+i*18;
		}
		
		pointT=new ISprite(RF.loadBitmap("pay/pay_point_1.png"), viewport);
		pointT.y=-960;pointT.x=110+index*18;
		
		lpay=new LPay(RV.activity);
		
		mGet=new MGet();
	}
	
	public void updateDraw(){
		// The old LVip is disposed before a new one is built for the current level, so repeated
		// redraws do not stack badges.
		if(vip!=null){vip.dispose();vip=null;}
		vip=new LVip(RV.User.vipLevel,190,120,1);
		draw.clearBitmap();
		draw.drawText("\\s[13]\\c[254,241,196]客服QQ：" + RV.serverCof.qq, 365, 60);
		String Str="";
		int showLv=RV.User.vipLevel;
		// Below the top level, the text shows next cost minus current cost with a literal "0"
		// appended. A next cost of 30 and a cost of 12 show "180". The bar is filled as cost out
		// of next cost.
		if(showLv<RV.vips.size()-1){
			Str="再充值"+(RV.vips.get(showLv+1).cost-RV.User.cost)+"0钻石即可到贵宾"+(showLv+1);
			int value=RV.User.cost;
			int MaxValue=RV.vips.get(showLv+1).cost;
			scrollbar.setValue(value, MaxValue);
		}else{
			Str="您已是顶级贵宾";scrollbar.setValue(100, 100);
		}
		Paint p=new Paint();p.setTextSize(13.0f);
		int w=IFont.GetWidth(Str, p);
		// Centres the text under the bar. GetWidth measures with a 13px Paint to match the \s[13]
		// markup.
		draw.drawText(
				"\\s[13]\\c[254,241,196]"+Str,
				(scrollbar.width()-w)/2+7, 62);
		
		draw.updateBitmap();
	}
	
	@Override
	public void update() {
		// Touch handling and an open MGet popup take the frame first, so the rest of the scene
		// ignores input while they are active.
		if(RF.updateTouch())return;
		if(mGet.update())return;

		// RV.isPay is a one-shot flag, set here by findPay, that triggers one header redraw.
		if(RV.isPay){
			RV.isPay=false;
			updateDraw();
		}
		
		if(dayGet.isSelected()){
			if(IInput.OnTouchUp){
				if(RV.User.vipItemTimes==1){
					RV.rTask.SetMainEvent(dayP);
				}
				// A touch-up on the gift returns even when nothing is claimable, so the same touch
				// cannot reach the buttons below.
				return;
			}
		}
		
		getPay.update();
		if(getPay.isClick()){
			RV.rTask.SetMainEvent(findPay);return;
		}
		
		close.update();
		if(close.isClick()){
			// Return at once after dispose(), so the rest of update() never touches disposed
			// sprites.
			dispose();IVal.scene=new SMain();
			return;
		}
		
		scrollbar.update();
		vipMsg.update();
		if(vipMsg.isClick()){
			isShowVip=!isShowVip;
			vipMsg.setBitmap(vipB[isShowVip?0:2], vipB[isShowVip?1:3], false);
			vipdraw.slideTo(0, isShowVip?0:-960, 10);
			pointT.slideTo(95+index*18, isShowVip?630:-960, 20);
			for(int i=0;i<point.length;i++)point[i].slideTo(95+i*18, isShowVip?630:-960, 20);

			// Showing the page pushes the shop grid 960 down, and hiding it slides the grid back.
			for(int i=0;i<pays.length;i++){
				pays[i].setSlideTo(i%2*237, 
						i/2*130+(isShowVip?960:0), i*2+20);
				if(marks[i]!=null){
					marks[i].slideTo(i%2*237, 
							i/2*130+(isShowVip?960:0), i*2+20);
				}
			}
			
			int a=0;
			for(LItem lt:dayItems){
				lt.slideTo(5+a*77, isShowVip?190:-960, 20);
				a++;
			}
			
			a=0;
			for(LItem lt:shopItems){
				lt.slideTo(5+a*77, isShowVip?500:-960, 20);
				a++;
			}
			
			if(isShowVip)drawVip();
		}
		
		for(IButton button:pays){
			button.update();
			if(button.isClick()){
				DPayGoods dp=(DPayGoods)button.tag;
				// A card counts as owned while mCard is greater than RV.time minus 2592000.
				// mCardMin works the same way, and mCardAllL only needs to be positive. Owned
				// cards show a toast instead of starting a purchase.
				if(dp.id==1 && RV.User.mCard- 
						(int)(RV.time-2592000L)>0){
					MainActivity.ShowToast("已购买大月卡");
				}else if(dp.id==2 && RV.User.mCardMin- 
						(int)(RV.time-2592000L)>0){
					MainActivity.ShowToast("已购买小月卡");
				}else if(dp.id==3 && RV.User.mCardAllL>0){
					MainActivity.ShowToast("已购买终生卡");
				}else{
					lpay.pay(dp);
				}
			}
		}
		
		if(isShowVip){
			if(IInput.OnTouchMove){
				// Adds only the movement since the last frame, because TouchDX is reset to TouchX
				// below. Items follow the page at 5 + page x + 77 per slot.
				vipdraw.x=vipdraw.x+(int)(IInput.TouchX- IInput.TouchDX);
				
				int a=0;
				for(LItem lt:dayItems){
					lt.setXY(5+vipdraw.x+ a*77,lt.item.y);
					a++;
				}
				a=0;
				for(LItem lt:shopItems){
					lt.setXY(5+vipdraw.x+ a*77,lt.item.y);
					a++;
				}
				
				IInput.TouchDX=IInput.TouchX;
			}
			
			if(IInput.OnTouchUp){
				// A drag of less than 200 either way snaps the page and icons back instead of
				// turning the page.
				if(vipdraw.x>-200 && vipdraw.x<200){//不翻页
					vipdraw.slideTo(0, 0, 20);
					
					int a=0;
					for(LItem lt:dayItems){
						lt.slideTo(5+a*77, 225, 20);
						a++;
					}
					
					a=0;
					for(LItem lt:shopItems){
						lt.slideTo(5+a*77, 515, 20);
						a++;
					}
				}else{
					int a=0;
					// A drag to the right steps back one level and a drag to the left steps
					// forward. Each side queues a move, wait and move sequence on the page and new
					// paths for the icons.
					if(vipdraw.x>0){
						index--;vipdraw.addAction(IPlane.action.move, 480.0f, 0,10.0f);
						vipdraw.addAction(IPlane.action.wait,5.0f);
						vipdraw.addAction(IPlane.action.move, -480.0f,0, 0,0, 20.0f);
						a=0;
						for(LItem lt:dayItems){
							lt.addAction(IPlane.action.move, 545+a*77, 175.0f,10f);
							a++;
						}
						a=0;
						for(LItem lt:shopItems){
							lt.addAction(IPlane.action.move, 545+a*77, 465.0f,10f);
							a++;
						}
					}else{
						index++;vipdraw.addAction(IPlane.action.move,-480.0f, 0, 10.0f);
						vipdraw.addAction(IPlane.action.wait,5.0f);
						vipdraw.addAction(IPlane.action.move, 480.0f,0,0,0,20.0f);
						for(LItem lt:dayItems){
							lt.addAction(IPlane.action.move,-540, 175.0f, 5+a*77, 175.0f,175.0f,20f);
							a++;
						}
						a=0;
						for(LItem lt:shopItems){
							lt.addAction(IPlane.action.move,-540, 465.0f, 5+a*77, 465.0f,465.0f,20f);
							a++;
						}
					}
					// Index wraps around. With 5 levels, stepping back from 0 gives -1, which
					// becomes 4.
					if(index<0)index=point.length-1;
					else if(index>=point.length)index=0;
					drawVip();
				}
				
				// Places the marker on the dot for index. The dots slide to 95 + i*18.
				pointT.x=95+index*18;
			}
		}
		
		
		// Icons are updated every frame so their queued slide, move and fade actions keep playing.
		for(int i=0;i<dayItems.size();i++)dayItems.get(i).update();
		for(int i=0;i<shopItems.size();i++)shopItems.get(i).update();
	}

	@Override
	public void dispose() {
		close.dispose();
		vip.dispose();back.dispose();getPay.dispose();
		dayGet.dispose();dayGetB[0].recycle();dayGetB[1].recycle();dayGetB=null;
		vipMsg.dispose();vipB=null;
		scrollbar.dispose();draw.dispose();
		
		pointT.dispose();
		
		vipdraw.dispose();
		
		for(int i=0;i<point.length;i++)point[i].dispose();
		// Buttons are released with disposeMin(), not dispose().
		for(IButton button:pays)button.disposeMin();
		for(int i=0;i<marks.length;i++)if(marks[i]!=null)marks[i].dispose();
		marks=null;
		
		for(int i=0;i<dayItems.size();i++)dayItems.get(i).dispose();
		for(int i=0;i<shopItems.size();i++)shopItems.get(i).dispose();
		dayItems.clear();shopItems.clear();
		viewport.dispose();
	}
	
	public void drawVip(){
		// This local DVip is separate from the LVip field of the same name.
		DVip vip=RV.vips.get(index);
		vipdraw.clearBitmap();
		
		//vip
		vipdraw.drawBitmap(RF.loadBitmap("pay/vsp_text.png"), 0, 30, true);
		Bitmap vipLogo=RF.loadBitmap("vip/vip"+vip.level+".png");
		vipdraw.drawBitmap(vipLogo, 220, 0, true);
		
		//cost
		String ss="充值"+vip.cost+"0钻石获得贵宾"+vip.level;
		// 502 is the width of the vipdraw bitmap, so (width - w) / 2 centres each line on the
		// page.
		int width=502;
		Paint p=new Paint();p.setTextSize(14.0f);
		int w=IFont.GetWidth(ss, p);
		vipdraw.drawText(colorCode+"\\s[14]"+ss, (width-w)/2, 50);
		
		//msg
		p.setTextSize(16.0f);
		w=IFont.GetWidth(vip.msg, p);
		vipdraw.drawText(colorCode+"\\s[16]"+vip.msg, (width-w)/2, 135);
		
		//perks
		ss="可兑换体力\\c[40,221,31]"+vip.energy+colorCode+"次";
		vipdraw.drawText(colorCode+"\\s[15]"+ss, 70, 365);
		ss="可兑换金币\\c[40,221,31]"+vip.money+colorCode+"次";
		vipdraw.drawText(colorCode+"\\s[15]"+ss, 250, 365);
		ss="时尚阶梯可刷新\\c[40,221,31]"+vip.show+colorCode+"次";
		vipdraw.drawText(colorCode+"\\s[15]"+ss, 70, 385);
		ss="练习免费时间\\c[40,221,31]"+vip.test+colorCode+"%";
		vipdraw.drawText(colorCode+"\\s[15]"+ss, 250, 385);
		ss="可同时接受通告\\c[40,221,31]"+vip.task+colorCode+"则";
		vipdraw.drawText(colorCode+"\\s[15]"+ss, 70, 405);
		ss="每天可约会\\c[40,221,31]"+vip.date+colorCode+"次";
		vipdraw.drawText(colorCode+"\\s[15]"+ss, 250, 405);
		ss="每"+"\\c[40,221,31]"+vip.tl+colorCode+"分钟恢复一点体力";
		vipdraw.drawText(colorCode+"\\s[15]"+ss, 70, 425);
		
		vipdraw.updateBitmap();
		
		//draw Item
		for(int i=0;i<dayItems.size();i++)dayItems.get(i).dispose();
		dayItems.clear();
		
		for(int i=0;i<shopItems.size();i++)shopItems.get(i).dispose();
		shopItems.clear();
		
		//add Item
		int a=0;
		LItem li;
		for(game.data.DGet.item it:vip.day.list){
			// When the page is hidden, icons are placed 800 higher, out of view. Each starts
			// transparent, waits 20, then fades from 0 to 1 over 20.
			li=new LItem(it.id, it.type, 5+a*77, 225+(isShowVip?0:-800), 2+a, viewport);
			if(it.num>0)li.drawNum(it.num);
			li.opacity(0);li.addAction(IPlane.action.wait, 20.0f);
			li.addAction(IPlane.action.fade,0.0f, 1.0f,20.0f);
			dayItems.add(li);a++;
		}
		a=0;
		for(game.data.DGet.item it:vip.shop.list){
			li=new LItem(it.id, it.type, 5+a*77, 515+(isShowVip?0:-800),2+a, viewport);
			if(it.num>0)li.drawNum(it.num);
			li.opacity(0);li.addAction(IPlane.action.wait, 20.0f);
			li.addAction(IPlane.action.fade,0.0f, 1.0f,20.0f);
			shopItems.add(li);a++;
		}
	}
	
	
	/**
	 * SEvent keeps the LActive.payDay() result in get for EEvent. A null result leaves the gift
	 * sprite unchanged and shows no popup.
	 */
	RT.Event dayP=new RT.Event(){
		DGet get;
		@Override
		public boolean SEvent() {
			get=LActive.payDay();
			return false;
		}

		@Override
		public boolean EEvent() {
			if(get!=null){
				mGet.init(get,"每日贵宾礼包领取成功");
				dayGet.setBitmap(dayGetB[0]);dayGet.actionLoop=false;
			}
			return false;
		}
	};
	
	//找回订单
	RT.Event findPay=new RT.Event(){
		// SEvent stores the LUser.findPay() result, and EEvent reports it. On success EEvent sets
		// RV.isPay so the next update() redraws the header. It also clears the save's findPay flag
		// and saves.
		boolean found;
		@Override
		public boolean SEvent() {
			found=LUser.findPay();
			return false;
		}

		@Override
		public boolean EEvent() {
			if(found){
				MainActivity.ShowToast("订单查询成功，充值内容已到账");
				RV.isPay=true;
				RV.save.findPay=false;
				RV.save.Save();
			}
			return false;
		}
	};
}
