/*
 * Scene that lists story progress as tabs of sheels, each holding chaps, each holding mission
 * entries with star scores. Init copies the global RV.Frame into a local DMFrame that keeps only
 * entries reached so far. It then builds one tab per copied sheel and fills a scrolling viewport
 * with either the chap list (updateChap) or one chap's mission list (updateMission). Both share
 * buttonsNow and rews, and isMission records which list is showing. update sends touches to the
 * mission-detail and reward overlays first, then to the close, face, tab, reward and list buttons.
 * Claiming a chap reward queues rewEvent on RV.rTask.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DGet;
import game.data.DMFrame;
import game.logic.LUser;
import game.mini_other.MGet;
import game.mini_other.MMissionData;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SMisSelect extends SBase {
	DMFrame.Sheel sheel;
	DMFrame.Chap chap;
	
	boolean reMission;
	int selectCid;
	IButton selectRew;
	int chapIndex = -1;
	
	IViewport mainView;
	IButton close,face;
	ISprite back,light;
	boolean isMission;
	List<ICheck> checks;
	List<IButton> buttonsNow,rews;
	Bitmap[] giftBitmaps;
	
	public SMisSelect() {}
	public SMisSelect(Object ...objects) {
		super(objects);
	}
	
	@Override
	public void Bulid(Object ...objects) {
		super.Bulid(objects);
		// The first argument is the chap index to open. reMission is set so that Init builds that
		// chap's mission list instead of the chap list.
		chapIndex = (Integer) objects[0];
		reMission = true;
	}

	@Override
	public void Init() {
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music  * 80);
		back = new ISprite(RF.loadBitmap("mission/mission_bg.jpg"));
		back.setZ(1);
		
		close = new IButton(RF.loadBitmap("mission/mission_back_0.png"), RF.loadBitmap("mission/mission_back_1.png"), "", null, false);
		close.setZ(3);
		close.setX(5);
		close.setY(20);
		
		giftBitmaps = new Bitmap[] {
				RF.loadBitmap("mission/mission_gift_0.png"),
				RF.loadBitmap("mission/mission_gift_1.png"),
		};
		
		Bitmap faceBitmap;
		if(RV.User.choice == 0){
			faceBitmap = RF.userFace(1);
		}else{
			// A choice from 1 to 4 picks a portrait by choice - 1. Choice 0 uses the player's own
			// face and keeps its default zoom.
			String[] selects = new String[]{"尼坤","世勋","伯贤","灿烈"};
			faceBitmap = RF.getFace(selects[RV.User.choice - 1]);
		}
		face = new IButton(faceBitmap, faceBitmap);
		if(RV.User.choice != 0){
			face.setZoomX(RF.getFaceZoom(1));
			face.setZoomY(RF.getFaceZoom(1));
		}
		face.setZ(17);
		face.setX(38);
		face.setY(134);
		
		light = new ISprite(RF.loadBitmap("mission/pk/light_whitebig.png"));
		light.setZ(16);
		// Centers the light on the 100-pixel square at the face position (38, 134). For example, a
		// light 160 wide gets x = (100 - 160) / 2 + 38 = 8.
		light.x = (100 - light.width) / 2 + 38;
		light.y = (100 - light.height) / 2 + 134;
		light.startRotate(1);
		
		// isOver stays true, and the light stays visible, only when the copy below runs to the end
		// without a break.
		boolean isOver = true;
		DMFrame frame = new DMFrame();
		// The labeled break ends the whole copy, so later sheels and chaps never reach the local
		// frame, and the tabs below reflect only what was copied. Within a chap, an entry is kept
		// when it is the first entry or the one before it is scored, and copying stops after the
		// first unscored entry that follows a scored one. For example, scores 3, 2, 0, 0 keep the
		// first three entries and stop at the fourth.
		label: for(DMFrame.Sheel s : RV.Frame.list){
			DMFrame.Sheel ts = frame.new Sheel();
			ts.name = s.name;
			frame.list.add(ts);
			for(DMFrame.Chap c : s.list){
				DMFrame.Chap tc = frame.new Chap();
				tc.name = c.name;
				tc.isRew = c.isRew;
				tc.index = c.index;
				ts.list.add(tc);
				for (int i = 0; i < c.list.size(); i++) {
					if(c.list.get(i).score > 0){
						if(i == 0 || c.list.get(i - 1).score > 0){
							tc.list.add(c.list.get(i));
						}else{
							isOver = false;
							break label;
						}
					}else{
						if(i == 0){
							tc.list.add(c.list.get(i));
						}else{
							if(c.list.get(i - 1).score > 0){
								tc.list.add(c.list.get(i));
								// A scored entry followed by an unscored last entry also ends the
								// copy, so no later chap is listed.
								if(i == c.list.size() - 1){
									isOver = false;
									break label;
								}
							}else{
								isOver = false;
								break label;
							}
						}
					}
				}
			}
		}
		light.visible = isOver;
		
		checks = new ArrayList<ICheck>();
		buttonsNow = new ArrayList<IButton>();
		rews = new ArrayList<IButton>();
		
		mainView = new IViewport(145, 130, 450, 780);
		mainView.setZ(5);
		
		Bitmap checkb1 = RF.loadBitmap("mission/chap_bar_1.png");
		Bitmap checkb2 = RF.loadBitmap("mission/chap_bar_0.png");
		for (int i = 0; i < frame.list.size(); i++) {
			// Only the last tab starts checked, so the furthest copied sheel is the default. The
			// title reads RV.Frame at the same index, which works because the copy keeps sheel
			// order.
			ICheck check = new ICheck(checkb1, checkb2, " ", null, i == frame.list.size() - 1);
			Paint p = new Paint();
			p.setTextSize(IVal.FONT_SIZE);
			check.drawTitle("\\s[20]" + RF.getSColor() + RV.Frame.list.get(i).name, 50, 20);
			check.setZ(i + 10);
			check.setX(22);
			check.setY(i * 70 + 260);
			checks.add(check);
			check.setOtherCheck(checks);
			check.tag = frame.list.get(i);
		}
		
		if (!reMission) {
			sheel = (DMFrame.Sheel) checks.get(checks.size() - 1).tag;
			updateChap();
			
			isMission = false;
		}else{
			reMission = false;
			// Looks up the chap in the local copy, so its mission list holds only the entries
			// reached so far.
			chap = frame.findChap(chapIndex);
			updateMission();
			
			isMission = true;
		}
		
		// These overlays are built after the lists. update gives them input before anything else.
		mMissionData = new MMissionData();
		mGet = new MGet();
		
		//新手教学
		if(RF.isTeach(0, 2)){
			RV.teach.addTask(RV.User.name, "点击第1章“面试波澜”。", mainView);
		}
		if(RF.isTeach(0, 9)){
			RV.teach.addTask(RV.User.name, "点击第2关“狗仔队”。", 120, 115, 0.8f, 0.25f);
		}
		if(RF.isTeach(0, 12)){
			RV.teach.addTask(RV.User.name, "点击第3关“应急措施”。", 120, 115, 0.8f, 0.25f);
		}
		if(RF.isTeach(0, 15)){
			RV.teach.addTask("李老师", "既然是新来的，那我就来教教你怎么和人走台步，点击返回回到大地图吧~", close);
		}
		if(RF.isTeach(0, 31)){
			RV.teach.addTask("李老师", "点击第1章“面试波澜”。", 120, 115, 0.8f, 0.25f);
		}
	}
	
	/**
	 * Rebuilds the chap list for the current sheel. It disposes the old buttons and resets the
	 * scroll, then adds one chap bar per chap from last to first, with a gift button for each chap
	 * the player's level reaches.
	 */
	public void updateChap(){
		for (IButton button : buttonsNow) {
			button.dispose();
		}
		buttonsNow.clear();
		
		for (IButton button : rews) {
			button.dispose();
		}
		rews.clear();
		
		mainView.oy = 0;
		
		Paint p = new Paint();
		p.setTextSize(14);
		
		giftBitmaps = new Bitmap[] {
				RF.loadBitmap("mission/mission_gift_0.png"),
				RF.loadBitmap("mission/mission_gift_1.png"),
		}; 
		// The bar image depends on choice. A grayscale copy marks chaps that are still locked.
		Bitmap bbo = RF.loadBitmap("mission/m" + (RV.User.choice + 1) + ".png");
		Bitmap bbf = IBitmap.toGrayscale(bbo, false);
		for (int i = sheel.list.size() - 1; i >= 0; i--) {
			Bitmap bb;
			// RV.missionB for the current choice holds the level each chap needs, indexed by
			// chap.index.
			if(RV.User.level < RV.missionB.get(RV.User.choice)[sheel.list.get(i).index]){
				bb = bbf;
			}else{
				bb = bbo;
			}
			IButton button = new IButton(bb, bb, " ", mainView, false);
			button.setZ(i);
			button.setX(19);
			// Rows are 118 pixels apart, and the last chap sits at the top at offset 0. Each
			// button starts one viewport height lower and slides into place. The third slide
			// argument grows by 3 per row, starting at 18 for the top row.
			button.setY(mainView.height + (sheel.list.size() - 1 - i) * 118);
			button.setSlideTo(14, (sheel.list.size() - 1 - i) * 118, (sheel.list.size() - i) * 3 + 15);
			button.drawTitle("\\s[18]" + sheel.list.get(i).name, 10, 68);
			button.tag = sheel.list.get(i);
			
			// The star total is shown against 30, the same threshold that update checks before
			// allowing a claim.
			int now = 0;
			for (DMFrame.data d : sheel.list.get(i).list) {
				now += d.score;
			}
			String s = now + " / 30";
			if(RV.User.level >= RV.missionB.get(RV.User.choice)[sheel.list.get(i).index]){
				//领取按钮
				IButton re = new IButton((sheel.list.get(i).isRew ? giftBitmaps[1] : giftBitmaps[0]),
						(sheel.list.get(i).isRew ? giftBitmaps[1] : giftBitmaps[0]),
						" ", mainView, false);
				re.setZ(i + 2);
				re.setX(265);
				re.setY(mainView.height + 10 + (sheel.list.size() - 1 - i) * 118);
				re.setSlideTo(265, 10 + (sheel.list.size() - 1 - i) * 118, (sheel.list.size() - i) * 3 + 15);
				p.setTextSize(13);
				int w = IFont.GetWidth(s, p);
				// Centers the star text in a 65-pixel span that starts at x 22. A text 41 wide
				// starts at 22 + 12 = 34.
				re.drawTitle(RF.getSColor2() + "\\s[13]" + s, 22 + (65 - w) / 2, 64);
				re.tag = sheel.list.get(i);
				rews.add(re);
			}
			buttonsNow.add(button);
		}
		mainView.dir = IViewport.Dir.Vertical;
		mainView.isAutoMove = true;
	}
	/**
	 * Rebuilds the list for the current chap: one 100-pixel bar per mission, last mission at the
	 * top. Each bar carries its number and name, a type icon and one mini star per score point.
	 */
	public void updateMission(){
		for (IButton button : buttonsNow) {
			button.dispose();
		}
		for (IButton button : rews) {
			button.dispose();
		}
		rews.clear();
		buttonsNow.clear();
		mainView.oy = 0;
		Bitmap bb = RF.loadBitmap("mission/mission_bar.png"); 
		Bitmap bb2 = RF.loadBitmap("mission/star_mini.png");
		String[] fils = new String[] {"message.png", "story.png", "pk.png", "bbs.png"};
		for (int i = chap.list.size() - 1; i >= 0; i--) {
			IButton button = new IButton(bb, bb, " ", mainView, true);
			DMFrame.data data = chap.list.get(i);
			
			button.drawTitle(RF.getSColor2() + "\\s[16]" + (i + 1) + "." + chap.list.get(i).name, 90, 25);
			
			// data.type selects one of the four icons, so it must be between 0 and 3.
			Bitmap b = RF.loadBitmap("mission/" + fils[data.type]);
			button.getSprite().drawBitmap(b, 10, 7, true);
			
			for (int j = 0; j < data.score; j++) {
				// Stars are placed 30 pixels apart starting at x 255. A score of 3 puts them at
				// 255, 285 and 315.
				button.getSprite().drawBitmap(bb2, 255 + j * 30, 30, false);
			}
			
			button.setZ(i);
			button.setX(19);
			button.setY(mainView.height + (chap.list.size() - 1 - i) * 100);
			button.setSlideTo(14, (chap.list.size() - 1 - i) * 100, (chap.list.size() - i) * 3 + 15);
			button.tag = chap.list.get(i);	
			buttonsNow.add(button);
		}
		bb2.recycle();
		mainView.dir = IViewport.Dir.Vertical;
		mainView.isAutoMove = true;
	}
	
	@Override
	public void update() {
		if(RF.updateTouch()){
			return;
		}
		
		if(mMissionData.rund){
			mMissionData.update();
			return;
		}else{
			if(mGet.update()){
				return;
			}
		}
		
		if(mainView.updateMove()){
			return;
		}
		
		close.update();
		if(close.isClick()){
			dispose();
			IVal.scene = new SMain();
			return;
		}
		
		face.update();
		if(face.isClick()){
			dispose();
			IVal.scene = new SChoice();
			return;
		}
		
		for (ICheck check : checks) {
			check.update();
			// A tab switches as soon as it reports mouseOn. Comparing it with the current sheel
			// stops the list from being rebuilt on every frame while the tab stays pressed.
			if(check.mouseOn){
				if(check.tag != sheel){
					sheel = (DMFrame.Sheel) check.tag;
					updateChap();
					
					isMission = false;
					return;
				}
			}
		}
		
		for (IButton button : rews) {
			button.update();
			if(button.isClick()){
				selectCid = -1;
				DMFrame.Chap cp = (DMFrame.Chap)button.tag;
				
				int now = 0;
				for (DMFrame.data d : cp.list) {
					now += d.score;
				}
				// Chaps with fewer than 30 stars only show a toast. A chap that is already claimed
				// falls through and does nothing.
				if(now < 30){
					MainActivity.ShowToast("在章节内收集30颗星，即可领取通关奖励！");
					return;
				}
				
				if(!cp.isRew){
					selectCid = cp.index;
					selectRew = button;
					RV.rTask.SetMainEvent(rewEvent);
				}
				return;
			}
		}
		
		for (IButton button : buttonsNow) {
			button.update();
			if(button.isClick()){
				// While isMission is set, the buttons are mission entries and open the detail
				// overlay. Otherwise they are chaps that must pass the level gate, which
				// IVal.DEBUG skips.
				if(isMission){
					mMissionData.init((DMFrame.data)button.tag, this, null);
					return;
				}else{
					chap = (DMFrame.Chap)button.tag;
					if(RV.User.level < RV.missionB.get(RV.User.choice)[chap.index] && !IVal.DEBUG){
						// 10086 as a required level makes the toast say the chap is not open yet,
						// instead of naming a level.
						if(RV.missionB.get(RV.User.choice)[chap.index] == 10086){
							MainActivity.ShowToast("此章节暂未开放");
						}else{
							MainActivity.ShowToast("等级达到" + RV.missionB.get(RV.User.choice)[chap.index] + "开放本章节");
						}
					}else{
						isMission = true;
						// Clearing sheel makes the next tab press count as a change, even on the
						// tab that was already selected, so the chap list gets rebuilt.
						sheel = null;
						updateMission();
						//新手教学.
						if(RF.isTeach(0, 3)){
							RV.teach.addTask(RV.User.name, "点击第1关“误会的信”。", mainView);
						}
						if(RF.isTeach(0, 32)){
							RV.teach.addTask("李老师", "点击第3关“台步展示”。", 120, 115, 0.8f, 0.25f);
						}
					}
					return;
				}
			}
		}
	}
	
	/**
	 * SEvent requests the reward for selectCid and stores the result. EEvent shows the reward
	 * popup only if a result came back. It then marks the chap as claimed and swaps its button to
	 * the claimed gift image. Both return false.
	 */
	RT.Event rewEvent = new RT.Event() {
		DGet get;
		@Override
		public boolean SEvent() {
			get = LUser.missionRew(selectCid);
			return false;
		}
		@Override
		public boolean EEvent() {
			if(get != null){
				mGet.init(get, "通关礼包领取成功");
				((DMFrame.Chap)selectRew.tag).isRew = true;
				selectRew.setBitmap(giftBitmaps[1], giftBitmaps[1], false);
				selectRew = null;
			}
			return false;
		}
	};
	
	MMissionData mMissionData;
	MGet mGet;
	
	@Override
	public void dispose() {
		back.dispose();
		
		close.dispose();
		face.dispose();
		
		for (ICheck check : checks) {
			check.dispose();
		}
		for (IButton button : buttonsNow) {
			button.dispose();
		}
		for (IButton button : rews) {
			button.dispose();
		}
		rews.clear();
		
		giftBitmaps[0].recycle();
		giftBitmaps[1].recycle();
		giftBitmaps = null;
		
		buttonsNow.clear();
		mainView.dispose();
		light.dispose();
	}
}
