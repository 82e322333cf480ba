package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.root.RV;

/** Job G33: the tutorial starts with a new character and moves on as each step is done. */
@RunWith(RobolectricTestRunner.class)
public class TeachJobsTest {

	@Test
	public void aNewCharacterStartsTheTutorialAndTheShopDrawsMoveItOn() throws Exception {
		Device d = StartJobsTest.updated("g33" + System.nanoTime());
		d.run("tap 270 790");
		d.run("wait 120");
		d.run("tap 300 460");
		d.run("type 教" + System.nanoTime() % 100000);
		d.run("wait 10");
		d.run("tap 270 550");
		Session.until(d, () -> d.scene().equals("SStory"));
		assertEquals(1, RV.save.teachIndex[0]);
		// steps 1-15 (the first missions) are played elsewhere; on to the shop
		RV.save.teachIndex[0] = 16;
		d.run("wait 150");
		for (String tap : new String[] { "270 300", "270 300", "270 300", "270 300", "270 380", "270 300" }) {
			d.run("tap " + tap);
			d.run("wait 60");
		}
		Session.until(d, () -> d.scene().equals("SMain"));
		// a tap beside the pointed button is swallowed
		d.run("tap 105 830");
		assertEquals("SMain", d.scene());
		d.run("tap 315 385");
		d.run("wait 5");
		assertEquals("SShop", d.scene());
		// the free lucky bag: its draw moves the track past step 18
		d.run("tap 126 823");
		d.run("wait 10");
		assertEquals(19, RV.save.teachIndex[0]);
		d.run("tap 270 658");
		d.run("wait 2");
		d.run("tap 270 500");
		// the free diamond draw: past step 21
		d.run("tap 286 823");
		d.run("wait 10");
		assertEquals(22, RV.save.teachIndex[0]);
		d.run("tap 270 658");
		d.run("wait 2");
		d.run("tap 65 52");
		d.run("wait 5");
		assertEquals("SMain", d.scene());
		assertEquals(24, RV.save.teachIndex[0]);
	}
}
