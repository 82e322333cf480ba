/*
 * Owns the global loading overlay and two endless daemon threads started by the constructor. One
 * thread ticks RV.time each second and refills the user's energy. The other wakes each minute to
 * recheck a pending payment and, on every third counted wake, runs LBase.query. SetMainEvent shows
 * the dimmed overlay with a random tip and starts a runner thread that calls the event's SEvent
 * off the caller's thread, then hands the event to MainActivity.CallBack. ClearMEvent cancels that
 * runner and hides the overlay. update is called per frame to orbit the spinner while the overlay
 * is visible.
 */
package game.root;

import android.graphics.Bitmap;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.logic.LBase;
import game.logic.LUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RT {

    ISprite draw_back;
    ISprite wait;
    ISprite load_p;
    ISprite draw;
    ISprite mask;
    IParticle lightP;
    double angle;
    int angleT;
    boolean isDo;
    Event mETask;
    int width = 0;
    /**
     * Raised by the runner just before SEvent runs and cleared by SetMainEvent and ClearMEvent;
     * while it is set, the minute task skips its work.
     */
    boolean mLock;
    Thread task;
    Thread time;
    boolean showing = false;
    int sessionTime = 0;
    int messageTime = 0;

    Runnable timeRun = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                    RV.time++;
                    if(RV.User!=null&&RV.User.energy<RV.User.energyMax)
                    {
                        // Energy refills one point per tl minutes of the user's VIP tier. With tl
                        // = 5 and 650 s elapsed, v = 650/300 = 2, so energy rises by 2 (capped at
                        // the maximum) and energyTime moves on 600 s, carrying the 50 s remainder
                        // into the next point.
                        int t = (int)(RV.time - RV.User.energyTime);
                        int v = t/(RV.vips.get(RV.User.vipLevel).tl*60);
                        if(RV.User.energy<RV.User.energyMax)
                        {
                            RV.User.energy += v;
                            if(RV.User.energy>RV.User.energyMax)
                                RV.User.energy = RV.User.energyMax;
                        }
                        RV.User.energyTime += v*60* RV.vips.get(RV.User.vipLevel).tl;
                    }
                    // While full the refill clock stays at now, as the server keeps it, so a spend
                    // later counts its first point from then.
                    else if(RV.User!=null)
                        RV.User.energyTime = (int)RV.time;
                } catch (Exception e) {
                }
            }
        }
    };

    Runnable taskRun = new Runnable() {
        @Override
        public void run() {
           while (true) {
               try {
                   Thread.sleep(60000);

               } catch (InterruptedException e) {
                   e.printStackTrace();
               }
               // Minutes spent locked or without a user are not counted toward runTimes, so the
               // query waits for three counted minutes.
               if(mLock||RV.User==null) continue;
               if(RV.save.findPay)
               {
                   if(LUser.findPay())
                   {
                       MainActivity.ShowToast("订单查询成功，充值内容已到账");
                       // The flag is cleared and saved only on success, so a failed check is
                       // retried the next minute.
                       RV.save.findPay = false;
                       RV.save.Save();
                   }
               }
               runTimes++;
               if(runTimes>=3)
               {
                   LBase.query();
                   runTimes = 0;
               }
           }
        }
    };

    public static void sessionNext()
    {

    }

    public RT() {
        mask = new ISprite(RV.Mask);
        mask.drawRect(new Rect(0, 0, 1, 1), new IColor(0, 0, 0, 210));
        mask.setZ(99990);
        // A single painted pixel scaled 540 by 960 covers that area at alpha 210; its z is below
        // the spinner, point, tip strip and particle so they draw on top.
        mask.zoomX = 540f;
        mask.zoomY = 960f;
        mask.visible = false;
        wait = new ISprite(RF.loadBitmap("loading.png"));
        wait.setZ(99997);
        wait.x = (IVal.GWidth - wait.width) / 2;
        wait.y = (IVal.GHeight - wait.height) / 2;
        wait.visible = false;
        load_p = new ISprite(RF.loadBitmap("loading_point.png"));
        load_p.setZ(99998);
        // Placed using wait's size; update recomputes this position every frame while the overlay
        // is visible.
        load_p.x = (IVal.GWidth - wait.width) / 2;
        load_p.y = (IVal.GHeight - wait.height) / 2;
        load_p.visible = false;
        draw = new ISprite(IBitmap.CBitmap(IVal.GWidth,30));
        draw.setZ(99998);
        draw.x = 0;
        draw.y = load_p.y + load_p.height+60;
        draw.visible = false;
        lightP = new IParticle(new Bitmap[]{RF.loadBitmap("main/littlepoint.png")}, 20, 20, 1, null);
        lightP.setZ(99999);
        angle =0;
        angleT = 0;
        task = new Thread(taskRun);
        task.setDaemon(true);
        task.start();
        time = new Thread(timeRun);
        time.setDaemon(true);
        time.start();
        waitTimes = 0;
    }
    public void update()
    {
        if(wait.visible)
        {
            // load_p circles 45 px around a point 30 px right and 24 px down from wait's corner,
            // and a touch doubles both the orbit speed and the spin.
            load_p.x = (int) (wait.x+30+(Math.cos(angle)*45));
            load_p.y = (int) (wait.y+24+(Math.sin(angle)*45));
            if(IInput.OnTouchDown)
            {
                angleT+=2;
                angle+=0.08f;
            }
            else
            {
                angleT++;
                angle+=0.04f;
            }
            lightP.update();
            lightP.x = load_p.x + 15;
            lightP.y = load_p.y + 20;
            load_p.angle = angleT;
        }
    }

    int waitTimes;
    public boolean SetMainEvent(Event event)
    {
        // Touch is blocked and mLock cleared before the runner starts, so the new runner's wait
        // loop ends after its first sleep unless another runner relocks it. The method returns
        // true in every case.
        RV.NoThouch = true;
        mLock =false;
        this.mETask = event;
        mask.visible = true;
        wait.visible = true;
        load_p.visible = true;
        draw.visible = true;
        drawText();
        main = new Thread(runMain);
        main.setDaemon(true);
        main.start();
        return true;
    }

    Thread main;
    Runnable runMain = new Runnable() {
        @Override
        public void run() {
            try {
                do
                {
                    Thread.sleep(10);
                }
                while (mLock);
                Thread.sleep(10);
                // A runner replaced by a later SetMainEvent leaves the event to the newer runner;
                // each runner calls back the event it ran.
                Event ev = mETask;
                // ev is null after ClearMEvent, mLock set means another runner has already
                // started, and a different main means a newer SetMainEvent or a ClearMEvent has
                // replaced this thread.
                if(ev==null||mLock||main!=Thread.currentThread()) { return ;}
                // Locking before SEvent keeps the minute task quiet while the event runs.
                mLock=true;
                ev.SEvent();
                MainActivity.CallBack(ev);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public void drawText()
    {
        draw.clearBitmap();
        String[] strs = new String[]{"比拼时，体能越高，敌人就需要更多的精彩度才能战胜你"
                ,"比拼时，头像闪光，点击头像便可释放技能"
                ,"释放技能，不止大幅增加精彩度，还可以打断对方进度条"
                ,"比拼时，活跃越高，进度条增长得越快哦。"
                ,"颜值越高，对战时你的展示就能获得更多的精彩度"
                ,"造型会让对手在展示时获得的精彩度减少"
                ,"才艺会让我们释放技能的时候获得更多的精彩度"
                ,"名气越高敌方施展技能的时候获得的精彩度就越少"
                ,"紫色服装的材料会在明星线和设计师线中掉落"
                ,"橙色服装的材料会在设计师线和时尚编辑线中掉落"
                ,"红色服装的材料会在时尚编辑线与经纪人线中掉落"
                ,"装备品级红色 > 橙色 > 紫色 > 蓝色 > 绿色 > 白色"
                ,"多余的制作图纸可以在定制店中置换或者出售哦"
                ,"四大剧情线一旦购买后，可以无限次免费转职"
                ,"红色服装制作图纸需要十张图纸碎片来合成"
                ,"在主界面点击头像，可以更换头像和名称哦"
                ,"淘汰的装备可以在定制店中回收，可返还大量金币和进阶石"};
        Random r = new Random();

        // A fresh Random picks one tip uniformly, and its width at size 18 centres it in the
        // full-width strip.
        int index = r.nextInt(strs.length);
        int w = IFont.GetWidth(strs[index],18);
        draw.drawText("\\s[18]"+strs[index],(IVal.GWidth-w)/2,0);
        draw.updateBitmap();
    }

    public void ClearMEvent()
    {
        if(main!=null)
        {
            main.interrupt();
        }
        // Nulling main makes a runner that has not yet reached its identity check return without
        // running the event.
        main = null;
        RV.NoThouch = false;
        mETask = null;
        mLock = false;
        SHWait(false);
    }

    public void SHWait(boolean b)
    {
        mask.visible = b;
        wait.visible = b;
        load_p.visible = b;
        draw.visible = b;
    }


    public interface Event
    {
        public boolean EEvent();
        public boolean SEvent();
    }
    List<Event> listTask = new ArrayList<>();
    /**
     * Counts the minutes in which taskRun did its work; it is reset to 0 after each LBase.query.
     */
    int runTimes = 0;

}
