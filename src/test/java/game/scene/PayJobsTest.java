/*
 * Plays the recharge screen with taps on a simulated device and checks gems, VIP level and gift
 * state after each step. pay() signs in a new demo account and opens the recharge screen.
 * paidAndRefresh() has the server mark an order paid for that account, then presses refresh, so
 * purchase tests reach the screen before calling it. All checks read the static RV fields and
 * IVal.scene, either right after a tap or polled with Session.until.
 */
package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.logic.LItem;
import game.root.RV;
import host.Server;
import meltera.rt.IVal;

/** Job G20: recharge (billing answers unpaid), VIP pages, daily VIP gift, first-recharge gifts. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/** The recharge screen of a new demo account; the account name is kept in uc.account. */
	static Device pay() throws Exception {
		// The nanoTime suffix gives each test a fresh account, so a first-purchase double or a
		// month card bought in one test does not carry into another.
		Device d = Session.main("demo" + System.nanoTime());
		d.run("tap 500 91");
		Session.until(d, () -> d.scene().equals("SPay"));
		d.run("wait 40");
		return d;
	}

	/** Marks goods id paid by the test's account and presses the refresh (find order) button. */
	static void paidAndRefresh(Device d, int id) throws Exception {
		// The account is read back from the property Session.main set, so the order is marked for
		// the signed-in player.
		Server.markPaid(System.getProperty("uc.account"), id);
		d.run("tap 504 48");
		// If the toast never shows within Session.until's 1200 frames, the assert inside until
		// fails the test.
		Session.until(d, () -> d.log().contains("toast: 订单查询成功，充值内容已到账"));
	}

	@Test
	public void aRechargeStaysUnpaidUntilTheOrderIsMarkedPaid() throws Exception {
		Device d = pay();
		int gem = RV.User.gem;
		d.run("tap 388 410");
		Session.until(d, () -> d.log().contains("toast: 未查询到充值信息"));
		assertTrue(d.lines().contains("toast: 暂无新的充值"));
		assertEquals(gem, RV.User.gem);
		assertEquals(0, RV.User.vipLevel);
		assertTrue(RV.save.findPay);
		// Goods id 4 is recorded at goodf[3], one below the id, as the assert below shows.
		paidAndRefresh(d, 4);
		// 60 gems, doubled on the first purchase of these goods; 6 yuan reaches VIP1.
		assertEquals(gem + 120, RV.User.gem);
		assertEquals(1, RV.User.vipLevel);
		assertEquals(1, RV.User.goodf[3]);
		assertFalse(RV.save.findPay);
	}

	@Test
	public void anOwnedMonthCardIsNotSoldAgain() throws Exception {
		Device d = pay();
		// Goods 1 paid sets mCard, so the card's button then answers with a toast and sends no
		// order query: the not-found toast is absent from the log.
		paidAndRefresh(d, 1);
		assertTrue(RV.User.mCard > 0);
		d.run("tap 150 280");
		d.run("wait 30");
		assertTrue(d.lines().contains("toast: 已购买大月卡"));
		assertFalse(d.log().contains("未查询到充值信息"));
	}

	@Test
	public void theDailyVipGiftIsClaimedOnceADay() throws Exception {
		Device d = pay();
		// Gold count before the claim; the expected gain is the first entry of VIP 0's daily list.
		int gold = LItem.findItem(1, 0, "").num;
		d.run("tap 320 130");
		Session.until(d, () -> ((SPay) IVal.scene).mGet.rund);
		assertEquals(0, RV.User.vipItemTimes);
		assertEquals(gold + RV.vips.get(0).day.list.get(0).num, LItem.findItem(1, 0, "").num);
		d.run("tap 270 658");
		assertFalse(((SPay) IVal.scene).mGet.rund);
		// A second claim on the same day opens no reward popup.
		d.run("tap 320 130");
		d.run("wait 30");
		assertFalse(((SPay) IVal.scene).mGet.rund);
	}

	@Test
	public void theVipPagesTurnAndWrapAround() throws Exception {
		Device d = pay();
		SPay s = (SPay) IVal.scene;
		d.run("tap 450 140");
		d.run("wait 30");
		assertTrue(s.isShowVip);
		assertEquals(0, s.index);
		// A 400 px leftward drag turns from page 0 to page 1; two rightward drags then go 1 to 0
		// and wrap to the last page.
		d.run("drag 450 500 50 500");
		d.run("wait 40");
		assertEquals(1, s.index);
		d.run("drag 100 500 500 500");
		d.run("wait 40");
		d.run("drag 100 500 500 500");
		d.run("wait 40");
		assertEquals(RV.vips.size() - 1, s.index);
		// A short drag turns no page.
		d.run("drag 100 500 150 500");
		d.run("wait 40");
		assertEquals(RV.vips.size() - 1, s.index);
	}

	@Test
	public void theFirstRechargeGiftsOpenTheRechargeScreenThenPayOut() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		// The first-recharge gift is tapped before any payment, so its popup leads to the recharge
		// screen instead of paying out.
		d.run("tap 44 306");
		assertTrue(((SMain) IVal.scene).mPay.rund);
		d.run("tap 270 738");
		Session.until(d, () -> d.scene().equals("SPay"));
		d.run("wait 40");
		// Paying goods 5 sets both fp and dfp to 1, making both gifts claimable.
		paidAndRefresh(d, 5);
		assertEquals(1, RV.User.fp);
		assertEquals(1, RV.User.dfp);
		d.run("tap 55 52");
		Session.until(d, () -> d.scene().equals("SMain"));
		d.run("tap 44 306");
		d.run("tap 270 738");
		// The claim moves fp to 2 and adds equipment 1004.
		Session.until(d, () -> RV.User.fp == 2);
		assertEquals(1, LItem.findEquipNum(1004));
		d.run("tap 270 658");
		d.run("tap 478 198");
		assertFalse(((SMain) IVal.scene).mPay.rund);
		// The daily first-recharge gift, opened from its own button, moves dfp to 2.
		d.run("tap 419 91");
		d.run("tap 270 738");
		Session.until(d, () -> RV.User.dfp == 2);
		// Closes the reward popup once the claim has shown it.
		d.run("tap 270 658");
		assertTrue(((SMain) IVal.scene).mdPay.rund);
	}
}
