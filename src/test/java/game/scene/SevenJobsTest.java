package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.logic.LItem;
import game.mini_main.MSeven;
import game.root.RV;
import meltera.rt.IVal;

/** Job G21: the seven-day gift, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SevenJobsTest {

	@Test
	public void theFirstDayIsClaimedOnceAndLaterDaysWait() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		assertTrue(MSeven.haveSeven());
		int gold = LItem.findItem(1, 0, "").num;
		d.run("tap 346 171");
		assertTrue(((SMain) IVal.scene).mSeven.rund);
		// Day 2 is not reached yet: its button is greyed and sends nothing.
		d.run("tap 435 342");
		d.run("wait 30");
		assertEquals(0, RV.User.timesAction.seven[1]);
		d.run("tap 435 228");
		Session.until(d, () -> RV.User.timesAction.seven[0] == 2);
		assertEquals(gold + 1, LItem.findItem(1, 0, "").num);
		assertFalse(MSeven.haveSeven());
		d.run("tap 270 658");
		d.run("tap 435 228");
		assertTrue(d.lines().contains("toast: 已领取"));
		d.run("tap 488 108");
		assertFalse(((SMain) IVal.scene).mSeven.rund);
	}
}
