package game.scene;

import static org.junit.Assert.*;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import device.Device;
import game.root.RV;
import meltera.rt.IVal;

/** Job G33: the tutorial starts with a new character and moves on as each step is done. */
@RunWith(RobolectricTestRunner.class)
public class TeachJobsTest {

	/**
	 * Waits for the tutorial's next step and for what it points at to slide in, then taps where its
	 * hand points (the middle of its target), or at the given point: on a text step, or on the row
	 * wanted inside a pointed list. Returns the target.
	 */
	static Rect step(Device d, String at) throws Exception {
		Session.until(d, () -> ReflectionHelpers.getField(RV.teach, "now") != null);
		d.run("wait 40");
		Rect r = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(RV.teach, "now"), "target");
		d.run(at != null ? "tap " + at : "tap " + r.centerX() + " " + r.centerY());
		return r;
	}

	/** Plays frames until the battle on screen is won, for at most 2400. */
	static void battleWon(Device d) throws Exception {
		SBattle battle = (SBattle) IVal.scene;
		for (int i = 0; i < 4 && !battle.mWin.rund; i++)
			d.frames(600);
		assertTrue(battle.mWin.rund);
	}

	/** The mission just won moved the tutorial to step; closes its result, back on chapter 0's missions. */
	static void won(Device d, int step) throws Exception {
		assertEquals(step, RV.save.teachIndex[0]);
		d.run(MissionJobsTest.WIN_OK);
		MissionJobsTest.backOnChapter(d, 0);
	}

	@Test
	public void aNewCharacterPlaysTheTutorialFromItsFirstStepToItsLast() throws Exception {
		Device d = StartJobsTest.updated("g33" + System.nanoTime());
		d.run("tap 270 790");
		d.run("wait 120");
		StartJobsTest.name(d, "教" + System.nanoTime() % 100000);
		Session.until(d, () -> d.scene().equals("SStory"));
		assertEquals(1, RV.save.teachIndex[0]);
		d.run("wait 150");
		StartJobsTest.opening(d);
		Session.until(d, () -> d.scene().equals("SMain"));
		// a tap beside the pointed button is swallowed
		d.run("wait 30");
		d.run("tap 315 385");
		assertEquals("SMain", d.scene());
		step(d, null);
		Session.until(d, () -> d.scene().equals("SMisSelect"));
		step(d, "260 185");
		step(d, "260 173");
		step(d, null);
		// the SMS mission: the input bar, then the best replies
		Session.until(d, () -> d.scene().equals("SSMS"));
		step(d, "270 480");
		step(d, null);
		step(d, "270 480");
		d.run("tap 495 792");
		step(d, "270 480");
		MissionJobsTest.reply(d, 857);
		Session.until(d, () -> ((SSMS) IVal.scene).mWin.rund);
		won(d, 9);
		// the story mission
		step(d, null);
		step(d, null);
		Session.until(d, () -> d.scene().equals("SStory"));
		for (String tap : new String[] { "270 200", "270 200", "270 330", "270 200" }) {
			d.run("wait 30");
			d.run("tap " + tap);
		}
		Session.until(d, () -> ((SStory) IVal.scene).mWin.rund);
		won(d, 12);
		// the first battle, on auto at x3
		step(d, null);
		step(d, null);
		Session.until(d, () -> d.scene().equals("SBattle"));
		d.run("wait 360");
		d.run("tap 485 325");
		d.run("tap 485 445");
		battleWon(d);
		won(d, 15);
		step(d, null);
		Session.until(d, () -> d.scene().equals("SMain"));

		// the shop
		step(d, null);
		Session.until(d, () -> d.scene().equals("SShop"));
		d.run("wait 5");
		// the free lucky bag: its draw moves the track past step 18
		d.run("tap 126 823");
		d.run("wait 10");
		assertEquals(19, RV.save.teachIndex[0]);
		d.run("tap 270 658");
		d.run("wait 2");
		d.run("tap 270 500");
		// the free diamond draw: past step 21
		d.run("tap 286 823");
		d.run("wait 10");
		assertEquals(22, RV.save.teachIndex[0]);
		d.run("tap 270 658");
		d.run("wait 2");
		d.run("tap 65 52");
		d.run("wait 5");
		assertEquals("SMain", d.scene());
		assertEquals(24, RV.save.teachIndex[0]);

		// 人物: the plus of slot 6, the bag drawn first, 装备
		Rect equip = step(d, null);
		Session.until(d, () -> d.scene().equals("SEquip"));
		step(d, null);
		step(d, null);
		int ability = RV.User.ability;
		step(d, null);
		Session.until(d, () -> RV.User.ability > ability);
		step(d, "270 480");
		step(d, null);
		Session.until(d, () -> d.scene().equals("SMain"));
		assertEquals(30, RV.save.teachIndex[0]);
		// the battle replay: 台步展示, the newest mission, against 章云云
		step(d, null);
		Session.until(d, () -> d.scene().equals("SMisSelect"));
		step(d, null);
		step(d, null);
		step(d, null);
		Session.until(d, () -> d.scene().equals("SBattle"));
		assertEquals("章云云", ((SBattle) IVal.scene).battle.who);
		for (String at : new String[] { "270 480", null, null, null, "270 480" })
			step(d, at);
		battleWon(d);
		won(d, 36);
		d.run("tap 50 52");
		Session.until(d, () -> d.scene().equals("SMain"));
		// the strengthen track in 人物: 一键强化, then its closing text
		d.run("wait 30");
		d.run("tap " + equip.centerX() + " " + equip.centerY());
		Session.until(d, () -> d.scene().equals("SEquip"));
		assertEquals(1, RV.save.teachIndex[2]);
		step(d, "270 480");
		step(d, null);
		step(d, "270 480");
		Session.until(d, () -> RV.save.teachIndex[2] == 3);
	}
}
