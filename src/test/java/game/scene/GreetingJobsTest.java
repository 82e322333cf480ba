/*
 * Opens SHi through TowerJobsTest.main() and plays greetings and gifts by taps. Each test then
 * reads the shared RV.User counters (greetings left, goodwill, goodwill exp, gems) once control is
 * back on SHi.
 */
package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.root.RV;
import meltera.rt.IVal;

/** Job G15: greetings (SHi), a greeting chat in SSMS, gifts, and leaving a chat. */
@RunWith(RobolectricTestRunner.class)
public class GreetingJobsTest {

	@Test
	public void aGreetingRaisesGoodwillAndAGiftCostsItsGems() throws Exception {
		Device d = TowerJobsTest.main();
		d.run("tap 500 716");
		assertEquals("SHi", d.scene());
		int hi = RV.User.hi, lv = RV.User.goodwill[0], exp = RV.User.gExpNow[0];
		d.run("tap 490 212");
		Session.until(d, () -> d.scene().equals("SSMS"));
		d.run("wait 150");
		d.run("tap 270 930");
		d.run("wait 20");
		d.run("tap 500 935");
		SSMS chat = (SSMS) IVal.scene;
		Session.until(d, () -> chat.mWinGoodwill.rund);
		assertEquals(1, RV.HiChoice);
		// Passes if gExpNow[0] rose by exactly 5, or if goodwill[0] levelled up, in which case the
		// exp no longer adds up that way.
		assertTrue(RV.User.goodwill[0] > lv || RV.User.gExpNow[0] == exp + 5);
		d.run("tap 270 703");
		assertEquals("SHi", d.scene());
		// The greeting is spent only once the chat has ended and SHi is shown again.
		assertEquals(hi - 1, RV.User.hi);

		int gem = RV.User.gem, exp2 = RV.User.gExpNow[1];
		d.run("tap 490 472");
		d.run("tap 175 573");
		d.run("wait 30");
		assertTrue(d.lines().contains("toast: 送礼成功，好感度提升了"));
		assertEquals(gem - 100, RV.User.gem);
		// Same pattern for the second character: 10 exp from the gift, or a level above 0.
		assertTrue(RV.User.gExpNow[1] == exp2 + 10 || RV.User.goodwill[1] > 0);
	}

	@Test
	public void leavingAGreetingChatKeepsTheGreetingSpent() throws Exception {
		Device d = TowerJobsTest.main();
		d.run("tap 500 716");
		int hi = RV.User.hi;
		d.run("tap 490 602");
		Session.until(d, () -> d.scene().equals("SSMS"));
		d.run("wait 60");
		d.run("tap 50 42");
		d.run("wait 20");
		// Confirms leaving mid-chat; the greeting count still drops by one and RV.isHi is cleared.
		d.run("tap 175 573");
		Session.until(d, () -> d.scene().equals("SHi"));
		assertFalse(RV.isHi);
		assertEquals(hi - 1, RV.User.hi);
	}
}
