/*
 * Shows the victory panel after a battle. init draws a money reward and three condition lines onto
 * a centred background, then creates up to three hidden star sprites, each paired with a light
 * particle, plus a dimming mask and an OK button. update reveals the stars one at a time, each
 * with its particle burst. On OK it clears RV.isNotice, disposes the panel and then the calling
 * scene, and swaps IVal.scene to a new SNotice.
 */
package game.mini_other;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SNotice;

public class MWinNotice extends MBase {
    SBase main;
    ISprite back;
    ISprite mask;
    IButton ok;
    LItem[] items;
    ISprite[] star;
    IParticle[] particles;
    int index;
    int wait;
    public MWinNotice()
    {

    }

    public void init(SBase main,int star,int level)
    {
        // Stars above 3 are clamped because only three positions are laid out and money scales by
        // star/3.
        if(star>3)star =3;
        this.main = main;
        back = new ISprite(IBitmap.CBitmap(470, 632));
        back.setZ(10000);
        back.x = (IVal.GWidth - back.width) / 2;
        back.y = (IVal.GHeight - back.height) / 2;
        back.drawBitmap(RF.loadBitmap("notice/noticewin_back.png"), 0, 0, true);
        int money = 0;
        // The reward is a quadratic in v = user level times 3 plus a base per tier. For example,
        // level 10 gives v = 30, and tier 1 yields 30*5*30/2+500 = 2750. A tier outside 1 to 4
        // leaves money at 0.
        int v = RV.User.level*3;
        if(level==1)
        {
            money = v*5*v/2+500;
        }
        else if(level==2){
            money =v*10*v/2+1000;
        }
        else if(level ==3){
            money =v*18*v/2+3000;
        }
        else if(level ==4){
            money = v*30*v/2+5000;
        }
        // Integer division truncates: 2750 with 2 stars gives 5500/3 = 1833.
        money = money*star/3;
        back.drawText(RF.getSColor()+"\\s[16]获得金钱："+money,40,440);
        back.drawText("\\s[14]本场战斗获得胜利",160,245);
        back.drawText("\\s[14]剩余表演时间大于55秒",160,273);
        back.drawText("\\s[14]对方精彩度少于三分之二",160,301);
        back.updateBitmap();
        this.star = new ISprite[star];
        particles = new IParticle[star];
        for (int i = 0; i < this.star.length; i++) {
            this.star[i] = new ISprite(RF.loadBitmap("mission/star_large.png"));
            this.star[i].setZ(10001+i);
            // Stars sit 94 px apart at x = 127, 221 and 315, with the middle one 19 px lower.
            this.star[i].x = i*94+127;
            if(i==1)
                this.star[i].y = 297;
            else
                this.star[i].y = 278;
            this.star[i].visible = false;
            particles[i] = new IParticle(new Bitmap[]{RF.loadBitmap("light/l1.png"), RF.loadBitmap("light/l2.png")}, 30, 30, 1, null);
            particles[i].radii = 200;
            // Each particle is centred on its star, then shifted 10 px left and 10 px up.
            particles[i].x = i*94+127-10+this.star[i].width/2;
            if(i==1)
                particles[i].y = 297;
            else
                particles[i].y = 278;
            particles[i].y += (0+this.star[i].height/2-10);
            particles[i].setZ(i+10010);

        }
        mask = RF.makerMask(9999);
        mask.fade(0f,1f,20);
        ok = new IButton(RF.loadBitmap("ok_0.png"),RF.loadBitmap("ok_1.png"));
        ok.setZ(10001);
        ok.setX(back.x+(back.width-ok.width())/2);
        ok.setY(670);
        index = 0;
        wait = 0;
        rund = true;
    }


    @Override
    public boolean update() {
        if(!rund) return false;
        // The first call shows a star at once. After that, wait counts from 60 down to 0 before
        // the next star, so stars appear 61 frames apart, and wait stays at 0 once all are shown.
        if(wait==0&&index<star.length)
        {
            wait = 60;
            star[index].visible = true;
            particles[index].play();
            index++;
        }
        else if(wait>0)
            wait--;
        ok.update();
        if(ok.isClick())
        {
            RV.isNotice = false;
            dispose();
            main.dispose();
            IVal.scene = new SNotice();
            return true;
        }
        return true;
    }

    public void dispose() {
        back.dispose();
        mask.disposeMin();
        for(ISprite s:star)
        {
            s.dispose();

        }
        for(IParticle p:particles)
        {
            p.dispose();
        }
        ok.dispose();
        star = null;
        rund = false;
    }
}
