/*
 * Runs a timed two-sided contest scene between the player and an opponent described by a
 * DBattle.battleData, from a scripted intro through per-frame turns to a result handler. Bulid
 * reads the launch arguments, Init builds the intro splash, and update walks a bIndex state
 * machine that fades the intro, calls initGo to slide in the bars and buttons, then drives
 * updateMain each frame. updateMain fills each side's turn bar, and a full bar hands control to
 * updateAct or, once four energy points are stored, updateFAct; both play queued sprite actions
 * and add a damage roll to the acting side's score. Hp1 holds the opponent's score against the
 * player's getHp() limit and Hp2 the player's score against battle.hp, and reaching a limit or
 * running out of time ends the contest through an RT.Event chosen by type. gSpeed divides every
 * animation and clock interval, and skipBattle resolves the rest of a contest at once without
 * animation.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.root.shape.IPlane.action;
import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DBattle;
import game.data.DGet;
import game.data.DMFrame;
import game.data.DNotice;
import game.logic.LPvp;
import game.logic.LUser;
import game.mini_other.MLoseStory;
import game.mini_other.MWin;
import game.mini_other.MWinNotice;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.text.DecimalFormat;
import java.util.Random;

/**
 * Sprites are created in Init and initGo and released together in dispose; fields from face1back
 * on stay null until initGo runs at bIndex 3.
 */
public class SBattle extends SBase {
	//显示图片
	ISprite fshow;
	ISprite fshowback;
	ISprite vs;
	ISprite light1;
	ISprite light2;
	ISprite back;
	ISprite face1back;
	ISprite face1;
	ISprite face2;
	ISprite face2back;
	ISprite face1light;
	ISprite face2light;
	ISprite namebar1;
	ISprite namebar2;
	ISprite draw1;
	ISprite draw2;
	ISprite tpShow;
	ISprite p1,p2;
	ISprite skill1,skill2;
	ISprite showDemage;
	IScrollbar hp1,hp2;
	IScrollbar tp1,tp2;
	IScrollbar nq1,nq2;
	IFont font;
	ISprite drawTime;
	//对话
	MLoseStory mLose;
	MWin mWin;
	MWinNotice mWinNotice;
	//按钮
	IButton autoB;
	IButton skipB;
	IButton speedB;
	
	/**
	 * Opponent stats: hp is the score the player must reach, speed fills Tp1, and
	 * watk/wdef/fatk/fdef feed the damage rolls.
	 */
	DBattle.battleData battle;
	/**
	 * Set only for type 1 launches; the mission event reads findex and id from it.
	 */
	DMFrame.data frame;
	
	/**
	 * wait counts down intro frames; waitAct counts down frames within a turn, where -1 means the
	 * turn's actions are not yet queued; indexAct is the turn phase, 1 while waiting for the hit
	 * and 2 while waiting for the follow-up.
	 */
	int wait,waitAct=0,indexAct=0;
	int bIndex=0;
	
	/**
	 * Hp1/Hp2 are accumulated scores starting at 0; Tp1/Tp2 are the turn-bar fill of the opponent
	 * and the player.
	 */
	int Hp1,Hp2,Tp1,Tp2;
	/**
	 * Nq1/Nq2 are energy points where 4 triggers a skill, starting at 2 to match the nq bars; Act
	 * is 0 when idle, 1 for an opponent turn and 2 for a player turn.
	 */
	int Nq1=2,Nq2=2,TpMax,Act,demage;
	
	/**
	 * Multipliers indexed by the saved battleSpeed 0..2; gSpeed divides frame counts, e.g. at
	 * index 2 a 240-frame wait becomes 40.
	 */
	int[] speedG = new int[]{1,3,6};
	int gSpeed = speedG[RV.save.battleSpeed];
	/**
	 * Auto mode lets the player's skill fire without a touch.
	 */
	boolean isAuto = RV.save.battleAuto==0?false:true;
	boolean isSkill=false;
	/**
	 * Remaining seconds; gameTimeBar counts frames within the current second.
	 */
	int gameTime = 100;
	int gameTimeBar=60;
	
	/**
	 * type selects the argument layout in Bulid and the result event; rank is only read by the
	 * type 2 report and is -1 otherwise.
	 */
	int type;
	int rank;
	int noticeID;
	//战斗类型：1.主线探险战斗 2.擂台战斗 3.爬塔战斗
	public SBattle(Object...os)
	{
		super(os);
	}
	@Override
	public void Bulid(Object...os)
	{
		super.Bulid(os);
		
		// os layout: [type, battleData, rank] for type 2, [type, battleData, noticeID] for type 3,
		// and [type, DMFrame.data] otherwise, where the opponent is looked up by the frame's
		// typeId.
		type = (Integer)os[0];
		
		if(type==2)
		{
			battle = (DBattle.battleData)os[1];
			rank = (Integer)os[2];
		}
		else if(type==3)
		{
			battle = (DBattle.battleData)os[1];
			noticeID = (Integer)os[2];
			rank = -1;
		}
		else
		{
			frame = (DMFrame.data)os[1];
			battle = RV.Battle.findBattle(frame.typeId);
			rank = -1;
		}
	}
	@Override
	public void Init()
	{
		// BGM volume scales the saved music level by 60.
		IAudio.StartBGM("music/fight.mp3",RV.save.music*60);
		
		back = new ISprite(RF.loadBitmap("mission/pk/pk_bg.jpg"));
		back.setZ(1);
		
		fshow =
				new ISprite(RF.loadBitmap("mission/pk/pkopen_bg.jpg"));
		fshow.setZ(9);
		
		// Composited once: name-bar art, the player face at (74,50), the opponent face placed by
		// RF.getFaceMx, and both names, then uploaded with updateBitmap.
		fshowback = new ISprite(IBitmap.CBitmap(IVal.GWidth,240));
		fshowback.drawBitmap(RF.loadBitmap("mission/pk/pkopen_namebar.png"), 0, 0, true);
		
		fshowback.drawBitmap(RF.userFace(1), 74, 50, true);
		Canvas g = new Canvas(fshowback.getBitmap());
		Bitmap bmp = RF.getFace(battle.who);
		g.drawBitmap(
				bmp, 
				RF.getFaceMx(1,369,53), null);
		// The face bitmap is only drawn into fshowback's bitmap, so it is recycled right after.
		bmp.recycle();
		
		Paint p = new Paint();
		p.setTextSize(18);
		String s = RV.User.name;
		// Names are centered in a 180-pixel slot: x = (180 - w)/2 + 32 for the player, e.g. w = 60
		// gives 92; the opponent uses offset 328. The Paint measures at 18, the same size as the
		// drawn text prefix.
		int w = IFont.GetWidth(s, p);
		fshowback.drawText("\\s[18]"+s, (180 - w)/2+32, 170);
		
		s=battle.who;
		w = IFont.GetWidth(s, p);
		fshowback.drawText("\\s[18]"+s, (180 - w)/2+328, 170);
		
		fshowback.updateBitmap();
		
		fshowback.setZ(10);
		fshowback.y=360;
		
		vs = new ISprite(RF.loadBitmap("mission/pk/vs.png"));
		vs.setZ(15);
		vs.x = (IVal.GWidth - vs.width)/2;
		vs.y = (IVal.GHeight - vs.height)/2;
		
		light1 = new ISprite(RF.loadBitmap("mission/pk/light_pink.png"));
		light1.setZ(11);
		light1.x = (IVal.GWidth - light1.width)/2;
		light1.y = (IVal.GHeight - light1.height)/2;
		// The two lights spin in opposite directions behind the VS mark.
		light1.startRotate(1);
		
		light2 = new ISprite(RF.loadBitmap("mission/pk/light_white.png"));
		light2.setZ(12);
		light2.x = (IVal.GWidth - light2.width)/2;
		light2.y = (IVal.GHeight - light2.height)/2;
		light2.startRotate(-1);
		
		// Starts the intro timeline in update.
		wait = 60;
		Hp1=Hp2=Tp2=Tp1=0;
		// Both bars share one maximum, so each side's fill time depends on its own speed against
		// the sum: speeds 5 and 10 give TpMax 3000, so at 1x the opponent fills in 600 frames and
		// the player in 300.
		TpMax = (battle.speed +RV.User.getSpeed())*200;
		mLose = new MLoseStory();
		mWin = new MWin();
		mWinNotice = new MWinNotice();
	}
	
	public void initGo()
	{
		// A 300-pixel offset: each top element starts 300 above its final y and each bottom
		// element 300 below it, all sliding in over 60 frames, e.g. face1back goes from -240 to 60
		// and hp1 from -155 to 145.
		int baseY = -360+660;
		face1back = new ISprite(RF.loadBitmap("mission/pk/pk_face.png"));
		face1back.x = 15;
		face1back.y = -240;
		face1back.setZ(20);
		face1back.slideTo(15, 60, 60);
		
		face2back = new ISprite(RF.loadBitmap("mission/pk/pk_face.png"));
		face2back.x = IVal.GWidth - face2back.width - 17;
		face2back.y = IVal.GHeight - face2back.height - 25+baseY;
		face2back.setZ(20);
		face2back.slideTo(IVal.GWidth - face2back.width - 17, IVal.GHeight - face2back.height - 25, 60);
		
		// face1 and namebar1 at the top show the opponent, face2 and namebar2 at the bottom the
		// player.
		face1 = new ISprite(RF.getFace(battle.who));
		face1.zoomX = RF.getFaceZoom(1);
		face1.zoomY = RF.getFaceZoom(1);
		face1.x = 28;
		face1.y = -228;
		face1.setZ(25);
		face1.slideTo(28, 72, 60);
		
		face2 = new ISprite(RF.userFace(1));
		face2.x = IVal.GWidth - face2back.width - 4;
		face2.y = IVal.GHeight - face2back.height - 12+baseY;
		face2.setZ(25);
		face2.slideTo(IVal.GWidth - face2back.width - 4, IVal.GHeight - face2back.height - 12, 60);
		
		// Glows stay hidden until update shows them for a side holding 4 energy.
		face1light = new ISprite(RF.loadBitmap("mission/pk/light_whitebig.png"));
		face1light.setZ(22);
		face1light.x = face1back.x+(face1back.width - face1light.width)/2;
		face1light.y = (face1back.height - face1light.height)/2+60;
		face1light.startRotate(1);
		face1light.visible = false;
		
		face2light = new ISprite(RF.loadBitmap("mission/pk/light_whitebig.png"));
		face2light.setZ(22);
		face2light.x = face2back.x+(face2back.width - face2light.width)/2;
		face2light.y = IVal.GHeight - face2back.height - 12+(face2back.height - face2light.height)/2;
		face2light.startRotate(1);
		face2light.visible = false;
		
		Bitmap namebar = RF.loadBitmap("mission/pk/pk_name_bar.png");
		namebar1 = new ISprite(IBitmap.CBitmap(namebar.getWidth(), namebar.getHeight()));
		namebar1.drawBitmap(namebar, 0, 0, false);
		namebar1.drawText("\\s[20]"+battle.who, 30, 6);
		namebar1.updateBitmap();
		namebar1.x = 140;
		namebar1.y = -235;
		namebar1.setZ(11);
		namebar1.slideTo(140, 65, 60);
		
		namebar2 = new ISprite(IBitmap.CBitmap(namebar.getWidth(), namebar.getHeight()));
		namebar2.drawBitmap(namebar, 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(20);
		int w = IFont.GetWidth(RV.User.name, p);
		// The player's name is right-aligned, ending 30 px from the bar's right edge.
		namebar2.drawText("\\s[20]"+RV.User.name, namebar2.width - w - 30, 12);
		namebar2.updateBitmap();
		namebar2.x = IVal.GWidth - namebar2.width - 140;
		namebar2.y = IVal.GHeight - namebar2.height - 25+baseY;
		namebar2.setZ(11);
		namebar2.slideTo(IVal.GWidth - namebar2.width - 140,IVal.GHeight - namebar2.height - 25, 60);
		
		// hp1 tracks Hp1 against the player's getHp(), hp2 tracks Hp2 against battle.hp; each has
		// a draw sprite above it at the same position for the percentage text.
		hp1 = new IScrollbar(
				RF.loadBitmap("mission/pk/pk_hp_0.png"), 
				RF.loadBitmap("mission/pk/pk_hp_1.png"), 
				Hp1, RV.User.getHp());
		hp1.setX(140);
		hp1.setY(-155);
		hp1.setZ(12);
		hp1.setSlide(140, 145, 60);
		
		
		draw1 = new ISprite(IBitmap.CBitmap(hp1.width(),hp1.height()));
		draw1.x = 140;
		draw1.y = -155;
		draw1.setZ(20);
		// updateHpBar1 uses both hp1 and draw1, so it can only run after both exist.
		this.updateHpBar1();
		draw1.slideTo(140, 145, 60);
		
		hp2 = new IScrollbar(
				RF.loadBitmap("mission/pk/pk_hp_0.png"), 
				RF.loadBitmap("mission/pk/pk_hp_1.png"), 
				Hp2, battle.hp);
		hp2.dir = 4;
		hp2.setX(IVal.GWidth - hp2.width() - 140);
		hp2.setY(IVal.GHeight - hp2.height() - 105+baseY);
		hp2.setZ(12);
		hp2.setSlide(IVal.GWidth - hp2.width() - 140, IVal.GHeight - hp2.height() - 105, 60);
		
		draw2 = new ISprite(IBitmap.CBitmap(hp1.width(),hp1.height()));
		draw2.x = IVal.GWidth - hp2.width() - 140;
		draw2.y = IVal.GHeight - hp2.height() - 105+baseY;
		draw2.setZ(20);
		this.updateHpBar2();
		draw2.slideTo(IVal.GWidth - hp2.width() - 140, IVal.GHeight - hp2.height() - 105, 60);
		
		// Turn bars start empty with TpMax as their maximum.
		tp1 = new IScrollbar(
				RF.loadBitmap("mission/pk/pk_tp_0.png"), 
				RF.loadBitmap("mission/pk/pk_tp_1.png"), 
				0, TpMax);
		tp1.setX(140);
		tp1.setY(-174);
		tp1.setZ(13);
		tp1.setSlide(140, 126, 60);
		
		tp2 = new IScrollbar(
				RF.loadBitmap("mission/pk/pk_tp_0.png"), 
				RF.loadBitmap("mission/pk/pk_tp_1.png"), 
				0, TpMax);
		tp2.setX(IVal.GWidth - tp2.width() - 140);
		tp2.setY(IVal.GHeight - tp2.height() - 87+baseY);
		tp2.setZ(13);
		tp2.setSlide(IVal.GWidth - tp2.width() - 140, IVal.GHeight - tp2.height() - 87, 60);
		
		tpShow = new ISprite(RF.loadBitmap("mission/pk/pk_tp_1.png"));
		tpShow.setZ(25);
		tpShow.visible = false;
		
		// Energy bars start at 2 of 4, matching Nq1 and Nq2.
		nq1 = new IScrollbar(
				RF.loadBitmap("mission/pk/pk_energy_0.png"),
				RF.loadBitmap("mission/pk/pk_energy_1.png"),
				2, 4);
		nq1.setX(140);
		nq1.setY(-195);
		nq1.setZ(14);
		nq1.setSlide(140, 105, 60);
		
		nq2 = new IScrollbar(
				RF.loadBitmap("mission/pk/pk_energy_0.png"),
				RF.loadBitmap("mission/pk/pk_energy_1.png"),
				2, 4);
		nq2.setX(IVal.GWidth - nq2.width() - 140);
		nq2.setY(IVal.GHeight - nq2.height() - 65+baseY);
		nq2.setZ(14);
		nq2.setSlide(IVal.GWidth - nq2.width() - 140, IVal.GHeight - nq2.height() - 65, 60);
		
		// Actor and skill sprites wait just off-screen, left for the opponent and right for the
		// player, until a turn queues their actions; the opponent art is picked by battle.sex.
		p1 = new ISprite(RF.loadBitmap("mission/pk/enemy_"+battle.sex+".png"));
		p1.x = -p1.width;
		p1.y = 180;
		p1.setZ(5);
		
		p2 = new ISprite(RF.loadBitmap("mission/pk/self.png"));
		p2.x = IVal.GWidth;
		p2.y = 180;
		p2.setZ(5);
		
		skill1 = new ISprite(RF.loadBitmap("mission/pk/skill_"+battle.sex+"_2.png"));
		skill1.x = -skill1.width;
		skill1.y = 110;
		skill1.setZ(6);
		
		skill2 = new ISprite(RF.loadBitmap("mission/pk/skill_1.png"));
		skill2.x = IVal.GWidth;
		skill2.y = 110;
		skill2.setZ(6);
		
		// Full-width strip for the damage number, drawn with the digit font created below.
		showDemage = new ISprite(IBitmap.CBitmap(IVal.GWidth, 200));
		showDemage.setZ(50);

		
		font = new IFont(RF.loadBitmap("mission/pk/num.png"));
		
		
		
		drawTime = new ISprite(IBitmap.CBitmap(IVal.GWidth, 100));
		drawTime.setZ(80);
		
		// Button images come from indexing autoText and speedText with the saved settings, and all
		// three buttons slide in from the right edge to 10 px inside it.
		autoB = new IButton(
				RF.loadBitmap("mission/pk/"
						+autoText[RV.save.battleAuto]+"_0.png"), 
				RF.loadBitmap("mission/pk/"
						+autoText[RV.save.battleAuto]+"_0.png"));
		autoB.setZ(100);
		autoB.setX(IVal.GWidth);
		autoB.setY(300);
		autoB.setSlideTo(IVal.GWidth - autoB.width()-10, autoB.getY(), 60);
		
		skipB = new IButton(
				RF.loadBitmap("mission/pk/pk_skip_0.png"), 
				RF.loadBitmap("mission/pk/pk_skip_0.png"));
		skipB.setZ(100);
		skipB.setX(IVal.GWidth);
		skipB.setY(360);
		skipB.setSlideTo(IVal.GWidth - skipB.width()-10, skipB.getY(), 60);
		
		speedB = new IButton(
				RF.loadBitmap("mission/pk/"
						+speedText[RV.save.battleSpeed]+"_0.png"), 
				RF.loadBitmap("mission/pk/"
						+speedText[RV.save.battleSpeed]+"_0.png"));
		speedB.setZ(100);
		speedB.setX(IVal.GWidth);
		speedB.setY(420);
		speedB.setSlideTo(IVal.GWidth - speedB.width()-10, speedB.getY(), 60);
	}
	
	/**
	 * Animates hp1 to Hp1 over 30 frames and redraws the centered percentage, Hp1/getHp()*100
	 * capped at 100 with up to two decimals; e.g. 1 of 3 gives 33.33%.
	 */
	public void updateHpBar1()
	{
		hp1.valueAnimTo(Hp1,30);
		
		draw1.clearBitmap();
		Paint p = new Paint();
		p.setTextSize(18);
		float bl = Hp1*1.0f/RV.User.getHp()*1.0f*100;
		if(bl>100)bl = 100;
		
		DecimalFormat nf=new DecimalFormat();
		nf.setMaximumFractionDigits(2);
		String s = nf.format(bl)+"%";
		int w = IFont.GetWidth(s, p);
		draw1.drawText("\\s[18]"+s, (draw1.width - w)/2,5,2,IColor.Black());
		draw1.updateBitmap();
	}
	
	/**
	 * Same as updateHpBar1, for Hp2 against battle.hp.
	 */
	public void updateHpBar2()
	{
		hp2.valueAnimTo(Hp2,30);
		
		draw2.clearBitmap();
		Paint p = new Paint();
		p.setTextSize(18);
		float bl = Hp2*1.0f/battle.hp*1.0f*100;
		if(bl>100)bl = 100;
		
		DecimalFormat nf=new DecimalFormat();
		nf.setMaximumFractionDigits(2);
		String s = nf.format(bl)+"%";
		int w = IFont.GetWidth(s, p);
		draw2.drawText("\\s[18]"+s, (draw2.width - w)/2,5,2,IColor.Black());
		draw2.updateBitmap();
	}
	
	@Override
	public void update() {
		
		// Touch handling and an open lose, win-notice or win dialog take the whole frame when they
		// return true, pausing the contest.
		if(RF.updateTouch())
			return;
		if(mLose.update())
			return;
		if(mWinNotice.update())
			return;
		if(mWin.update())
			return;
		
		// Intro timeline: 60 frames at bIndex 0, then bIndex 1 falls through to 2 in the same
		// frame with a 100-frame hold, then the splash fades over 40 and slides away over 60 with
		// an 80-frame wait, then initGo and a 70-frame wait for the slide-ins before play.
		wait--;
		if(bIndex==0)
		{
			if(wait == 0)
			{
				bIndex=1;
			}
		}
		if(bIndex==1)
		{
			if(wait <= 0)
			{
				wait =100;
				bIndex=2;
				
			}
		}
		if(bIndex==2)
		{
			if(wait <= 0)
			{
				fshow.slideTo(0, -IVal.GHeight, 60);
				light1.fadeTo(0, 40);
				light2.fadeTo(0, 40);
				vs.fadeTo(0, 40);
				fshowback.fadeTo(0, 40);
				bIndex=3;
				wait = 80;
				
			}
		}
		if(bIndex==3)
		{
			if(wait<=0)
			{
				initGo();
				bIndex=4;
				wait = 70;
			}
		}
		if(bIndex==4)
		{
			if(wait<=0)
			{
				autoB.update();
				if(autoB.isClick())
				{
					autoBattle();
				}
				skipB.update();
				// Any skip click skips this frame's speed button and battle step; only vipLevel 5
				// and up reaches skipBattle, others get a toast.
				if(skipB.isClick())
				{
					if(RV.User.vipLevel<5)
					{
						MainActivity.ShowToast("贵宾等级达到5级开启跳过未通关战斗");
					}
					else
					{
						skipBattle();
					}
				}
				else
				{
					speedB.update();
					if(speedB.isClick())
					{
						changeSpeed();
					}
					hp1.update();
					hp2.update();
					// The glow marks a full energy store; the opponent's skill fires at once in
					// updateMain, the player's waits for a touch or auto mode.
					face1light.visible = Nq1>=4?true:false;
					face2light.visible = Nq2>=4?true:false;
					// While a turn is in progress it is played by the skill or normal handler;
					// otherwise updateMain advances the clock and bars.
					if(Act>0)
					{
						if(isSkill)
							updateFAct();
						else
							updateAct();
					}
					else
						updateMain();
				}
			}
		}
		
	}
	
	/**
	 * Redraws the centered remaining-time line; it is called only when gameTime changes, so the
	 * strip stays blank until the first second passes.
	 */
	public void updateDrawTime()
	{
		drawTime.clearBitmap();
		String s = "剩余时间："+ gameTime + "秒";
		Paint p = new Paint();
		p.setTextSize(20);
		int w = IFont.GetWidth(s, p);
		drawTime.drawText("\\s[20]"+s, (IVal.GWidth - w)/2, 6);
		drawTime.updateBitmap();
	}
	
	/**
	 * Resolves the contest instantly with the updateMain rules at 1x speed but without energy or
	 * skills. Each pass moves the clock by one frame, so the loop ends at the latest when gameTime
	 * reaches 0; a second lasts 61 passes, since gameTimeBar counts 60 down to 0 and then resets.
	 */
	public void skipBattle()
	{
		boolean win = false;
		while(true)
		{
			// End checks run in order: time out, opponent at the player's limit, then player at
			// battle.hp, so the first two count as a loss even if the player has also reached the
			// limit.
			if(gameTime<=0)
			{
				win=false;
				break;
			}
			
			if(Hp1>=RV.User.getHp())
			{
				win=false;
				break;
			}
			
			if(Hp2>=battle.hp)
			{
				win=true;
				break;
			}
			
			if(gameTimeBar<=0)
			{
				gameTimeBar=60;
				gameTime--;
			}
			else 
			{
				gameTimeBar--;
			}
			// The opponent acts before the player when both bars are full, and a pass that fires a
			// turn fills neither bar.
			if(Tp1>=TpMax)
			{
				Tp1=0;
				int d = makeDemage(1);
				Hp1+=d;
			}
			else if(Tp2>=TpMax)
			{
				Tp2=0;
				int d = makeDemage(2);
				Hp2+=d;
			}
			else
			{
				Tp1+=battle.speed;
				Tp2+=RV.User.getSpeed();
			}
		}
		
		// Result routing matches updateMain: type 2 reports to btevent for both outcomes.
		if(win)
		{
			if(type==1)
				RV.rTask.SetMainEvent(mission);
			else if(type==2)
				RV.rTask.SetMainEvent(btevent);
			else if(type==3)
			{
				if(RV.isShow)
					RV.rTask.SetMainEvent(tower);
				else
				{
					RV.rTask.SetMainEvent(notice);
				}
			}
		}
		else
		{
			if(type==2)
				RV.rTask.SetMainEvent(btevent);
			else
				mLose.init(this);
		}
	}
	
	/**
	 * Image name stems indexed by the saved battleSpeed and battleAuto values.
	 */
	String[] speedText = new String[]{"speedx1","speedx3","speedx6"};
	String[] autoText = new String[]{"auto","manual"};
	/**
	 * Flips the saved auto flag between 0 and 1, updates isAuto and the button image, and persists
	 * the setting.
	 */
	public void autoBattle()
	{
		RV.save.battleAuto = RV.save.battleAuto==0?1:0;
		isAuto = RV.save.battleAuto==0?false:true;
		autoB.setBitmap(
				RF.loadBitmap("mission/pk/"
						+autoText[RV.save.battleAuto]+"_0.png"), 
				RF.loadBitmap("mission/pk/"
						+autoText[RV.save.battleAuto]+"_0.png")
				, true);
		RV.save.Save();
	}
	
	/**
	 * Cycles the saved speed 0, 1, 2, 0; the step to 2 is refused below vipLevel 3 with a toast
	 * and wraps to 0, e.g. from 1 at level 2 the speed becomes 0. gSpeed takes effect on intervals
	 * computed afterwards.
	 */
	public void changeSpeed()
	{
		int speed = RV.save.battleSpeed;
		speed++;
		
		if(speed==2&&RV.User.vipLevel<3)
		{
			MainActivity.ShowToast("贵宾等级达到3级开启6倍加速");
			speed=0;
		}
		
		if(speed>2)
			speed=0;
		
		gSpeed = speedG[speed];
		RV.save.battleSpeed = speed;
		
		speedB.setBitmap(RF.loadBitmap("mission/pk/"
				+speedText[RV.save.battleSpeed]+"_0.png"), 
				RF.loadBitmap("mission/pk/"
						+speedText[RV.save.battleSpeed]+"_0.png")
				, true);
		RV.save.Save();
	}
	
	/**
	 * One frame of play when no turn is running: end conditions first, then the clock, then at
	 * most one of opponent skill, player skill, opponent turn or player turn; only if none fires
	 * do both turn bars advance.
	 */
	public void updateMain()
	{
		// Opponent at the player's limit is a loss; type 2 still goes through btevent so the loss
		// is reported.
		if(Hp1>=RV.User.getHp())
		{
			if(type==2)
				RV.rTask.SetMainEvent(btevent);
			else
				mLose.init(this);
		}
		else if(Hp2>=battle.hp)
		{
			if(type==1)
				RV.rTask.SetMainEvent(mission);
			else if(type==2)
				RV.rTask.SetMainEvent(btevent);
			else if(type==3)
			{
				if(RV.isShow)
					RV.rTask.SetMainEvent(tower);
				else
				{
					RV.rTask.SetMainEvent(notice);
				}
			}
		}
		else
		{
			// Running out of time counts as a loss.
			if(gameTime<=0)
			{
				if(type==2)
					RV.rTask.SetMainEvent(btevent);
				else
					mLose.init(this);
				return;
			}
			
			// The clock only advances here, so it pauses while a turn animates. After a reset a
			// second lasts 60/gSpeed + 1 calls, e.g. 11 at 6x; the first second takes 61 because
			// gameTimeBar starts at 60.
			if(gameTimeBar<=0)
			{
				gameTimeBar=60/gSpeed;
				gameTime--;
				updateDrawTime();
			}
			else 
			{
				gameTimeBar--;
			}
			// Setting waitAct to -1 tells the turn handler to queue its sprite actions next frame;
			// isSkill selects updateFAct over updateAct.
			if(Nq1>=4)
			{
				Nq1=0;
				nq1.setValue(Nq1, 4);
				nq1.update();
				isSkill=true;
				Act=1;
				waitAct=-1;
			}
			else if(Nq2>=4&&(IInput.OnTouchUp||isAuto))
			{
				// The player's skill needs IInput.OnTouchUp or auto mode; otherwise the energy
				// stays full and the turn checks below still run.
				Nq2=0;
				nq2.setValue(Nq2, 4);
				nq2.update();
				isSkill=true;
				Act=2;
				waitAct=-1;
			}
			else if(Tp1>=TpMax)
			{
				// A full bar gives one energy point and a normal turn; tpShow copies the bar's
				// position and grows to 1.6x, drifts and fades over 30 frames as a flash.
				Tp1=0;
				Nq1++;
				nq1.setValue(Nq1, 4);
				nq1.update();
				tpShow.x = tp1.getX();
				tpShow.y = tp1.getY();
				tpShow.zoomX = 1;
				tpShow.zoomY = 1;
				tpShow.opacity = 1;
				tpShow.scaleTo(1.6f, 1.6f, 30);
				tpShow.slideTo((int)(tpShow.x - tpShow.width*0.3), tpShow.y + 10, 30);
				tpShow.fadeTo(0, 30);
				Act=1;
				waitAct=-1;
			}
			else if(Tp2>=TpMax)
			{
				Tp2=0;
				Nq2++;
				nq2.setValue(Nq2, 4);
				nq2.update();
				tpShow.x = tp2.getX();
				tpShow.y = tp2.getY();
				tpShow.zoomX = 1;
				tpShow.zoomY = 1;
				tpShow.opacity = 1;
				tpShow.scaleTo(1.6f, 1.6f, 30);
				tpShow.fadeTo(0, 30);
				tpShow.slideTo((int)(tpShow.x - tpShow.width*0.3), tpShow.y - 10, 30);
				Act=2;
				waitAct=-1;
				
				// Tutorial step 34 queues two guide messages on the player's first full bar.
				if(RF.isTeach(0, 34))
				{
					RV.teach.addTask("李老师",	"这场比拼是你和章云云之间的，下方这个是你的比拼详情面板，上方这个是她的。");
					RV.teach.addTask("李老师",	"这个随时间已经涨满的条是\\c[255,0,0]活跃度\\c[255,255,255]，当“活跃度”\\c[255,0,0]积攒满\\c[255,255,255]的时候，你就可以进行一次展示。属性中的“活跃”越高，活跃度也就会积累的越快"	, -20, 750, 1.2f, 0.4f);
				}
			}
			else
			{
				// Fill rates scale with gSpeed so bar timing keeps pace with the faster
				// animations.
				Tp1+=battle.speed*gSpeed;
				Tp2+=RV.User.getSpeed()*gSpeed;
				tp1.setValue(Tp1, TpMax);
				tp1.update();
				tp2.setValue(Tp2, TpMax);
				tp2.update();
			}
		}
	}
	
	/**
	 * Plays a skill turn in three phases driven by waitAct and indexAct.
	 */
	public void updateFAct()
	{
		if(waitAct>0)
			waitAct--;
		
		// Queuing must come before the phase checks: waitAct is -1 here, which also passes
		// waitAct<=0, so a leftover indexAct of 2 from the previous turn would otherwise end this
		// turn at once.
		if(Act==1 && waitAct==-1)
		{
			skill1.x=-skill1.width;
			// Skill art slides in over 30/gSpeed frames, drifts 20 px over 180/gSpeed, then leaves
			// over 15/gSpeed; integer division makes these 5, 30 and 2 at 6x, while waitAct =
			// 240/gSpeed (40 at 6x) times the hit.
			skill1.addAction(action.move, (IVal.GWidth - skill1.width)/2 
					, skill1.y, 30/gSpeed);
			skill1.addAction(action.wait, 30/gSpeed);
			skill1.addAction(action.move, (IVal.GWidth - skill1.width)/2 + 20
					, skill1.y, 180/gSpeed);
			skill1.addAction(action.wait, 180/gSpeed);
			skill1.addAction(action.move, IVal.GWidth, skill1.y, 15/gSpeed);
			skill1.addAction(action.wait, 15/gSpeed);
			waitAct=240/gSpeed;
			indexAct=1;
		}
		else if(Act==2 && waitAct==-1)
		{
			skill2.x=IVal.GWidth;
			skill2.addAction(action.move, (IVal.GWidth - skill2.width)/2 
					, skill1.y, 30/gSpeed);
			skill2.addAction(action.wait, 30/gSpeed);
			skill2.addAction(action.move, (IVal.GWidth - skill2.width)/2 - 20
					, skill1.y, 180/gSpeed);
			skill2.addAction(action.wait, 180/gSpeed);
			skill2.addAction(action.move, -skill2.width, skill1.y, 15/gSpeed);
			skill2.addAction(action.wait, 15/gSpeed);
			waitAct=240/gSpeed;
			indexAct=1;
		}
		
		// A skill hit also empties the other side's turn bar, e.g. an opponent skill sets Tp2 to
		// 0, and both bars animate to their new values over 5 frames.
		if(waitAct<=0&&indexAct==1)
		{
			int d = makeFDemage(Act);
			showDemage(Act, d);
			if(Act==1)
			{
				Hp1+=d;
				Tp2=0;
				updateHpBar1();
			}
			else
			{
				Hp2+=d;
				Tp1=0;
				updateHpBar2();
			}
			tp1.valueAnimTo(Tp1, 5);
			tp2.valueAnimTo(Tp2, 5);
			// Follow-up pause before Act returns to 0 and updateMain resumes.
			waitAct=180/gSpeed;
			indexAct=2;
		}
		
		if(waitAct<=0&&indexAct==2)
		{
			Act=0;
			isSkill=false;
		}
	}
	
	/**
	 * Normal turn with the same phase timing as updateFAct, using the actor sprites and
	 * makeDemage, and without resetting the other turn bar.
	 */
	public void updateAct()
	{
		if(waitAct>0)
			waitAct--;
		
		if(Act==1 && waitAct==-1)
		{
			p1.x=-p1.width;
			p1.addAction(action.move, (IVal.GWidth - p1.width)/2 , p1.y, 30/gSpeed);
			p1.addAction(action.wait, 30/gSpeed);
			p1.addAction(action.move, (IVal.GWidth - p1.width)/2 + 20 , p1.y, 180/gSpeed);
			p1.addAction(action.wait, 180/gSpeed);
			p1.addAction(action.move, IVal.GWidth, p1.y, 15/gSpeed);
			p1.addAction(action.wait, 15/gSpeed);
			waitAct=240/gSpeed;
			indexAct=1;
		}
		else if(Act==2 && waitAct==-1)
		{
			p2.x=IVal.GWidth;
			p2.addAction(action.move, (IVal.GWidth - p2.width)/2, p1.y, 30/gSpeed);
			p2.addAction(action.wait, 30/gSpeed);
			p2.addAction(action.move, (IVal.GWidth - p2.width)/2 - 20 , p1.y, 180/gSpeed);
			p2.addAction(action.wait, 180/gSpeed);
			p2.addAction(action.move, -p2.width, p1.y, 15/gSpeed);
			p2.addAction(action.wait, 15/gSpeed);
			waitAct=240/gSpeed;
			indexAct=1;
		}
		
		if(waitAct<=0&&indexAct==1)
		{
			int d = makeDemage(Act);
			showDemage(Act, d);
			if(Act==1)
			{
				Hp1+=d;
				updateHpBar1();
			}
			else
			{
				Hp2+=d;
				updateHpBar2();
			}
			
			// Tutorial step 35 queues three guide messages after the first hit.
			if(RF.isTeach(0, 35))
			{
				RV.teach.addTask("李老师",	"每次展示都会提高'\\c[255,0,0]精彩度\\c[255,255,255]，当蓝色的“精彩度”条\\c[255,0,0]积攒满\\c[255,255,255]的时候，你就可以获得胜利！属性中的“体能”越高，对方就越难积累精彩度"	, -20, 750, 1.2f, 0.4f);
				RV.teach.addTask("李老师",	"而橙色的\\c[255,0,0]技能条\\c[255,255,255]也会因为你的展示而开始积攒，积攒满的时候，你可以施展你的\\c[255,0,0]“专属才艺”\\c[255,255,255]，不但可以大幅提高精彩度。还可以打断对方的“活跃条”", -20, 750, 1.2f, 0.4f);
				RV.teach.addTask("李老师",	"好了，比拼就是这么简单，现在，让我看看你和我现在的学生谁更厉害吧！");
			}
			
			waitAct=180/gSpeed;
			indexAct=2;
		}
		
		if(waitAct<=0&&indexAct==2)
		{
			Act=0;
		}
	}
	
	/**
	 * Normal hit: attacker's watk or getWAtk minus defender's getWDef or wdef, plus a random bonus
	 * of 0 to 14.9%, e.g. base 200 with roll 100 adds 100*200*0.001 = 20 for 220. A negative
	 * result is replaced by a random 0..99.
	 */
	public int makeDemage(int Act)
	{
		int demage;
		if(Act==1)
		{
			demage = battle.watk - RV.User.getWDef();
		}
		else
		{
			demage = RV.User.getWAtk() - battle.wdef;
		}
		
		Random ls = new Random();
		demage += (int)(ls.nextInt(150) * demage*0.001f);
		if(demage<0)
			demage = ls.nextInt(100);
		return demage;
	}
	
	/**
	 * Skill hit, same formula with the fatk/getFAtk and fdef/getFDef stats.
	 */
	public int makeFDemage(int Act)
	{
		int demage;
		if(Act==1)
		{
			demage = battle.fatk - RV.User.getFDef();
		}
		else
		{
			demage = RV.User.getFAtk() - battle.fdef;
		}
		
		Random ls = new Random();
		demage += (int)(ls.nextInt(150) * demage*0.001f);
		if(demage<0)
			demage = ls.nextInt(100);
		return demage;
	}
	
	/**
	 * Centers the number assuming 22 px per digit, e.g. 345 is 66 px wide. Opponent hits (Act 1)
	 * fly in from the left at y 150, pause at x 0, drift 20 px right and exit right; player hits
	 * use y 800 and the mirrored direction.
	 */
	public void showDemage(int Act,int demage)
	{
		showDemage.clearBitmap();
		int w = new StringBuilder().append(demage).toString().length()*22;
		showDemage.drawNum(font, demage, (IVal.GWidth - w)/2, 0);
		showDemage.updateBitmap();
		int sx = Act==1?-IVal.GWidth:IVal.GWidth;
		int ex1 = 0;
		int ex2 = Act==1?IVal.GWidth:-IVal.GWidth;
		int sy = Act==1?150:800;
		showDemage.x = sx;
		showDemage.y = sy;
		showDemage.addAction(action.move, ex1, sy, 40/gSpeed);
		showDemage.addAction(action.wait, 40/gSpeed);
		showDemage.addAction(action.move, ex1+(Act==1?20:-20), sy, 100/gSpeed);
		showDemage.addAction(action.wait, 100/gSpeed);
		showDemage.addAction(action.move, ex2, sy, 40/gSpeed);
		showDemage.addAction(action.wait, 40/gSpeed);
	}

	/**
	 * Releases every sprite, bar, font and button created in Init and initGo; btevent calls it
	 * before replacing the scene.
	 */
	@Override
	public void dispose() {
		fshow.dispose();
		light1.dispose();
		light2.dispose();
		fshowback.dispose();
		vs.dispose();
		back.dispose();
		face1back.dispose();
		face2back.dispose();
		namebar1.dispose();
		namebar2.dispose();
		draw1.dispose();
		draw2.dispose();
		tpShow.dispose();
		p1.dispose();
		p2.dispose();
		showDemage.dispose();
		hp1.dispose();
		hp2.dispose();
		tp1.dispose();
		tp2.dispose();
		nq1.dispose();
		nq2.dispose();
		font.dispose();
		drawTime.dispose();
		speedB.dispose();
		autoB.dispose();
		skipB.dispose();
		skill1.dispose();
		skill2.dispose();
		face1.dispose();
		face2.dispose();
		face1light.dispose();
		face2light.dispose();
	}
	/**
	 * Tower win handler: SEvent stores the reward from LUser.goTower(1) in g and EEvent reads it,
	 * so SEvent must run first; a null reward opens the lose dialog.
	 */
	RT.Event tower =new RT.Event() {
		
		DGet g;
		@Override
		public boolean SEvent() {
			g = LUser.goTower(1);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(g != null)
			{
				// num is 3 when at least 55 seconds remained, else 2, and is passed to the win
				// dialog.
				int num=1;
				if(gameTime>=55)
				{
					num++;
				}
				if(Hp1>=RV.User.getHp()*2/3)
				{
				}
				num++;
				
				mWin.init(SBattle.this, num, g,true);
			}
			else
			{
				mLose.init(SBattle.this);
			}
			return false;
		}
	};
	
	//公告得到挑战奖励
	RT.Event notice =new RT.Event() {
		
		// SEvent reports the win for the task found by noticeID with num 2 or 3, and EEvent shows
		// the notice win dialog at that task's level when the report succeeded.
		boolean e;
		@Override
		public boolean SEvent() {
			int num=1;
			if(gameTime>=55)
			{
				num++;
			}
			if(Hp1>=RV.User.getHp()*2/3)
			{
			}
			num++;
			DNotice s = RV.User.findTask(noticeID);
			e = LUser.notice(s.id, num);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			if(e)
			{
				int num=1;
				if(gameTime>=55)
				{
					num++;
				}
				if(Hp1>=RV.User.getHp()*2/3)
				{
				}
				num++;
				DNotice s = RV.User.findTask(noticeID);
				mWinNotice.init(SBattle.this, num, s.level);
			}
			else
			{
				mLose.init(SBattle.this);
			}
			
			return false;
		}
	};
	
	/**
	 * Handles both outcomes: num stays 0 on a loss and is 2 or 3 on a win, so LPvp.pk receives 0
	 * for a win and 1 for a loss.
	 */
	RT.Event btevent = new RT.Event() {
		
		boolean e;
		int num;
		@Override
		public boolean SEvent() {
			num=0;
			
			if(Hp2>=battle.hp)
			{
				num=1;
				if(gameTime>=55)
				{
					num++;
				}
				if(Hp1>=RV.User.getHp()*2/3)
				{
				}
				num++;
			}
			e = LPvp.pk(rank, num>1?0:1);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			
			// The scene is disposed before SPVP(0) replaces it; a toast only shows when the report
			// succeeded.
			dispose();
			if(e)
			{
				if(num>1)
				{
					MainActivity.ShowToast("挑战成功！\n挑战积分 + 5");
				}
				else
				{
					MainActivity.ShowToast("挑战失败\n挑战积分 + 1");
				}
			}
			IVal.scene = new SPVP(0);
			
			return false;
		}
	};
	
	/**
	 * Mission win handler: reports completion of frame.findex and frame.id with num, then shows
	 * the win dialog with the returned reward, or the lose dialog if none came back.
	 */
	RT.Event mission = new RT.Event() {
		
		DGet e;
		@Override
		public boolean SEvent() {
			int num=1;
			if(gameTime>=55)
			{
				num++;
			}
			if(Hp1>=RV.User.getHp()*2/3)
			{
			}
			num++;
			e = LUser.MissionComplete(
					frame.findex, 
					frame.id,0, num);
			return false;
		}
		
		@Override
		public boolean EEvent() {
			
			if(e!=null)
			{
				int num=1;
				if(gameTime>=55)
				{
					num++;
				}
				if(Hp1>=RV.User.getHp()*2/3)
				{
				}
				num++;
				
				mWin.init(SBattle.this, num, e,true);
				// Advances tutorial chain 0 from step 14 to 15 after a mission win.
				if (RF.isTeach(0, 14))
					RV.save.teachIndex[0] = 15;
			}
			else
			{
				mLose.init(SBattle.this);
			}
			
			return false;
		}
	};
}
