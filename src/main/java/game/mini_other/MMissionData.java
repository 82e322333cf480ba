/*
 * Mission detail dialog for one mission record: it draws the mission's info, offers one or ten
 * quick passes, buying more attempts, and starting the mission. `update` gives open child popups
 * first claim on each frame, then checks the buttons in a fixed else-chain, so at most one click
 * is handled per frame. Actions that change user data are queued as `RT.Event` objects; each
 * stores its `SEvent` result in a field that its `EEvent` reads to refresh the panel or open a
 * popup. A finished pass sets `isTG`, and the next frame queues the level-up check.
 */
package game.mini_other;

import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DBattle;
import game.data.DGet;
import game.data.DItem;
import game.data.DMFrame;
import game.data.DSMS;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SBattle;
import game.scene.SSMS;
import game.scene.SStory;

import java.util.ArrayList;
import java.util.List;

public class MMissionData extends MBase{
	IButton ingo;
	ISprite mask;
	IButton close;
	ISprite back;
	
	IButton quickPassTen;
	IButton quickPassOne;
	IButton pass;
	IButton add;
	MGet mGet;
	MLevelUp levelUp;
	MMessageBox messageBox;
	SBase scene;
	DMFrame.data data;
	MItemFrom itemFrom;
	
	/**
	 * `updateDraw` needs `back` and `data` set first, and `updateButton` must follow creation of
	 * both quick-pass buttons, since it draws on them.
	 */
	public void init(DMFrame.data data,SBase main,MItemFrom up){
		this.data = data;
		mask = RF.makerMask(1999);
		mask.fade(0, 1, 10);
		back = new ISprite(IBitmap.CBitmap(470,632));
		back.setZ(2000);
		back.x = 35;
		back.y = 164;
		
		add = new IButton(RF.loadBitmap("mission/mission_add_0.png"),RF.loadBitmap("mission/mission_add_1.png"));
		add.setZ(2050);
		add.setX(275);
		add.setY(310);
		updateDraw();
		
		quickPassTen = new IButton(RF.loadBitmap("mission/quicklypass10_0.png"),RF.loadBitmap("mission/quicklypass10_1.png")," ",null,false);
		quickPassTen.setZ(2002);
		quickPassTen.setX(46);
		quickPassTen.setY(710);
		
		quickPassOne = new IButton(RF.loadBitmap("mission/quicklypass1_0.png"),RF.loadBitmap("mission/quicklypass1_1.png")," ",null,false);
		quickPassOne.setZ(2003);
		quickPassOne.setX(159);
		quickPassOne.setY(710);
		updateButton();
		
		pass = new IButton(RF.loadBitmap("mission/nbpass_0.png"),RF.loadBitmap("mission/nbpass_1.png"),"",null,false);
		pass.setZ(2004);
		pass.setX(272);
		pass.setY(710);
		
		ingo = new IButton(RF.loadBitmap("mission/mstart_0.png"),RF.loadBitmap("mission/mstart_1.png"),"",null,false);
		ingo.setZ(2005);
		ingo.setX(385);
		ingo.setY(710);
		
		items = new ArrayList<LItem>();
		// Entries are comma-separated, and only the part before ':' is used. A leading 'e' gives
		// kind 1, 'd' gives kind 2, and a bare number gives kind 0. For "e12:1,5:3" this yields
		// (12,1) at x 80 and (5,0) at x 165, with z 2010 and 2011. A non-numeric id makes
		// `Integer.valueOf` throw.
		if(data.item.length()>0){
			String[] is = data.item.split(",");
			for(int i=0;i<is.length;i++){
				String id = is[i].split(":")[0];
				int x =  i*85+80;
				int y = 515;
				if(id.substring(0,1).equals("e")){
					int d = Integer.valueOf(id.substring(1));
					items.add(new LItem(d,1,x,y,i+2010));
				}else if(id.substring(0,1).equals("d")){
					int d = Integer.valueOf(id.substring(1));
					items.add(new LItem(d,2,x,y,i+2010));
				}else{
					int d = Integer.valueOf(id);
					items.add(new LItem(d,0,x,y,i+2010));
				}
			}
		}
		
		close = new IButton(RF.loadBitmap("cancel_0.png"),RF.loadBitmap("cancel_1.png"),"",null,false);
		close.setZ(2011);
		close.setX(442);
		close.setY(179);
		
		scene = main;
		itemFrom = up;
		mGet = new MGet();
		levelUp = new MLevelUp();
		messageBox = new MMessageBox();
		
		// Each tutorial step that is active attaches its hint to the start button.
		if(RF.isTeach(0, 4)){
			RV.teach.addTask(RV.User.name, "点击\\c[255,0,0]开始游戏\\c[255,255,255]查看短信。",ingo);
		}
		if(RF.isTeach(0, 10)){
			RV.teach.addTask(RV.User.name, "点击\\c[255,0,0]开始游戏\\c[255,255,255]",ingo);
		}
		if(RF.isTeach(0, 13)){
			RV.teach.addTask(RV.User.name, "点击\\c[255,0,0]开始游戏\\c[255,255,255]",ingo);
		}
		if(RF.isTeach(0, 33)){
			RV.teach.addTask("李老师", "点击\\c[255,0,0]开始游戏\\c[255,255,255]",ingo);
		}
		rund = true;
	}
	public void updateButton(){
		String s;
		 Paint p = new Paint();
		// The count of item 70 picks the label: at least 10 shows the ticket cost on the ten-pass
		// button, at least 1 on the one-pass button, otherwise the gem cost.
		DItem di = LItem.findItem(70, 0, null);
		if(di!=null&&di.num>=10)
			s="通关券 10";
		else
			s="钻石 10";
		p.setTextSize(15);
		int w = IFont.GetWidth(s, p);
		quickPassTen.drawTitle("\\s[15]"+s, (quickPassTen.width()-w)/2, 40);
		
		if(di!=null&&di.num>=1)
			s="通关券 1";
		else
			s="钻石 1";
		w = IFont.GetWidth(s, p);
		quickPassOne.drawTitle("\\s[15]"+s, (quickPassOne.width()-w)/2, 40);
	}
	@Override
	public boolean update() {
		boolean xs = false;
		if(rund){
			// While any child popup reports it is running, no button of this dialog is processed.
			if(mGet.update()) return true;
			if(levelUp.update()) return true;
			if(messageBox.update()) return true;
			// Status 1 is reset right away so the purchase is queued only once. The 200-gem check
			// is made here, before queueing.
			if(messageBox.status==1){
				messageBox.status = 0;
				if(RV.User.gem<200){
					MainActivity.ShowToast("钻石不足");
				}else{
					RV.rTask.SetMainEvent(buyTimes);
				}
				return false;
			}
			// `isTG` is set by a pass event's `EEvent`; it is cleared after one check, so `oEvent`
			// is queued at most once per pass.
			if(isTG){//升级视图
				if(RV.User.expNow>RV.User.expMax){
					RV.rTask.SetMainEvent(oEvent);
				}
				isTG = false;
			}
			add.update();
			if(add.isClick()){
				messageBox.init("提示", "是否花费200钻石购买99次通关次数？");
			}else{
				close.update();
				if(close.isClick()){
					dispose();
				}else{
					
					quickPassTen.update();
					if(quickPassTen.isClick()){
						
						DItem item = LItem.findItem(70, 0, null);
						// Checks run in order: tickets or gems, at least 10 attempts, three-star
						// score, energy of at least `tl*10` (`tl` 6 needs 60), and bag room.
						if((item!=null&&item.num>=10)||RV.User.gem>=10){
							if(this.data.timesNow<10){
								MainActivity.ShowToast("挑战次数不足");
							}else if(data.score!=3){
								MainActivity.ShowToast("只有三星通过才能进行快速通关");
							}else if(RV.User.energy<data.tl*10){
								MainActivity.ShowToast("体力不足");
							}else if(RV.User.item.size()>=RV.User.itemMax){
								MainActivity.ShowToast("背包里东西太多了，清理一下再来挑战关卡吧");
							}else{
								RV.rTask.SetMainEvent(goEventTen);
							}
						}else{
							MainActivity.ShowToast("通关卷不足");
						}
						xs = true;
					}else{
						quickPassOne.update();
						if(quickPassOne.isClick()){
							
							DItem item = LItem.findItem(70, 0, null);
							
							// Passes this check when the ticket item exists at all or gems are at
							// least 1.
							if(item==null&&RV.User.gem<1){
								MainActivity.ShowToast("钻石不足");
							}else{
								if(this.data.timesNow<=0){
									MainActivity.ShowToast("挑战次数不足");
								}else if(data.score!=3){
									MainActivity.ShowToast("只有三星通过才能进行快速通关");
								}else if(RV.User.energy<data.tl){
									MainActivity.ShowToast("体力不足");
								}else if(RV.User.item.size()>=RV.User.itemMax){
									MainActivity.ShowToast("背包里东西太多了，清理一下再来挑战关卡吧");
								}else{
									RV.rTask.SetMainEvent(goEvent);
								}
							}
							xs = true;
						}else{
							ingo.update();
							if(ingo.isClick()){
								// Cleared before the checks, so it is reset even when the start is
								// refused.
								RV.isDate = false;
								
								if(RV.User.item.size()>=RV.User.itemMax){
									MainActivity.ShowToast("背包里东西太多了，清理一下再来挑战关卡吧");
									xs = true;
								}else if(RV.User.energy<data.tl){
									MainActivity.ShowToast("体力不足");
									xs = true;
								}else if(data.timesNow<=0){
									MainActivity.ShowToast("挑战次数不足");
									xs = true;
								}else{
									// Types 0 and 3 both open the SMS scene for map `typeId`, with
									// mode 0 or 1 respectively.
									if(data.type==0){//SMS战
										DSMS.DMapInfo map = RV.SMS.findMap(data.typeId);
										IVal.scene = new SSMS(map,data,0);
									}else if(data.type==1){
										IVal.scene = new SStory(data);
									}else if(data.type==2){
										IVal.scene = new SBattle(1,data);
									}else if(data.type==3){
										DSMS.DMapInfo map = RV.SMS.findMap(data.typeId);
										IVal.scene = new SSMS(map,data,1);
									}
									RV.goChapIndex = data.findex;
									// The new scene is assigned before the parent item popup, the
									// calling scene and this dialog are disposed.
									if(itemFrom!=null) itemFrom.dispose();
									scene.dispose();
									dispose();
									xs = true;
								}
							}else{
								for(LItem i : items) i.update(); 
								xs = true;
							}
						}
					}
				}
			}
		}
		// False when not running, when a purchase was just queued, or when `add` or `close` was
		// clicked; every other path sets true.
		return xs;
	}
	
	public void dispose() {
		back.dispose();
		close.dispose();
		quickPassTen.dispose();
		quickPassOne.dispose();
		pass.dispose();
		ingo.dispose();
		mask.disposeMin();
		for(LItem i : items) i.dispose();
		add.dispose();
		rund = false;
	}
	List<LItem> items;
	public void updateDraw(){
		
		// Indexed by `data.type`, so types 0–3 each need an entry here.
		String[] fils = new String[]{
				"message.png",//短信
				"story.png",//剧情
				"pk.png",//大战
				"bbs.png",
		};
		back.clearBitmap();
		back.drawBitmap(RF.loadBitmap("mission/missiontip_bar.png"), 0, 0, true);
		back.drawBitmap(RF.loadBitmap("mission/"+fils[data.type]), 30, 100, true);
		back.drawText(RF.getSColor()+"\\s[24]"+data.name, 105, 100);
		
		back.drawText(RF.getSColor()+"\\s[16]消耗体力："+data.tl, 105, 130);
		back.drawText(RF.getSColor()+"\\s[16]剩余次数："+data.timesNow+"/"+data.times, 105, 150);
		
		if(data.type==2){//挑战才显示星实力
			
			back.drawBitmap(RF.loadBitmap("mission/mypower.png"), 275, 95,true);//星实力底
			back.drawText(RF.getSColor()+"\\s[18]对战人："+data.who, 50, 240);
			
			DBattle.battleData bd =  RV.Battle.findBattle(data.typeId);
			// Shown strength is the battle power plus 25%, truncated: 803 gives 1003. It is green
			// when the user's ability reaches it, red otherwise.
			int pow =(int) (bd.getPow()+(bd.getPow()*0.25f));
			String s;
			if(RV.User.ability>=pow)
				s = "\\c[41,118,23]";
			else
				s = "\\c[255,0,0]";
			back.drawText(RF.getSColor()+"\\s[18]对方星实力：" + s + pow, 220, 240);
			Paint p = new Paint();
			p.setTextSize(18);
			int w = IFont.GetWidth(RV.User.ability+"", p);
			// Centres the ability number in a 158 px box starting at x 275.
			back.drawText(RF.getSColor()+"\\s[18]"+RV.User.ability, (158-w)/2+275, 137);
		}else
			back.drawText(RF.getSColor()+"\\s[18]对话人："+data.who, 50, 240);
		
		back.drawText(RF.getSColor()+"\\s[18]金币：300        经验："+RV.User.level*10, 30, 480);
		
		back.updateBitmap();
	}
	boolean isTG;

	/**
	 * The popup opens only if `LUser.levelUp` returned true, with fixed gains matching
	 * `MLevelUp`'s six stat labels.
	 */
	RT.Event oEvent = new RT.Event() {
		boolean e;
		@Override
		public boolean SEvent() {
			e = LUser.levelUp();
			return false;
		}
		@Override
		public boolean EEvent() {
			if(e) levelUp.init(new int[]{60,30,40,10,20,18});
			return false;
		}
	};
	RT.Event goEvent = new RT.Event() {
		
		DGet e;
		@Override
		public boolean SEvent() {
			// A null result leaves the panel unchanged and `isTG` false. On success the message
			// reports 300 gold and `level*12` experience.
			e = LUser.MissionComplete(data.findex,data.id,1,3);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(e!=null){
				updateDraw();
				updateButton();
				mGet.init(e,"获得金币:"+300+"  获得经验:"+RV.User.level*12);
				isTG = true;
			}
			return false;
		}
	};
	RT.Event goEventTen = new RT.Event() {
		
		DGet e;
		@Override
		public boolean SEvent() {
			e = LUser.MissionComplete(data.findex,data.id,2,3);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(e!=null){
				updateDraw();
				updateButton();
				// Ten-pass message reports 3000 gold and `level*100` experience.
				mGet.init(e,"获得金币:"+3000+"  获得经验:"+RV.User.level*10*10);
				isTG = true;
			}
			return false;
		}
	};
	RT.Event buyTimes = new RT.Event() {
		
		boolean b;
		@Override
		public boolean SEvent() {
			// On failure nothing is shown. Gems were already checked before this was queued.
			b = LUser.MissionAdd(data.findex,data.id);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(b){
				updateDraw();
				MainActivity.ShowToast("成功购买挑战次数");
			}
			return false;
		}
	};
}
