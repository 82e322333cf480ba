/*
 * Builds and runs the activity screen: a scrollable strip of tabs along the top, and the panel for
 * the selected tab below it. The strip starts with five fixed tabs, followed by one tab per
 * configured activity in RV.activityCof.acts. Each tab's tag decides which ABase subclass is built
 * into subViewport when the tab is touched. Red-dot sprites mark tabs that have something to
 * claim. They are created once in Init from the user state in RV, and every frame update hides any
 * dot whose condition no longer holds. The static haveJump applies the same tests so other screens
 * can tell if any dot would show.
 */
package game.scene;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.activity.AActivityA;
import game.activity.AActivityB;
import game.activity.AActivityC;
import game.activity.ABank;
import game.activity.ABase;
import game.activity.AForever;
import game.activity.ALb;
import game.activity.AMonth;
import game.activity.ATl;
import game.data.DActivity;
import game.data.DActivityCof;
import game.data.DBank;
import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SActivity extends SBase {

	ISprite back;
	IButton close;
	IViewport viewport;
	IViewport subViewport;

	ABase aNow;

	int index;

	List<ICheck> checks;
	/**
	 * Furthest scroll offset of the tab strip, passed to the RF bar-scrolling helpers.
	 */
	int endPos;

	/**
	 * One slot per tab, with the same index as checks; a slot stays null when no dot was created
	 * for that tab.
	 */
	ISprite[] points;
	Bitmap pointBitmap;

	/**
	 * Public flag; while it is true, update stops after the current panel's update and skips dots,
	 * the close button and tab switching.
	 */
	public boolean stop;

	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("activity/activity_bg.jpg"));
		back.setZ(1);

		close = new IButton(
				RF.loadBitmap("activity/activity_back_0.png"),
				RF.loadBitmap("activity/activity_back_1.png"));
		close.setZ(2);
		close.setX(5);
		close.setY(20);

		viewport = new IViewport(24, 111, 490, 92);
		viewport.setZ(3);

		checks = new ArrayList<ICheck>();

		// Only the first tab is constructed checked, matching the ATl panel that Init opens by
		// default.
		ICheck c1 = new ICheck(RF.loadBitmap("activity/food_0.png"),
				RF.loadBitmap("activity/food_1.png"), "", viewport, true);
		c1.setX(10);
		c1.setY(0);
		checks.add(c1);
		c1.setOtherCheck(checks);
		c1.tag = "1";

		ICheck c2 = new ICheck(RF.loadBitmap("activity/monthcard_0.png"),
				RF.loadBitmap("activity/monthcard_1.png"), "", viewport, false);
		c2.setX(100);
		c2.setY(0);
		checks.add(c2);
		c2.setOtherCheck(checks);
		c2.tag = "2";
		
		ICheck c3 = new ICheck(RF.loadBitmap("activity/forevercard_0.png"),
				RF.loadBitmap("activity/forevercard_1.png"), "", viewport, false);
		c3.setX(190);
		c3.setY(0);
		checks.add(c3);
		c3.setOtherCheck(checks);
		c3.tag = "3";
		
		ICheck c4 = new ICheck(RF.loadBitmap("activity/investtb_0.png"),
				RF.loadBitmap("activity/investtb_1.png"), "", viewport, false);
		c4.setX(280);
		c4.setY(0);
		checks.add(c4);
		c4.setOtherCheck(checks);
		c4.tag = "4";
		
		ICheck c5 = new ICheck(RF.loadBitmap("activity/lotterytb_0.png"),
				RF.loadBitmap("activity/lotterytb_1.png"), "", viewport, false);
		c5.setX(370);
		c5.setY(0);
		checks.add(c5);
		c5.setOtherCheck(checks);
		c5.tag = "5";

		pointBitmap = RF.loadBitmap("activity/acpoint.png");

		// Counts tabs: five fixed ones plus one per activity, so it ends equal to checks.size().
		int ci = 5;
		for (int i = 0; i < RV.activityCof.acts.length; i++) {
			DActivityCof.actItem aci = RV.activityCof.acts[i];
			ICheck check;
			if (aci.type == 0) {
				check = new ICheck(RF.loadBitmap("activity/buytb_0.png"),
						RF.loadBitmap("activity/buytb_1.png"), "",
						viewport, false);
			} else if (aci.type == 1) {
				check = new ICheck(RF.loadBitmap("activity/cost_0.png"),
						RF.loadBitmap("activity/cost_1.png"), "",
						viewport, false);
			} else {
				check = new ICheck(RF.loadBitmap("activity/other_0.png"),
						RF.loadBitmap("activity/other_1.png"), "",
						viewport, false);
			}
			ci++;
			// Activity tabs continue the 90-pixel spacing after the fixed tab at 370; activity 0
			// sits at 460, activity 1 at 550.
			check.setX(460 + i * 90);
			check.setY(0);
			checks.add(check);
			check.setOtherCheck(checks);
			check.tag = aci;
		}

		points = new ISprite[ci];
		showPoint();

		// Strip length minus the visible width; for example, 7 tabs give 7*90-490 = 140 pixels of
		// scroll.
		endPos = checks.size() * 90 - viewport.width;

		subViewport = new IViewport(24, 205, 490, 730);
		subViewport.setZ(10);

		aNow = new ATl();
		aNow.init(this, subViewport);

		index = 0;
	}

	/**
	 * Places a dot sprite inside the tab viewport, 65 pixels to the right of the tab's x and 45
	 * down, so it scrolls with its tab.
	 */
	public void setPoint(int index) {
		int y = 45;
		points[index] =new ISprite(pointBitmap, viewport);
		points[index].setZ(10);
		points[index].y = y;
		points[index].x = checks.get(index).getX() + 65;
	}
	
	/**
	 * Slots that never got a dot are skipped, so hiding a tab with no dot does nothing.
	 */
	public void showPoint(int index,boolean show){
		if(points[index]!=null){
			points[index].visible = show;
		}
	}
	
	/**
	 * Runs each frame with the same tests as showPoint, negated. It can only set visible to false
	 * and never shows a dot again, so dots can only disappear while the screen is open.
	 */
	void showPoints(){
		int[] times=new int[6];
		times[1] = 5 * 60;
		times[2] = 10 * 60;
		times[3] = 20 * 60;
		times[4] = 60 * 60;
		times[5] = 120 * 60;
		int[] lTime = RV.User.timesAction.laba;
		if (!(RV.User.timesAction.hi == 1)){
			showPoint(0, false);
		}
		if (!(RV.User.mCardMinL == 1||RV.User.mCardL == 1)){
			showPoint(1, false);
		}
		if (!(RV.User.mCardAllL == 1)){
			showPoint(2, false);
		}
		boolean isV=false;
		for (int i = 0; i < RV.User.timesAction.jijing.length; i++) {
			int iu = RV.User.timesAction.jijing[i];
			DBank.bank bak = RV.bank.banks[i];
			if (RV.User.openBank == 1 && RV.User.level > bak.lv
					&& iu == 0) {
				isV=true;
				break;
			}
		}
		if(!isV){
			showPoint(3, false);
		}
		// times[] holds the waiting period for each laba step, and laba[1] is the last recorded
		// time. Past step 5 the short-circuit skips the table read, which keeps the index within
		// the six entries.
		if (lTime[0] <= 5 && RV.time - lTime[1] <= times[lTime[0]]){
			showPoint(4, false);
		}
		for (int i = 0; i < RV.activityCof.acts.length; i++) {
			DActivityCof.actItem aci = RV.activityCof.acts[i];
			DActivity data = RV.User.findActivity(aci.id);
			isV=false;
			if (data != null) {
				for(int it=0;it<data.get.length;it++){
					if(data.get[it]==0){
						if (data.cost > aci.items[it].cost) {
							isV=true;
							break;
						}
					}
				}
			}
			if (!isV){
				showPoint(i + 5, false);
			}
		}
	}

	/**
	 * Creates dots once, in Init. Index 0 is daily, 1 is month card, 2 is permanent card, 3 is
	 * bank, 4 is laba, and i+5 is the i-th activity.
	 */
	void showPoint() {
		int[] times=new int[6];
		times[1] = 5 * 60;
		times[2] = 10 * 60;
		times[3] = 20 * 60;
		times[4] = 60 * 60;
		times[5] = 120 * 60;
		int[] lTime = RV.User.timesAction.laba;
		if (RV.User.timesAction.hi == 1){
			setPoint(0);
		}
		if (RV.User.mCardL == 1 || RV.User.mCardMinL == 1) {
			setPoint(1);
		}
		if (RV.User.mCardAllL == 1){
			setPoint(2);
		}
		for (int i = 0; i < RV.User.timesAction.jijing.length; i++) {
			int iu = RV.User.timesAction.jijing[i];
			DBank.bank bak = RV.bank.banks[i];
			if (RV.User.openBank == 1 && RV.User.level > bak.lv
					&& iu == 0) {
				setPoint(3);
				break;
			}
		}
		// Example: laba[0] = 2 gives a wait of 10*60 = 600. If RV.time - laba[1] is 700, the wait
		// has passed and tab 4 gets a dot.
		if (lTime[0] > 5||RV.time - lTime[1] > times[lTime[0]]) {
			setPoint(4);
		}
		for (int i = 0; i < RV.activityCof.acts.length; i++) {
			DActivityCof.actItem aci = RV.activityCof.acts[i];
			DActivity data = RV.User.findActivity(aci.id);
			boolean isV=false;
			if (data != null) {
				for(int it=0;it<data.get.length;it++){
					if(data.get[it]==0){
						if (data.cost > aci.items[it].cost) {
							isV=true;
							break;
						}
					}
				}
			}
			if (isV){
				setPoint(i + 5);
			}
		}
	}
	
	/**
	 * Returns true as soon as any dot condition holds. Each jijing entry is paired with the bank
	 * of the same index, and activity item it is shown only while get[it] is 0 and the accumulated
	 * cost exceeds that item's cost.
	 */
	public static boolean haveJump(){
		int[] times=new int[6];
		times[1] = 5 * 60;
		times[2] = 10 * 60;
		times[3] = 20 * 60;
		times[4] = 60 * 60;
		times[5] = 120 * 60;
		int[] lTime = RV.User.timesAction.laba;
		if (RV.User.timesAction.hi == 1||
				RV.User.mCardAllL == 1||
				RV.User.mCardL == 1||RV.User.mCardMinL == 1||
				(lTime[0] > 5|| RV.time - lTime[1] > times[lTime[0]])){
			return true;
		}
		for (int i = 0; i < RV.User.timesAction.jijing.length; i++) {
			int iu = RV.User.timesAction.jijing[i];
			DBank.bank bak = RV.bank.banks[i];
			if (RV.User.openBank == 1 && RV.User.level > bak.lv
					&& iu == 0) {
				return true;
			}
		}
		for (int i = 0; i < RV.activityCof.acts.length; i++) {
			DActivityCof.actItem aci = RV.activityCof.acts[i];
			DActivity data = RV.User.findActivity(aci.id);
			if (data != null) {
				for(int it=0;it<data.get.length;it++){
					if(data.get[it]==0){
						if (data.cost > aci.items[it].cost) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void update() {
		if (RF.updateTouch()) {
			return;
		}
		// Scrolling the strip (by drag or by the automatic follow-up motion) takes the whole
		// frame, so a drag never also selects a tab.
		if (RF.move_bar_l(viewport, endPos)) {
			return;
		} else if (RF.auto_bar_l(viewport, endPos)) {
			return;
		}
		aNow.update();
		if (stop) {
			return;
		}
		showPoints();
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		for(ICheck c:checks){
			c.update();
			// The old panel is disposed before the new one is built. Fixed tabs match by their
			// string tag; activity tabs carry an actItem and fall to the last branch.
			if(c.mouseOn){
				aNow.dispose();
				if (c.tag.equals("1")) {
					aNow = new ATl();
					aNow.init(this, subViewport);
				}else if (c.tag.equals("2")){
					aNow = new AMonth();
					aNow.init(this, subViewport);
				}else if(c.tag.equals("3")){
					aNow = new AForever();
					aNow.init(this, subViewport);
				}
				else if(c.tag.equals("4")){
					aNow = new ABank();
					aNow.init(this, subViewport);
				}
				else if(c.tag.equals("5")){
					aNow = new ALb();
					aNow.init(this, subViewport);
				}
				
				else {
					try {
						// The activity type picks the panel class, and setAct must run before init
						// so the panel has its data when it builds.
						DActivityCof.actItem aci = (DActivityCof.actItem) c.tag;
						if (aci.type == 0) {
							aNow = new AActivityA();
							AActivityA a = (AActivityA) aNow;
							a.setAct(aci);
						}else if(aci.type==1){
							aNow = new AActivityB();
							AActivityB a = (AActivityB) aNow;
							a.setAct(aci);
						}
						else {
							aNow = new AActivityC();
							AActivityC a = (AActivityC) aNow;
							a.setAct(aci);
						}
						aNow.init(this, subViewport);
					} catch (Exception ee) {

					}
				}
				// Only one tab is handled per frame.
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for(ICheck c:checks){
			c.dispose();
		}
		// Dots share pointBitmap, so they get disposeMin, and the bitmap is recycled once
		// afterwards.
		for (int i = 0; i < points.length; i++) {
			if (points[i] != null) {
				points[i].disposeMin();
			}
		}
		pointBitmap.recycle();
		pointBitmap = null;
		aNow.dispose();
		// The viewports are disposed last, after the sprites and panel drawn inside them.
		subViewport.dispose();
		viewport.dispose();
	}

}
