package game.scene;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.activity.AActivityC;
import game.activity.ABank;
import game.activity.AMonth;
import game.activity.ALb;
import game.activity.ATl;
import game.data.DItem;
import game.root.RV;
import host.Server;
import meltera.rt.IVal;

/** Job G32: the activities hub, its tabs and badges, and each page's claim. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

	static int count(int id) {
		for (DItem di : RV.User.item)
			if (di.type == 0 && di.id == id)
				return di.num;
		return 0;
	}

	static boolean badge(int tab) {
		SActivity s = (SActivity) IVal.scene;
		return s.points[tab] != null && s.points[tab].visible;
	}

	@Test
	public void eachPageClaimsWhatItsBadgeShowsWhileTheTabsWait() throws Exception {
		// lunch time on the server
		System.setProperty("host.hour", "12");
		try {
			play(Session.main("demo" + System.nanoTime()));
		} finally {
			System.clearProperty("host.hour");
		}
	}

	void play(Device d) throws Exception {
		d.run("tap 123 226");
		assertEquals("SActivity", d.scene());
		SActivity s = (SActivity) IVal.scene;
		// the lunch meal; the tabs wait while its reward shows
		assertTrue(badge(0));
		int energy = RV.User.energy;
		d.run("tap 269 430");
		d.run("wait 10");
		assertEquals(energy + 60, RV.User.energy);
		d.run("tap 437 154");
		assertTrue(s.aNow instanceof ATl);
		d.run("tap 270 658");
		d.run("wait 2");
		assertFalse(badge(0));
		d.run("tap 269 430");
		assertTrue(d.lines().contains("toast: 现在没有可领取的体力大餐"));
		// the lottery: a draw, then its wait
		d.run("tap 437 154");
		assertTrue(s.aNow instanceof ALb);
		assertTrue(badge(4));
		d.run("tap 269 565");
		d.run("wait 60");
		assertEquals(1, RV.User.timesAction.laba[0]);
		d.run("tap 270 658");
		d.run("wait 2");
		assertFalse(badge(4));
		d.run("tap 269 565");
		assertTrue(d.lines().contains("toast: 抽奖冷却中"));
		// the growth fund needs VIP 2
		d.run("tap 347 154");
		d.run("tap 94 425");
		assertTrue(d.lines().contains("toast: 投资需要贵宾2"));
		// the level gift, past the fixed tabs: both tiers are below level 25
		d.run("drag 450 154 150 154");
		d.run("wait 20");
		assertTrue(badge(7));
		d.run("tap 477 154");
		assertTrue(s.aNow instanceof AActivityC);
		int gift = count(70);
		d.run("tap 454 412");
		d.run("wait 10");
		d.run("tap 270 658");
		d.run("tap 454 497");
		d.run("wait 10");
		d.run("tap 270 658");
		d.run("wait 2");
		assertEquals(gift + 5, count(70));
		assertFalse(badge(7));
		// a month card not bought leads to the recharge page
		d.run("drag 150 154 450 154");
		d.run("wait 20");
		d.run("tap 167 154");
		d.run("tap 444 420");
		d.run("wait 5");
		assertEquals("SPay", d.scene());
	}

	@Test
	public void aBoughtMonthCardPaysDailyAndTheFundPaysOnlyPastItsLevel() throws Exception {
		String account = "demo" + System.nanoTime();
		Device d = Session.main(account);
		// a month card is paid (30 yuan: VIP 2); the recharge page finds the order
		Server.markPaid(account, 1);
		d.run("tap 500 91");
		d.run("tap 504 48");
		d.run("wait 10");
		assertEquals(2, RV.User.vipLevel);
		d.run("tap 55 52");
		d.run("wait 5");
		d.run("tap 123 226");
		d.run("tap 167 154");
		assertTrue(badge(1));
		int gem = RV.User.gem;
		d.run("tap 444 420");
		d.run("wait 10");
		assertEquals(gem + 100, RV.User.gem);
		d.run("tap 270 658");
		d.run("wait 2");
		assertFalse(badge(1));
		d.run("tap 444 420");
		d.run("wait 10");
		assertEquals(gem + 100, RV.User.gem);
		// the fund: invest, then the level-20 tier pays and the level-25 one waits at level 25
		d.run("tap 347 154");
		d.run("tap 94 425");
		d.run("wait 10");
		assertTrue(d.lines().contains("toast: 投资成功"));
		gem = RV.User.gem;
		d.run("tap 454 757");
		d.run("wait 10");
		assertEquals(gem, RV.User.gem);
		assertEquals(0, RV.User.timesAction.jijing[3]);
		d.run("tap 454 672");
		d.run("wait 10");
		assertEquals(gem + 1000, RV.User.gem);
		assertEquals(1, RV.User.timesAction.jijing[2]);
		// a fund of five tiers, as a login of such a table leaves it, is shown and left
		d.run("tap 167 154");
		RV.bank.banks = Arrays.copyOf(RV.bank.banks, 5);
		RV.User.timesAction.jijing = Arrays.copyOf(RV.User.timesAction.jijing, 5);
		d.run("tap 347 154");
		assertTrue(((SActivity) IVal.scene).aNow instanceof ABank);
		d.run("tap 167 154");
		assertTrue(((SActivity) IVal.scene).aNow instanceof AMonth);
	}
}
