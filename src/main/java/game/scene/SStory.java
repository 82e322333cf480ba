/*
 * Runs one story level: Bulid stores the level's DMFrame.data, and Init reads it, so Bulid must
 * come first. Init then starts an IMain on data.typeId, publishes a PCanvs as RV.StoryCanvas and
 * creates the result dialogs and the speed and back buttons. Each frame, update lets the touch
 * handler and dialogs consume input first, then handles the speed toggle and the back prompt, then
 * advances the story logic and redraws the canvas.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DMFrame;
import game.mini_other.MLoseStory;
import game.mini_other.MMessageBox;
import game.mini_other.MWin;
import game.mini_other.MWinGoodwill;
import game.root.RF;
import game.root.RV;
import game.story.IMain;
import game.story.PCanvs;

public class SStory extends SBase{
	IMain logic;
	public MMessageBox messageBox;
	public MLoseStory mLoseStory;
	public MWin mWin;
	public MWinGoodwill mWinGoodwill;
	public int fid;
	public DMFrame.data data;
	public boolean speed;
	Bitmap[] skipBitmap;
	IButton goBack;
	IButton skip;

	public SStory(Object... args) {
		super(args);
	}

	@Override
	public void Init() {
		logic = new IMain(this);
		logic.JumpStory(data.typeId);
		RV.StoryCanvas = new PCanvs(this);
		messageBox = new MMessageBox();
		mLoseStory = new MLoseStory();
		mWin = new MWin();
		mWinGoodwill = new MWinGoodwill();
		
		// Pairs of normal and pressed images: 0/1 normal speed, 2/3 back, 4/5 fast speed. The
		// array is kept so dispose can recycle them.
		skipBitmap = new Bitmap[6];
		skipBitmap[0] =  RF.loadBitmap("mission/story/speedf_0.png");
		skipBitmap[1] = RF.loadBitmap("mission/story/speedf_1.png");
		skipBitmap[2] = RF.loadBitmap("mission/story/story_back_0.png");
		skipBitmap[3] = RF.loadBitmap("mission/story/story_back_1.png");
		skipBitmap[4] = RF.loadBitmap("mission/story/speedn_0.png");
		skipBitmap[5] = RF.loadBitmap("mission/story/speedn_1.png");
		
		goBack = new IButton(skipBitmap[2],skipBitmap[3], "", null,false);
		goBack.setZ(8050);
		goBack.setX(IVal.GWidth - goBack.width() - 65);
		goBack.setY(IVal.GHeight - goBack.height() - 5);
		if (RV.isFMission)
			goBack.setVisible(false);
		if (RV.isDate)
			goBack.setVisible(false);
		
		skip = new IButton(skipBitmap[0],skipBitmap[1], "", null,false);
		skip.setZ(8050);
		skip.setX(IVal.GWidth - skip.width() - 5);
		// Uses goBack's height so both buttons share one bottom edge.
		skip.setY(IVal.GHeight - goBack.height() - 5);
		if (RV.isFMission)
			skip.setVisible(false);
	}

	public void Bulid(Object... args) {
		super.Bulid(args);
		data = (DMFrame.data) args[0];
		fid = data.findex;
	}

	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if (messageBox.update())
			return;
		if (mWinGoodwill.update())
			return;
		if (mWin.update())
			return;
		if (mLoseStory.update())
			return;
		// Both buttons show only while talkBack is visible and Init has not hidden them for the
		// mode; set before update so hidden buttons take no click.
		skip.setVisible(RV.StoryCanvas.message.talkBack.visible && !RV.isFMission);
		skip.update();
		if(skip.isClick()){
			// Turning fast mode off is always allowed; turning it on needs VIP level 1 or more,
			// and otherwise only a notice opens while the button images stay the same.
			if(speed){
				skip.setBitmap(skipBitmap[0],skipBitmap[1], false);
				speed=false;
			}else {
				if(RV.User.vipLevel>=1){
					skip.setBitmap(skipBitmap[4],skipBitmap[5], false);
					speed=true;
				}else
					messageBox.init("提示", "贵宾达到1级即可解锁剧情加速功能","确定", "");
			}
		}
		goBack.setVisible(RV.StoryCanvas.message.talkBack.visible && !RV.isFMission && !RV.isDate);
		goBack.update();
		if (goBack.isClick()) {
			messageBox.init("提示", "是否返回关卡选择列表\\n（不扣除体力）", "确定", "取消");
			messageBox.mark = 11;
			return;
		}
		// Mark 11 tags the back prompt, so a confirmed box from any other prompt does not end the
		// story here.
		if (messageBox.mark == 11 && messageBox.status == 1) {
			logic.EndInterpreter();
			return;
		}
		updateKey();
		if (logic != null)
			logic.Update();
		RV.StoryCanvas.Update();
	}

	public void updateKey() {
	}

	@Override
	public void dispose() {
		RV.StoryCanvas.Dispose();
		// Releases the six images loaded in Init.
		for(Bitmap bitmap:skipBitmap){
			bitmap.recycle();
		}
		skip.dispose();
		goBack.dispose();
	}
}
