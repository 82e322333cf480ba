package game.scene;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import game.root.RV;
import meltera.rt.IVal;

/** Job G9: choosing a storyline (career) from the mission map, as a player plays it. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceJobsTest {

	/** The career screen of a new demo account (level 25), reached from the mission map's face. */
	static Device choice() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		Session.until(d, () -> RV.save.kq == 6 && !((SMain) IVal.scene).iskq);
		d.run("tap 105 830");
		d.run("wait 30");
		d.run("tap 88 184");
		assertEquals("SChoice", d.scene());
		return d;
	}

	/** Whether career button i shows the second (price) line, drawn only while it is locked. */
	static boolean priced(int i) {
		Bitmap b = ((SChoice) IVal.scene).chaps[i].getText().getBitmap();
		for (int y = 45; y < 60; y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) != 0)
					return true;
		return false;
	}

	@Test
	public void aPlayerUnlocksACareerThenPlaysItsLine() throws Exception {
		Device d = choice();
		int gem = RV.User.gem;
		d.run("tap 400 473");
		Session.until(d, () -> d.lines().contains("toast: 设计师故事线已开启"));
		assertEquals("SChoice", d.scene());
		assertEquals(gem - 200, RV.User.gem);
		d.run("tap 400 473");
		Session.until(d, () -> d.scene().equals("SMisSelect"));
		assertEquals(2, RV.User.choice);
		assertEquals(gem - 200, RV.User.gem);
		// The designer's own map, and a date with her partner 世勋 (career 2) once ten gifts
		// raised his goodwill to 1, which opens the first place.
		assertEquals("设计师之路", ((SMisSelect) IVal.scene).sheel.name);
		d.run("tap 50 52");
		Session.until(d, () -> d.scene().equals("SMain"));
		d.run("tap 500 716");
		for (int i = 0; i < 10; i++) {
			d.run("tap 490 472");
			d.run("tap 175 573");
			d.run("wait 30");
		}
		assertEquals(1, RV.User.goodwill[1]);
		d.run("tap 50 52");
		Session.until(d, () -> d.scene().equals("SMain"));
		d.run("tap 228 605");
		Session.until(d, () -> d.scene().equals("SDate"));
		DateJobsTest.firstEpisode(d);
		assertTrue(RV.User.findDate(2, 1).find(2001));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachButtonShowsItsOwnCareerAndALevelTooLowIsRefused() throws Exception {
		Device d = choice();
		// Only the main line (choiceData[0]) is open: every career shows its price.
		for (int i = 1; i <= 4; i++)
			assertTrue(priced(i));
		int gem = RV.User.gem;
		d.run("tap 400 879");
		Session.until(d, () -> d.lines().contains("toast: 等级不足30级"));
		assertEquals(gem, RV.User.gem);
		d.run("tap 400 676");
		Session.until(d, () -> d.lines().contains("toast: 时尚编辑故事线已开启"));
		assertFalse(priced(3));
		assertTrue(priced(4));
		// The return button goes back to the main line.
		d.run("tap 475 112");
		Session.until(d, () -> d.scene().equals("SMisSelect"));
		assertEquals(0, RV.User.choice);
	}
}
