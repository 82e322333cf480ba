package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.data.DItem;
import game.logic.LItem;
import game.root.RV;
import meltera.rt.IVal;

/** Job G24: the atelier: make, exchange and sell designs, recycle, strengthen, advance; material sources. */
@RunWith(RobolectricTestRunner.class)
public class MadeJobsTest {

	/** Opens the atelier from the main screen (design list). */
	static SMade atelier(Device d) throws Exception {
		d.run("tap 405 565");
		Session.until(d, () -> d.scene().equals("SMade"));
		return (SMade) IVal.scene;
	}

	/** Atelier tab i (0 make .. 4 advance). */
	static String tab(int i) {
		return "tap " + (68 + i * 100) + " 168";
	}

	@Test
	public void aLearnedDesignIsMadeAndItsMaterialsShowWhereTheyDrop() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		// Learn the coat design (bag cell 10) first.
		d.run("tap 500 796");
		Session.until(d, () -> d.scene().equals("SItem"));
		d.run(ItemJobsTest.cell(10));
		d.run("tap 460 890");
		Session.until(d, () -> d.log().contains("toast: 学会了风衣设计图"));
		d.run("tap 50 52");
		Session.until(d, () -> d.scene().equals("SMain"));
		SMade s = atelier(d);
		// Row 1 is the gown design, not learned.
		d.run("tap 450 355");
		assertTrue(d.lines().contains("toast: 还未学习这张设计图纸"));
		d.run("tap 450 255");
		SMade.MadeMain m = (SMade.MadeMain) s.now;
		assertTrue(m.isDetail);
		// The cloth (item 10) drops in chapter 0's missions 2, 7, 10 (cleared) and chapter 1's 5 (row 4, not yet).
		d.run("tap 190 586");
		assertTrue(m.mItemFrom.rund);
		d.run("tap 270 474");
		assertTrue(d.lines().contains("toast: 通关该关卡后即可从这里前往"));
		d.run("tap 467 168");
		assertFalse(m.mItemFrom.rund);
		d.run("tap 270 782");
		Session.until(d, () -> d.log().contains("toast: 制作成功"));
		assertEquals(1, LItem.findEquipNum(1003));
		assertNull(LItem.findItem(10, 0, ""));
		d.run("tap 270 782");
		assertTrue(d.lines().contains("toast: 制作材料不足"));
	}

	@Test
	public void aDesignIsExchangedThenSold() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		atelier(d);
		d.run(tab(1));
		d.run("tap 270 532");
		assertTrue(d.lines().contains("toast: 请选择置换图纸"));
		d.run("tap 270 301");
		EquipJobsTest.pickFirst(d);
		int gem = RV.User.gem, money = RV.User.money;
		d.run("tap 270 532");
		Session.until(d, () -> RV.User.gem == gem - 100);
		assertNull(LItem.findItem(901, 0, ""));
		assertNotNull(LItem.findItem(902, 0, ""));
		d.run("tap 270 430");
		Session.until(d, () -> d.log().contains("toast: 成功出售 获得金币40000"));
		assertEquals(money + 40000, RV.User.money);
		assertNull(LItem.findItem(902, 0, ""));
	}

	@Test
	public void equipmentIsRecycledForGoldAndMaterials() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		SMade s = atelier(d);
		d.run(tab(2));
		d.run("tap 185 832");
		assertTrue(d.lines().contains("toast: 并没有选择要回收的装备"));
		int money = RV.User.money;
		d.run("tap 405 832");
		d.run("tap 185 832");
		Session.until(d, () -> ((SMade.MadeRecover) s.now).mGet.rund);
		assertEquals(0, LItem.findEquipNum(1001) + LItem.findEquipNum(1002));
		assertTrue(RV.User.money > money);
	}

	/** Auto strengthen reaches the level and spends the gold its preview shows; the header outlives the page. */
	@Test
	public void autoStrengthenReachesThePreviewedLevel() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		SMade s = atelier(d);
		d.run(tab(3));
		d.run("tap 270 261");
		EquipJobsTest.pickFirst(d);
		SMade.MadeQ q = (SMade.MadeQ) s.now;
		Session.until(d, () -> q.item != null);
		String one = q.item.one;
		int lv = q.endLv, money = RV.User.money - q.endMoney;
		d.run("tap 415 712");
		Session.until(d, () -> RV.User.findEquip(one).lv > 1 && !RV.NoThouch);
		assertEquals(lv, RV.User.findEquip(one).lv);
		assertEquals(money, RV.User.money);
		d.run(tab(0));
		assertNotNull(s.draw.getBitmap());
	}

	@Test
	public void theDetailOfWornEquipmentOpensStrengthenAndAdvance() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		SEquip e = EquipJobsTest.equip(d);
		d.run("tap 75 200");
		EquipJobsTest.pickFirst(d);
		Session.until(d, () -> RV.User.equip.get("1") != null && !e.mEquipSelect.rund);
		DItem worn = RV.User.equip.get("1");
		d.run("tap 75 200");
		d.run("tap 380 723");
		Session.until(d, () -> d.scene().equals("SMade"));
		SMade s = (SMade) IVal.scene;
		assertEquals(4, s.type);
		assertEquals(worn.one, ((SMade.MadeJ) s.now).item.one);
		// Level 1 is below the first advance's level 15.
		d.run("tap 270 872");
		assertTrue(d.lines().contains("toast: 装备等级不足"));
		d.run(tab(3));
		assertEquals(worn.one, ((SMade.MadeQ) s.now).item.one);
		// Single-level presses (auto would spend the gold the advance needs); a press held over
		// frames may repeat, so the last one settles before the gold is read.
		for (int i = 0; i < 30 && RV.User.findEquip(worn.one).lv < 15; i++)
			d.run("tap 175 712");
		Session.until(d, () -> !RV.NoThouch);
		assertTrue(RV.User.findEquip(worn.one).lv >= 15);
		int money = RV.User.money, stones = LItem.findItem(80, 0, "").num;
		d.run(tab(4));
		d.run("tap 270 872");
		Session.until(d, () -> RV.User.findEquip(worn.one).sLv == 1);
		assertEquals(money - 12000, RV.User.money);
		assertEquals(stones - 50, LItem.findItem(80, 0, "").num);
		d.run("tap 50 52");
		Session.until(d, () -> d.scene().equals("SEquip"));
	}
}
