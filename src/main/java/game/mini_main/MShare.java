/*
 * Friend-invite panel. It shows the user's own share code and sends an invite message after
 * LBase.shareCreat succeeds. A friend's code is typed through the number input, whose value
 * reaches RV.eNumber. update polls that value into codeStr and redraws it. The get button submits
 * codeStr, and a non-null reward disables the button and opens the MGet popup, which takes input
 * first while open.
 */
package game.mini_main;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DGet;
import game.logic.LBase;
import game.mini_other.MGet;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;

/**
* 友情分享
**/
public class MShare extends MBase
{
	ISprite back,draw,code,maskSprite;
	IButton close,share,get;
	String codeStr;
	MGet mGet;
	RT.Event creat=new RT.Event()
	{
		boolean e;
		@Override
		public boolean SEvent()
		{
			e=LBase.shareCreat();
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if (e)
			{
				// The message body appends an HTML anchor to the server's share_code page, with
				// the user's share code as the query value.
				RV.activity.shareMsg("恋爱通告·邀请好友"
					,""+(RV.serverCof.share)+"<a href='"+RV.baseUrl+"share_code.php?code="+RV.User.shareCode+"'>戳我查看好友验证码(.`ω´.)</a>",null);
			}
			return false;
		}
	};
	RT.Event getCode=new RT.Event()
	{
		DGet e;
		@Override
		public boolean SEvent()
		{
			e=LBase.shareDo(codeStr);
			return false;
		}

		@Override
		public boolean EEvent()
		{
			if (e!=null)
			{
				// The reward can be claimed only once, so the button is disabled after success.
				get.setEnable(false);
				mGet.init(e,"邀请码奖励领取成功");
			}
			return false;
		}
	};
	public void init()
	{
		maskSprite=RF.makerMask(999);
		maskSprite.fade(0,1,20);
		back=new ISprite(RF.loadBitmap("share/back.png"));
		back.setZ(1000);
		back.setXY((IVal.GWidth-back.width)/2,(IVal.GHeight-back.height)/2);
		
		close=new IButton(RF.loadBitmap("share/cancel_0.png"),RF.loadBitmap("share/cancel_1.png"));
		close.setZ(1001);
		close.setX(450);
		close.setY(back.y+15);
		
		draw=new ISprite(back.width,50,IColor.Transparent());
		draw.x=37;
		draw.y=332;
		draw.setZ(1005);
		updateDraw();
		
		code=new ISprite(350,30,IColor.Transparent());
		code.x=37;
		code.y=408;
		code.setZ(1006);
		if (RV.User.shareDo==0)
		{
			updateCode("点击输入好友分享的邀请码");
		}
		else updateCode("邀请码已成功领取");
		
		share=new IButton(RF.loadBitmap("share/button_share_0.png"),RF.loadBitmap("share/button_share_1.png"));
		share.setZ(1010);
		share.setX(395);
		share.setY(308);
		
		get=new IButton(RF.loadBitmap("share/button_get_0.png"),RF.loadBitmap("share/button_get_1.png"));
		get.setEnableBitmap(IBitmap.toGrayscale(RF.loadBitmap("share/button_get_0.png"),true));
		// Enabled only while shareDo is 0, that is, before a code is claimed. When disabled it
		// shows the grayscale image.
		get.setEnable(RV.User.shareDo==0);
		get.setZ(1010);
		get.setX(395);
		get.setY(403);
		
		// Both are set equal, so the prompt stays until new input arrives.
		RV.eNumber="";
		codeStr="";
		
		mGet=new MGet();
		
		rund=true;
	}

	@Override
	public boolean update()
	{
		if (!rund)return false;
		else if (mGet.update())return true;
		// A changed RV.eNumber replaces the prompt with the typed code.
		if (!codeStr.equals(RV.eNumber))
		{
			codeStr=RV.eNumber;
			updateCode(codeStr);
		}
		close.update();
		if (close.isClick())
		{
			dispose();
			return true;
		}
		share.update();
		if (share.isClick())
		{
			RV.rTask.SetMainEvent(creat);
		}
		else
		{
			get.update();
			if (get.isClick())
			{
				RV.rTask.SetMainEvent(getCode);
			}
			else if (code.isSelected()&&IInput.OnTouchUp)
			{
				// Tapping the code line opens number input.
				MainActivity.ShowNum("请输入邀请码");
			}
		}
		return true;
	}
	
	public void updateDraw()
	{
		draw.clearBitmap();
		draw.drawText("\\s[15]"+RV.User.shareCode,0,0);
		draw.updateBitmap();
	}
	
	public void updateCode(String str)
	{
		code.clearBitmap();
		int w=IFont.GetWidth(str,15);
		// Centres the text in the 350-wide sprite using its width at size 15.
		code.drawText("\\s[15]"+str,(code.width-w)/2,3);
		code.updateBitmap();
	}
	
	public void dispose()
	{
		maskSprite.disposeMin();
		back.dispose();
		draw.dispose();
		close.dispose();
		code.dispose();
		share.dispose();
		get.dispose();
		rund=false;
	}
}
