/*
 * Shows a scrollable growth-fund panel inside the activity scene. init draws a fixed header sprite
 * with pay and invest buttons, then builds one 85-pixel row with a claim button per bank entry in
 * a child viewport. update lets the scroll helpers take input first, then handles clicks: pay
 * switches to the pay scene, while invest and claim queue RT.Event objects on RV.rTask. Each event
 * calls LActive and updates its button only when that call returned true.
 */
package game.activity;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DBank;
import game.logic.LActive;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;
import game.scene.SPay;

public class ABank extends ABase
{
	
	
	IViewport viewport;
	ISprite[] bankSprites;
	Bitmap[] bitmaps;
	IButton[] claimButtons;
	IButton pay;
	ISprite draw;
	IButton buy;
	int endPos;
	SBase scene;
	@Override
	public void init(SActivity scene,IViewport viewport)
	{
		this.scene=scene;
		// Slots 0–2 are claim-button states (press pair at 0/1, unavailable at 2), 3 is claimed,
		// 4/5 the invest pair and 6 the grey invest image.
		bitmaps=new Bitmap[7];
		bitmaps[0]=RF.loadBitmap("activity/get_0.png");
		bitmaps[1]=RF.loadBitmap("activity/get_1.png");
		bitmaps[2]=RF.loadBitmap("activity/get_2.png");
		bitmaps[3]=RF.loadBitmap("activity/alreadyget_0.png");
		bitmaps[4]=RF.loadBitmap("activity/invest_0.png");
		bitmaps[5]=RF.loadBitmap("activity/invest_0.png");
		// greyed-out invest button, shown once the investment is made
		bitmaps[6]=IBitmap.toGrayscale(bitmaps[4],false);
		String str;
		Paint p=new Paint();
		p.setTextSize(22);
		str="成长福利";
		// Width is measured at the same size as the \s[n] tag, so (width-w)/2 centres each line.
		int w=IFont.GetWidth(str,p);
		draw=new ISprite(IBitmap.CBitmap(viewport.width,360),viewport);
		draw.drawText(RF.getSColor()+"\\s[22]"+str,(viewport.width-w)/2,16);
		p.setTextSize(16);
		str="贵宾2及以上可参与投资";
		w=IFont.GetWidth(str,p);
		draw.drawText(RF.getSColor()+"\\s[16]"+str,(viewport.width-w)/2,70);
		
		str="每达到一定等级可获得一次返利";
		w=IFont.GetWidth(str,p);
		draw.drawText(RF.getSColor()+"\\s[16]"+str,(viewport.width-w)/2,95);
		
		str="最高可获得10倍返利";
		w=IFont.GetWidth(str,p);
		draw.drawText(RF.getSColor()+"\\s[16]"+str,(viewport.width-w)/2,120);
		
		draw.drawRect(new Rect(0,248,viewport.width,250),RF.getUColor());
		draw.drawBitmap(RF.loadBitmap("activity/moneywords.png"),240,208,true);
		draw.updateBitmap();
		pay=new IButton(RF.loadBitmap("activity/pay_0.png"),RF.loadBitmap("activity/pay_1.png"),"",viewport,false);
		pay.setZ(10);
		pay.setX(120);
		pay.setY(195);
		// openBank 1 means the user has already invested, so the invest button starts grey with
		// the same normal and pressed image.
		if(RV.User.openBank==1)
		{
			buy=new IButton(bitmaps[6],bitmaps[6],"",viewport,false);
			
		}
		else
		{
			buy=new IButton(bitmaps[4],bitmaps[5],"",viewport,false);
		}
		buy.setZ(10);
		buy.setX(10);
		buy.setY(195);
		// Rows scroll in their own viewport, which starts below the 250-pixel header and is 10
		// pixels shorter than the remaining height.
		this.viewport=new IViewport(viewport.x,viewport.y+250,viewport.width,viewport.height-260);
		this.viewport.setZ(100);
		bankSprites=new ISprite[RV.bank.banks.length];
		claimButtons=new IButton[RV.bank.banks.length];
		
		IFont font=new IFont(RF.loadBitmap("pay/num.png"));
		
		for(int i=0;i<RV.bank.banks.length;i++)
		{
			DBank.bank bk=RV.bank.banks[i];
			ISprite s=new ISprite(IBitmap.CBitmap(this.viewport.width,85),this.viewport);
			s.drawRect(new Rect(0,83,s.width,85),RF.getUColor());
			s.drawText(RF.getSColor()+"\\s[18]"+bk.lv+"级可领取：",15,30);
			s.drawNum(font,bk.gem,115,30);
			
			// The gem icon follows the digits at 20 pixels per digit, e.g. gem 500 puts it at
			// 115+3*20=175.
			s.drawBitmap(RF.loadBitmap("activity/zuan.png"),115+(""+bk.gem).length()*20,30,true);
			s.setZ(i);
			
			s.updateBitmap();
			s.y=i*85;
		
			bankSprites[i]=s;
			
			IButton b;
			// A set jijing flag wins; otherwise the button is clickable only when the user's level
			// is strictly above the entry's level.
			if(RV.User.timesAction.jijing[i]==1)b=new IButton(bitmaps[3],bitmaps[3],"",this.viewport,false);
			else if(RV.User.level>bk.lv)b=new IButton(bitmaps[0],bitmaps[1],"",this.viewport,false);
			else b=new IButton(bitmaps[2],bitmaps[2],"",this.viewport,false);
			
			b.setZ(i+10);
			b.setX(370);
			b.setY(i*85+22);
			claimButtons[i]=b;
		}
		
		font.dispose();
		// Largest scroll offset, e.g. 5 rows in a 300-pixel viewport give 425-300=125; it is
		// negative when all rows fit.
		endPos=bankSprites.length*85-this.viewport.height;
	}
	
	// bank entry whose reward is being claimed
	int index;
	
	@Override
	public void update()
	{
		// While a drag or auto-scroll is running, no button is updated, so the drag does not count
		// as a click.
		if(RF.move_bar(this.viewport,endPos)||RF.auto_bar(viewport,endPos))return;
		pay.update();
		if(pay.isClick())
		{
			scene.dispose();
			IVal.scene=new SPay();
		}
		else
		{
			buy.update();
			if(buy.isClick())
			{
				// Investing is offered only while openBank is 0; gems are checked before VIP
				// level, so a user short on both sees the gem message.
				if(RV.User.openBank==0)
				{
					if(RV.User.gem<1000)
					{
						MainActivity.ShowToast("钻石不足");
					}
					else if(RV.User.vipLevel<2)
					{
						MainActivity.ShowToast("投资需要贵宾2");
					}
					else RV.rTask.SetMainEvent(open);
				}
			}
			
			for(int i=0;i<claimButtons.length;i++)
			{
				claimButtons[i].update();
		
				if(claimButtons[i].isClick())
				{
					if(RV.User.openBank==0)
					{
						MainActivity.ShowToast("您还没有投资");
					}
					else if(RV.User.timesAction.jijing[i]!=0)
					{
						// Already-claimed rows are skipped; rows whose level is not yet exceeded
						// do nothing.
						continue;
					}
					else if(RV.User.level>RV.bank.banks[i].lv)
					{
						// index carries the clicked row into event, which reads it in both SEvent
						// and EEvent.
						index=i;
						RV.rTask.SetMainEvent(event);
					}
					
				}
				
			}
		}
	}
	RT.Event open=new RT.Event()
	{
		boolean e;
		@Override
		public boolean SEvent()
		{
			// The result is kept in e so EEvent greys the button only after a successful
			// investment.
			e=LActive.bankOpen();
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if(e)
			{
				buy.setBitmap(bitmaps[6],bitmaps[6],false);
				MainActivity.ShowToast("投资成功");
			}
			return false;
		}
	};
	RT.Event event=new RT.Event()
	{
		boolean e;
		@Override
		public boolean SEvent()
		{
			e=LActive.bank(index);
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if(e)
			{
				claimButtons[index].setBitmap(bitmaps[3],bitmaps[3],false);
				MainActivity.ShowToast("领取成功！");
			}
			return false;
		}
	};
	@Override
	public void dispose()
	{
		// Sprites and claim buttons are freed in one loop because both arrays were sized from
		// RV.bank.banks.length.
		for(int i=0;i<bitmaps.length;i++)bitmaps[i].recycle();
		bitmaps=null;
		for(int i=0;i<bankSprites.length;i++)
		{
			bankSprites[i].dispose();
			claimButtons[i].dispose();
		}
		bankSprites=null;
		claimButtons=null;
		viewport.dispose();
		pay.dispose();
		buy.dispose();
		draw.dispose();
		
	}
}
