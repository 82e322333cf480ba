/*
 * Handles new-player creation: it offers a random name, rerolls it with the dice button, and lets
 * a tap on the name send this scene to MainActivity.SHOWNAME. The ok button checks the name, then
 * queues the zhuce registration event on RV.rTask. On success, zhuce saves the returned key, sets
 * login and waits 10 frames, after which update queues eLogin. A successful login starts the
 * opening story, and a failed one returns to the start scene. name and SelectName are static, so
 * code outside this scene can reach them.
 */
package game.scene;

import android.graphics.Bitmap;
import android.os.Message;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DJo;
import game.data.DMFrame;
import game.data.DServer;
import game.logic.LBase;
import game.logic.LPay;
import game.logic.LUser;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.Random;

import org.json.JSONException;

public class SNewGame extends SBase {
	ISprite title,back,maskSprite;
	IButton ok,rendName;
	DServer select_server;
	boolean login;
	public static String name;
	public SNewGame(Object ...objects) {
		super(objects);
	}
	
	@Override
	public void Bulid(Object ...objects) {
		super.Bulid(objects);
		// The first argument is the server that eLogin will log into.
		select_server = (DServer) objects[0];
	}

	@Override
	public void Init() {
		maskSprite = RF.makerMask(0);
		
		title = new ISprite(RF.loadBitmap("title/bg.jpg"));
		title.setZ(1);
		
		back = new ISprite(RF.loadBitmap("title/name_bg.png"));
		back.setZ(10);
		back.x = (IVal.GWidth - back.width) / 2;
		back.y = (IVal.GHeight - back.height) / 2;
		
		// A blank 185x50 bitmap serves as the name button's face, and the name is drawn on it as a
		// title.
		Bitmap bmp = Bitmap.createBitmap(185, 50, Bitmap.Config.ARGB_8888);
		
		name = MakeName(); 
		SelectName = new IButton(bmp, bmp, " ", null, false);
		SelectName.drawTitle(RF.getSColor() + name, 10, 0);
		SelectName.setZ(11);
		SelectName.setX(215);
		SelectName.setY(435);
		
		rendName = new IButton(RF.loadBitmap("title/dice_0.png"), RF.loadBitmap("title/dice_1.png"), "", null, false);
		rendName.setZ(13);
		rendName.setX(460);
		rendName.setY(430);
		
		ok = new IButton(RF.loadBitmap("ok_0.png"), RF.loadBitmap("ok_1.png"), "", null, false);
		ok.setZ(12);
		ok.setX((IVal.GWidth - ok.width()) / 2);
		ok.setY(525);
		
		login = false;
	}

	@Override
	public void dispose() {
		maskSprite.disposeMin();
		
		title.dispose();
		back.dispose();
		SelectName.dispose();
		ok.dispose();
		rendName.dispose();
	}

	@Override
	public void update() {
		// Counts down the 10 frames that zhuce sets after a successful registration, before input
		// and login resume.
		if(wait > 0){
			wait--;
			return;
		}
		if(RF.updateTouch()){
			return;
		}
		rendName.update();
		// The chained else blocks mean only one control is handled per frame, in the order dice,
		// name, ok.
		if(rendName.isClick()){
			name = MakeName();
			SelectName.drawTitle(RF.getSColor() + name, 10, 0);
		}else{
			SelectName.update();
			if(SelectName.isClick()){
				Message msg = new Message();
				msg.obj = this;
				MainActivity.SHOWNAME.sendMessage(msg);
			}else{
				ok.update();
				if(ok.isClick()){
					// rejects names that contain any of the special characters anywhere
					if(name.matches("(?s).*(@|\\||\\^|\\\\|\\/|!|#|,|\\.|\\$).*")){
						MainActivity.ShowToast("名字中请不要携带特殊字符咩！");
					}else if(name.length() > 10){
						MainActivity.ShowToast("您的姓名太长啦！");
					}else{
						RV.rTask.SetMainEvent(zhuce);
					}
				}else{
					// login is set by zhuce and cleared right after queuing, so eLogin is queued
					// once.
					if(login){
						RV.rTask.SetMainEvent(eLogin);
						login = false;
					}
				}
			}
		}
	}
	
	/**
	 * Builds a name from 2 or 3 pieces (nextInt(2) + 2). The first piece comes from list x and the
	 * rest from list m. For example, times = 3 gives one x entry followed by two m entries.
	 */
	private String MakeName() {
		String x = "\u53f6,\u82cf,\u6d1b,\u5b89,\u6c88,\u590f,\u6c90,\u96ea,\u67f3,\u88f4,\u8427,\u6c60,\u767d,\u6734,\u5b8b,\u59dc,\u6768,\u5434,\u91d1,\u9ec4,\u5d14,\u90d1,\u8d75,\u5c39,\u6797,\u97e9,\u7533,\u5f90,\u6743,\u4e91,\u51b7,\u4efb,\u4f0a,\u79cb,\u5357,\u4e0a\u5b98,\u5357\u5bab,\u6b27\u9633,\u6155\u5bb9,\u4e03,\u9648";
		String m = "\u58a8,\u6653,\u5c0f,\u6c90,\u79c0,\u964c,\u5fc3,\u7231,\u667a,\u5141,\u7433,\u9759,\u827a,\u6db5,\u84c9,\u5a49,\u8863,\u83f1,\u7075,\u6674,\u5029,\u6167,\u6ceb,\u6e05,\u7136,\u67d2,\u742a,\u96e8,\u4e3d,\u6696,\u6f47,\u7199,\u5ae3,\u8bfa,\u83f2,\u989c,\u8a00,\u76c8,\u7b71,\u6893,\u5a9b,\u6960,\u67ab,\u7490,\u4f73,\u6b23,\u96ea,\u606c,\u59d7,\u537f,\u6a31,\u5bd2,\u8513,\u828a,\u67d4,\u7cd6,\u5e7d,\u96c5,\u6d45,\u767d,\u6eaa,\u68a6,\u5a77,\u831c,\u67d3,\u840c,\u7fbd,\u5a1c,\u598d,\u65af,\u4e54,\u94b0,\u77b3,\u541b,\u661f,\u6b4c,\u516e,\u6155,\u5929,\u5915";
		String[] xs = x.split(",");
		String[] ms = m.split(",");
		Random rand = new Random();
		int times = rand.nextInt(2) + 2;
		String end = "";
		for (int i = 0; i < times; i++) {
			String one;
			if (i == 0) {
				int index = rand.nextInt(xs.length);
				one = xs[index];
			} else {
				int index = rand.nextInt(ms.length);
				one = ms[index];
			}
			end += one;
		}
		return end;
	}
	
	int wait = 0;
	RT.Event eLogin = new RT.Event() {
		DJo st = null;
		
		@Override
		public boolean SEvent() {
			st = LBase.Login(select_server);
			LPay.updateUser();
			return false;
		}

		@Override
		public boolean EEvent() {
			// code 1 means success. It sets the first tutorial track to step 1, fades the music
			// and opens the story scene with a fresh data entry of typeId 1.
			if(st.code == 1){
				RV.save.teachIndex[0] = 1;
				
				SNewGame.this.dispose();
				IAudio.BgmFade(2);
				RV.isFMission = true;
				DMFrame.data d = new DMFrame().new data();
				d.typeId = 1;
				IVal.scene = new SStory(d);
			}else{
				SNewGame.this.dispose();
				IVal.scene = new SStart();
				MainActivity.ShowToast("：<登录服务器失败，请重新尝试");
			}
			return false;
		}
	};
	
	public static IButton SelectName;
	RT.Event zhuce = new RT.Event() {
		
		DJo st = null;
		@Override
		public boolean SEvent() {
			// With the SDK, the saved oneID is always sent. Otherwise it is sent only if it
			// contains "USER", and an empty string is sent in its place.
			if(RV.UseSDK){
				st = LUser.Registered(name, 0, RV.save.oneID);
			}else{
				if(RV.save.oneID.indexOf("USER") >= 0){
					st = LUser.Registered(name, 0, RV.save.oneID);
				}else{
					st = LUser.Registered(name, 0, "");
				}
			}
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(st.code == 1){
				login = true;
				try {
					// The server's "key" replaces oneID and is saved. A JSON error is swallowed,
					// and login still goes ahead.
					RV.save.oneID = st.json.getString("key");
					RV.save.Save();
				} catch (JSONException e) {}
				wait = 10;
			}else{
				MainActivity.ShowToast(st.msg);
			}
			return false;
		}
	};
	
}
