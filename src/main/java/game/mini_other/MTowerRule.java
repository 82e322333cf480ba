/*
 * Shows a modal panel of challenge and reward rules. init builds a dimming mask, a centred
 * background, a vertically scrolling viewport holding a prerendered text canvas, and a close
 * button, and only then sets rund. update does nothing until rund is set; after that it scrolls
 * the viewport and watches the button. A click runs dispose, which frees every sprite and clears
 * rund so later update calls return false.
 */
package game.mini_other;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.root.MBase;
import game.root.RF;

public class MTowerRule extends MBase {
    IButton close;
    ISprite draw;
    ISprite back;
    ISprite mask;
    IViewport viewport;
    public MTowerRule()
    {
    }

    public void init()
    {
        mask = RF.makerMask(999);
        mask.fade(0f,1f,20);
        back = new ISprite(RF.loadBitmap("fight/rules_back.png"));
        back.setZ(1001);
        back.setXY((IVal.GWidth- back.width)/2,(IVal.GHeight- back.height)/2);

        // The viewport is inset 20 px on each side, 90 px from the top and 30 px from the bottom
        // of the background, so a 470x600 background would give a 430x480 window.
        viewport = new IViewport(back.x+20,back.y+90,back.width-40,back.height-120);
        viewport.setZ(1002);
        viewport.isAutoMove = true;
        viewport.dir = IViewport.Dir.Vertical;
        // The canvas is a child of the viewport, so any part of its 600 px height below the window
        // is only seen by scrolling.
        draw = new ISprite(IBitmap.CBitmap(viewport.width, 600),viewport);
        close = new IButton(RF.loadBitmap("fight/cancel_0.png"),RF.loadBitmap("fight/cancel_1.png"));
        close.setZ(1002);
        close.setX(420);
        close.setY(back.y+15);
        drawMain();
        rund = true;
    }

    public void drawMain()
    {
        draw.clearBitmap();
        draw.drawText("\\s[18]挑战规则",0,10);
        draw.drawBitmap(RF.loadBitmap("fight/line1.png"),0,34,true);
        // Body text wraps at the viewport width minus 20, and the next heading sits at y=300, so
        // this list must fit in roughly 260 px below y=40.
        draw.drawText("\\s[18]1.挑战次数不限，可重复挑战\\n2.挑战胜利，获得该层挑战奖励，层数加一，若大于历史最高层数，则更新历史最高层数\\n3.挑战失败，层数保持不变\\n4.重置可将层数重置为1层\\n5.贵宾等级提高，可提高重置次数\\n6.一键扫荡可直接到达历史最高层，并领取通关每层的奖励",0,40,true,viewport.width-20);
        draw.drawText("\\s[18]奖励规则",0,300);
        draw.drawBitmap(RF.loadBitmap("fight/line1.png"),0,324,true);
        draw.drawText("\\s[18]1.挑战完成该层即有概率掉落本层奖励\\n2.积分奖励必然获得掉落3.每5层均有加强版奖励\\n4.奖励每20层升级一次\\n5.100层以后奖励不再升级\\n",0,330,true,viewport.width-20);
        draw.updateBitmap();
    }

    @Override
    public boolean update() {
        if(!rund)
            return false;

        viewport.updateMove();
        close.update();
        if(close.isClick())
        {
            dispose();
            return true;
        }
        return true;
    }

    public void dispose() {
        mask.disposeMin();
        back.dispose();
        draw.dispose();
        close.dispose();
        viewport.dispose();
        rund = false;
    }
}
