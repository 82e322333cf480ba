package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.data.DNotice;
import game.root.RV;
import meltera.rt.IVal;

/** Job G16: the notice board (SNotice), its refresh and a won notice battle (MWinNotice). */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

	/** The first card showing a level-1 notice, or -1. */
	static int level1() {
		for (int i = 0; i < RV.User.taskList.length; i++)
			if (RV.User.findTask(RV.User.taskList[i]).level == 1)
				return i;
		return -1;
	}

	@Test
	public void aRefreshCostsGemsAndAWonNoticePaysWhatTheBoardShows() throws Exception {
		Device d = TowerJobsTest.main();
		d.run("tap 105 355");
		assertEquals("SNotice", d.scene());
		int gem = RV.User.gem;
		d.run("tap 460 880");
		d.run("wait 30");
		assertTrue(d.lines().contains("toast: 刷新成功"));
		assertEquals(gem - 20, RV.User.gem);
		assertEquals(1, RV.User.getGT("task"));

		// The board is random and only a level-1 notice's battle is short: refresh until one shows.
		int k;
		while ((k = level1()) < 0) {
			d.run("tap 460 880");
			d.run("wait 30");
		}
		d.run("tap " + (115 + 157 * (k % 3)) + " " + (250 + 235 * (k / 3)));
		assertEquals(k, ((SNotice) IVal.scene).sindex);
		DNotice n = RV.User.findTask(RV.User.taskList[k]);
		int v = RV.User.level * 3, l = n.level - 1;
		int shown = new int[] { 5, 10, 18, 30 }[l] * v * v / 2 + new int[] { 500, 1000, 3000, 5000 }[l];
		int money = RV.User.money;
		// A weak character: 1000 / 270 * 1 / 4 is 0, and the opponent is still level 1.
		RV.User.ability = 1000;
		d.run("tap 320 880");
		d.run("tap 175 573");
		TowerJobsTest.battle(d);
		assertEquals(100 + 162, ((SBattle) IVal.scene).battle.hp);
		assertTrue(((SBattle) IVal.scene).mWinNotice.rund);
		int got = RV.User.money - money;
		assertTrue(got == shown || got == shown * 2 / 3);
		assertEquals(1, RV.User.taskUpdate);
		d.run("tap 270 702");
		assertEquals("SNotice", d.scene());
	}
}
