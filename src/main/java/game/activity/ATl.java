/*
 * Runs the energy-meal page of the activity hub: init draws the header and one claim button, a
 * click starts the claim as a main event, and its end marks the button claimed, redraws the count
 * and opens the reward popup.
 */
package game.activity;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DGet;
import game.logic.LActive;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

/**
 * Energy meal (food tab): a free energy meal at lunch and dinner time. The claim button is live
 * while RV.User.timesAction.hi is 1, the same flag as the tab's badge.
 */
public class ATl extends ABase {

	ISprite draw;
	IButton get;

	@Override
	public void init(SActivity scene, IViewport viewport) {
		begin(scene);
		draw = new ISprite(IBitmap.CBitmap(viewport.width, 300), viewport);
		drawHead();
		// State 1 shows the not-reached image, and it is fixed at init, so the click re-checks hi.
		get = button(viewport, RV.User.timesAction.hi == 1 ? 0 : 1,
				(viewport.width - claimB[0].getWidth()) / 2, 200, 10);
	}

	void drawHead() {
		head(draw, "体力大餐", "每天12:00-14:00、18:00-20:00", "各可免费领取一次体力大餐",
				"今日已领取" + RV.User.timesAction.tl + "次");
	}

	@Override
	public void update() {
		if (updateGet())
			return;
		get.update();
		if (get.isClick()) {
			if (RV.User.timesAction.hi == 1)
				RV.rTask.SetMainEvent(event);
			else
				MainActivity.ShowToast("现在没有可领取的体力大餐");
		}
	}

	RT.Event event = new RT.Event() {
		DGet e;

		@Override
		public boolean SEvent() {
			// keep must run before LActive.tl so that showGet can report what gem, money and
			// energy were gained.
			keep();
			e = LActive.tl();
			return false;
		}

		@Override
		public boolean EEvent() {
			// A null result leaves the button and header as they were and opens no popup.
			if (e != null) {
				setState(get, 2);
				drawHead();
				showGet(e);
			}
			return false;
		}
	};

	@Override
	public void dispose() {
		draw.dispose();
		get.dispose();
		end();
	}
}
