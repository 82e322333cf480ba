package game.mini_other;

import android.graphics.Bitmap;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IParticle;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DGet;
import game.logic.LItem;
import game.logic.LUser;
import game.root.MBase;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SMisSelect;
import game.scene.STower;

import java.util.ArrayList;
import java.util.List;

/**
 * Victory popup of a mission or a tower floor, after MWinNotice: the star rules, the rewards, then
 * one star every 60 frames. OK leaves the scene for the tower or for the chapter's mission list.
 */
public class MWin extends MBase {
	SBase scene;
	ISprite mask, back;
	IButton ok;
	ISprite[] star;
	IParticle[] particles;
	List<LItem> items;
	MLevelUp levelUp;
	boolean checkLevel;
	int index, wait;

	/**
	 * stars above 3 are capped (SSMS passes its score / 100). fromBattle picks the battle star
	 * rules instead of the heart-gauge ones of SMS and story missions.
	 */
	public void init(SBase scene, int stars, DGet reward, boolean fromBattle) {
		if (stars > 3)
			stars = 3;
		this.scene = scene;
		mask = RF.makerMask(9999);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(470, 632));
		back.setZ(10000);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("mission/win_back.png"), 0, 0, true);
		String[] rules = fromBattle
				? new String[] { "本场战斗获得胜利", "剩余表演时间大于55秒", "对方精彩度少于三分之二" }
				: new String[] { "完成关卡", "心动值达到三分之二", "心动值达到满值" };
		for (int i = 0; i < 3; i++)
			back.drawText("\\s[14]" + rules[i], 160, 245 + i * 28);
		// The tower pays in its own score; missions pay the gold and exp the mission panel shows.
		if (!RV.isShow)
			back.drawText(RF.getSColor() + "\\s[16]获得金币：300  获得经验：" + RV.User.level * 10, 40, 340);
		back.updateBitmap();

		items = new ArrayList<LItem>();
		for (int i = 0; i < reward.list.size(); i++) {
			DGet.item it = reward.list.get(i);
			LItem li = new LItem(it.id, it.type, back.x + 40 + i % 5 * 85, back.y + 375 + i / 5 * 85, 10002);
			if (it.num > 0)
				li.drawNum(it.num);
			items.add(li);
		}

		star = new ISprite[stars];
		particles = new IParticle[stars];
		for (int i = 0; i < stars; i++) {
			// Same layout as MWinNotice: 94 px apart, the middle star 19 px lower.
			star[i] = new ISprite(RF.loadBitmap("mission/star_large.png"));
			star[i].setZ(10005 + i);
			star[i].x = back.x + 92 + i * 94;
			star[i].y = back.y + (i == 1 ? 133 : 114);
			star[i].visible = false;
			particles[i] = new IParticle(new Bitmap[] { RF.loadBitmap("light/l1.png"), RF.loadBitmap("light/l2.png") }, 30, 30, 1, null);
			particles[i].radii = 200;
			particles[i].x = star[i].x - 10 + star[i].width / 2;
			particles[i].y = star[i].y - 10 + star[i].height / 2;
			particles[i].setZ(10010 + i);
		}

		ok = new IButton(RF.loadBitmap("ok_0.png"), RF.loadBitmap("ok_1.png"));
		ok.setZ(10004);
		ok.setX((IVal.GWidth - ok.width()) / 2);
		ok.setY(back.y + back.height - ok.height() - 30);
		levelUp = new MLevelUp();
		// init runs inside the caller's EEvent, so the level-up call is queued from update.
		checkLevel = true;
		index = 0;
		wait = 0;
		rund = true;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		if (levelUp.update())
			return true;
		if (checkLevel) {
			checkLevel = false;
			if (RV.User.expNow >= RV.User.expMax)
				RV.rTask.SetMainEvent(levelEvent);
		}
		if (wait == 0 && index < star.length) {
			wait = 60;
			star[index].visible = true;
			particles[index].play();
			index++;
		} else if (wait > 0)
			wait--;
		ok.update();
		if (ok.isClick()) {
			dispose();
			scene.dispose();
			if (RV.isShow)
				IVal.scene = new STower();
			else
				IVal.scene = new SMisSelect(RV.goChapIndex);
			return true;
		}
		for (LItem li : items)
			li.update();
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		ok.dispose();
		for (ISprite s : star)
			s.dispose();
		for (IParticle p : particles)
			p.dispose();
		for (LItem li : items)
			li.dispose();
		items.clear();
		rund = false;
	}

	RT.Event levelEvent = new RT.Event() {
		boolean e;

		@Override
		public boolean SEvent() {
			e = LUser.levelUp();
			return false;
		}

		@Override
		public boolean EEvent() {
			// The same fixed gains the other owners of MLevelUp show.
			if (e)
				levelUp.init(new int[] { 60, 30, 40, 10, 20, 18 });
			return false;
		}
	};
}
