package game.mini_main;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;
import game.data.DItem;
import game.data.DRank;
import game.root.RF;
import game.root.RV;
import game.scene.Session;

/** Jobs G26-G31: the main screen's practice room, sign-in, daily tasks, share, letters and rank. */
@RunWith(RobolectricTestRunner.class)
public class MainPopupJobsTest {

	/** The main screen of a new demo account, with every feature button unlocked. */
	static Device main() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		Session.until(d, () -> RV.save.kq >= 6);
		return d;
	}

	static int count(int id) {
		for (DItem di : RV.User.item)
			if (di.type == 0 && di.id == id)
				return di.num;
		return 0;
	}

	static boolean bestFirst(List<DRank> l) {
		for (int i = 1; i < l.size(); i++)
			if (l.get(i - 1).value < l.get(i).value)
				return false;
		return l.size() > 0;
	}

	@Test
	public void practiceAddsTimeFinishesAtOnceAndCollectsExp() throws Exception {
		Device d = main();
		d.run("tap 419 876");
		// the free extra half hour (VIP 0 has one)
		d.run("tap 422 275");
		d.run("tap 175 573");
		d.run("wait 10");
		assertTrue(d.lines().contains("toast: 增加练习时间30分钟"));
		assertEquals(5400, RV.User.study[1]);
		d.run("tap 200 742");
		d.run("wait 10");
		assertEquals(1, RV.User.doStudy);
		// finish now: a gem per minute left
		d.run("tap 400 742");
		d.run("wait 10");
		assertTrue(d.lines().contains("toast: 练习已完成"));
		assertTrue(5000 - RV.User.gem >= 89 && 5000 - RV.User.gem <= 90);
		// collect: 90 minutes at level*2 a minute, past the level's exp, so a level up
		d.run("tap 200 742");
		Session.until(d, () -> RV.User.level == 26);
		assertTrue(d.lines().contains("toast: 已结束练习"));
		assertEquals(4500 - 2500, RV.User.expNow);
		d.run("tap 270 702");
		d.run("tap 200 742");
		assertTrue(d.lines().contains("toast: 练习时间已用尽"));
	}

	@Test
	public void signInTodayOnceAndPastDaysNeedVip5() throws Exception {
		Device d = main();
		int day = RF.getDay() - 1, before = count(RV.sgin.get(day).id);
		d.run("tap 196 226");
		String cell = "tap " + (day % 6 * 80 + 71) + " " + (day / 6 * 85 + 306);
		d.run(cell);
		d.run("wait 10");
		assertTrue(d.lines().contains("toast: 签到成功"));
		assertEquals(1, RV.User.sgin[day]);
		assertEquals(before + RV.sgin.get(day).num, count(RV.sgin.get(day).id));
		d.run(cell);
		assertTrue(d.lines().contains("toast: 已签到"));
		if (day > 0) {
			d.run("tap " + ((day - 1) % 6 * 80 + 71) + " " + ((day - 1) / 6 * 85 + 306));
			assertTrue(d.lines().contains("toast: 贵宾5开启补签功能"));
			assertEquals(0, RV.User.sgin[day - 1]);
		}
	}

	@Test
	public void dailyTaskGoesToItsScreenAndIsClaimedWhenDone() throws Exception {
		Device d = main();
		// date before a career: refused, the main screen stays
		d.run("tap 265 226");
		d.run("tap 445 532");
		d.run("wait 5");
		assertTrue(d.lines().contains("toast: 转职后开启约会功能"));
		assertEquals("SMain", d.scene());
		// lucky bag draw: go to the shop, draw the free bag, come back
		d.run("tap 265 226");
		d.run("tap 445 760");
		d.run("wait 5");
		assertEquals("SShop", d.scene());
		d.run("tap 126 823");
		d.run("wait 10");
		d.run("tap 270 658");
		d.run("tap 65 52");
		d.run("wait 5");
		assertEquals("SMain", d.scene());
		assertEquals(1, (int) RV.User.dayTask.get("shop"));
		int exp = RV.User.expNow;
		d.run("tap 265 226");
		d.run("tap 445 760");
		d.run("wait 10");
		assertEquals(15, RV.User.dayTaskAdd);
		assertEquals(exp + 250, RV.User.expNow);
		d.run("tap 445 760");
		assertTrue(d.lines().contains("toast: 任务已完成"));
		// the missions
		d.run("tap 445 418");
		d.run("wait 5");
		assertEquals("SMisSelect", d.scene());
	}

	@Test
	public void shareSendsTheInviteAndAFriendsCodeGivesItsGift() throws Exception {
		Device d = main();
		d.run("tap 419 801");
		d.run("tap 450 333");
		d.run("wait 10");
		assertTrue(d.log().contains("action.SEND android.intent.extra.SUBJECT=恋爱通告·邀请好友"));
		// one's own code is no friend's
		d.run("tap 200 423");
		d.run("type " + RV.User.shareCode);
		d.run("wait 5");
		d.run("tap 450 428");
		d.run("wait 10");
		assertTrue(d.lines().contains("toast: 邀请码无效"));
		// the first demo character's code
		int gift = count(70);
		d.run("tap 200 423");
		d.run("type S10001");
		d.run("wait 5");
		d.run("tap 450 428");
		d.run("wait 10");
		assertEquals(1, RV.User.shareDo);
		assertEquals(gift + 5, count(70));
	}

	@Test
	public void aLetterIsReadAndItsAttachmentsClaimed() throws Exception {
		Device d = main();
		assertEquals(1, RV.letters.size());
		int before = count(70);
		d.run("tap 44 226");
		d.run("tap 270 210");
		d.run("tap 375 738");
		d.run("wait 10");
		assertEquals(before + 5, count(70));
		assertEquals(0, RV.letters.size());
		// the list is empty now: a tap there opens nothing
		d.run("tap 270 658");
		d.run("tap 270 210");
		d.run("tap 375 738");
		d.run("wait 10");
		assertEquals(before + 5, count(70));
	}

	@Test
	public void rankTabsLoadTheirListsAndCloseToTheMainScreen() throws Exception {
		Device d = main();
		d.run("tap 346 91");
		Session.until(d, () -> RV.rankC != null);
		assertEquals("MRank", d.scene());
		assertTrue(bestFirst(RV.rankC));
		d.run("tap 265 135");
		Session.until(d, () -> RV.rankA != null);
		// a top list: with many players of equal ability the player may be past its end
		assertTrue(bestFirst(RV.rankA));
		assertTrue(RV.rankA.get(0).value >= RV.User.ability);
		d.run("tap 425 135");
		Session.until(d, () -> RV.rankP != null);
		assertTrue(bestFirst(RV.rankP));
		d.run("tap 65 52");
		d.run("wait 5");
		assertEquals("SMain", d.scene());
	}
}
