/*
 * Runs a scripted text-message conversation scene. Bulid receives the conversation data, the
 * mission frame and a folder index, Init loads the art from that folder, and update advances the
 * scene one frame at a time. Each frame first lets the touch handler and the lose, message-box and
 * win overlays take it, then handles bubble taps, the pull-down speed toggle and the back button,
 * and then steps the script in data.list through nextPos. Type 0 events count down a wait and add
 * a contact bubble, while type 1 events hand their choices to the inner Select panel, whose picks
 * add reply bubbles and raise scoreNum. When the script runs out, a countdown picks the win or
 * lose flow from scoreNum, and the inner heart class draws the fill meter beside the percentage.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DGet;
import game.data.DMFrame;
import game.data.DSMS;
import game.logic.LUser;
import game.mini_other.MLoseStory;
import game.mini_other.MMessageBox;
import game.mini_other.MWin;
import game.mini_other.MWinGoodwill;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 * Bulid must run before Init, because Init builds its resource paths and title from the fields
 * that Bulid sets.
 */
public class SSMS extends SBase
{	
	MMessageBox messageBox;
	// 背景
	ISprite back;
	// 标题
	ISprite draw;
	// 边上的分数
	ISprite drawScore;
	// 对话框
	Bitmap[] talkBmp1;
	Bitmap[] talkBmp2;
	Bitmap[] talkBmp3;
	// 下面底
	Bitmap[] talkBar;
	ISprite talkBars;
	// 显示对话框窗口
	IViewport viewport;
	// 对话列表
	List<ISprite> talks;
	// 任务数据
	DSMS.DMapInfo data;
	// 事件执行位置
	int pos = -1;
	// 等待事件
	int wait = 0;
	/**
	 * Frames left before the ending is decided: 0 while the script runs, positive during the
	 * countdown, and -1 once it has fired.
	 */
	int waitEnd = 0;
	// 输入提示等待事件
	int waitIndex = 0;
	// 根据不同选择，显示不同数值的背景图
	ISprite score;
	/**
	 * It is only ever assigned -1, here and in Init, so update's script branch (selectScore <= 0)
	 * stays active.
	 */
	int selectScore = -1;
	MWin mWin;
	MWinGoodwill mWinGoodwill;
	// 选择器
	Select select;

	MLoseStory mlose;

	// 下一条对话的位置
	int nextTalkY = 10;
	// 下拉加速提示
	ISprite arrow;
	ISprite skip;
	// 资源目录
	String path;
	
	// 积血
	heart heartBar;
	// 积血等待事件
	int waitScore = 0;
	// 积血具体数值
	int scoreNum = 0;

	DMFrame.data frame;
	
	int warp = 16;
	
	// 是否开启加速
	boolean speed = false;
	/**
	 * reSpeed1 marks that the list was pulled past its top. reSpeed2 is raised when the list is
	 * released, and updateSpeed toggles speed on that call.
	 */
	boolean reSpeed1 = false;
	boolean reSpeed2 = false;
	// 任务完成
	RT.Event endHi = new RT.Event()
	{
		DGet e;
		public boolean SEvent()
		{
			// Result for the RV.isHi ending. It is kept in e so that EEvent can choose the
			// goodwill win panel, or the lose story when it is null.
			e = LUser.hiComplete(scoreNum, RV.HiChoice);
			return false;
		}

		public boolean EEvent()
		{
			if (e != null){
				mWinGoodwill.init(SSMS.this, scoreNum, e, RV.HiChoice);
			}else {
				mlose.init(SSMS.this);
			}
			return false;
		}
	};
	
	RT.Event endMission = new RT.Event(){

		@Override
		public boolean SEvent() {
			try{
				// scoreNum / 100 is integer division, so 250 points pass 2 both here and to
				// mWin.init. Any exception leaves e null, and EEvent then shows the lose story.
				e = LUser.MissionComplete(frame.findex, frame.id, 0, scoreNum / 100);
			}catch (Exception p){}
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e != null){
				mWin.init(SSMS.this, scoreNum / 100, e, false);
				// When RF.isTeach(0, 8) holds, tutorial index 0 is moved on to 9 after a win.
				if (RF.isTeach(0, 8)){
					RV.save.teachIndex[0] = 9;
				}
			}else {
				mlose.init(SSMS.this);
			}
			return false;
		}

		DGet e;
		
	};
	
	int type;
	
	public SSMS(Object... args){
		super(args);
	}

	@Override
	public void Bulid(Object... args)
	{
		super.Bulid(args);
		// The args come in this order: conversation data, mission frame, and an Integer index into
		// folderNames (0 for "message", 1 for "bbs"). Any other index throws when path is looked
		// up.
		data = (DSMS.DMapInfo)args[0];
		frame = (DMFrame.data)args[1];
		type = (Integer)args[2];
		folderNames = new String[]{
			"message",
			"bbs"
		};
		path = folderNames[type];
	}
	String[] folderNames;
	@Override
	public void Init()
	{
		// 播放MP3
		IAudio.StartBGM("music/message.mp3", RV.save.music * 100);
		// 背景
		back = new ISprite(RF.loadBitmap("mission/" + path + "/mission.jpg"));
		back.setZ(5010);
		// 标题
		draw = new ISprite(IBitmap.CBitmap(480, 800));
		draw.setZ(5020);
		// Centers the contact name across the 480-pixel title bitmap.
		int x = (480 - IFont.GetWidth(data.who, draw.paint)) / 2;
		draw.drawText("\\c[255,255,255]\\s[20]" + data.who, x, 30);
		draw.updateBitmap();
		// 分数
		drawScore = new ISprite(IBitmap.CBitmap(200, 100));
		drawScore.setZ(5080);
		drawScore.x = 481;
		drawScore.y = 30;
		drawScore.drawText("\\s[16]0%");
		
		talks = new ArrayList<>();
		// Each bubble style has nine pieces, loaded from talkN_1 to talkN_9, which RF.drawFrame
		// lays around a bubble of any size. talkBmp1 is for contact bubbles, talkBmp2 for player
		// replies and choices, and talkBmp3 for notices.
		talkBmp1 = new Bitmap[9];
		talkBmp2 = new Bitmap[9];
		talkBmp3 = new Bitmap[9];
		// 对话框
		for (int i = 0; i < 9; i++) {
			talkBmp1[i] = RF.loadBitmap("mission/" + path + "/talk/talk1_" + (i + 1) + ".png");
			talkBmp2[i] = RF.loadBitmap("mission/" + path + "/talk/talk2_" + (i + 1) + ".png");
			talkBmp3[i] = RF.loadBitmap("mission/" + path + "/talk/talk3_" + (i + 1) + ".png");
		}
		talkBar = new Bitmap[2];
		talkBar[0] = RF.loadBitmap("mission/" + path + "/talking_bar1.png");
		talkBar[1] = RF.loadBitmap("mission/" + path + "/talking_bar2.png");
		// 按钮
		goBack = new IButton(
			RF.loadBitmap("mission/" + path + "/m_goback_0.png"),
			RF.loadBitmap("mission/" + path + "/m_goback_1.png"),
			"", null, false);
		goBack.setZ(5050);
		goBack.setX(0);
		goBack.setY(0);

		// 底部对话图
		talkBars = new ISprite(talkBar[1]);
		// Pins the input bar to the bottom of the screen. Select later slides it up by the height
		// of the choice panel.
		talkBars.y = IVal.GHeight - talkBars.height;
		talkBars.setZ(5030);
		// 积血窗口
		heartBar = new heart(445, 6, 5060);
		heartBar.setValue(0f);
		
		// Chat list window. Bubbles are placed at increasing y inside it, and the list scrolls by
		// moving oy, which goes negative as the list grows.
		viewport = new IViewport(0, 92, IVal.GWidth, 805);
		viewport.setZ(5025);

		// 积血
		score = new ISprite(RF.loadBitmap("mission/" + path + "/score_0.png"));
		score.x = 190;
		score.y = 356;
		score.setZ(5990);
		score.opacity = 0f;
		score.visible = false;

		// arrow and skip sit above the viewport's top (negative y), so they only come into view
		// while the list is pulled down, which is the gesture updateSpeed watches.
		arrow = new ISprite(RF.loadBitmap("mission/" + path + "/arrow.png"), viewport);
		arrow.x = 80;
		arrow.y = -106;
		skip = new ISprite(IBitmap.CBitmap(480, 80), viewport);
		skip.drawText("\\s[20]\\c[0,0,0]下拉开启或关闭短信加速", 180, 5);
		skip.updateBitmap();
		skip.y = -90;
		// 选择器
		select = new Select();
		selectScore = -1;
		mlose = new MLoseStory();
		messageBox = new MMessageBox();
		mWin = new MWin();
		mWinGoodwill = new MWinGoodwill();
		if (RF.isTeachGo(0, 36) && !RF.isTeachGo(1, 3)){
			RV.save.teachIndex[1] = 1;
		}
		
	}
	
	/**
	 * Builds the centered notice bubble. The text is measured at 16 px, and the bitmap is 20 px
	 * wider than the text and 36 px high, framed with the talk3 pieces and with the text baseline
	 * at y 23. update reads voice right after this call, so the reset keeps an earlier line's
	 * voice off the notice.
	 */
	private Bitmap makeMessage(String txt){
		// \g only marks a notice and is removed before measuring. A notice has no voice.
		voice = null;
		String t = txt.replaceAll("\\\\g", "");
		Paint paint = new Paint();
		paint.setTextSize(16f);
		paint.setAntiAlias(true);
		paint.setColor(IColor.White().CColor());
		int w = IFont.GetWidth(t, paint);
		Bitmap bmp = IBitmap.CBitmap(w + 20, 36);
		RF.drawFrame(bmp, talkBmp3, bmp.getWidth(), bmp.getHeight(), 0, 0);
		Canvas g = new Canvas(bmp);
		g.drawText(t, (bmp.getWidth() - w) / 2, 23, paint);
		return bmp;
		
	}
	
	// 生成气泡对话
	private Bitmap makeTalk(String txt, Bitmap[] bmp, boolean haveFace){
		// 判断说话的人是谁
		String who = this.data.who;
		// update reads voice after each call to tag the new sprite, so it is cleared before
		// parsing.
		voice = null;
		// 切换头像
		if (txt.indexOf("\\face[") == 0){
			// A \face[name] prefix makes that name the speaker instead of data.who. It is matched
			// only at index 0, so it must come before \voice[...]; "\face[A]hi" gives who "A" and
			// txt "hi".
			who = txt.substring(6, txt.indexOf("]"));
			txt = txt.substring(txt.indexOf("]") + 1, txt.length());
		}
		// A \voice[file] prefix records the sound that a tap on the bubble plays from music/. The
		// 14 appended spaces widen the measured text and therefore the bubble.
		if (txt.indexOf("\\voice[") == 0){
			voice = txt.substring(7, txt.indexOf("]"));
			txt = txt.substring(txt.indexOf("]") + 1);
			txt += "              ";
		}
		// 名字配置
		txt = txt.replace("\\p", RV.User.name);
		txt = txt.replace("\\P", RV.User.name);
		txt = txt.replace("\\o", RV.User.nickname.length() <= 0 ? RV.User.name : RV.User.nickname);
		txt = txt.replace("\\O", RV.User.nickname.length() <= 0 ? RV.User.name : RV.User.nickname);
		
		boolean isZ = false;
		// \z or \Z marks a choice that sends no reply. Its text is drawn grey, and the marker is
		// replaced by a fixed no-reply label.
		if (txt.indexOf("\\z") > -1 || txt.indexOf("\\Z") > -1){
			isZ = true;
		}
		
		
		txt = txt.replaceAll("\\\\z", "不回复本条消息");
		txt = txt.replaceAll("\\\\Z", "不回复本条消息");
		Paint paint = new Paint();
		paint.setTextSize(20);
		paint.setAntiAlias(true);
		int width = IFont.GetWidth(txt, paint);
		int height = IFont.GetHeight(txt, paint);
		// Text wider than 260 px wraps into ceil(width / 260) lines. For example, 600 px gives 3
		// lines, so the height triples and the width is capped at 260.
		if (width > 260){
			int line = (int)Math.ceil(width * 1f / 260f);
			height *= line;
			width = 260;
		}
		// Pads the text by 40 px across and 35 px down. With a face, the bitmap gains a 95 px face
		// column and is at least 90 px high.
		int w = width + 40;
		int h = height + 35;
		int widthBase = 95;
		int heightBase;
		if (h < 90 && haveFace){
			heightBase = 90;
		}else {
			heightBase = h;
		}
		int dx = 0, dy = 2;
		int xBase = 0;
		if (!haveFace){
			widthBase = 0;
		}
		Bitmap talk = IBitmap.CBitmap(w + widthBase, heightBase);
		Canvas g = new Canvas(talk);
		Bitmap face = null;
		Bitmap faceback = null;
		Bitmap pos;
		// The bubble side is decided by identity with talkBmp1. Contact bubbles put the face on
		// the left and shift the frame right by xBase 90; others put the face at the right edge.
		if (bmp == talkBmp1){
			// NPC
			pos = RF.loadBitmap("mission/" + path + "/talk/talk_pos1.png");
			if (haveFace){
				face = RF.getFace(who);
				faceback = RF.loadBitmap("72_back.jpg");
				g.drawBitmap(faceback, 0, 0, null);
				xBase = 90;
				g.drawBitmap(face, RF.getFaceMx(2, 1, 1), null);
			}
		}else {
			// 判断是否需要背景与头像
			if (haveFace){
				face = RF.userFace(2);
				faceback = RF.loadBitmap("72_back.jpg");
				g.drawBitmap(faceback, talk.getWidth() - 74, 0, null);
				g.drawBitmap(face, talk.getWidth() - 73, 1, null);
			}
			
			pos = RF.loadBitmap("mission/" + path + "/talk/talk_pos2.png");
		}
		// 回收内存
		if (face != null){
			// The faces were already copied into talk by drawBitmap, so their bitmaps can be
			// recycled here.
			face.recycle();
		}
		
		if (faceback != null){
			faceback.recycle();
		}
		// The frame uses w and h rather than the bitmap size, so the face column and any extra
		// height stay outside the bubble.
		RF.drawFrame(talk, bmp, w, h, xBase, 0);
		// 三角形
		if (haveFace){
			// The tail goes just right of a left face (x 78), or at the bubble's right edge in
			// front of a right face.
			if (bmp == talkBmp1){
				g.drawBitmap(pos, 78, 10, paint);
			}else {
				g.drawBitmap(pos, w + xBase - 1, 10, paint);
			}
		}

		pos.recycle();
		
		if (isZ){
			paint.setColor((new IColor(125, 125, 125)).CColor());
		}else {
			paint.setColor((new IColor(27, 27, 27)).CColor());
		}
		for (int i = 0; i < txt.length(); i++) {
			String m = txt.substring(i, i +1);
			g.drawText(m, xBase + dx + 20, dy + 30, paint);
			int ww = IFont.GetWidth(m, paint);
			dx += ww;
			if (dx > 260 - ww){
				dx = 0;
				dy += 23;
			}
		}
		if (voice != null){
			Bitmap vo = RF.loadBitmap("mission/voice.png");
			g.drawBitmap(vo, 125, 15, null);
			vo.recycle();
		}
		return talk;
	}
	IButton goBack;
	String talkmsg;
	String voice;
	
	/**
	 * Pull-down toggle. Dragging the list past its top (oy > 0) turns the arrow to 180° and sets
	 * reSpeed1, and letting go (oy <= 0) turns that into reSpeed2, which flips speed. If vipLevel
	 * is below 1 and neither tempSpeed nor tutorial index 1 at 2 allows the flip, a notice is
	 * shown instead.
	 */
	public void updateSpeed(){
		if (viewport.oy > 0 && !arrow.isAnim() && arrow.angle < 180f) {
			reSpeed1 = true;
			arrow.rotate(0, 180f, 15);
		}else if (viewport.oy <= 0){
			if (reSpeed1){
				reSpeed1 = false;
				reSpeed2 = true;
			}
			arrow.angle = 0;
		}
		if (reSpeed2){
			if (RV.User.vipLevel < 1 && !tempSpeed && RV.save.teachIndex[1] != 2){
				messageBox.init("提示", "贵宾达到1级即可解锁短信加速功能", "确定", "");
			}else {
				speed = !speed;
				// Records the toggle as step 3 of tutorial index 1.
				RV.save.teachIndex[1] = 3;
				MainActivity.ShowToast(speed ? "已开启短信加速" : "已关闭短信加速");
			}
			reSpeed2 = false;
			reSpeed1 = false;
		}
	};
	
	/**
	 * A bubble tagged with a voice plays music/<tag> when tapped, then pulses to 110% and back.
	 */
	public void updateTalk(){
		for (ISprite tk : talks) {
			if (tk.isSelected() && IInput.OnTouchUp && tk.tag != null){
				IAudio.PalyerSE("music/" + tk.tag.toString(), 300);
				tk.addAction(IPlane.action.zoom, 1.1f, 1.1f, 10f);
				tk.addAction(IPlane.action.wait, 10f);
				tk.addAction(IPlane.action.zoom, 1f, 1f, 10f);
			}
		}
	}
	
	/**
	 * Runs the 60-frame score-icon animation that a choice starts. At 20 frames left the icon
	 * shrinks toward (450, 10) and fades, and at 0 the meter and percentage update.
	 */
	public void updateScore(){
		if (waitScore > 0){
			waitScore --;
			if (waitScore == 20){
				score.scaleTo(0.1f, 0.1f, 20);
				score.slideTo(450, 10, 20);
				score.fadeTo(0f, 30);
			}
			if (waitScore == 0){
				// A full meter is 300 points, so 150 gives 0.5 and 50%. The text is clamped at
				// 100% and moved to x 468 there, while heartBar gets the unclamped ratio.
				float v = scoreNum * 1f / 300f;
				heartBar.setValue(v);
				v *= 100f;
				if (v >= 100f){
					v = 100f;
					// 设置分数
					drawScore.x = 468;
				}
				drawScore.clearBitmap();
				drawScore.drawText("\\s[16]" + (int)v + "%", 0, 0, 2, IColor.Black());
				drawScore.updateBitmap();
			}
		}
	}
	
	@Override
	public void update()
	{
		// Each check below takes the whole frame while it returns true, so an open overlay blocks
		// the rest of the scene.
		if (RF.updateTouch()){
			return;
		}
		if (mlose.update()){
			return;
		}
		if (messageBox.update()){
			return;
		}
		if (mWin.update()){
			return;
		}
		if (mWinGoodwill.update()){
			return;
		}
		updateTalk();
		updateSpeed();
		// 返回按钮
		goBack.update();
		// RV.isHi and mission mode ask different confirmations. mark 11 tags this dialog so that
		// its answer is recognised on later frames.
		if (goBack.isClick()){
			if (RV.isHi){
				messageBox.init("提示", "从问候中退出将不返还问候次数，\\n是否确认退出？", "确定", "取消");
			}else {
				messageBox.init("提示", "是否返回关卡选择列表\\n（不扣除体力）", "确定", "取消");
			}
			messageBox.mark = 11;
			return;
		}else if (messageBox.mark == 11 && messageBox.status == 1){
			if (RV.isHi){
				RV.isHi = false;
				this.dispose();
				IVal.scene = new SHi();
			}else {
				this.dispose();
				IVal.scene = new SMisSelect();
			}
			return;
		}
		updateScore();
		// Ending countdown, during which nothing below runs. At 0, RV.isHi runs endHi; mission
		// mode runs endMission with at least 100 points (33%) and shows the lose story otherwise.
		// The value -1 stops this block from firing again.
		if (waitEnd > 0){
			waitEnd --;
			if (waitEnd == 0){
				waitEnd = -1;
				if (RV.isHi){
					RV.rTask.SetMainEvent(endHi);
				}else {
					if (scoreNum < 100){
						// 任务失败
						mlose.init(this);
					}else {
						RV.rTask.SetMainEvent(endMission);
					}
				}
			}
			return;
		}
		// 是否是选择模式
		if (selectScore <= 0){
			if (wait > 0){
				// A contact line is pending. The countdown only moves on frames where neither
				// RF.move_bar nor RF.auto_bar returns true for the scroll range nextTalkY -
				// viewport.height.
				if (!RF.move_bar(viewport, nextTalkY - viewport.height))
					if (!RF.auto_bar(viewport, nextTalkY - viewport.height)){
						wait --;
						// With speed on, any remaining wait is cut to 10 frames.
						if (speed && wait > 10){
							wait = 10;
						}
						// waitIndex falls 30 frames after the wait began. For example, 3 s at FPS
						// 60 gives wait 180 and waitIndex 150, so the typing notice shows from
						// frame 30 until the bubble appears; \g lines keep the contact name.
						if (wait == waitIndex){
							draw.clearBitmap();
							if (talkmsg.indexOf("\\g") == -1){
								// 对方正在输入中
								int x = (IVal.GWidth - IFont.GetWidth("对方正在输入中", draw.paint)) / 2;
								draw.drawText("\\c[255,255,255]\\s[20]对方正在输入中", x, 30);
							}else {
								// 居中
								int x = (IVal.GWidth - IFont.GetWidth(data.who, draw.paint)) / 2;
								draw.drawText("\\c[255,255,255]\\s[20]" + data.who, x, 30);
							}
							draw.updateBitmap();
						}
						// \g lines become centered notices, and others become contact bubbles at x
						// 10. voice is read straight after building the bitmap to tag the sprite.
						if (wait == 0){
							// 创建对话
							Bitmap bmp;
							if (talkmsg.indexOf("\\g") != -1){
								bmp = makeMessage(talkmsg);
							}else
								bmp = makeTalk(talkmsg, talkBmp1, true);
							if (!speed){
								IAudio.PalyerSE("music/sms_se.mp3", RV.save.sound * 80);
							}
							ISprite sp = new ISprite(bmp,viewport);
							if (voice != null){
								sp.tag = new String(voice);
							}
							if (talkmsg.indexOf("\\g") != -1){
								sp.x = (IVal.GWidth - sp.width) / 2;
							}else
								sp.x = 10;
							sp.setZ(5050);
							sp.y = nextTalkY;
							// The next bubble goes 30 px below this one. Once nextTalkY reaches
							// the viewport height the list scrolls to show the bottom; nextTalkY
							// 900 with height 805 gives oy -95.
							nextTalkY += bmp.getHeight() + 30;
							if (nextTalkY >= viewport.height)
								viewport.ShiftingTo(0, (nextTalkY - viewport.height) * -1, 10);
							talks.add(sp);
							// 重置输入
							draw.clearBitmap();
							// 居中
							int x = (IVal.GWidth - IFont.GetWidth(data.who, draw.paint)) / 2;
							draw.drawText("\\c[255,255,255]\\s[20]" + data.who, x, 30);
							draw.updateBitmap();
						}
					}
			}else {
				// State 1: a tap below 886 scaled pixels, where the input bar is, opens the choice
				// panel.
				if (select.type == 1){
					// 是否执行滑动
					if (!RF.move_bar(viewport, nextTalkY - viewport.height))
						if (!RF.auto_bar(viewport, nextTalkY - viewport.height))
							if (IInput.OnTouchClick() && IInput.TouchY > 886f * IVal.SZoom){
								select.ShowDif();
								select.type = 2;
								if (RF.isTeach(0, 6)){
									RV.teach.addTask(RV.User.name, "在出现的短信选择中，可以选择最让自己满意的回答。你不同的回答，会不同程度的影响右上方的关卡完成度。");
								}
							}
				}else if (select.type == 2){
					// 选择状态
					// 更新选择列表
					if (!select.isMove()){
						// 返回
						if (IInput.OnTouchUp && IInput.TouchY < select.endY * IVal.SZoom){
							// A tap above the panel closes it. The touch is consumed so that it is
							// not read again.
							select.HideDIf();
							select.type = 1;
							IInput.OnTouchUp = false;
							return;
						}
						for (int i = 0; i < select.list.size(); i++) {
							select.list.get(i).update();
							if (select.list.get(i).isClick()){
								// 点击事件
								talkBars.setBitmap(talkBar[1]);
								DSMS.DIf d = (DSMS.DIf)select.list.get(i).tag;
								// 创建回复
								if (d.msg.indexOf("\\z") == -1 && d.msg.indexOf("\\Z") == -1){
									// Choices marked \z add no bubble. Others are right-aligned
									// with x = 530 - width.
									Bitmap bmp = makeTalk(d.msg, talkBmp2, true);
									ISprite sp = new ISprite(bmp,viewport);
									sp.x = 530 - bmp.getWidth();
									sp.setZ(5050);
									sp.y = nextTalkY;
									nextTalkY += bmp.getHeight() + 30;
									if (nextTalkY >= viewport.height)
										viewport.ShiftingTo(0, (nextTalkY - viewport.height) * -1, 10);
									talks.add(sp);
								}
								// 显示进度
								scoreNum += d.add;
								// Swaps in score_<level> and grows it from 10% near the middle.
								// waitScore 60 then drives updateScore.
								score.disposeBitmap();
								score.setBitmap(
									RF.loadBitmap("mission/" + path + "/score_" + d.level + ".png"));
								score.zoomX = score.zoomY = 0.1f;
								score.x = 265;
								score.y = 395;
								score.fadeTo(1f, 15);
								score.scaleTo(1f, 1f, 15);
								score.slideTo(231, 365, 15);
								score.visible = true;
								waitScore = 60;	
								select.CilckDIf();
								// State 0 makes the next frame fetch the next event.
								select.type = 0;
								if (RF.isTeach(0, 7)){
									RV.teach.addTask(RV.User.name, "完成度评定分为三个等级红心、蓝心、以及叉，获得一定完成度才能通关，努力让完成度达到最大吧！");
								}
								return;
							}
						}
					}else
						return;
				}else {
					DSMS.DEvent e = nextPos();
					if (e == null){
						// The end of the script starts an ending countdown of FPS * 5 frames.
						waitEnd = IVal.FPS * 5;
					}else {
						if (e.type == 0){
							// wait adds the event's seconds × FPS, or 0 under speed, and is then
							// floored to 1 so the bubble still appears. At wait 1, waitIndex is
							// -29 and the typing notice is skipped.
							wait += speed ? 0 : e.wait * IVal.FPS;
							if (wait == 0)
								wait = 1;
							waitIndex = wait - 30;
							talkmsg = e.msg;
						}else if (e.type == 1){
							// Choice event: the input bar switches to its other image, and state 1
							// waits for a tap on it.
							talkBars.setBitmap(talkBar[0]);
							select.setText(e.dif);
							select.type = 1;
							if (RF.isTeach(0, 5)){
								RV.teach.addTask(RV.User.name, "看头像居然是尼坤发来的短信，赶快回复他一下吧！");
								RV.teach.addTask(RV.User.name, "点击下方的文字输入栏。", talkBars);
							}
							if (RF.isTeach(1, 1)){
								RV.teach.addTask(RV.User.name, "等待回复的时间太长了……试试手指下滑开启\\c[255,0,0]短信加速\\c[255,255,255]~", true);
							}
						}

					}
				}

			}
		}
	}
	
	/**
	 * Rewinds the script to before its first event and empties the chat list so that the
	 * conversation can replay. The resources loaded in Init are kept.
	 */
	public void restart(){
		pos = -1;
		waitEnd = 0;
		scoreNum = 0;
		nextTalkY = 10;
		drawScore.x = 478;
		heartBar.setValue(0f);
		drawScore.clearBitmap();
		drawScore.drawText("\\s[16]0%", 0, 0, 2, IColor.Black());
		drawScore.updateBitmap();
		for (int i = 0; i < talks.size(); i++) {
			talks.get(i).dispose();
		}
		talks.clear();
		viewport.oy = 0;
	}
	
	/**
	 * Pre-increments pos, so the first call returns element 0 from the initial -1. Past the end it
	 * returns null, and pos keeps growing.
	 */
	private DSMS.DEvent nextPos(){
		pos ++;
		if (pos > data.list.size() - 1){
			return null;
		}else {
			return data.list.get(pos);
		}
	}

	@Override
	public void dispose()
	{
		back.dispose();
		draw.dispose();
		for (int i = 0; i < talks.size(); i++) {
			talks.get(i).dispose();
		}
		drawScore.dispose();
		score.dispose();
		talks.clear();
		viewport.dispose();
		// Select.dispose also releases the score sprites, bubble pieces, input bar, back button
		// and heart meter, so the scene's cleanup depends on it.
		select.dispose();
	}
	/**
	 * Choice panel in its own viewport above the chat. It is hidden with oy at the screen height
	 * and shown by shifting oy to endY.
	 */
	private class Select{
		// 背景
		ISprite back;
		// 按钮列表
		List<IButton> list = new ArrayList<>();
		IViewport viewport = new IViewport(-10, 0, 570, IVal.GHeight);
		// 状态
		// 0 为无选择
		// 1 为等待点击输入栏
		// 2 为显示选项中
		public int type;
		
		/**
		 * Total height of the stacked buttons and gaps, set by setText.
		 */
		int height;
		// 尺寸
		public int endY;
		
		public Select(){
			viewport.setZ(5100);
			Bitmap bmp = IBitmap.CBitmap(570, IVal.GHeight);
			Canvas g = new Canvas(bmp);
			g.drawColor(Color.argb(255, 24, 20, 35));
			back = new ISprite(bmp,viewport);
			back.setZ(60);
			type = 0;
			viewport.oy = IVal.GHeight;
		}
		
		/**
		 * Rebuilds the buttons as face-less player bubbles, right-aligned at 520 - width and
		 * stacked from y 10 with 10 px gaps. Two 60 px bubbles give height 150 and endY = GHeight
		 * - 150. The panel returns to hidden.
		 */
		public void setText(List<DSMS.DIf> data){
			// 清理
			for (int i = 0; i < list.size(); i++) {
				list.get(i).dispose();
			}
			list.clear();
			// 创建选项按钮
			int height = 10;
			for (int i = 0; i < data.size(); i++) {
				Bitmap bmp = makeTalk(data.get(i).msg, talkBmp2, false);
				IButton button = new IButton(bmp, bmp, "", viewport, false);
				button.setX(520 - bmp.getWidth());
				button.setY(height);
				height += bmp.getHeight() + 10;
				button.setZ(70);
				button.tag = data.get(i);
				list.add(button);
			}
			this.height = height;
			endY = IVal.GHeight - height;
			viewport.oy = IVal.GHeight;
		}
		
		public void ShowDif(){
			// A scrolled chat also shifts by 968 - endY, and the input bar rises by the panel
			// height. HideDIf undoes both.
			if (SSMS.this.viewport.oy < 0)
				SSMS.this.viewport.ShiftingTo(0, SSMS.this.viewport.oy - (968 - endY), 10);
			talkBars.slideTo(0, IVal.GHeight - talkBars.height - height, 10);
			viewport.ShiftingTo(0, endY, 10);
		}
		
		public void HideDIf(){
			if (SSMS.this.viewport.oy < 0)
				SSMS.this.viewport.ShiftingTo(0, SSMS.this.viewport.oy + (968 - endY), 10);
			talkBars.slideTo(0, IVal.GHeight - talkBars.height, 10);
			viewport.ShiftingTo(0, IVal.GHeight, 10);
		}
		
		/**
		 * Like HideDIf, but it leaves the chat scroll where ShowDif put it.
		 */
		public void CilckDIf(){
			talkBars.slideTo(0, IVal.GHeight - talkBars.height, 10);
			viewport.ShiftingTo(0, IVal.GHeight, 10);
			
		}
		
		public boolean isMove(){
			return viewport.isShifting();
		}

		/**
		 * Besides the panel, this releases the outer scene's score sprites, bubble pieces, input
		 * bar, pull-down sprites, back button and heart meter. The bubble arrays become null, so
		 * makeTalk and makeMessage cannot run afterwards.
		 */
		public void dispose(){
			back.dispose();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).dispose();
			}
			list.clear();
			viewport.dispose();
			// 分数
			score.dispose();
			drawScore.dispose();
			// 对话框
			for (int i = 0; i < talkBmp1.length; i++) {
				talkBmp1[i].recycle();
				talkBmp1[i] = null;
			}
			talkBmp1 = null;
			for (int i = 0; i < talkBmp2.length; i++) {
				talkBmp2[i].recycle();
				talkBmp2[i] = null;
			}
			talkBmp2 = null;
			if (talkBmp3 != null){
				for (int i = 0; i < talkBmp3.length; i++) {
					if (talkBmp3[i] == null){
						continue;
					}
					talkBmp3[i].recycle();
					talkBmp3[i] = null;
				}
			}

			talkBmp3 = null;
			talkBar[0].recycle();
			talkBar[1].recycle();
			skip.dispose();
			arrow.dispose();
			
			talkBars.dispose();
			talkBar = null;
			goBack.dispose();

			heartBar.dispose();
		}
	}
	
	/**
	 * Fill meter. score_back stays fixed, while the two fill images sit in a clipping viewport
	 * that setValue moves down so that only their lower part shows.
	 */
	public class heart{
		// 阴影
		ISprite top1;
		// 前景
		ISprite top2;
		// 后景
		ISprite back;
		// 视窗
		IViewport viewport;
		// 临时基准线
		int baseY;
		
		
		public heart(int x, int y, int z){
			back = new ISprite(
				RF.loadBitmap("mission/" + path + "/score_back.png"));
			viewport = new IViewport(x, y, back.width + 20, back.height + 20);
			top1 = new ISprite(RF.loadBitmap("mission/" +  path + "/score_1.png"), viewport);
			top2 = new ISprite(RF.loadBitmap("mission/" +  path + "/score_2.png"), viewport);
			back.x = x;
			// baseY keeps the top y that setValue measures from.
			back.y = baseY = y;
			back.setZ(z);
			viewport.setZ(z + 1);
			top1.setZ(1);
			top2.setZ(2);
		}
		
		/**
		 * Puts the viewport top at baseY + height × (1 - v) and moves the fill sprites up by the
		 * same amount, so they stay fixed on screen. Height 60 with v 0.5 gives viewport +30 and
		 * sprites at -30, showing the lower half.
		 */
		public void setValue(float v){
			// 算出积血位置
			viewport.y = (int)(baseY + back.height - back.height * v);
			top1.y = baseY - viewport.y;
			top2.y = baseY - viewport.y;
			top2.opacity = v;
		}
		
		public void dispose(){
			back.dispose();
			top1.dispose();
			top2.dispose();
			viewport.dispose();
		}
	}
	/**
	 * Lets updateSpeed flip speed regardless of VIP level; it is only read there.
	 */
	boolean tempSpeed;
}
