/*
 * Builds and runs the main hub screen. Init loads the background, the top resource bar, the player
 * status panel, the feature buttons, the clouds, the orbiting light and the pop-up panels. update
 * runs once per frame: it animates these, routes touches, and leaves the scene by disposing it and
 * assigning a new scene to IVal.scene. Pop-up panels get first claim on each frame, and when one
 * of them reports it handled the frame, the rest is skipped. A level-gated unlock sequence uses
 * RV.save.kq as an index into kqs to reveal six buttons in order with a fly-in animation. Pay-item
 * images are rendered into the bitmap cache on the first entry.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IParticle;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DPayGoods;
import game.logic.LActive;
import game.logic.LTitle;
import game.logic.LTv;
import game.logic.LVip;
import game.mini_main.MDFirstPay;
import game.mini_main.MFirstPay;
import game.mini_main.MLetter;
import game.mini_main.MPractice;
import game.mini_main.MRank;
import game.mini_main.MSeven;
import game.mini_main.MShare;
import game.mini_main.MSign;
import game.mini_main.MTask;
import game.mini_other.MMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SMain  extends SBase {
	IViewport mainView;
	ISprite back;
	ISprite top;
	ISprite draw;
	ISprite status;
	ISprite face;
	ISprite lvDraw;
	LVip vip;
	LTitle title;
	IFont num;
	ISprite[]cloud;
	IScrollbar exp;
	ISprite light;
	IParticle lightP;
	LTv lTv;
	MMessageBox messageBox;
	int dayNow;
	MPractice mPractice;
	MSeven mSeven;
	MFirstPay mPay;
	MDFirstPay mdPay;
	MSign mSign;
	MLetter mLetter;
	MTask mTask;
	MShare mShare;
	List<ISprite>points;
	int[]labaTime;
	String[] equipStr;
	/**
	 * SEvent runs the exchange with the current exchangeType and keeps the result. EEvent shows
	 * the success toast only if that exchange succeeded. exchangeType must therefore be set before
	 * SetMainEvent queues this event, which update does.
	 */
	RT.Event exchange=new RT.Event() {
		boolean exchanged=false;
		@Override
		public boolean SEvent(){
			exchanged=LActive.exchange(exchangeType);
			return false;
		}
		@Override
		public boolean EEvent(){
			if (exchanged){
				MainActivity.ShowToast("兑换成功");
			}
			return false;
		}
	};
	int exchangeType; 
	
	List<IButton>buttons;
	@Override
	public void Init() {
		angle=0;
		angleT=1;
		// Above level 10, or in debug builds, teach slot 0 is set to -1 and persisted at once.
		if (RV.User.level>10||IVal.DEBUG){
			RV.save.teachIndex[0]=-1;
			RV.save.Save();
		}
		IAudio.StartBGM("music/mainbgm.mp3",RV.save.music*80);
		labaTime=new int[]{0,300,600,1200,3600,7200};
		back=new ISprite(RF.loadBitmap("main/main_bg.jpg"));
		mainView=new IViewport(0, 0, back.width, back.height);
		mainView.setZ(2);
		buttons=new ArrayList<IButton>();
		top=new ISprite(RF.loadBitmap("main/topres_back.png"));
		top.setZ(3);
		// Full-width, 300-pixel-high canvas at z 100 that updateDraw repaints with the resource,
		// level, name and experience text.
		draw=new ISprite(IBitmap.CBitmap(IVal.GWidth, 300));
		draw.setZ(100);
		status=new ISprite(RF.loadBitmap("main/mine_back.png"));
		status.setZ(4);
		status.y=top.height+5;
		face=new ISprite(RF.userFace(1));
		face.setZ(8);
		face.y=top.height+17;
		face.x=10;
		lvDraw=new ISprite(RF.loadBitmap("main/lv_back.png"));
		lvDraw.setZ(9);
		lvDraw.y=top.height+15;
		lvDraw.x=9;
		vip=new LVip(RV.User.vipLevel, 120, face.y+4, 20);
		title=new LTitle(RV.User.title, 120, face.y+33, 20);
		num=new IFont(RF.loadBitmap("main/number.png"));
		exp=new IScrollbar(RF.loadBitmap("main/exp_bar_0.png"),
				RF.loadBitmap("main/exp_bar_1.png"),RV.User.expNow,
				RV.User.expMax);
			exp.setX(9);
			exp.setY(face.y+107);
			exp.setZ(10);
		points=new ArrayList<ISprite>();
		// The three top-bar buttons sit at y 4 and carry the tags that buttonsUpdate and
		// updateJump match on.
		makeMainButton("main/add", 144, 4, 10, "gem", null);
		makeMainButton("main/add", 320, 4, 10, "money", null);
		makeMainButton("main/add", 500, 4, 10, "energy", null);
		makeFButton("main/1", 87, 190, 50, "activity", false);
		makeFButton("main/2", 8, 190, 50, "letter", false);
		makeFButton("main/3", 229, 190, 50, "task", false);
		makeFButton("main/4", 8, 270, 51, "fpay", false);
		makeFButton("main/5", 160, 190, 50, "sgin", false);
		makeFButton("main/6", 383, 55, 50, "daypay", false);
		makeFButton("main/7", 464, 55, 50, "pay", false);
		makeFButton("main/8", 310, 135, 51, "sday", false);
		makeFButton("main/9", 467, 135, 51, "show", false);
		makeFButton("main/11", 310, 55, 50, "rank", false);
		makeFButton("main/12", 396, 135, 51, "zhubao", false);
		makeFButton("main/10", 464, 680, 51, "hi", false);
		makeFButton("main/13", 464, 760, 50, "bag", false);
		makeFButton("main/14", 470, 840, 52, "equip", false);
		makeFButton("main/15", 383, 840, 52, "study", false);
		makeFButton("main/23", 383, 765, 53, "share", false);
		
		// Only the isMove buttons add a dot sprite, so call order fixes the points indexes: date
		// 0, store 1, notice 2, tshop 3, pvp 4. updateJump reads these by index, so reordering
		// these calls changes which dot each check controls.
		makeFButton("main/18", 153, 540, 15, "date", true);
		makeFButton("main/16", 240, 320, 10, "store", true);
		makeFButton("main/19", 30, 290, 13, "notice", true);
		makeFButton("main/21", 30, 765, 13, "mission", false);
		makeFButton("main/17", 330, 500, 14, "tshop", true);
		makeFButton("main/20", -30, 520, 14, "pvp", true);
		
		light=new ISprite(RF.loadBitmap("main/main_point.png"));
		light.setZ(20);
		lightP=new IParticle(new Bitmap[]{RF.loadBitmap("main/littlepoint.png")}, 20, 20, 1, null);
		lightP.line=20;
		lightP.radii=20;
		lightP.setZ(20);
		
		Bitmap cloudBmp=RF.loadBitmap("main/cloud.png");
		cloud=new ISprite[2];
		for (int i = 0; i < cloud.length; i++) {
			cloud[i]=new ISprite(cloudBmp);
			cloud[i].setZ(2);
			// The two clouds start 1260 apart, at x 0 and 1260, so one follows the other as both
			// scroll left.
			cloud[i].x=i*1260;
			cloud[i].y=150;
		}
		lTv=new LTv();
		loadPayItem();
		dayNow=RF.getDay();
		mSeven=new MSeven();
		mPay=new MFirstPay();
		mSign=new MSign();
		mdPay=new MDFirstPay();
		mPractice=new MPractice();
		mLetter=new MLetter();
		mTask=new MTask();
		messageBox=new MMessageBox();
		mShare=new MShare();
		// Starting at 0 makes the first update refresh the counters and jump effects immediately.
		drawtime=0;
		kqBack=new ISprite(IBitmap.CBitmap(163, 58));
		kqBack.x=130;
		kqBack.y=860;
		kqBack.setZ(10);
		// addKqs looks buttons up by tag, so it must run after all buttons exist. updateKq reads
		// kqs, so it must follow addKqs.
		addKqs();
		updateKq();
		// Each threshold matches a position in kqs: a button becomes visible once RV.save.kq has
		// passed its index. For example, study is entry 0 and shows when kq >= 1.
		fb("study").setVisible(RV.save.kq >= 1);
		fb("sgin").setVisible(RV.save.kq >= 2);
		fb("zhubao").setVisible(RV.save.kq >= 3);
		fb("show").setVisible(RV.save.kq >= 4);
		fb("hi").setVisible(RV.save.kq >= 5);
		fb("task").setVisible(RV.save.kq >= 6);
		
		// Each active tutorial step registers a hint task that points at the button the player
		// should press.
		if (RF.isTeach(0, 1)){
			RV.teach.addTask(RV.User.name,"点击\\c[255,0,0]开始星途\\c[255,255,255]来看看是谁发过来的短信吧~", fb("mission"));
		}
		if (RF.isTeach(0, 16)){
			RV.teach.addTask("李老师","点击\\c[255,0,0]“商城”\\c[255,255,255]。", fb("store"));
		}
		if (RF.isTeach(0, 24)){
			RV.teach.addTask("李老师","点击\\c[255,0,0]“人物”\\c[255,255,255]。", fb("equip"));
		}
		if (RF.isTeach(0, 30)){
			RV.teach.addTask("李老师","现在就要教你如何与人比拼啦~点击开始星途。", fb("mission"));
		}
	}
	/**
	 * Linear search over buttons that returns the first button with a matching tag, or null. Init
	 * gives each button a distinct tag.
	 */
	public IButton fb(String tag){
		for (IButton iButton : buttons) {
			if (iButton.tag.equals(tag)){
				return iButton;
			}
		}
		return null;
	}
	@Override
	public void dispose() {
		top.dispose();
		back.dispose();
		draw.dispose();
		num.dispose();
		mainView.dispose();
		for (IButton iButton : buttons) {
			iButton.dispose();
		}
		buttons.clear();
		vip.dispose();
		title.dispose();
		status.dispose();
		face.dispose();
		lTv.dispose();
		lvDraw.dispose();
		exp.dispose();
		light.dispose();
		lightP.dispose();
		for (int i = 0; i < cloud.length; i++) {
			cloud[i].dispose();
		}
		for (int i = 0; i < points.size(); i++) {
			points.get(i).dispose();
		}
		points.clear();
		kqBack.dispose();
		if (kqItem != null){
			kqItem.dispose();
			kqItem = null;
		}
		cloud=null;
	}
	boolean iskq;
	int angleT;
	int drawtime;
	@Override
	public void update() {
		// Each cloud moves 1 pixel left per frame. Once it passes x -1474 it jumps back to 1260
		// and re-enters from the right.
		for (int i = 0; i < cloud.length; i++) {
			cloud[i].x--;
			if (cloud[i].x<-1474){
				cloud[i].x=1260;
			}
		}
		// Post-decrement countdown. After a reset to 30, the tests see 30 down to 1 (30 skipped
		// frames), then 0 fails the test, so the jumps and counters refresh once every 31 frames.
		if (drawtime-->0){
			
		}else{
			updateJump();
			updateDraw();
			drawtime=30;
		}
		updatelight();
		// The short-circuit OR checks touch handling first, then the panels in this order. The
		// first one to return true stops the later ones from updating, and the rest of the frame
		// is skipped.
		if (RF.updateTouch()||mPay.update()
				||mPractice.update()||mdPay.update()||mSign.update()||mSeven.update()
				||mLetter.update()||mTask.update()||mShare.update()){
			return;
		}
		// The flag is cleared before switching, so the pay screen is opened only once per request.
		if (RV.isShowPay){
			RV.isShowPay=false;
			dispose();
			IVal.scene=new SPay();
			return;
		}
		// When the next unlock's level is reached, the icon flies to its target button and scales
		// from 0.8 to 1 over 60 frames. iskq then holds this branch until the animation ends. At
		// that point the button is shown, kq is advanced and saved, and updateKq prepares the next
		// entry. For example, kq 0 at level 11 unlocks study.
		if (kqNow != null && !iskq && RV.User.level >= kqNow.lv) {
			kqItem.slideTo(kqNow.button.getX(), kqNow.button.getY(), 60);
			kqItem.scaleTo(1, 1, 60);
			iskq = true;
			return;
		}else if (iskq&&!kqItem.isAnim()){
			iskq = false;
			MainActivity.ShowToast(kqNow.name+"开启");
			kqNow.button.setVisible(true);
			RV.save.kq++;
			RV.save.Save();
			updateKq();
		}
		lTv.update();
		// mTask.rtype is a request code set by the task panel and reset to 0 here once handled.
		// Codes 4 and 8 both open the shop, and 6 opens the practice panel without leaving the
		// scene.
		if (mTask.rtype>0){
			if (mTask.rtype==1){
				dispose();
				IVal.scene=new SMisSelect();
			}else if (mTask.rtype==2){
				// Without a job choice, the date request is refused, the code is cleared, and the
				// frame ends early.
				if (RV.User.choice<=0){
					MainActivity.ShowToast("转职后开启约会功能");
					mTask.rtype=0;
					return;
				}
				dispose();
				IVal.scene=new SDate();
			}else if (mTask.rtype==3){
				dispose();
				IVal.scene=new SPVP(0);
			}else if (mTask.rtype==4){
				dispose();
				IVal.scene=new SShop();
			}else if (mTask.rtype==5){
				dispose();
				IVal.scene=new SNotice();
			}else if (mTask.rtype==6){
				mPractice.init();
			}else if (mTask.rtype==7){
				dispose();
				IVal.scene=new SEquip(0, RV.User);
			}else if (mTask.rtype==8){
				dispose();
				IVal.scene=new SShop();
			}else if (mTask.rtype==9){
				dispose();
				IVal.scene=new STower();
			}else if (mTask.rtype==10){
				dispose();
				IVal.scene=new SJewel();
			}else if (mTask.rtype == 11) {
				dispose();
				IVal.scene=new SPay();
			}
			mTask.rtype=0;
		}else if (face.isSelected()&&IInput.OnTouchUp){
			dispose();
			IVal.scene=new SSelf();
		}else if (!messageBox.update()){
			if (messageBox.status==1){
				if (messageBox.mark==1){
					exchangeType=1;
					RV.rTask.SetMainEvent(exchange);
				}else if (messageBox.mark==2){
					exchangeType=2;
					RV.rTask.SetMainEvent(exchange);
				}
				messageBox.status=-1;
			}
			// A tap in the strip x 380 to 490, y 1 to 40 covers the energy readout, whose text
			// ends at x 490. It shows the recovery rate instead of reaching the buttons.
			if (IInput.OnTouchUp&&IInput.TouchXG()>380 && IInput.TouchXG()<490
					&&IInput.TouchYG()>1&&IInput.TouchYG()<40){
				if (RV.User.energy>=RV.User.energyMax){
					MainActivity.ShowToast("当前体力每"+RV.vips.get(RV.User.vipLevel).tl+"分钟恢复一点");
				}else{
					// tl is in minutes, so the next point is due at energyTime + 60*tl seconds.
					// For example, energyTime 1000, tl 5 and time 1200 give nt 1300, so n is 100
					// seconds left.
					int nt=RV.User.energyTime+60*RV.vips.get(RV.User.vipLevel).tl;
					int n=(int) (nt-RV.time);
					MainActivity.ShowToast("当前体力每"+RV.vips.get(RV.User.vipLevel).tl+"分钟恢复一点\n"+
							RF.makerTimeAll(n)+"后恢复一点体力");
					
				}
			}else{
				buttonsUpdate();
				if (status.isSelected()){
					if (IInput.OnTouchUp){
					}
				}
			}
		}
	}
	/**
	 * The light orbits the point (85, 815) at radius 71. angle advances 0.04 radians per frame, so
	 * one lap takes about 157 frames. The particle emitter trails it at an offset of (15, 20), and
	 * angleT spins the sprite one degree-step per frame.
	 */
	public void updatelight(){
		light.x=(int) (85+Math.cos(angle)*71);
		light.y=(int) (815+Math.sin(angle)*71);
		lightP.x=light.x+15;
		lightP.y=light.y+20;
		lightP.update();
		
		angleT++;
		light.angle=angleT;
		angle+=0.04f;
	}
	/**
	 * Called every 31 frames. For each tagged button it sets the visibility of its dot, or starts
	 * RF.BJump once when its condition holds. actLoop works as a started flag so the jump is not
	 * restarted, and it is cleared when the condition lapses. A true b.update() stops the pass for
	 * the remaining buttons.
	 */
	public void updateJump() {
		for (IButton b : buttons) {
			if (b.update())
				break;
			if (b.tag.equals("date")) {
				points.get(0).visible = RV.User.dateTimes > 0;
			}
			if (b.tag.equals("store")) {
				// && binds tighter than ||. The dot shows when moneyCard[0] is positive and more
				// than 600 seconds have passed since moneyCard[1], or when more than a day (86400
				// seconds) has passed since gemCard.
				long time1 = RV.time-86400;
				long time2 = RV.time-600;
				points.get(1).visible = time2 > RV.User.moneyCard[1]
						&& RV.User.moneyCard[0] > 0
						|| time1 > RV.User.gemCard;
			}
			if (b.tag.equals("notice")) {
				int times = RV.vips.get(RV.User.vipLevel).task
						- RV.User.taskUpdate;
				points.get(2).visible = times > 0;
			}
			if (b.tag.equals("pvp")) {
				points.get(4).visible = RV.User.pkTimes > 0;
			}
			if (b.tag.equals("pay")){
				if (!b.getActLoop()&&RV.User.vipItemTimes == 1){
					RF.BJump(b);
					b.setActLoop(true);
				}else if (RV.User.vipItemTimes != 1){
					b.setActLoop(false);
				}
			}
			if (b.tag.equals("fpay")){
				if (RV.User.fp==1&&!b.getActLoop()){
					RF.BJump(b);
					b.setActLoop(true);
				}
			}
			if (b.tag.equals("activity")){
				if (!b.getActLoop()&&SActivity.haveJump()){
					RF.BJump(b);
					b.setActLoop(true);
				}else if (!SActivity.haveJump()){
					b.setActLoop(false);
				}
			}
			if (b.tag.equals("sgin")){
				// dayNow is read once in Init and used as a 1-based index into sgin.
				if (!b.getActLoop()&&RV.User.sgin[dayNow-1]==0){
					RF.BJump(b);
					b.setActLoop(true);
				}else if (RV.User.sgin[dayNow-1]!=0){
					b.setActLoop(false);
				}
			}
			
			if (b.tag.equals("sday")){
				if (!b.getActLoop()&&MSeven.haveSeven()){
					RF.BJump(b);
					b.setActLoop(true);
				}else if (!MSeven.haveSeven()){
					b.setActLoop(false);
				}
			}
			
			if (b.tag.equals("letter")){
				if (!b.getActLoop()&&RV.letters.size()>0){
					RF.BJump(b);
					b.setActLoop(true);
				}else if (RV.letters.size()<=0){
					b.setActLoop(false);
				}
			}
			if (b.tag.equals("task")){
				if (!b.getActLoop()&&MTask.isJump()){
					RF.BJump(b);
					b.setActLoop(true);
				}else if (!MTask.isJump()){
					b.setActLoop(false);
				}
			}
			if (b.tag.equals("show")){
				if (!b.getActLoop()&&RV.User.towerTimes>0){
					RF.BJump(b);
					b.setActLoop(true);
				}else if (RV.User.towerTimes<=0){
					b.setActLoop(false);
				}
			}
			if (b.tag.equals("zhubao")){
				if (!b.getActLoop()&&SJewel.haveJump()){
					RF.BJump(b);
					b.setActLoop(true);
				}else if (!SJewel.haveJump()){
					b.setActLoop(false);
				}
			}
			if (b.tag.equals("hi")){
				if (!b.getActLoop()&&RV.User.hi>0){
					RF.BJump(b);
					b.setActLoop(true);
				}else if (RV.User.hi<=0){
					b.setActLoop(false);
				}
			}
			if (b.tag.equals("study")) {
				if (!b.getActLoop()&&MPractice.haveJump()){
					RF.BJump(b);
					b.setActLoop(true);
				}else if (!MPractice.haveJump()){
					b.setActLoop(false);
				}
			}
		}
	}
	/**
	 * Redraws the canvas from the current user values. Each number is measured with a Paint at the
	 * same text size so it can be right-aligned, ending at x 125, 310 or 490.
	 */
	public void updateDraw() {
		draw.clearBitmap();
		Paint p=new Paint();
		p.setTextSize(17);
		int x;
		x=IFont.GetWidth(RF.makerMoney(RV.User.gem)+"", p);
		draw.drawText(RF.getSColor()+"\\s[17]"+RF.makerMoney(RV.User.gem), 125-x, 11);
		x=IFont.GetWidth(RF.makerMoney(RV.User.money)+"", p);
		draw.drawText(RF.getSColor()+"\\s[17]"+RF.makerMoney(RV.User.money), 310-x, 11);
		x=IFont.GetWidth(RV.User.energy+"/"+RV.User.energyMax, p);
		draw.drawText(RF.getSColor()+"\\s[17]"+RV.User.energy+"/"+RV.User.energyMax, 490-x, 11);
		p.setTextSize(13);
		x=IFont.GetWidth(RV.User.level+"", p);
		// The level is centred in a 32-pixel slot starting at x 10. For example, a width of 14
		// gives x 19.
		draw.drawText(RF.getSColor()+"\\s[13]"+RV.User.level, 10+(32-x)/2, 65);
		draw.drawText(RF.getSColor()+"\\s[20]"+RV.User.name, 123, face.y+53);
		draw.drawNum(num, RV.User.ability, 190,face.y+83);
		String s=RV.User.expNow+"/"+RV.User.expMax;
		p.setTextSize(15);
		int w=IFont.GetWidth(s, p);
		// The experience text is centred over the bar with a black outline of width 2. The bar
		// value is then synced to the same numbers.
		draw.drawText(RF.getSColor()+"\\s[15]"+RV.User.expNow+"/"+RV.User.expMax, 9+(exp.width()-w)/2, face.y+103, 2,IColor.Black());
		exp.setValue(RV.User.expNow, RV.User.expMax);
		exp.update();
		draw.updateBitmap();
	}
	/**
	 * Handles at most one click per frame, because the first clicked button breaks the loop after
	 * acting. The fpay visibility is updated for every button reached before that point.
	 */
	public void buttonsUpdate() {
		for (IButton b : buttons) {
			if (b.update())
				break;
			if (b.tag.equals("fpay")){
				// First-pay stays visible while nothing has been spent or while fp is 1.
				b.setVisible(RV.User.cost<=0||RV.User.fp==1);
			}
			if (!b.isClick())
				continue;
			if (b.tag.equals("mission")) {
				dispose();
				IVal.scene = new SMisSelect();
			} else if (b.tag.equals("date")) {
				if (RV.User.choice<=0){
					MainActivity.ShowToast("转职后开启约会功能");
				}else{
					dispose();
					IVal.scene = new SDate();
				}
			} else if (b.tag.equals("notice")) {
				if (RV.User.level < 16) {
					MainActivity.ShowToast("通告功能16级开启");
				} else {
					dispose();
					IVal.scene = new SNotice();
				}
			} else if (b.tag.equals("store")) {
				if (!RF.isTeachGo(0, 15)){
					MainActivity.ShowToast("商城即将开启");
				}else{
					dispose();
					IVal.scene = new SShop();
				}
			}else if (b.tag.equals("activity")){
				dispose();
				IVal.scene = new SActivity();
			}
			else if (b.tag.equals("pay")){
				dispose();
				IVal.scene=new SPay();
			}
			else if (b.tag.equals("bag")){
				dispose();
				IVal.scene=new SItem();
			}else if (b.tag.equals("equip")){
				dispose();
				IVal.scene=new SEquip(0, RV.User);
			}else if (b.tag.equals("fpay")){
				mPay.init();
			}else if (b.tag.equals("daypay")){
				mdPay.init();
			}else if (b.tag.equals("sgin")){
				mSign.init();
			}
			else if (b.tag.equals("gem")){
				dispose();
				IVal.scene=new SPay();
			}else if (b.tag.equals("tshop")){
				dispose();
				IVal.scene=new SMade(-1);
			}else if (b.tag.equals("sday")){
				mSeven.init();
			}else if (b.tag.equals("study")){
				mPractice.init();
			}else if (b.tag.equals("letter")){
				mLetter.init();
			}else if (b.tag.equals("pvp")){
				if (RV.User.level<12){
					MainActivity.ShowToast("流行挑战赛12级开启");
				}else{
					dispose();
					IVal.scene=new SPVP(0);
				}
			}else if (b.tag.equals("task")){
				mTask.init();
			}else if (b.tag.equals("show")){
				dispose();
				IVal.scene = new STower();
			}else if (b.tag.equals("zhubao")){
				dispose();
				IVal.scene = new SJewel();
			}else if (b.tag.equals("hi")){
				dispose();
				IVal.scene = new SHi();
			}else if (b.tag.equals("rank")){
				dispose();
				IVal.scene=new MRank();
			}else if (b.tag.equals("share")){
				if (RV.User.level<20){
					MainActivity.ShowToast("邀请好友20级开启");
				}else{
					mShare.init();
				}
			}else if (b.tag.equals("money")){
				// Cost is (m*20+50)/RV.cmoney with integer division, and mmm is 5000 + lv*10 +
				// lv*5*lv/2*5 evaluated left to right. For example, level 10 gives lv 30, so 5000
				// + 300 + 11250 = 16550 gold. With m 2 and cmoney 1, the cost is 90.
				int cost;
				int m=RV.User.getGT("money");
				cost=m*20+50;
				cost/=RV.cmoney;
				int lv=RV.User.level*3;
				int mmm=5000+lv*10+lv*5*lv/2*5;
				int timesMax=RV.vips.get(RV.User.vipLevel).money;
				messageBox.init("兑换金币", "是否花费"+cost+"钻石兑换"+mmm+"金币\\n\\n"
						+"已兑换"+m+" / "+timesMax+"次", "兑换", "取消");
				// mark is set after init so that update's confirm branch knows this is a money
				// exchange.
				messageBox.mark=2;
			}else if (b.tag.equals("energy")){
				int cost;
				int m=RV.User.getGT("energy");
				// For example, m 1 and RV.cenergy 1 give (50+100)/1 = 150 diamonds.
				cost=m*50+100;
				cost/=RV.cenergy;
				int timesMax=RV.vips.get(RV.User.vipLevel).energy;
				messageBox.init("兑换体力", "是否花费"+cost+"钻石兑换120点体力\\n\\n"
						+"已兑换"+m+" / "+timesMax+"次", "兑换", "取消");
				messageBox.mark=1;
				
			}else{
				MainActivity.ShowToast("该功能正在施工中...");
			}
			break;
		}
	}
	/**
	 * One unlock step: the level that triggers it, the button it reveals, the banner name, and the
	 * icon path that flies to the button.
	 */
	class kqit {
		public int lv;
		public IButton button;
		public String key;
		public String name;
		public kqit(int lv, IButton b, String n,String k) {
			super();
			this.lv=lv;
			this.button =b;
			key = k;
			name=n;
		}
	}
	List<kqit> kqs;
	kqit kqNow;
	double angle;
	ISprite kqBack;
	ISprite kqItem;
	/**
	 * Clears the banner and disposes the previous flying icon first. While kq < 6, it draws the
	 * banner for kqs.get(kq) and creates that icon at 0.8 zoom beside the banner. From kq 6 on,
	 * kqNow stays null, the banner is left blank, and update's unlock branch no longer fires.
	 */
	public void updateKq() {
		kqBack.clearBitmap();
		kqNow = null;
		if (kqItem != null) {
			kqItem.dispose();
			kqItem=null;
		}
		if (RV.save.kq < 6) {
			kqBack.drawBitmap(RF.loadBitmap("main/22_button_0.png"), 0,
					0, true);
			kqit k = kqs.get(RV.save.kq);
			kqNow = k;
			kqBack.drawText("\\s[20]" + k.name, 55, 5);
			kqBack.drawText("\\s[14]" + k.lv+ "级即将开启", 40, 33);
			kqItem = new ISprite(RF.loadBitmap(k.key));
			kqItem.setZ(200);
			kqItem.x = kqBack.x + 135;
			kqItem.y = kqBack.y - 10;
			kqItem.zoomX = 0.8f;
			kqItem.zoomY = 0.8f;
		}
		kqBack.updateBitmap();
	}

	/**
	 * List order is the unlock order, with levels 11 to 23 ascending. Index i must match Init's
	 * visibility threshold kq >= i+1, and the six entries cover every kq value below 6.
	 */
	public void addKqs() {
		kqs = new ArrayList<kqit>();
		kqs.add(new kqit(11, fb("study"), "练习室","main/15_button_0.png"));
		kqs.add(new kqit(13, fb("sgin"), "签到","main/5_button_0.png"));
		kqs.add(new kqit(15, fb("zhubao"), "珠宝店","main/12_button_0.png"));
		kqs.add(new kqit(18, fb("show"), "时尚阶梯","main/9_button_0.png"));
		kqs.add(new kqit(21, fb("hi"), "问候","main/10_button_0.png"));
		kqs.add(new kqit(23, fb("task"), "每日任务","main/3_button_0.png"));
	}

	/**
	 * Loads the normal and pressed images from fn with the suffixes _0 and _1, places the button,
	 * and registers it under tag for lookup by fb.
	 */
	public void makeMainButton(String fn,int x,int y,int z,String tag,IViewport viewport){
		IButton button=new IButton(RF.loadBitmap(fn+"_0.png"),RF.loadBitmap(fn+"_1.png"), "", viewport, false);
		button.setX(x);
		button.setY(y);
		button.setZ(z);
		button.tag=tag;
		buttons.add(button);
	}
	/**
	 * Dot sprites are created hidden one layer above their button, with a per-tag x offset and y
	 * at y + button height - 50. updateJump decides when they show.
	 */
	public void makeFButton(String fn,int x,int y,int z,String tag,boolean isMove){
		IButton button=new IButton(RF.loadBitmap(fn+"_button_0.png"),RF.loadBitmap(fn+"_button_1.png"), "", null, false);
		button.setX(x);
		button.setY(y);
		button.setZ(z);
		button.tag=tag;
		buttons.add(button);
		if (isMove){
			ISprite sp=new ISprite(RF.loadBitmap("point.png"));
			sp.setZ(z+1);
			if (tag.equals("date")){
				sp.x=button.width()/2+x+55;
			}else if (tag.equals("store")){
				sp.x=button.width()/2+x+50;
			}else if (tag.equals("notice")){
				sp.x=button.width()/2+x+70;
			}else if (tag.equals("tshop")){
				sp.x=button.width()/2+x+60;
			}else if (tag.equals("pvp")){
				sp.x=button.width()/2+22+x;
			}
			sp.y=button.height()+y-50;
			sp.visible=false;
			points.add(sp);
		}
	}
	@SuppressWarnings("static-access")
	public void loadPayItem() {
		if (RF.cacheBitmapA("goods_0") == null) {
			IFont font = new IFont(RF.loadBitmap("pay/num.png"));
			Bitmap bmp = RF.loadBitmap("pay/diamond_bar_0.png");
			for (int i = 0; i < RV.payGoods.size(); i++) {
				DPayGoods pay = RV.payGoods.get(i);
				ISprite s = new ISprite(IBitmap.CBitmap(222, 120));
				s.drawBitmap(bmp, 0, 0, false);
				// The first three goods use higher placements: picture at y 5 instead of 15, name
				// at 15 instead of 20, price at 45 instead of 50.
				if (i < 3) {
					s.drawBitmap(RF.loadBitmap("pay/" + pay.pic), 25, 5,
							true);
				} else {
					s.drawBitmap(RF.loadBitmap("pay/" + pay.pic), 25,
							15, true);
				}
				int ww;
				Paint pp = new Paint();
				pp.setTextSize(20);
				ww = IFont.GetWidth(pay.name, pp);
				if (i < 3) {
					s.drawText("\\s[20]\\c[255,162,0]" + pay.name, 200 - ww,
							15, 1, IColor.Black());
					// The price is right-aligned by assuming 20 pixels per digit. For example, a
					// price of 30 has 2 digits and starts at x 133.
					s.drawNum(font, pay.price, 173 - ((pay.price + "").length()
							* 20), 45);
					s.drawBitmap(RF.loadBitmap("pay/yuan.png"), 175, 45,
							true);
				} else {
					s.drawText("\\s[20]\\c[255,162,0]" + pay.name, 200 - ww,
							20, 1, IColor.Black());
					s.drawNum(font, pay.price, 173 - ((pay.price + "").length()
							* 20), 50);
					s.drawBitmap(RF.loadBitmap("pay/yuan.png"), 175, 50,
							true);
				}
				// The pattern splits on a literal backslash followed by n. Lines are stacked
				// upward from y 95 in 19-pixel steps; with 2 lines, the first sits at 76 and the
				// second at 95.
				String[] lines = pay.msg.split("\\\\n");
				for (int j = 0; j < lines.length; j++) {
					pp.setTextSize(15);
					ww = IFont.GetWidth(lines[j], pp);
					s.drawText(
							"\\s[15]\\c[254,241,196]" + lines[j],
							200 - ww,
							95 - ((lines.length - 1 - j) * 19));
				}
				RF.setCacheBitmap("goods_" + i, s.getBitmap());
				// Only the card's cached bitmap is kept; the shared frame bitmap and the number
				// font are released after the loop.
				s.disposeMin();
			}
			bmp.recycle();
			font.dispose();
		}
	}
}
