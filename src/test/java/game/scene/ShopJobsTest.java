/*
 * Walks the five tabs of SShop in a single test, opened from TowerJobsTest.main, and checks gems,
 * money and per-user counters after each buy or refusal. Tabs are chosen by taps at y 170. Each
 * tab buys once, then checks the refusal its rules give on a repeat or a locked item. The dress
 * tab reads the scene's doLogic as SShop.LDShop to see which item each tap opened.
 */
package game.scene;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.root.RV;
import meltera.rt.IVal;

/** Job G19: the shop (SShop): lucky bags, mall, VIP gifts, VIP mall and dresses. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	@Test
	public void eachTabSellsAtItsPriceAndRefusesWhatItsRulesForbid() throws Exception {
		Device d = TowerJobsTest.main();
		d.run("tap 315 385");
		SShop shop = (SShop) IVal.scene;
		int money = RV.User.money, gem = RV.User.gem;
		d.run("tap 126 823");
		d.run("wait 30");
		assertTrue(shop.mGet.rund);
		// The bag's buy records in moneyCard[0], which reads 4 afterwards, and leaves money as it
		// was.
		assertEquals(4, RV.User.moneyCard[0]);
		assertEquals(money, RV.User.money);
		d.run("tap 270 658");
		d.run("tap 446 823");
		d.run("wait 30");
		assertEquals(gem - 1824, RV.User.gem);
		d.run("tap 270 658");

		d.run("tap 168 170");
		gem = RV.User.gem;
		d.run("tap 451 236");
		d.run("wait 30");
		// The price is read from the first pShops entry, not fixed in the test.
		assertEquals(gem - RV.pShops.get(0).price, RV.User.gem);
		d.run("tap 451 236");
		assertTrue(d.lines().contains("toast: 礼包今日已购买"));

		d.run("tap 268 170");
		d.run("tap 451 231");
		assertTrue(d.lines().contains("toast: 贵宾等级达到8，即可开启贵宾商城"));

		d.run("tap 368 170");
		d.run("tap 451 291");
		d.run("wait 30");
		assertEquals(1, RV.User.vipShop[0]);
		d.run("tap 451 413");
		d.run("wait 30");
		assertTrue(d.lines().contains("toast: 充值至1即可购买"));

		d.run("tap 468 170");
		// Every dress of every suit tab opens its detail; then the first tab's first is bought.
		SShop.LDShop tab = (SShop.LDShop) shop.doLogic;
		Set<Integer> seen = new HashSet<Integer>();
		// Tabs run from last to first and items within each tab in reverse too, at x 84 + 100t and
		// 123 + 150i. The loop therefore ends on the first tab's first dress, which the buy button
		// below then buys.
		for (int t = RV.dShops.map.size() - 1; t >= 0; t--) {
			d.run("tap " + (84 + 100 * t) + " 231");
			for (int i = tab.items.size() - 1; i >= 0; i--) {
				d.run("tap " + (123 + 150 * i) + " 370");
				seen.add(tab.nowItem.itemID);
			}
		}
		// Four distinct item ids across all tabs.
		assertEquals(4, seen.size());
		int dresses = RV.User.showDres.size();
		gem = RV.User.gem;
		d.run("tap 446 728");
		d.run("wait 30");
		assertTrue(RV.User.showDres.size() > dresses);
		assertTrue(RV.User.gem < gem);
	}
}
