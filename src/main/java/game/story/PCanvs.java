/*
 * Drives a story scene's visual layer: fifty picture slots sharing one viewport, the message
 * window, a choice menu, weather, a full-screen flash, screen shake and a score gauge with a score
 * popup. The owning scene calls Update once per frame. Each call advances the pending popup, polls
 * the choice menu, steps shake and flash, updates weather, offsets the viewport by the shake
 * amount and redraws the message. Effects are started by StartShack, StatFlash, StartWeather and
 * showHeart, and then run down on their own frame counters. Clear resets the canvas for reuse,
 * while Dispose releases its sprites, bitmaps and helpers and turns Update into a no-op.
 */
package game.story;

import android.graphics.Bitmap;
import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.root.RF;
import game.root.RV;
import game.scene.SStory;

import java.util.Random;

public class PCanvs {
    public ISprite[] pics;
    public PMessage message;
    public PChoice pChoice;

    public IViewport viewport;
    private PWeather weather;

    private ISprite flashSprite;

    private Bitmap nBitmap;

    private Random rand;
    /**
     * ShakeDuration counts the frames left: -1 means an endless shake, and 0 means the offset is
     * settling back to rest.
     */
    private int ShakePower;
    private int ShakeSpeed;
    private int ShakeDuration;
    private int ShakeDirection;

    /**
     * Current shake offset in pixels, applied to the viewport with a random sign on each axis.
     */
    private int Shake;

    private int FlashDuration;

    SStory main;

    boolean isDispose;

    public PCanvs(SStory main) {
        this.main = main;
        // One-pixel placeholder shared by every empty picture slot and by hrNow until a score
        // image is loaded.
        nBitmap = IBitmap.CBitmap(1, 1);
        rand = new Random();
        // StatFlash scales this 10x10 bitmap by 54 and 96 before filling it; z 8599 keeps it above
        // the pictures and the score widgets.
        flashSprite = new ISprite(IBitmap.CBitmap(10, 10));
        flashSprite.setZ(8599);
        viewport = new IViewport(0, 0, IVal.GWidth, IVal.GHeight);
        pics = new ISprite[50];

        for (int i = 0; i < pics.length; i++) {
            pics[i] = new ISprite(nBitmap, viewport);
            pics[i].opacity = 0;
            // The slot index doubles as z order, so higher-numbered pictures draw on top.
            pics[i].setZ(i);
            pics[i].visible = false;
        }

        message = new PMessage();
        pChoice = new PChoice();
        ht = new heart(452,10,8000);
        hrNow = new ISprite(nBitmap);
        hrNow.setZ(8005);
        hrNow.visible = false;
        ShakeInit();
        FlashInit();
        WeatherInit();
        socre = 0;
    }

    public void Update() {
        if (!isDispose) {
            // waitHeart starts at 0, so the first Update also runs the collapse branch once and
            // sets the gauge from socre; -1 then keeps it idle until showHeart sets 30 again.
            if (waitHeart > 0) {
                waitHeart--;
            } else if (waitHeart == 0) {
                waitHeart = -1;
                hrNow.scaleTo(0.1f, 0.1f, 10);
                hrNow.slideTo(450, 10, 10);
                hrNow.fadeTo(0, 15);
                // 300 points fill the gauge: a socre of 150 gives 0.5, and setValue caps anything
                // above 300 at 1.
                ht.setValue(socre / 300f);
            }
            pChoice.Update();
            UpdateShack();
            updateFalsh();
            UpdateWeather();
            updateViewPort();
            message.updateDraw();
        }
    }

    public void Dispose() {
        for (int i = 0; i < pics.length; i++) {
            pics[i].dispose();
            pics[i] = null;
        }
        pics = null;
        flashSprite.dispose();
        flashSprite=null;
        pChoice.Dispose();
        pChoice = null;
        weather.dispose();
        weather=null;
        nBitmap.recycle();
        nBitmap = null;
        viewport.dispose();
        message.dispose();
        message=null;
        // From here Update skips all work.
        isDispose = true;
        ht.dispose();
        ht=null;
        hrNow.dispose();
        hrNow = null;
    }

    public void Clear() {
        for (ISprite s : pics) {
            s.opacity = 0;
            s.visible = false;
            s.setBitmap(null);
        }
        ShakeInit();
        FlashInit();
        WeatherInit();
        // The old menu's buttons and bar bitmaps are released, and a fresh PChoice reloads them,
        // so no pending choice survives Clear.
        pChoice.Dispose();
        pChoice = new PChoice();
        flashSprite.opacity = 0;
    }

    public void FadeOut() {
        for (int i = 0; i < pics.length; i++) {
            pics[i].fadeTo(0, 30);
        }
        pChoice.CloseChoice();
    }

    int waitHeart;
    public heart ht;
    public ISprite hrNow;
    int socre;

    public void showHeart(int type, int value) {
        // Only a loaded score image is disposed; the shared placeholder must stay alive for the
        // picture slots.
        if(hrNow.getBitmap() != nBitmap)
            hrNow.disposeBitmap();
        hrNow.changelBitmap(RF.loadBitmap("mission/message/score_"+type+".png"));
        hrNow.visible = true;
        hrNow.opacity=1;
        hrNow.zoomX = 1.0f;
        hrNow.zoomY = 1.0f;
        hrNow.setXY((IVal.GWidth - hrNow.width) / 2, (IVal.GHeight - hrNow.height) / 2);
        socre+=value;
        // The popup stays centred for 30 frames before Update shrinks it toward the gauge.
        waitHeart=30;
    }

    private void ShakeInit() {
        ShakePower = 0;
        ShakeSpeed = 0;
        ShakeDuration = 0;
        ShakeDirection = 1;
        Shake = 0;
    }

    public void FlashInit() {
        FlashDuration = 0;
    }

    public void StartShack(int power, int speed, int duration) {
        ShakePower = power;
        ShakeSpeed = speed;
        ShakeDuration = duration;
    }

    public void StartWeather(int type) {
        WeatherInit();
        weather.SetWeatherType(type);
    }

    public void UpdateWeather() {
       weather.update();
    }

    public void WeatherInit() {
        if (weather != null) {
            weather.dispose();
            weather = null;
        }
        weather = new PWeather(0, 40,
                0, 0, viewport);
        weather.Init();
    }

    public void StatFlash(IColor color, int time) {
        flashSprite.zoomX = 54.0f;
        flashSprite.zoomY = 96.0f;
        flashSprite.drawRect(flashSprite.GetRect(), color);
        flashSprite.updateBitmap();
        flashSprite.opacity = 1.0f;
        flashSprite.visible = true;
        FlashDuration = time;
    }

    public void UpdateShack() {
        // Runs while counted frames remain or an endless shake (-1) is active, and after time runs
        // out it keeps running until Shake settles back to 0.
        if (ShakeDuration >= 1 || Shake != 0 || ShakeDuration == -1) {
            // With power 5, speed 5 and direction 1 this gives (int)(25/10f) = 2 pixels per frame.
            int delta = (int) (ShakePower * ShakeSpeed * ShakeDirection / 10.0f);
            // Crossing zero resets to 0 only from the last counted frame on.
            if ((ShakeDuration == -1 || ShakeDuration > 1) || (Shake * (Shake + delta) >= 0)) {
                Shake += delta;
            } else {
                Shake = 0;
            }
            // The direction drops by one on each frame the offset stays beyond twice the power, so
            // it passes 0, a frame with no movement, before reversing.
            if (Shake > ShakePower * 2) {
                ShakeDirection--;
            }
            if (Shake < -ShakePower * 2) {
                ShakeDirection++;
            }
            if (ShakeDuration >= 1) {
                ShakeDuration--;
            }
            // Keeps the offset off zero while counted frames remain.
            if (Shake == 0 && ShakeDuration >= 1) {
                Shake = 1;
            }
        }
    }

    private void updateFalsh() {
        if (FlashDuration >= 1) {
            float d = FlashDuration;
            // Multiplying by (d-1)/d as d counts down gives a linear fade: with 4 frames, opacity
            // goes 0.75, 0.5, 0.25, then 0.
            flashSprite.opacity = flashSprite.opacity * (d - 1) / d;
            FlashDuration--;
        }
    }

    public void updateViewPort() {
        int f = rand.nextInt(10);
        // The sign is chosen at random on each axis every frame, so the screen jitters by Shake
        // pixels around its rest position; with Shake 0 both offsets are 0.
        viewport.ox = f % 2 == 0 ? Shake : Shake * -1;
        f = rand.nextInt(10);
        viewport.oy = f % 2 == 0 ? Shake : Shake * -1;
    }

    /**
     * Score gauge made of a background image and two fill images clipped by a moving viewport,
     * with a percentage label drawn on top.
     */
    public class heart{
        ISprite back;
        ISprite top1;
        ISprite top2;
        ISprite draw;
        IViewport viewport;
        int baseY;
        public heart(int x,int y,int z){
            back = new ISprite(RF.loadBitmap("mission/message/score_back.png"));
            viewport = new IViewport(x,y,
                    back.width+20,back.height+20
            );
            top1 = new ISprite(RF.loadBitmap("mission/message/score_1.png"),viewport);
            top2 = new ISprite(RF.loadBitmap("mission/message/score_2.png"),viewport);
            draw = new ISprite(IBitmap.CBitmap(top1.width,top1.height));
            // baseY is set here and anchors every later setValue.
            back.x = x;back.y = baseY=y;back.setZ(z);
            viewport.setZ(z+1);
            draw.setZ(z+2);
            draw.x = x;draw.y=baseY-10;
            top1.setZ(1);
            top2.setZ(2);
            setValue(0);
            // In this mode the gauge is still built, but every part is hidden.
            if(RV.isFMission){
                back.visible=false;
                viewport.visible = false;
                top1.visible=false;
                top2.visible=false;
                draw.visible=false;
            }
        }
        public void setValue(float v){
            if(v>1) v=1;
            // With baseY 10 and a 100-pixel back, v 0.5 puts the viewport top at 10+100-50 = 60,
            // so only the lower half of the fill shows.
            viewport.y = (int)(baseY+back.height-(back.height*v));
            // Subtracting the viewport offset keeps the fill images at screen y baseY, so only the
            // clipping window moves.
            top1.y = baseY-viewport.y;
            top2.y = baseY-viewport.y;
            // top2's opacity doubles as the stored value, and updateDrawText reads it back for the
            // percentage.
            top2.opacity = v;
            updateDrawText();
        }

        public void updateDrawText(){
            draw.clearBitmap();
            // The cast truncates, so 0.567 shows as 56%.
            int vr = (int)(top2.opacity*100);
            Paint p = new Paint();
            p.setTextSize(18);
            int w = IFont.GetWidth(vr+"%",p);
            int h = IFont.GetHeight(vr + " %",p);
            // The label is centred within the fill image's size, using the measured text width and
            // height.
            draw.drawText("\\s[18]"+vr+"%",
                    (top1.width-w)/2,
                    (top1.height-h)/2,
                    2,
                    IColor.Black()
            );
            draw.updateBitmap();
        }

        public void dispose(){
            back.dispose();
            top1.dispose();
            top2.dispose();
            draw.dispose();
            viewport.dispose();
        }
    }
}
