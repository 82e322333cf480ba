/*
 * Shows a read-only dress preview: a fading mask at z 999, a white hint line centred at y 160, and
 * an LDress built from the given array; the first touch-up disposes all three.
 */
package game.mini_other;

import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.logic.LDress;
import game.root.MBase;
import game.root.RF;

//显示模式
public class MDressShow extends MBase{
	ISprite mask,draw;
	LDress main;
	public void init(int[] dress){
		mask = RF.makerMask(999);
		mask.fade(0.0f, 1.0f, 20);
		draw = new ISprite(IVal.GWidth,100,IColor.Transparent());
		int w = IFont.GetWidth("点击任意位置关闭浏览界面", 18);
		draw.drawText("\\s[18]\\c[255,255,255]点击任意位置关闭浏览界面",(IVal.GWidth-w)/2,0);
		draw.setZ(1000);
		draw.y = 160;
		draw.updateBitmap();
		main = new LDress(dress,188,240,1005,null);
		rund = true;
	}
	//刷新
	@Override
	public boolean update(){
		if(!rund)return false;
		if(IInput.OnTouchUp){
			// The flag is cleared so the same release is not seen by later touch checks.
			IInput.OnTouchUp = false;
			dispose();
		}
		return true;
	}
	//释放
	public void dispose(){
		mask.disposeMin();
		draw.dispose();
		main.dispose();
		rund = false;
	}
}
