/*
 * Plays the arena with taps: the rules popup, a refused score-shop buy, a bought challenge, a
 * fight and the spent score. arena() reaches the main screen through TowerJobsTest.main, opens
 * SPVP and waits for its lists, since rows are tapped by index. row() picks a rival so that rows
 * are found at y 233 + 102 * r.
 */
package game.scene;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.data.DPK;
import game.root.RV;
import meltera.rt.IVal;

/** Job G17: the arena (SPVP): rules, a bought challenge, a fight, the score shop, a rival's equipment. */
@RunWith(RobolectricTestRunner.class)
public class PvpJobsTest {

	static Device arena() throws Exception {
		Device d = TowerJobsTest.main();
		d.run("tap 45 585");
		// Rows are tapped by index, so the wait needs the lists loaded and not just the scene.
		Session.until(d, () -> d.scene().equals("SPVP") && ((SPVP) IVal.scene).lists != null);
		return d;
	}

	/** The row of the first entry of the given type with the lowest level, or -1. */
	static int row(int type) {
		List<DPK> l = RV.pks;
		int r = -1;
		for (int i = 0; i < l.size(); i++)
			if (l.get(i).type == type && (r < 0 || l.get(i).lv < l.get(r).lv))
				r = i;
		return r;
	}

	@Test
	public void aWinOverALowerRivalTakesItsRankAndPaysForTheScoreShop() throws Exception {
		Device d = arena();
		d.run("tap 80 138");
		assertTrue(((SPVP) IVal.scene).mPvpRule.rund);
		d.run("tap 448 203");
		d.run("tap 190 138");
		d.run("wait 25");
		d.run("tap 445 230");
		assertTrue(d.lines().contains("toast: 积分不足"));
		d.run("tap 488 108");
		int gem = RV.User.gem, times = RV.User.pkTimes;
		d.run("tap 492 139");
		d.run("tap 175 573");
		d.run("wait 30");
		assertEquals(gem - 50, RV.User.gem);
		assertEquals(times + 1, RV.User.pkTimes);

		int r = row(1), mc = RV.pks.get(r).mc;
		// Row r's challenge button, for example r = 2 at y 437.
		d.run("tap 460 " + (233 + 102 * r));
		TowerJobsTest.battle(d);
		Session.until(d, () -> d.scene().equals("SPVP") && ((SPVP) IVal.scene).lists != null);
		assertTrue(d.lines().contains("toast: 挑战成功！\\n挑战积分 + 5"));
		// Back to the count before the purchase: the fight used the bought attempt.
		assertEquals(times, RV.User.pkTimes);
		assertEquals(5, RV.User.pvpScore);
		assertEquals(mc, RV.pks.get(row(2)).mc);

		d.run("tap 190 138");
		d.run("wait 25");
		d.run("tap 445 230");
		d.run("wait 30");
		// The first shop item spends all 5 won points.
		assertEquals(1, RV.User.pvpShop[0]);
		assertEquals(0, RV.User.pvpScore);
		d.run("tap 445 230");
		assertTrue(d.lines().contains("toast: 已兑换"));
	}

	@Test
	public void aRivalsEquipmentOpensAndClosesBackToTheList() throws Exception {
		Device d = arena();
		for (int type = 0; type < 2; type++) {
			d.run("tap 350 " + (233 + 102 * row(type)));
			assertEquals("SEquip", d.scene());
			d.run("tap 50 52");
			Session.until(d, () -> d.scene().equals("SPVP"));
		}
	}
}
