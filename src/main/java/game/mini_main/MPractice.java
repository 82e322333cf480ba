/*
 * Runs a timed practice session that earns experience, shown as a modal panel over the game. The
 * field type holds the panel state (1 idle, 2 practicing, 3 ready to collect), and it decides what
 * the play and end buttons do. init derives the state from the saved study fields, and the event
 * callbacks advance it. Each action is an RT.Event handed to RV.rTask: SEvent keeps a success
 * flag, and EEvent changes buttons, titles and the question sprite's sway only when that flag is
 * set.
 */
package game.mini_main;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.root.shape.IPlane;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.logic.LUser;
import game.mini_other.MLevelUp;
import game.mini_other.MMessageBox;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
* 练习
**/
public class MPractice extends MBase
{
	ISprite back,draw,maskSprite,questionSprite;
	IButton close,play,end,add;
	Bitmap [] buttonBitmaps;
	/**
	 * The field wait is reset only to 60, and updateDraw runs whenever it equals 60.
	 */
	int type,wait;
	boolean isLevelUp;
	IParticle particle;
	MMessageBox messageBox;
	MLevelUp mLevelUp;
	/**
	 * In state 3 a successful call collects the experience, returns to state 1, stops the sway and
	 * flags a level-up when experience reaches the maximum. In state 1 it starts practice and
	 * moves to state 2.
	 */
	RT.Event study=new RT.Event()
	{
		boolean e;
		@Override
		public boolean SEvent()
		{
			e=LUser.study(type);
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if (e)
			{
				if (type==3)
				{
					MainActivity.ShowToast("已结束练习");
					play.setBitmap(buttonBitmaps[0],buttonBitmaps[1],false);
					end.setBitmap(buttonBitmaps[2],buttonBitmaps[3],false);
					play.drawTitle("开始练习");
					type=1;
					endPlay();
					// The flag is consumed in a later update call, which queues oEvent.
					if (RV.User.expNow>=RV.User.expMax)isLevelUp=true;
				}
				else if (type==1)
				{
					play.setBitmap(buttonBitmaps[2],buttonBitmaps[3],false);
					end.setBitmap(buttonBitmaps[0],buttonBitmaps[1],false);
					play.drawTitle("练习中....");
					type=2;
					doPlay();
				}
			}
			return false;
		}
	};
	/**
	 * Ends a running session early; on success the panel jumps to state 3, so play becomes the
	 * collect button.
	 */
	RT.Event over=new RT.Event()
	{
		boolean e;
		@Override
		public boolean SEvent()
		{
			e=LUser.studyOver();
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if (e)
			{
				type=3;
				MainActivity.ShowToast("练习已完成");
				end.setBitmap(buttonBitmaps[2],buttonBitmaps[3],false);
				play.setBitmap(buttonBitmaps[0],buttonBitmaps[1],false);
				play.drawTitle("收取经验");
				updateDraw();
			}
			return false;
		}
	};
	RT.Event addE=new RT.Event()
	{
		boolean e;
		@Override
		public boolean SEvent()
		{
			e=LUser.studyAdd();
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if (e)
			{
				MainActivity.ShowToast("增加练习时间30分钟");
			}
			return false;
		}
	};
	/** 升级 **/
	RT.Event oEvent=new RT.Event()
	{
		boolean e;
		@Override
		public boolean SEvent()
		{
			e=LUser.levelUp();
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if (e)
			{
				mLevelUp.init(new int []{60,30,40,10,20,18});
			}
			return false;
		}
	};
	public void init()
	{
		rund=true;
		maskSprite=RF.makerMask(999);
		maskSprite.fade(0,1,20);

		back=new ISprite(RF.loadBitmap("practice/practice_back.png"));
		back.setZ(1000);
		back.setXY((IVal.GWidth-back.width)/2,(IVal.GHeight-back.height)/2);

		close=new IButton(RF.loadBitmap("receive_break_0.png"),RF.loadBitmap("receive_break_1.png"));
		close.setZ(1001);
		close.setX(460);
		close.setY(back.y+15);

		// A blank overlay matching back's size and position, so updateDraw's text coordinates are
		// relative to the panel.
		draw=new ISprite(IBitmap.CBitmap(back.width,back.height));
		draw.setZ(1002);
		draw.x=back.x;
		draw.y=back.y;

		questionSprite=new ISprite(RF.loadBitmap("practice/q_myself.png"));
		questionSprite.x=(IVal.GWidth-questionSprite.width)/2;
		questionSprite.yy=questionSprite.height/2-50;
		questionSprite.y=335;
		questionSprite.setZ(1100);

		// Indices 0 and 1 are the normal and pressed images; 2 and 3 are grayscale copies that
		// mark a button with no action in the current state.
		buttonBitmaps=new Bitmap[] {RF.loadBitmap("practice/practice_allbutton_0.png"),RF.loadBitmap("practice/practice_allbutton_1.png"),null,null};
		buttonBitmaps[2]=IBitmap.toGrayscale(buttonBitmaps[0],false);
		buttonBitmaps[3]=IBitmap.toGrayscale(buttonBitmaps[1],false);

		int time=(int)(RV.time-RV.User.study[0]);
		String bstr;
		Bitmap [] b=new Bitmap[2];
		// Example: study[0]=1000, RV.time=1600 and study[1]=1800 give 600 elapsed and 1200 left,
		// so state 2. With 1800 elapsed nothing is left, so state 3.
		if (RV.User.doStudy==0)
		{
			b[0]=buttonBitmaps[0];
			b[1]=buttonBitmaps[1];
			bstr="开始练习";
			type=1;
		}
		else if (RV.User.doStudy==1&&RV.User.study[1]-time>0)
		{
			b[0]=buttonBitmaps[2];
			b[1]=buttonBitmaps[3];
			bstr="练习中....";
			type=2;
		}
		else
		{
			b[0]=buttonBitmaps[0];
			b[1]=buttonBitmaps[1];
			bstr="收取经验";
			type=3;
		}
		play=new IButton(b[0],b[1],bstr,null,false);
		play.setZ(1020);
		play.setX(120);
		play.setY(710);

		// The end button looks active only in state 2, the only state where a click queues the
		// over event.
		end=new IButton(type==2?buttonBitmaps[0]:buttonBitmaps[2],type==2?buttonBitmaps[1]:buttonBitmaps[3],"立即完成",null,false);
		end.setX(320);
		end.setY(710);
		end.setZ(1021);

		if (type>1)doPlay();
		wait=60;

		add=new IButton(RF.loadBitmap("practice/practice_add_0.png"),RF.loadBitmap("practice/practice_add_1.png"));
		add.setZ(1030);
		add.setX(400);
		add.setY(253);

		messageBox=new MMessageBox();
		mLevelUp=new MLevelUp();

		//粒子
		particle=new IParticle(new Bitmap[]{RF.loadBitmap("practice/point_b.png"),RF.loadBitmap("practice/point_s.png")},20,100+20,0,null);
		particle.setZ(1080);
		particle.rect=new Rect(back.x,back.y+100,back.x+back.width-50,back.y+back.height-150);
		particle.dir=0;
		particle.line=particle.rect.height();

		updateDraw();
	}
	
	public void updateDraw()
	{
		draw.clearBitmap();
		int time;
		if (RV.User.doStudy==1)
			time=(int)(RV.User.study[1]-(RV.time-RV.User.study[0]));
		else time=RV.User.study[1];
		if (time<0)time=0;
		draw.drawText(RF.getSColor()+"\\s[20]剩余练习时间："+RF.makerTimeAll(time),140,87);
		if (RV.User.doStudy==1)
		{
			// Experience is the whole minutes practiced, capped at the session length, times twice
			// the level. At level 5 with 650 elapsed: 650/60=10, and 10*10=100.
			int base=RV.User.level*2,t;
			if (RV.time-RV.User.study[0]<=RV.User.study[1])
				t=(int)(RV.time-RV.User.study[0]);
			else t=RV.User.study[1];
			int exp=t/60*base;
			Paint paint=new Paint();
			paint.setTextSize(16);
			String str="预计获得经验:"+exp+"点";
			// Width is measured without colour codes so the text centres under play; subtracting
			// draw.x turns screen x into draw's local x.
			int w=IFont.GetWidth(str,paint);
			draw.drawText("\\s[16]预计获得经验:\\c[0,255,0]"+exp+"\\c[255,255,255]点",play.getX()+(play.width()-w)/2-draw.x,600);

			if (type==2)
			{
				// Finishing early costs one diamond per remaining minute, so 1200 left costs 20.
				int gem=time/60;
				w=IFont.GetWidth(str="花费钻石"+gem,paint);
				draw.drawText("\\s[16]花费钻石:\\c[0,255,0]"+gem,end.getX()+(end.width()-w)/2-draw.x,600);
			}
		}
		draw.updateBitmap();
	}
	
	/**
	 * Once disposed, it returns false. Otherwise the message box and then the level-up popup take
	 * input first. Buttons are checked as close, add, end and play, and each one is updated only
	 * if none before it was clicked.
	 */
	@Override
	public boolean update()
	{
		if (!rund)return false;
		else if (messageBox.update())return true;
		else if (mLevelUp.update())return true;
		
		// Status 1 is handled once and then reset to -1.
		if (messageBox.status==1)
		{
			messageBox.status=-1;
			int times=RV.User.studyTimes;
			// The VIP test value becomes 30-minute free blocks. Example: studyTimes 3 and test
			// 3600 give free 2 and times 1, so 100 diamonds are required.
			int free=RV.vips.get(RV.User.vipLevel).test/60/30;
			times=times-free;
			if (times>=0&&RV.User.gem<100*times)
			{
				MainActivity.ShowToast("钻石不足");
				return true;
			}
			RV.rTask.SetMainEvent(addE);
		}

		if (RV.User.doStudy==1)
		{
			particle.update();
		}
		if(isLevelUp)
		{
			isLevelUp=false;
			RV.rTask.SetMainEvent(oEvent);
		}
		
		if (wait<=0)wait=60;
		if (wait==60)updateDraw();
		close.update();
		if (close.isClick())
		{
			dispose();
			return true;
		}
		else add.update();
		if (add.isClick())
		{
			int times=RV.User.studyTimes;
			int free=RV.vips.get(RV.User.vipLevel).test/60/30;
			times=times-free;
			if (times>=0)
			{
				messageBox.init("是否花费"+(times*100)+"钻石\n兑换"+30+"分钟练习时间？\\n\\n今日已兑换"+times+"次");
			}
			else
			{
				// Negative times means free exchanges remain, and its magnitude is the count
				// shown.
				times=times*-1;
				messageBox.init("是否兑换"+30+"分钟练习时间？"+"\\n"+"本次兑换不需要消耗钻石\\n\\n剩余免费次数"+(times)+"次");
			}
			return true;
		}
		else end.update();
		if (end.isClick())
		{
			if (type==2)
			{
				RV.rTask.SetMainEvent(over);
			}
			return true;
		}
		play.update();
		if (play.isClick())
		{
			if (RV.User.study[1]<=0)
			{
				MainActivity.ShowToast("练习时间已用尽");
			}
			else RV.rTask.SetMainEvent(study);
		}
		return true;
	}
	/**
	 * True while free exchanges remain, using the same count as update.
	 */
	public static boolean haveJump()
	{
		int times=RV.User.studyTimes;
		int free=RV.vips.get(RV.User.vipLevel).test/60/30;
		times=times-free;
		return times<0;
	}
	/**
	 * Queues a looping sway of +5 and -5 with pauses; endPlay clears it and rotates back to 0.
	 */
	public void doPlay()
	{
		questionSprite.actionLoop=true;
		questionSprite.addAction(IPlane.action.rotate,5,40);
		questionSprite.addAction(IPlane.action.wait,50);
		questionSprite.addAction(IPlane.action.rotate,-5,40);
		questionSprite.addAction(IPlane.action.wait,50);
	}
	public void endPlay()
	{
		questionSprite.endAction();
		questionSprite.rotateTo(0,1);
	}
	public void dispose()
	{
		rund=false;
		maskSprite.disposeMin();
		draw.dispose();
		back.dispose();
		close.dispose();
		end.dispose();
		questionSprite.dispose();
		play.dispose();
		add.dispose();
		particle.dispose();
	}
}
