/*
 * Settings panel with music and sound switches, a hidden button and a close button. Each switch
 * value in RV.save is 0 or 1, doubles as the index of its switch image, and is saved right after
 * each toggle. A toggle fires on touch-up while its sprite is selected.
 */
package game.mini_main;

import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.root.MBase;
import game.root.RF;
import game.root.RV;

/**
* 设置
**/
public class MSet extends MBase
{
	ISprite back,draw,soundSwitch,musicSwitch;
	Bitmap [] switchBitmaps;
	IButton close,button;
	ISprite maskSprite;

	public void init()
	{
		maskSprite=RF.makerMask(999);
		maskSprite.fade(0,1,20);

		back=new ISprite(RF.loadBitmap("self/set_back.png"));
		back.setZ(1000);
		back.setXY((IVal.GWidth-back.width)/2,(IVal.GHeight-back.height)/2);
		
		close=new IButton(RF.loadBitmap("self/close_1.png"),RF.loadBitmap("self/close_0.png"));
		close.setZ(1001);
		close.setX(450);
		close.setY(back.y+13);

		switchBitmaps=new Bitmap[] {RF.loadBitmap("self/swift_0.png"),RF.loadBitmap("self/swift_1.png")};

		button=new IButton(RF.loadBitmap("self/bbs_0.png"),RF.loadBitmap("self/bbs_1.png"));
		button.setZ(1002);
		button.setX((IVal.GWidth-button.width())/2);
		button.setY(back.y+210);
		button.setVisible(false);

		//提示
		draw=new ISprite(IBitmap.CBitmap(300,30));
		draw.setZ(1003);
		draw.x=back.x+130;
		draw.y=back.y+275;
		draw.updateBitmap();

		// RV.save.music and RV.save.sound must be 0 or 1, since each indexes the two-element image
		// array.
		musicSwitch=new ISprite(switchBitmaps[RV.save.music]);
		musicSwitch.setZ(1004);
		musicSwitch.x=back.x+100;
		musicSwitch.y=back.y+138;

		soundSwitch=new ISprite(switchBitmaps[RV.save.sound]);
		soundSwitch.setZ(1004);
		soundSwitch.x=back.x+282;
		soundSwitch.y=back.y+138;

		rund=true;
	}

	@Override
	public boolean update()
	{
		if (!rund)return false;
		close.update();
		if (close.isClick())
		{
			dispose();
		}
		else
		{
			button.update();
			if (button.isClick())
			{
				MainActivity.OpenUrl("http://www.game-studio.example");
			}
			else if (musicSwitch.isSelected()&&IInput.OnTouchUp)
			{
				// Flips 1 to 0; any other value becomes 1.
				RV.save.music=RV.save.music==1?0:1;
				RV.save.Save();
				// Background volume becomes 0 or 60 to match the switch.
				IAudio.SetBgmVolumeGame(RV.save.music*60);
				musicSwitch.setBitmap(switchBitmaps[RV.save.music]);
			}
			else if (soundSwitch.isSelected()&&IInput.OnTouchUp)
			{
				RV.save.sound=RV.save.sound==1?0:1;
				RV.save.Save();
				soundSwitch.setBitmap(switchBitmaps[RV.save.sound]);
			}
		}
		return true;
	}
	
	public void dispose()
	{
		maskSprite.disposeMin();
		back.dispose();
		close.dispose();
		button.dispose();
		draw.dispose();
		musicSwitch.dispose();
		soundSwitch.dispose();
		// The switch images are recycled here, so init must run again before this panel is
		// updated.
		switchBitmaps[0].recycle();
		switchBitmaps[1].recycle();
		switchBitmaps=null;
		rund=false;
	}
}
