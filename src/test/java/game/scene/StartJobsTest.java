package game.scene;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import device.Device;
import game.root.RV;
import host.Packs;
import meltera.rt.IVal;
import meltera.rt.IWeb;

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

	/**
	 * The resource update of a new account through a config host of the test's own: its update.php
	 * lists the stand-in's packs at its own pack/KEY, sent with or without a length (chunked), and
	 * one more pack, dead (none if null), at an address where nothing answers.
	 */
	static void updatedThrough(boolean length, String dead) throws Exception {
		System.setProperty("uc.account", "g2" + System.nanoTime());
		Device d = Device.start();
		d.run("wait 120");
		String real = RV.ConfigUrl;
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String own = "http://127.0.0.1:" + h.getAddress().getPort() + "/";
		JSONObject reply = IWeb.getJsonObj(real + "cof/update.php?ver=0"), data = reply.getJSONObject("data");
		reply.put("map", own + "pack/map");
		for (int i = 0; i < data.names().length(); i++)
			data.put(data.names().getString(i), own + "pack/" + data.names().getString(i));
		if (dead != null) {
			data.put(dead, "http://127.0.0.1:1/");
			reply.getJSONObject("md5").put(dead, "0");
		}
		h.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			byte[] b = p.startsWith("/pack/") ? IWeb.downFile(real + p.substring(1)) : reply.toString().getBytes("UTF-8");
			ex.sendResponseHeaders(200, length ? b.length : 0);
			ex.getResponseBody().write(b);
			ex.close();
		});
		h.start();
		RV.ConfigUrl = own;
		d.run("tap 270 780");
		d.run("tap 270 790");
		d.run("tap 180 575");
		d.run("wait 30");
		Session.until(d, () -> !((SLogin) IVal.scene).isupdate);
		h.stop(0);
	}

	@Test
	public void packsSentWithoutALengthAreDownloaded() throws Exception {
		updatedThrough(false, null);
		assertEquals(Packs.VERSION, RV.fileList.var);
		assertNotNull(RV.fileList.get("data/chap0/MFrame.mbf"));
	}

	/** The map comes last, so a pack that fails leaves the resources at their old version. */
	@Test
	public void aFailedPackLeavesTheOldVersion() throws Exception {
		updatedThrough(true, "chap1");
		assertEquals(0, RV.fileList.var);
	}

	/** A config without its server list: the login screen opens and says so. */
	@Test
	public void aConfigWithoutServersSaysSoAtLogin() throws Exception {
		System.setProperty("uc.account", "g6" + System.nanoTime());
		Device d = Device.start();
		Session.until(d, () -> d.scene().equals("SLogin"));
		JSONObject cof = IWeb.getJsonObj(RV.ConfigUrl + "cof/config.php");
		cof.remove("server");
		((SLogin) IVal.scene).dispose();
		IVal.scene = new SLogin(cof);
		d.run("tap 270 790");
		assertTrue(d.lines().contains("toast: 服务器列表获取失败，请检测网络"));
	}

	@Test
	public void aFailedSessionCheckShowsTheLoginFailure() throws Exception {
		Device d = updated("g4" + System.nanoTime());
		RV.ConfigUrl = "http://127.0.0.1:1/";
		d.run("tap 270 790");
		Session.until(d, () -> d.lines().contains("toast: 登录失败"));
		assertEquals("SLogin", d.scene());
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
		// The opening's shake (shake|5|4|30) swings on past its first return to the middle.
		RV.StoryCanvas.StartShack(5, 4, 30);
		int far = 0;
		for (int i = 0; i < 30; i++) {
			d.frames(1);
			if (i >= 15)
				far = Math.max(far, Math.abs(RV.StoryCanvas.viewport.ox));
		}
		assertTrue(far >= 4);
		// A name with $ expands as typed in a story line.
		RV.User.name = "星$";
		RV.StoryCanvas.message.show("\\p", "\\p");
		RV.User.name = "星月";
		opening(d);
		d.run("wait 60");
		assertEquals("SMain", d.scene());
	}
}
