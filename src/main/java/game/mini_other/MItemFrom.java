package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DItemCof;
import game.data.DMFrame;
import game.logic.LItem;
import game.root.MBase;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

/**
 * "Where to get it": the missions of the current storyline whose drop list holds a material.
 * Tapping a cleared one opens its mission panel, which starts the mission from here.
 */
public class MItemFrom extends MBase {
	SBase scene;
	ISprite mask, back;
	IButton close;
	IViewport viewport;
	List<ISprite> bars;
	MMissionData mMissionData;

	public void init(SBase scene, int itemId) {
		this.scene = scene;
		// Above the crafting scene (up to 300), below the mission panel's mask (1999).
		mask = RF.makerMask(1000);
		mask.fade(0, 1, 20);
		back = new ISprite(IBitmap.CBitmap(470, 700));
		back.setZ(1001);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("clothstore/from_back.png"), 0, 0, true);
		DItemCof cof = LItem.findItemCof(itemId);
		String title = (cof == null ? "" : cof.name) + " 获取途径";
		Paint p = new Paint();
		p.setTextSize(22);
		back.drawText(RF.getSColor() + "\\s[22]" + title, (back.width - IFont.GetWidth(title, p)) / 2, 20);

		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setZ(1002);
		close.setX(back.x + back.width - close.width() - 10);
		close.setY(back.y + 10);

		viewport = new IViewport(back.x + 25, back.y + 75, 420, 600);
		viewport.setZ(1003);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove = true;
		bars = new ArrayList<ISprite>();
		Bitmap bar = RF.loadBitmap("clothstore/from_bar.png");
		for (DMFrame.Sheel s : RV.Frame.list) {
			for (DMFrame.Chap c : s.list) {
				for (DMFrame.data d : c.list) {
					if (!drops(d, itemId))
						continue;
					ISprite b = new ISprite(IBitmap.CBitmap(420, 70), viewport);
					b.drawBitmap(bar, 0, 0, false);
					b.drawText(RF.getSColor() + "\\s[18]" + c.name + "  " + d.name, 20, 12);
					b.drawText(d.score > 0 ? "\\c[41,118,23]\\s[16]已通关" : "\\c[255,0,0]\\s[16]未通关", 20, 40);
					b.updateBitmap();
					b.y = bars.size() * 78;
					b.tag = d;
					bars.add(b);
				}
			}
		}
		bar.recycle();
		if (bars.isEmpty())
			back.drawText(RF.getSColor() + "\\s[18]当前剧情线中没有掉落该材料的关卡", 40, 100);
		back.updateBitmap();
		mMissionData = new MMissionData();
		rund = true;
	}

	/**
	 * data.item is "id:n,e<id>:n,d<id>:n"; a bare id is an item, as materials are.
	 */
	boolean drops(DMFrame.data d, int itemId) {
		for (String s : d.item.split(","))
			if (s.split(":")[0].equals("" + itemId))
				return true;
		return false;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		// The open mission panel takes the whole frame, also the one in which it closes. It
		// disposes this popup and the scene when it starts a mission.
		if (mMissionData.rund) {
			mMissionData.update();
			return true;
		}
		if (viewport.updateMove())
			return true;
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		for (ISprite b : bars) {
			if (b.isSelected() && IInput.OnTouchUp) {
				DMFrame.data d = (DMFrame.data) b.tag;
				if (d.score > 0)
					mMissionData.init(d, scene, this);
				else
					MainActivity.ShowToast("通关该关卡后即可从这里前往");
				break;
			}
		}
		return true;
	}

	public void dispose() {
		mask.disposeMin();
		back.dispose();
		close.dispose();
		for (ISprite b : bars)
			b.dispose();
		bars.clear();
		viewport.dispose();
		rund = false;
	}
}
