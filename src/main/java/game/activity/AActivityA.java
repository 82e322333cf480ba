package game.activity;

import android.graphics.Rect;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DActivity;
import game.data.DActivityCof;
import game.data.DGet;
import game.logic.LActive;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SActivity;

/**
 * Configured activity of type 0 (accumulated recharge): the player's total from
 * RV.User.findActivity(act.id) and one row per tier of act.items with a claim button. A tier is
 * claimable while its get entry is 0 and the total is above its cost, the rule of the tab's badge.
 * AActivityB and AActivityC change only the words.
 */
public class AActivityA extends ABase {

	DActivityCof.actItem act;
	ISprite draw;
	IViewport viewport;
	ISprite[] rows;
	IButton[] buttons;
	int endPos;
	// tier being claimed
	int index;

	/**
	 * Called by SActivity before init.
	 */
	public void setAct(DActivityCof.actItem act) {
		this.act = act;
	}

	/** Title, rule line, total label, row prefix, row unit. */
	String[] words() {
		return new String[] { "累计充值", "活动期间累计充值达到要求即可领取奖励", "当前累计充值：", "累计充值满",
				"钻石" };
	}

	/** 0 claimable, 1 not reached, 2 claimed. */
	int state(int i) {
		DActivity d = RV.User.findActivity(act.id);
		if (d == null)
			return 1;
		if (d.get[i] != 0)
			return 2;
		return d.cost > act.items[i].cost ? 0 : 1;
	}

	void drawHead() {
		DActivity d = RV.User.findActivity(act.id);
		String[] w = words();
		head(draw, w[0], w[1], w[2] + (d == null ? 0 : d.cost));
		draw.drawRect(new Rect(0, 158, draw.width, 160), RF.getUColor());
		draw.updateBitmap();
	}

	@Override
	public void init(SActivity scene, IViewport viewport) {
		begin(scene);
		draw = new ISprite(IBitmap.CBitmap(viewport.width, 160), viewport);
		drawHead();
		// The tier list scrolls below the fixed header, as in ABank.
		this.viewport = new IViewport(viewport.x, viewport.y + 160, viewport.width,
				viewport.height - 170);
		this.viewport.setZ(100);
		String[] w = words();
		rows = new ISprite[act.items.length];
		buttons = new IButton[act.items.length];
		for (int i = 0; i < rows.length; i++) {
			ISprite s = new ISprite(IBitmap.CBitmap(this.viewport.width, 85), this.viewport);
			s.drawRect(new Rect(0, 83, s.width, 85), RF.getUColor());
			s.drawText(RF.getSColor() + "\\s[18]" + w[3] + act.items[i].cost + w[4], 15, 30);
			s.updateBitmap();
			s.y = i * 85;
			s.setZ(i);
			rows[i] = s;
			buttons[i] = button(this.viewport, state(i), 370, i * 85 + 22, i + 10 + rows.length);
		}
		endPos = rows.length * 85 - this.viewport.height;
	}

	@Override
	public void update() {
		if (updateGet())
			return;
		if (RF.move_bar(viewport, endPos) || RF.auto_bar(viewport, endPos))
			return;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].update();
			if (buttons[i].isClick() && state(i) == 0) {
				index = i;
				RV.rTask.SetMainEvent(event);
				return;
			}
		}
	}

	RT.Event event = new RT.Event() {
		DGet e;

		@Override
		public boolean SEvent() {
			keep();
			e = LActive.activity(act.id, index);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (e != null) {
				drawHead();
				for (int i = 0; i < buttons.length; i++)
					setState(buttons[i], state(i));
				showGet(e);
			}
			return false;
		}
	};

	@Override
	public void dispose() {
		draw.dispose();
		for (int i = 0; i < rows.length; i++) {
			rows[i].dispose();
			buttons[i].dispose();
		}
		viewport.dispose();
		end();
	}
}
