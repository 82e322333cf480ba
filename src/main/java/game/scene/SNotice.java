/*
 * Shows the task-notice board: a grid of task cards built from the user's task list, a detail
 * panel for the selected card, and buttons to start, refresh or leave. Selecting a card changes
 * sindex, and the detail panel and the later battle start both read it. The refresh and the
 * confirmed start both go through deferred steps: the refresh is queued on RV.rTask, and the start
 * waits for the message box to return status 1. The start then disposes every sprite and builds an
 * SBattle with a level derived from user ability and notice level.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DBattle;
import game.data.DNotice;
import game.logic.LUser;
import game.mini_other.MMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class SNotice extends SBase {
	ISprite back;
	ISprite draw, drawText;
	IButton close;
	IButton go;
	IButton upd;
	ISprite select;
	MMessageBox messageBox;
	ISprite[] cards;
	int sindex;
	
	@Override
	public void Init() {
		// The remaining-count text is drawn once here, so later changes to taskUpdate are not
		// shown until the scene is rebuilt.
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 80);
		back = new ISprite(RF.loadBitmap("notice/notice_bg.jpg"));
		
		draw = new ISprite(IBitmap.CBitmap(490, 400));
		draw.x = 40;
		draw.y = 663;
		draw.setZ(5);
		
		drawText = new ISprite(IBitmap.CBitmap(200, 50));
		drawText.x = 350;
		drawText.y = 105;
		drawText.drawText("\\s[18]剩余次数：" + (RV.vips.get(RV.User.vipLevel).task - RV.User.taskUpdate)
				+ " / " + RV.vips.get(RV.User.vipLevel).task, 0, 0);
		drawText.updateBitmap();
		drawText.setZ(6);
		
		close = new IButton(RF.loadBitmap("notice/noticeback_0.png"), RF.loadBitmap("notice/noticeback_1.png"));
		close.setZ(2);
		close.setX(20);
		close.setY(20);
		
		go = new IButton(RF.loadBitmap("notice/make_0.png"), RF.loadBitmap("notice/make_1.png"));
		go.setZ(51);
		go.setX(260);
		go.setY(850);
		
		upd = new IButton(RF.loadBitmap("notice/refresh_0.png"), RF.loadBitmap("notice/refresh_1.png"));
		upd.setZ(51);
		upd.setX(400);
		upd.setY(850);
		
		select = new ISprite(RF.loadBitmap("notice/select.png"));
		select.setZ(50);
		
		// The array length is fixed here from the current task list, and updateCard later refills
		// this same array.
		cards = new ISprite[RV.User.taskList.length];
		// This must run before setSelect, because setSelect reads cards[0] to place the highlight.
		updateCard();
		sindex = 0;
		setSelect(0);
		
		updateItem();
		
		messageBox = new MMessageBox();
	}
	
	public void setSelect(int index) {
		// The highlight is offset 3 pixels up and left of the card, so it frames the card's edge.
		select.x = cards[index].x - 3;
		select.y = cards[index].y - 3;
	}
	
	public void updateItem() {
		draw.clearBitmap();
		
		DNotice notice = RV.User.findTask(RV.User.taskList[sindex]);
		draw.drawText("\\s[16]" + notice.msg, 0, 0, true, 450);
		
		int money = 0;
		// The reward grows with the square of three times the user level. For example, level 10
		// gives lv 30, and a level-1 notice then pays 5*30*30/2+500 = 2750. A notice level outside
		// 1 to 4 leaves money at 0.
		int lv = RV.User.level * 3;
		if(notice.level == 1) {
			money = 5 * lv * lv / 2 + 500;
		} else if(notice.level == 2) {
			money = 10 * lv * lv / 2 + 1000;
		} else if(notice.level == 3) {
			money = 18 * lv * lv / 2 + 3000;
		} else if(notice.level == 4) {
			money = 30 * lv * lv / 2 + 5000;
		}
		draw.drawText("\\s[16]获得金钱：" + money, 0, 140);
		
		// This uses the same cost formula as the refresh check in update(). For example, getGT
		// returning 2 gives 2*30+20 = 80.
		int d = RV.User.getGT("task") * 30 + 20;
		Paint p = new Paint();
		p.setTextSize(14);
		String str = "消耗钻石：" + d;
		int w = IFont.GetWidth(str, p);
		// The x position centres the text under the refresh button in screen space, and
		// subtracting draw.x turns it into a position inside the draw bitmap.
		draw.drawText("\\s[14]" + str, upd.getX() + (upd.width() - w) / 2 - draw.x, 235);
		
		draw.updateBitmap();
	}
	
	public void updateCard() {
		// Old card sprites are disposed first so a refresh does not leave stale sprites on screen.
		for (int i = 0; i < cards.length; i++) {
			if(cards[i] != null) {
				cards[i].dispose();
				cards[i] = null;
			}
		}
		
		Paint p = new Paint();
		p.setTextSize(16);
		
		for (int i = 0; i < cards.length; i++) {
			DNotice notice = RV.User.findTask(RV.User.taskList[i]);
		
			Bitmap bmp = RF.loadBitmap("notice/" + notice.level + ".png");
			ISprite s = new ISprite(IBitmap.CBitmap(bmp.getWidth(), bmp.getHeight()));
			s.drawBitmap(bmp, 0, 0, true);
			
			String ss = notice.name;
			int w = IFont.GetWidth(ss, p);
			s.drawText("\\s[16]" + ss, (s.width - w) / 2, 175);
			
			s.updateBitmap();
			
			// The cards form three columns 157 pixels apart, with rows 235 pixels apart. For
			// example, i=4 is column 1, row 1, so x=197 and y=375.
			s.x = i % 3 * 157 + 40;
			s.y = i / 3 * 235 + 140;
			// Each card gets its own z from 10 upward, which keeps it below the select highlight
			// at 50 and the buttons at 51.
			s.setZ(i + 10);
			
			cards[i] = s;
		}
	}
	
	@Override
	public void update() {
		// Touch handling and an open message box take the frame first, so the buttons below never
		// react while a dialog is showing.
		if(RF.updateTouch())
			return;
		if(messageBox.update()) 
			return;
		if(messageBox.status == 1) {
			// Status is reset to -1 so the confirmation is handled only once.
			messageBox.status = -1;
			dispose();
			
			RV.isNotice = true;
			DNotice notice = RV.User.findTask(RV.User.taskList[sindex]);
			DBattle battle = new DBattle();
			
			// This uses integer division from left to right. For example, ability 1000 and notice
			// level 2 give 1000/270=3, then 3*2=6, then 6/4=1. Any result below 1 is raised to 1.
			int lv = RV.User.ability / 270 * notice.level / 4;
			if(lv < 1)lv = 1;
			DBattle.battleData baData = battle.new battleData(lv, "通告任务");
			IVal.scene = new SBattle(3, baData, notice.id);
			return;
		}
		
		close.update();
		if(close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
	
		upd.update();
		if(upd.isClick()) {
			int d = RV.User.getGT("task") * 30 + 20;
			// Only the gem balance is checked here. The actual refresh and any charge happen
			// inside LUser.updateNotice in the queued event.
			if(RV.User.gem < d) {
				MainActivity.ShowToast("钻石不足");
				return;
			}
			RV.rTask.SetMainEvent(upDate);
			return;
		}
		go.update();
		if(go.isClick()) {
			int times = RV.vips.get(RV.User.vipLevel).task - RV.User.taskUpdate;
			if(times <= 0) {
				MainActivity.ShowToast("通告次数不足");
			} else {
				DNotice notice = RV.User.findTask(RV.User.taskList[sindex]);
				messageBox.init("提示", "是否挑战通告：" + notice.name);
			}
			return;
		}
		
		for (int i = 0; i < cards.length; i++) {
			// A card is chosen only when the touch is released over it.
			if(cards[i].isSelected() && IInput.OnTouchUp) {
				sindex = i;
				setSelect(i);
				updateItem();
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		drawText.dispose();
		go.dispose();
		upd.dispose();
		close.dispose();
		for (int i = 0; i < cards.length; i++) {
			cards[i].dispose();
		}
		select.dispose();
		// The array is nulled after its sprites are disposed, so the card grid cannot be used
		// again after leaving.
		cards = null;
	}
	
	
	RT.Event upDate =
			new RT.Event() {
				// This carries the result of SEvent over to EEvent.
				boolean refreshed;
				
				@Override
				public boolean SEvent() {
					refreshed = LUser.updateNotice();
					return false;
				}
				
				@Override
				public boolean EEvent() {
					if(refreshed) {
						MainActivity.ShowToast("刷新成功");
						// The selection goes back to the first card because the task list has
						// changed.
						sindex = 0;
						updateCard();
						setSelect(0);
						updateItem();
					}
					return false;
				}
			};

}
