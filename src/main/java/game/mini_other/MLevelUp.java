/*
 * Shows a level-up popup over a fading mask, built from a background, a rotating light, a title
 * overlay, a text layer, three looping animation rows and an OK button. The text layer lists each
 * value's old and new state, working the old value back from the current user data. `update`
 * advances the animations and closes the popup when the button is clicked. After `dispose`,
 * `update` returns false.
 */
package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import meltera.rt.IAnim;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.logic.LPay;
import game.root.MBase;
import game.root.RF;
import game.root.RV;

public class MLevelUp extends MBase{

	IAnim[] anims;
	/**
	 * Per-stat gains, indexed like the six labels in `updateText`, so the array needs at least six
	 * entries.
	 */
	int[] pows;
	boolean go;
	ISprite back;
	ISprite light;
	ISprite mask;
	ISprite top;
	IButton close;
	ISprite draw;
	public void init(int[] powadd){
		rund = true;
		pows = powadd;
		back = new ISprite(RF.loadBitmap("levelup_back.png"));
		back.setZ(20000);
		back.x = (IVal.GWidth-back.width)/2;
		back.y = (IVal.GHeight-back.height)/2;
		
		top = new ISprite(RF.loadBitmap("levelup.png"));
		top.setZ(20002);
		top.x = back.x;
		top.y = back.y;
		
		light = new ISprite(RF.loadBitmap("light.png"));
		light.setZ(20001);
		light.x = (IVal.GWidth-light.width)/2 + 10;
		light.y = -490;
		light.startRotate(1f);
		
		mask = RF.makerMask(19000);
		mask.fade(0, 1, 20);
		
		// Blank layer the same size as `back` and placed on it, so text coordinates in
		// `updateText` are relative to the panel's top-left corner.
		draw = new ISprite(IBitmap.CBitmap(back.width, back.height));
		draw.setZ(20001);
		draw.x = back.x;
		draw.y = back.y;
		
		close = new IButton(RF.loadBitmap("ok_0.png"),RF.loadBitmap("ok_1.png"),"",null,false);
		close.setZ(20002);
		close.setX((IVal.GWidth-close.width())/2);
		close.setY(back.y+back.height-70);
		
		anims = new IAnim[3];
		Bitmap[] bmps = new Bitmap[]{
				RF.loadBitmap("level_anim1.png"),
				RF.loadBitmap("level_anim2.png"),
				RF.loadBitmap("level_anim3.png"),
				RF.loadBitmap("level_anim4.png"),
				};
		// Three rows share the four frames and are stacked 32 px apart, at y 340, 372 and 404.
		for(int i=0;i<anims.length;i++){
			anims[i] = new IAnim(bmps,20030);
			anims[i].setXY((IVal.GWidth-bmps[0].getWidth())/2+20, 340+i*32);
			anims[i].isLoop = true;
			anims[i].setSpeed(8);
			anims[i].statr();
		}

		updateText();
		LPay.updateUser();
		rund = true;
	}
	@Override
	public boolean update() {
		if(rund){
			for(IAnim a : anims) a.update();
			close.update();
			if(close.isClick()){
				dispose();
			}
			return true;
		}
		return false;
	}
	
	public void updateText(){
		draw.clearBitmap();
		String[] abs = {
				"体能","颜值","才艺","造型","名气","活跃",	
				};
		Paint p = new Paint();
		p.setTextSize(18);
		// Old text is right-aligned to end at x 220, so a 60 px string starts at 160, and the new
		// value always starts at x 290.
		String s = "等级：" + (RV.User.level-1);
		int w = IFont.GetWidth(s, p);
		draw.drawText("\\s[18]"+s, 220-w, 171);
		draw.drawText("\\s[18]"+RV.User.level, 290, 171);
		
		s = "最大行动力：" + (RV.User.energyMax-1);
		w = IFont.GetWidth(s, p);
		draw.drawText("\\s[18]"+s, 220-w, 203);
		draw.drawText("\\s[18]"+RV.User.energyMax, 290, 203);
		
		s = "星实力：" + (RV.User.ability - 700);
		w = IFont.GetWidth(s, p);
		draw.drawText("\\s[18]"+s, 220-w, 235);
		draw.drawText("\\s[18]"+RV.User.ability, 290, 235);
		
		
		for(int i=0;i<abs.length;i++){
			// Two columns at x 40 and 260, rows 42 px apart from y 350; i=3 lands at (260, 392).
			// The old value is the current stat minus its gain.
			draw.drawText("\\s[18]"+abs[i]+"："+(RV.User.madeEndPow(i)-pows[i])+" >> "+RV.User.madeEndPow(i), (i%2)*220+40, (i/2)*42+350);
		}
		draw.updateBitmap();
	}
	
	public void dispose() {
		back.dispose();
		draw.dispose();
		mask.disposeMin();
		close.dispose();
		for (IAnim a : anims) a.dispose();
		top.dispose();
		light.dispose();
		// Nulling `anims` after `rund` goes false relies on `update` checking `rund` before
		// touching the array.
		anims = null;
		rund = false;
	}

}
