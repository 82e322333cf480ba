package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.data.DItem;
import game.root.RV;

/** Job G25: the jewel shop's inlay, remove and merge, as a player plays them. */
@RunWith(RobolectricTestRunner.class)
public class JewelJobsTest {

	static int bagGems() {
		int n = 0;
		for (DItem di : RV.User.item)
			n += di.type == 2 ? 1 : 0;
		return n;
	}

	/** Inlays the first bag gem into slot 1 of the part shown. */
	static void inlay(Device d) throws Exception {
		d.run("tap 200 400");
		d.run("tap 71 191");
		d.run("tap 460 890");
		d.run("wait 10");
	}

	@Test
	public void aGemIsInlaidRemovedAndMerged() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		Session.until(d, () -> RV.save.kq >= 6);
		d.run("tap 432 171");
		assertEquals("SJewel", d.scene());
		inlay(d);
		assertEquals(10, RV.User.jewel.findJewel("1", "1").id);
		assertEquals(2, bagGems());
		// the inlaid gem's detail: remove
		d.run("tap 200 400");
		d.run("tap 175 628");
		d.run("wait 10");
		assertTrue(d.lines().contains("toast: 宝石已卸下"));
		assertNull(RV.User.jewel.findJewel("1", "1"));
		assertEquals(3, bagGems());
		// again, then grow it with the other two: 2 x 10 exp, level 2 needs 30
		inlay(d);
		d.run("tap 200 400");
		d.run("tap 365 628");
		d.run("tap 450 830");
		d.run("tap 320 830");
		d.run("wait 10");
		assertTrue(d.lines().contains("toast: 宝石合成成功"));
		DItem g = RV.User.jewel.findJewel("1", "1");
		assertEquals(10, g.id);
		assertEquals(20, g.exp);
		assertEquals(0, bagGems());
		// nothing left to feed, then nothing chosen
		d.run("tap 450 830");
		assertTrue(d.lines().contains("toast: 背包中没有多余的宝石"));
		d.run("tap 320 830");
		d.run("wait 10");
		assertTrue(d.lines().contains("toast: 请选择要吞噬的宝石"));
	}
}
