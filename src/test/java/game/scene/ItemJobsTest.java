package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.data.DMade;
import game.logic.LItem;
import game.root.RV;
import meltera.rt.IVal;

/** Job G23: the bag: combine, learn, use (with the count window), clean up. */
@RunWith(RobolectricTestRunner.class)
public class ItemJobsTest {

	/** Bag cell i of the first page (six a row). */
	static String cell(int i) {
		return "tap " + (71 + i % 6 * 79) + " " + (191 + i / 6 * 80);
	}

	static int made(int id) {
		for (DMade m : RV.made)
			if (m.id == id)
				return m.stutas;
		return -1;
	}

	@Test
	public void combineLearnUseAndCleanUp() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		d.run("tap 500 796");
		Session.until(d, () -> d.scene().equals("SItem"));
		SItem s = (SItem) IVal.scene;
		// Cell 11 holds ten pieces (code 401) that combine into one coat.
		d.run(cell(11));
		d.run("tap 460 890");
		Session.until(d, () -> d.log().contains("toast: 合成成功"));
		assertEquals(1, LItem.findEquipNum(1003));
		assertNull(LItem.findItem(401, 0, ""));
		// Cell 10 holds the coat's design (code 900).
		assertEquals(0, made(1003));
		d.run(cell(10));
		d.run("tap 460 890");
		Session.until(d, () -> d.log().contains("toast: 学会了风衣设计图"));
		assertEquals(2, made(1003));
		// Cell 0 holds two gold bags: the count window opens; Cancel uses none.
		int money = RV.User.money;
		d.run(cell(0));
		d.run("tap 460 890");
		assertTrue(s.mItmeNum.rund);
		d.run("tap 365 613");
		d.run("wait 30");
		assertFalse(s.mItmeNum.rund);
		assertEquals(money, RV.User.money);
		d.run("tap 460 890");
		d.run("tap 410 480");
		d.run("tap 175 613");
		Session.until(d, () -> d.log().contains("toast: 使用成功"));
		assertEquals(money + 10000, RV.User.money);
		assertNull(LItem.findItem(1, 0, ""));
		d.run("tap 475 125");
		Session.until(d, () -> d.log().contains("toast: 整理完毕"));
		for (int i = 1; i < RV.User.item.size(); i++)
			assertTrue(RV.User.item.get(i - 1).type <= RV.User.item.get(i).type);
	}
}
