package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.root.RV;
import meltera.rt.IVal;

/**
 * Job G14: a date at a place and the date memories, as a player plays them. The demo character
 * has no career yet and goodwill 1 with 尼坤 (the first place open).
 */
@RunWith(RobolectricTestRunner.class)
public class DateJobsTest {
	/** From the date screen: the first place's date, its first episode played to the goodwill result. */
	static void firstEpisode(Device d) throws Exception {
		d.run("tap 165 318");
		d.run("tap 160 768");
		Session.until(d, () -> d.scene().equals("SStory"));
		for (String tap : new String[] { "270 200", "270 330", "270 200", "270 380" }) {
			d.run("wait 30");
			// A date's story has no back button.
			assertFalse(((SStory) IVal.scene).goBack.getSprite().visible);
			d.run("tap " + tap);
		}
		Session.until(d, () -> ((SStory) IVal.scene).mWinGoodwill.rund);
	}

	@Test
	public void aDateCollectsItsEpisodeRaisesGoodwillAndItsMemoryNeedsVipNine() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		d.run("tap 228 605");
		assertTrue(d.lines().contains("toast: 转职后开启约会功能"));
		// The actor's storyline (尼坤) through the career choice.
		d.run("tap 105 830");
		Session.until(d, () -> d.scene().equals("SMisSelect"));
		d.run("tap 70 170");
		Session.until(d, () -> d.scene().equals("SChoice"));
		d.run("tap 400 270");
		Session.until(d, () -> d.lines().contains("toast: 演员故事线已开启"));
		d.run("tap 400 270");
		Session.until(d, () -> d.scene().equals("SMisSelect"));
		d.run("tap 50 52");
		Session.until(d, () -> d.scene().equals("SMain"));
		d.run("tap 228 605");
		Session.until(d, () -> d.scene().equals("SDate"));

		d.run("tap 409 318");
		assertTrue(d.lines().contains("toast: 好感度达到2级开放此地点"));
		int dates = RV.User.dateTimes, gem = RV.User.gem;
		d.run("tap 492 132");
		d.run("tap 175 573");
		Session.until(d, () -> RV.User.dateTimes == dates + 1);
		assertEquals(gem - 100, RV.User.gem);

		firstEpisode(d);
		assertEquals(dates, RV.User.dateTimes);
		assertTrue(RV.User.findDate(1, 1).find(1001));
		assertEquals(30, RV.User.gExpNow[0]);
		d.run("tap 270 703");
		Session.until(d, () -> d.scene().equals("SDate"));
		assertFalse(RV.isDate);

		d.run("tap 165 318");
		d.run("tap 380 768");
		d.run("tap 270 280");
		assertTrue(d.lines().contains("toast: 贵宾9开启约会回忆功能（回忆不消耗约会次数，也不增加好感度）"));
		d.run("tap 270 335");
		assertTrue(d.lines().contains("toast: 还未收藏该约会"));
		d.run("tap 270 775");
		assertTrue(d.lines().contains("toast: 收集所有约会剧情后即可开启特典约会"));
		assertEquals("SDate", d.scene());
	}
}
