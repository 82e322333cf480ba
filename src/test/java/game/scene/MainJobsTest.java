package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.logic.LUser;
import game.root.RV;
import meltera.rt.IVal;

/** Jobs G6 (main screen, energy refill, pending payment) and G7 (gems for gold and energy), as a player plays them. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	/** The main screen with every unlock animation played, so taps reach the buttons. */
	static Device main() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		Session.until(d, () -> RV.save.kq == 6 && !((SMain) IVal.scene).iskq);
		return d;
	}

	@Test
	public void theMainScreenShowsTheTickerTheLetterBadgeAndTheRefillTime() throws Exception {
		Device d = main();
		assertTrue(RV.tvs.contains("欢迎来到测试服！"));
		assertEquals(1, RV.letters.size());
		assertTrue(((SMain) IVal.scene).fb("letter").getActLoop());
		d.run("tap 430 20");
		assertTrue(d.lines().contains("toast: 当前体力每6分钟恢复一点"));
	}

	@Test
	public void energyRefillsFromTheSpendOnward() throws Exception {
		Device d = main();
		// An hour at full energy, then a mission spends 6.
		RV.time += 3600;
		d.frames(90);
		assertNotNull(LUser.MissionComplete(0, 1, 0, 3));
		int spent = RV.User.energyMax - 6;
		assertEquals(spent, RV.User.energy);
		d.frames(90);
		assertEquals(spent, RV.User.energy);
		// One point every tl (6) minutes.
		RV.time += 6 * 60;
		d.frames(90);
		assertEquals(spent + 1, RV.User.energy);
		d.run("tap 430 20");
		assertTrue(d.log().contains("后恢复一点体力"));
	}

	@Test
	public void anUnpaidOrderLeavesThePaymentCheckPending() throws Exception {
		Device d = main();
		int gem = RV.User.gem;
		d.run("tap 500 91");
		d.run("wait 60");
		assertEquals("SPay", d.scene());
		d.run("tap 388 410");
		Session.until(d, () -> d.lines().contains("toast: 未查询到充值信息"));
		assertTrue(RV.save.findPay);
		assertEquals(gem, RV.User.gem);
	}

	@Test
	public void gemsBuyGoldAndEnergyAtTheShownPrice() throws Exception {
		Device d = main();
		int gem = RV.User.gem, money = RV.User.money, energy = RV.User.energy;
		d.run("tap 338 22");
		d.run("tap 175 573");
		Session.until(d, () -> RV.User.money > money);
		// Level 25: 5000 + 750 + 75*5*75/2*5 gold for 50 gems.
		assertEquals(money + 76060, RV.User.money);
		assertEquals(gem - 50, RV.User.gem);
		d.run("tap 518 22");
		d.run("tap 175 573");
		Session.until(d, () -> d.lines().stream().filter("toast: 兑换成功"::equals).count() == 2);
		assertEquals(energy + 120, RV.User.energy);
		assertEquals(gem - 150, RV.User.gem);
	}

	@Test
	public void exchangesStopAtTheVipLimitAndCancelCostsNothing() throws Exception {
		Device d = main();
		// VIP 0 allows 2 energy exchanges a day: 100, then 150 gems.
		for (int i = 0; i < 2; i++) {
			d.run("tap 518 22");
			d.run("tap 175 573");
		}
		Session.until(d, () -> RV.User.getGT("energy") == 2);
		int gem = RV.User.gem, energy = RV.User.energy;
		d.run("tap 518 22");
		d.run("tap 365 573");
		d.run("wait 30");
		assertEquals(gem, RV.User.gem);
		d.run("tap 518 22");
		d.run("tap 175 573");
		Session.until(d, () -> d.lines().contains("toast: 今日兑换次数已用完"));
		assertEquals(gem, RV.User.gem);
		assertEquals(energy, RV.User.energy);
	}

	@Test
	public void datesCostGemsThatGrowWithTheSquareOfTheCount() throws Exception {
		Device d = main();
		// Dates open with a career: the free first one, from the mission map's face.
		d.run("tap 105 830");
		d.run("wait 30");
		d.run("tap 88 184");
		d.run("tap 400 270");
		d.run("tap 400 270");
		Session.until(d, () -> d.scene().equals("SMisSelect"));
		d.run("tap 50 52");
		d.run("tap 228 605");
		assertEquals("SDate", d.scene());
		int gem = RV.User.gem, dates = RV.User.dateTimes;
		for (int i = 1; i <= 2; i++) {
			d.run("tap 492 132");
			d.run("tap 175 573");
			int n = i;
			Session.until(d, () -> RV.User.dateTimes == dates + n);
		}
		assertEquals(gem - 100 - 400, RV.User.gem);
	}
}
