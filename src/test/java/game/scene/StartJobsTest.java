package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.root.RV;
import host.Packs;
import meltera.rt.IVal;

/** Jobs G1-G5: start, resource update, server choice, sign-in and a new character, as a player plays them. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/** Starts the game for an SDK account, closes the login notice and runs the resource update. */
	static Device updated(String account) throws Exception {
		System.setProperty("uc.account", account);
		Device d = Device.start();
		d.run("wait 120");
		assertEquals("SLogin", d.scene());
		assertTrue(((SLogin) IVal.scene).mNotice.rund);
		d.run("tap 270 780");
		assertEquals(0, RV.fileList.var);
		d.run("tap 270 790");
		d.run("tap 180 575");
		d.run("wait 300");
		return d;
	}

	@Test
	public void updateDownloadsThePacksAndLoadsTheirMap() throws Exception {
		updated("g2" + System.nanoTime());
		assertEquals(Packs.VERSION, RV.fileList.var);
		assertNotNull(RV.fileList.get("data/chap0/MFrame.mbf"));
		assertNull(RV.fileList.get("data/none.mbf"));
	}

	@Test
	public void aServerUnderMaintenanceRefusesTheLogin() throws Exception {
		Device d = updated("g3" + System.nanoTime());
		d.run("tap 270 735");
		assertTrue(((SLogin) IVal.scene).mSelectServer.rund);
		d.run("tap 270 265");
		assertEquals(2, ((SLogin) IVal.scene).select_server.id);
		d.run("tap 270 790");
		assertTrue(d.lines().contains("toast: ：<很抱歉服务器维护中"));
		assertEquals("SLogin", d.scene());
	}

	@Test
	public void anExistingPlayerSignsInToTheMainScreen() throws Exception {
		Session.main("demo" + System.nanoTime());
		assertTrue(RV.save.oneID.startsWith("aligamesdemo"));
		assertEquals(25, RV.User.level);
	}

	/** Types a name into the new-character screen's name box and presses its button. */
	static void name(Device d, String name) throws Exception {
		d.run("tap 300 460");
		d.run("type " + name);
		d.run("wait 10");
		d.run("tap 270 550");
	}

	/** Taps through the opening story: its lines and its one choice. */
	static void opening(Device d) throws Exception {
		for (String tap : new String[] { "270 300", "270 300", "270 300", "270 300", "270 380", "270 300" }) {
			d.run("tap " + tap);
			d.run("wait 60");
		}
	}

	@Test
	public void aNewPlayerNamesACharacterAndPlaysTheOpeningStory() throws Exception {
		Device d = updated("g5" + System.nanoTime());
		d.run("tap 270 790");
		d.run("wait 120");
		assertEquals("SNewGame", d.scene());
		name(d, "星.月");
		assertTrue(d.lines().contains("toast: 名字中请不要携带特殊字符咩！"));
		name(d, "星月");
		d.run("wait 200");
		assertEquals("SStory", d.scene());
		assertEquals("星月", RV.User.name);
		opening(d);
		d.run("wait 60");
		assertEquals("SMain", d.scene());
	}
}
