package game.scene;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import device.Device;
import game.root.RV;
import host.Packs;
import meltera.rt.IVal;

/** Brings a player through the start (notice, resource update, sign-in) to the main screen, for the later jobs' tests. */
public final class Session {

	/** The main screen for an SDK account: "demo" and every "demo…" name start with a level-25 character, any other name has none. */
	public static Device main(String account) throws Exception {
		System.setProperty("uc.account", account);
		Device d = Device.start();
		until(d, () -> d.scene().equals("SLogin"));
		d.run("tap 270 780");
		d.run("tap 270 790");
		d.run("tap 180 575");
		until(d, () -> RV.fileList.var == Packs.VERSION && !((SLogin) IVal.scene).isupdate);
		d.run("tap 270 790");
		until(d, () -> d.scene().equals("SMain"));
		return d;
	}

	/** Frames until the condition holds, at most 20 s. */
	public static void until(Device d, BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 1200 && !c.getAsBoolean(); i++)
			d.frames(1);
		assertTrue(c.getAsBoolean());
	}
}
