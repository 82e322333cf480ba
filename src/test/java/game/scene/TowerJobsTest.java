/*
 * Drives the ladder screen with Device script taps in game coordinates, starting from a new
 * character whose name comes from System.nanoTime, and checks the User fields each step changes.
 * main() waits until RV.save.kq reaches 6 before anything is tapped. battle() waits for the fight
 * to be ready, turns on x3 only if the speed is still 0, and stops at the first ending. winFloor
 * chains a floor tap, that wait and the closing of the result.
 */
package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.root.RV;
import meltera.rt.IVal;

/** Job G18: the fashion ladder (STower), its battles, reset, sweep and score shop. */
@RunWith(RobolectricTestRunner.class)
public class TowerJobsTest {

	/** The main screen once every feature button has slid in. */
	static Device main() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		Session.until(d, () -> RV.save.kq >= 6);
		d.run("wait 5");
		return d;
	}

	/** Plays the open battle at x3 until its result popup or the next scene. */
	static void battle(Device d) throws Exception {
		Session.until(d, () -> d.scene().equals("SBattle"));
		SBattle b = (SBattle) IVal.scene;
		// The speed tap is held back until the battle reaches bIndex 4 with no wait left.
		Session.until(d, () -> b.bIndex == 4 && b.wait <= 0);
		// The speed setting lives in the save, so the tap is sent only while it is still 0.
		if (RV.save.battleSpeed == 0)
			d.run("tap 485 445");
		// Returns on whichever comes first: a scene change, the win popup, the notice win popup or
		// the loss popup; callers then assert which one is showing.
		Session.until(d, () -> IVal.scene != b || b.mWin.rund || b.mWinNotice.rund || b.mLose.rund);
	}

	/** Wins floor 1 from the ladder and comes back to it. */
	static void winFloor(Device d) throws Exception {
		d.run("tap 250 708");
		battle(d);
		assertTrue(((SBattle) IVal.scene).mWin.rund);
		d.run("wait 10");
		// Closes the win result; the loop then waits for the return to STower.
		d.run("tap 270 734");
		Session.until(d, () -> d.scene().equals("STower"));
	}

	@Test
	public void aWonFloorClimbsAndResetAndSweepFollowTheBestFloor() throws Exception {
		Device d = main();
		d.run("tap 503 171");
		assertEquals("STower", d.scene());
		assertEquals(1, RV.User.towerIndex);
		// On floor 1 with no best floor yet, the reset (150 832) and the sweep (390 832) are both
		// refused, each with its own toast.
		d.run("tap 150 832");
		d.run("tap 390 832");
		assertTrue(d.lines().contains("toast: 已在第1层"));
		assertTrue(d.lines().contains("toast: 已达到历史最高层"));

		winFloor(d);
		assertFalse(RV.isShow);
		// A win on floor 1 moves the index to 2, records 1 as the best floor and adds 1 score.
		assertEquals(2, RV.User.towerIndex);
		assertEquals(1, RV.User.towerMax);
		assertEquals(1, RV.User.towerScore);

		int times = RV.User.towerTimes;
		d.run("tap 150 832");
		// 175 573 confirms the reset: the index drops back to 1 and one reset is spent.
		d.run("tap 175 573");
		d.run("wait 30");
		assertEquals(1, RV.User.towerIndex);
		assertEquals(times - 1, RV.User.towerTimes);
		// The sweep replays up to the best floor (1), lands on floor 2, adds 1 score for a total
		// of 2 and shows mGet.
		d.run("tap 390 832");
		d.run("wait 30");
		assertTrue(((STower) IVal.scene).mGet.rund);
		assertEquals(2, RV.User.towerIndex);
		assertEquals(2, RV.User.towerScore);
	}

	@Test
	public void aWonFloorWhoseRewardIsRefusedEndsInTheLoss() throws Exception {
		Device d = main();
		d.run("tap 503 171");
		d.run("tap 250 708");
		Session.until(d, () -> d.scene().equals("SBattle"));
		// The session ran out during the battle.
		RV.token = "expired";
		battle(d);
		assertTrue(((SBattle) IVal.scene).mLose.rund);
		assertTrue(d.lines().contains("toast: 请重新登录"));
	}

	@Test
	public void theTowerShopRefusesShortScoreAndRefreshesForRisingGems() throws Exception {
		Device d = main();
		d.run("tap 503 171");
		d.run("tap 190 138");
		d.run("wait 25");
		// Buying an item the score can't pay for gives only a toast.
		d.run("tap 445 230");
		assertTrue(d.lines().contains("toast: 积分不足"));
		int gem = RV.User.gem;
		// Two refreshes cost 20 then 40 gems, and the towerShop counter reaches 2.
		d.run("tap 405 833");
		d.run("wait 30");
		d.run("tap 405 833");
		d.run("wait 30");
		assertEquals(gem - 20 - 40, RV.User.gem);
		assertEquals(2, RV.User.getGT("towerShop"));
	}

	@Test
	public void aNoticeBattleAfterTheTowerClaimsTheNoticeReward() throws Exception {
		Device d = main();
		d.run("tap 503 171");
		winFloor(d);
		d.run("tap 65 52");
		assertEquals("SMain", d.scene());
		int floor = RV.User.towerIndex, money = RV.User.money;
		// This route from the main screen, confirmed at 175 573, opens the notice battle; its win
		// pays money and a task update but leaves the tower floor unchanged.
		d.run("tap 105 355");
		d.run("tap 320 880");
		d.run("tap 175 573");
		battle(d);
		assertTrue(((SBattle) IVal.scene).mWinNotice.rund);
		assertEquals(1, RV.User.taskUpdate);
		assertTrue(RV.User.money > money);
		assertEquals(floor, RV.User.towerIndex);
	}
}
