package game.story;

import meltera.rt.IAudio;
import meltera.rt.IColor;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.data.DGet;
import game.logic.LUser;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SDate;
import game.scene.SMain;
import game.scene.SMisSelect;
import game.scene.SStory;

import java.util.List;

/**
 * Story interpreter for SStory: runs one DStory script (RV.date while RV.isDate, else RV.Story)
 * on RV.StoryCanvas, a command per step, until a command waits. Commands (name, then arguments):
 * <ul>
 * <li>pic slot path x y frames: asset picture in slot 0-49 at (x,y), fading in over frames;</li>
 * <li>hide slot frames: fades the slot's picture out;</li>
 * <li>msg who text: a message line; waits for the tap;</li>
 * <li>choice (text level add)...: a choice; waits for the pick, then the picked option's add
 * (when not 0) goes to the heart gauge with badge score_&lt;level&gt;.png;</li>
 * <li>shake power speed duration; flash r g b frames; weather type; voice file (music/&lt;file&gt;);</li>
 * <li>fadeout: fades all pictures and hides the message, waiting 30 frames; clear: Clear().</li>
 * </ul>
 * At the end of the script the opening story goes on to SMain, a date memory back to SDate, a
 * date reports its heart score (date.php) and a mission its stars (mission.php): heart score /
 * 100, from 1 to 3.
 */
public class IMain {
	SStory scene;
	List<String[]> list;
	int pos;
	int wait;
	boolean talking;
	/** The choice command waiting for its pick, or null. */
	String[] options;
	boolean[] loaded = new boolean[50];
	/** Set once the end or the exit has started; later updates do nothing. */
	boolean over;
	int score;
	int stars;

	RT.Event end = new RT.Event() {
		DGet get;

		@Override
		public boolean SEvent() {
			if (RV.isDate)
				get = LUser.dateComplete(scene.fid, scene.data.id, score);
			else
				get = LUser.MissionComplete(scene.fid, scene.data.id, 0, stars);
			return false;
		}

		@Override
		public boolean EEvent() {
			if (get == null)
				scene.mLoseStory.init(scene);
			else if (RV.isDate)
				scene.mWinGoodwill.init(scene, score, get, RV.User.choice);
			else {
				scene.mWin.init(scene, stars, get, false);
				if (RF.isTeach(0, 11))
					RV.save.teachIndex[0] = 12;
			}
			return false;
		}
	};

	public IMain(SStory scene) {
		this.scene = scene;
	}

	/** Starts the story with this id from its first command. */
	public void JumpStory(int id) {
		list = (RV.isDate ? RV.date : RV.Story).stories.get(id);
		pos = 0;
	}

	public void Update() {
		if (over)
			return;
		PCanvs c = RV.StoryCanvas;
		c.message.fast = scene.speed;
		if (wait > 0) {
			wait--;
			return;
		}
		if (talking) {
			if (!c.message.next())
				return;
			talking = false;
		}
		if (options != null) {
			if (!c.pChoice.IsFinish())
				return;
			int i = c.pChoice.index * 3 + 1;
			if (n(options[i + 2]) != 0)
				c.showHeart(n(options[i + 1]), n(options[i + 2]));
			options = null;
		}
		while (pos < list.size()) {
			String[] a = list.get(pos++);
			switch (a[0]) {
			case "pic":
				ISprite p = c.pics[n(a[1])];
				if (loaded[n(a[1])])
					p.disposeBitmap();
				loaded[n(a[1])] = true;
				p.changelBitmap(RF.loadBitmap(a[2]));
				p.setXY(n(a[3]), n(a[4]));
				p.visible = true;
				p.fade(0, 1, n(a[5]));
				break;
			case "hide":
				c.pics[n(a[1])].fadeTo(0, n(a[2]));
				break;
			case "msg":
				c.message.show(a[1], a[2]);
				talking = true;
				return;
			case "choice":
				String[] texts = new String[(a.length - 1) / 3];
				for (int i = 0; i < texts.length; i++)
					texts[i] = a[i * 3 + 1];
				c.pChoice.SetuptChoice(texts);
				options = a;
				return;
			case "shake":
				c.StartShack(n(a[1]), n(a[2]), n(a[3]));
				break;
			case "flash":
				c.StatFlash(new IColor(n(a[1]), n(a[2]), n(a[3])), n(a[4]));
				break;
			case "weather":
				c.StartWeather(n(a[1]));
				break;
			case "voice":
				IAudio.PalyerSE("music/" + a[1], RV.save.sound * 100);
				break;
			case "fadeout":
				c.FadeOut();
				c.message.hide();
				wait = 30;
				return;
			case "clear":
				c.Clear();
				break;
			}
		}
		finish();
	}

	void finish() {
		over = true;
		RV.StoryCanvas.message.hide();
		if (RV.isFMission || RV.isRember) {
			exit();
			return;
		}
		score = RV.StoryCanvas.socre;
		stars = Math.max(1, Math.min(3, score / 100));
		RV.rTask.SetMainEvent(end);
	}

	/**
	 * Leaves the story without a result (the back button); called every frame until the scene
	 * changes, so only the first call acts.
	 */
	public void EndInterpreter() {
		if (!over)
			exit();
	}

	/** The opening story goes on to SMain, a date back to SDate, a mission to its chapter. */
	void exit() {
		over = true;
		scene.dispose();
		if (RV.isFMission) {
			RV.isFMission = false;
			IVal.scene = new SMain();
		} else if (RV.isDate) {
			RV.isDate = false;
			RV.isRember = false;
			IVal.scene = new SDate();
		} else
			IVal.scene = new SMisSelect(RV.goChapIndex);
	}

	static int n(String s) {
		return Integer.parseInt(s);
	}
}
