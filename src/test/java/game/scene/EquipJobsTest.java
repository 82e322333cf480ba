package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.data.DDressCof;
import game.root.RV;
import meltera.rt.IVal;

/** Job G22: equip and dress the character, strengthen all, take off. */
@RunWith(RobolectricTestRunner.class)
public class EquipJobsTest {

	/**
	 * The character screen of a new demo account, through its tutorial: a text step, then "strengthen
	 * all", which with nothing worn only says so.
	 */
	static SEquip equip(Device d) throws Exception {
		d.run("tap 506 876");
		Session.until(d, () -> d.scene().equals("SEquip"));
		d.run("tap 270 400");
		d.run("tap 395 712");
		Session.until(d, () -> d.log().contains("toast: 没有可以强化的装备"));
		return (SEquip) IVal.scene;
	}

	/** Picks the first cell of the open picker and presses its button. */
	static void pickFirst(Device d) throws Exception {
		d.run("tap 71 191");
		d.run("tap 460 890");
	}

	@Test
	public void equipStrengthenAndTakeOff() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		SEquip s = equip(d);
		int ability = RV.User.ability;
		d.run("tap 75 200");
		assertTrue(s.mEquipSelect.rund);
		pickFirst(d);
		// The reply is read on the logic thread, then the picker closes on the next frame.
		Session.until(d, () -> RV.User.equip.get("1") != null && !s.mEquipSelect.rund);
		assertTrue(RV.User.ability > ability);
		d.run("tap 395 712");
		Session.until(d, () -> d.log().contains("toast: 强化成功"));
		assertEquals(2, RV.User.equip.get("1").lv);
		// The tutorial's closing text.
		d.run("tap 270 400");
		d.run("tap 75 200");
		assertTrue(s.mEquipDetail.rund);
		d.run("tap 380 644");
		Session.until(d, () -> RV.User.equip.get("1") == null && !s.mEquipDetail.rund);
		assertEquals(ability, RV.User.ability);
	}

	@Test
	public void aDressIsPutOnAndTakenOff() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		SEquip s = equip(d);
		d.run("tap 183 118");
		assertTrue(s.isDress);
		d.run("tap 75 260");
		assertTrue(s.mEquipSelect.rund);
		pickFirst(d);
		Session.until(d, () -> RV.User.dressEquip.get("1") != null && !s.mEquipSelect.rund);
		assertEquals(3001, RV.User.dressEquip.get("1").id);
		// It raises the stat that the shop names for it (SShop: the stat names at addType - 1).
		DDressCof c = RV.User.dressEquip.get("1").fDr();
		assertEquals(c.addP, RV.User.powPercent[c.addType - 1]);
		assertTrue(c.addP > 0);
		// The picker now offers "take off" first.
		d.run("tap 75 260");
		pickFirst(d);
		Session.until(d, () -> RV.User.dressEquip.get("1") == null && !s.mEquipSelect.rund);
		// Worn when the screen opens, with no dress left to show, it is still taken off its part.
		d.run("tap 75 260");
		pickFirst(d);
		Session.until(d, () -> RV.User.dressEquip.get("1") != null && !s.mEquipSelect.rund);
		d.run("tap 50 52");
		Session.until(d, () -> d.scene().equals("SMain"));
		RV.User.showDres.clear();
		SEquip s2 = equip(d);
		Session.until(d, () -> java.util.Collections.frequency(d.lines(), "toast: 没有可以强化的装备") == 2);
		d.run("tap 183 118");
		d.run("tap 75 260");
		pickFirst(d);
		Session.until(d, () -> RV.User.dressEquip.get("1") == null && !s2.mEquipSelect.rund);
	}
}
