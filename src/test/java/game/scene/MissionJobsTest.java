package game.scene;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import device.Device;
import game.data.DItem;
import game.logic.LItem;
import game.root.RV;
import meltera.rt.IVal;

/**
 * Jobs G10-G13: mission select and the chapter gift, the mission panel (quick pass, attempts,
 * level up), SMS and BBS missions, story play and battle, as a player plays them. The demo
 * character has cleared chapter 0 ("面试波澜", ten missions) with three stars.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionJobsTest {
	/** Screen centres of the popups' buttons. */
	static final String GET_OK = "tap 270 658", WIN_OK = "tap 270 734", LOSE_OK = "tap 270 598",
			BOX_OK = "tap 175 573", LEVEL_OK = "tap 270 700";

	/** The main screen, then the chapter list of the main line. */
	static Device chapters() throws Exception {
		Device d = Session.main("demo" + System.nanoTime());
		d.run("tap 105 830");
		Session.until(d, () -> d.scene().equals("SMisSelect"));
		d.run("wait 40");
		return d;
	}

	/** Opens chapter 1 (top row) or 0 (second row) and waits for its missions to slide in. */
	static void chapter(Device d, int index) throws Exception {
		d.run(index == 1 ? "tap 260 185" : "tap 260 300");
		d.run("wait 60");
		assertTrue(((SMisSelect) IVal.scene).isMission);
	}

	/** The panel of the mission in row r (0 top), then its start button. */
	static void start(Device d, int row, String scene) throws Exception {
		d.run("tap 260 " + (173 + row * 100));
		assertTrue(((SMisSelect) IVal.scene).mMissionData.rund);
		d.run("tap 437 742");
		Session.until(d, () -> d.scene().equals(scene));
	}

	static int count(int id) {
		DItem i = LItem.findItem(id, 0, null);
		return i == null ? 0 : i.num;
	}

	/** Taps the SMS input bar and the reply at y (the replies stand right-aligned, 65 px apart). */
	static void reply(Device d, int y) throws Exception {
		Session.until(d, () -> (int) ReflectionHelpers.getField(ReflectionHelpers.getField(IVal.scene, "select"), "type") == 1);
		d.run("tap 270 920");
		d.run("wait 20");
		d.run("tap 495 " + y);
	}

	/** Back on the mission list of chapter index, from a result popup. */
	static void backOnChapter(Device d, int index) throws Exception {
		Session.until(d, () -> d.scene().equals("SMisSelect"));
		SMisSelect s = (SMisSelect) IVal.scene;
		assertTrue(s.isMission);
		assertEquals(index, s.chap.index);
		d.run("wait 60");
	}

	@Test
	public void theChapterGiftNeedsThirtyStarsAndIsClaimedOnce() throws Exception {
		Device d = chapters();
		d.run("tap 440 170");
		assertTrue(d.lines().contains("toast: 在章节内收集30颗星，即可领取通关奖励！"));
		int dresses = count(3), stones = count(80);
		d.run("tap 440 288");
		Session.until(d, () -> ((SMisSelect) IVal.scene).mGet.rund);
		assertEquals(dresses + 1, count(3));
		assertEquals(stones + 2, count(80));
		assertTrue(RV.Frame.findChap(0).isRew);
		d.run(GET_OK);
		// Once claimed, the gift sends no second claim after the chapters are built again.
		chapter(d, 0);
		d.run("tap 80 288");
		d.run("wait 60");
		d.run("tap 440 288");
		d.run("wait 30");
		assertFalse(d.lines().contains("toast: 已经领取过了"));
		assertEquals(dresses + 1, count(3));
	}

	@Test
	public void theMissionPanelQuickPassesBuysAttemptsAndLevelsUp() throws Exception {
		Device d = chapters();
		chapter(d, 1);
		d.run("tap 260 173");
		d.run("tap 211 742");
		assertTrue(d.lines().contains("toast: 只有三星通过才能进行快速通关"));
		d.run("tap 470 207");
		d.run("tap 80 288");
		d.run("wait 60");
		chapter(d, 0);
		d.run("tap 260 173");
		int gem = RV.User.gem, tickets = count(70), energy = RV.User.energy;
		d.run("tap 211 742");
		Session.until(d, () -> RV.Frame.findData(12).timesNow == 4);
		assertEquals(tickets - 1, count(70));
		assertEquals(energy - 6, RV.User.energy);
		d.run(GET_OK);
		d.run("tap 98 742");
		assertTrue(d.lines().contains("toast: 挑战次数不足"));
		d.run("tap 297 332");
		d.run(BOX_OK);
		Session.until(d, () -> d.lines().contains("toast: 成功购买挑战次数"));
		assertEquals(gem - 200, RV.User.gem);
		assertEquals(99, RV.Frame.findData(12).timesNow);
		d.run("tap 98 742");
		Session.until(d, () -> RV.Frame.findData(12).timesNow == 89);
		assertEquals(gem - 210, RV.User.gem);
		assertEquals(energy - 66, RV.User.energy);
		d.run(GET_OK);
		Session.until(d, () -> RV.User.level == 26);
		d.run("wait 10");
		d.run(LEVEL_OK);
		d.run("tap 470 207");
		assertFalse(((SMisSelect) IVal.scene).mMissionData.rund);
	}

	@Test
	public void anSmsMissionWonWithFullHeartsGivesThreeStarsAndReturnsToItsChapter() throws Exception {
		Device d = chapters();
		chapter(d, 1);
		int money = RV.User.money;
		// The chat's first line calls the player by this nickname.
		RV.User.nickname = "小$";
		start(d, 0, "SSMS");
		reply(d, 857);
		reply(d, 857);
		Session.until(d, () -> ((SSMS) IVal.scene).mWin.rund);
		// Two lines and two replies, the nickname's line among them.
		assertEquals(4, ((SSMS) IVal.scene).talks.size());
		assertEquals(3, RV.Frame.findData(5).score);
		assertEquals(money + 300, RV.User.money);
		d.run(WIN_OK);
		backOnChapter(d, 1);
	}

	@Test
	public void aBbsMissionLostOrLeftCostsNoStars() throws Exception {
		Device d = chapters();
		chapter(d, 0);
		int energy = RV.User.energy;
		start(d, 6, "SSMS");
		reply(d, 922);
		reply(d, 922);
		Session.until(d, () -> ((SSMS) IVal.scene).mlose.rund);
		assertEquals(energy, RV.User.energy);
		d.run(LOSE_OK);
		backOnChapter(d, 0);
		start(d, 6, "SSMS");
		d.run("tap 45 40");
		d.run(BOX_OK);
		Session.until(d, () -> d.scene().equals("SMisSelect"));
		assertFalse(((SMisSelect) IVal.scene).isMission);
		assertEquals(3, RV.Frame.findData(4).score);
		assertEquals(energy, RV.User.energy);
	}

	@Test
	public void aStoryIsPlayedToItsEndOrLeftByItsBackButton() throws Exception {
		Device d = chapters();
		chapter(d, 0);
		int energy = RV.User.energy, money = RV.User.money;
		start(d, 0, "SStory");
		d.run("wait 30");
		d.run("tap 270 200");
		d.run("wait 30");
		d.run("tap 270 430");
		Session.until(d, () -> ((SStory) IVal.scene).mWin.rund);
		assertEquals(money + 300, RV.User.money);
		assertEquals(energy - 6, RV.User.energy);
		assertEquals(3, RV.Frame.findData(12).score);
		d.run(WIN_OK);
		backOnChapter(d, 0);
		start(d, 1, "SStory");
		d.run("wait 30");
		d.run("tap 490 916");
		assertTrue(((SStory) IVal.scene).messageBox.rund);
		d.run("tap 270 573");
		d.run("tap 430 923");
		d.run(BOX_OK);
		backOnChapter(d, 0);
		assertEquals(energy - 6, RV.User.energy);
	}

	@Test
	public void aBattleWonOnAutoReturnsToItsChapter() throws Exception {
		Device d = chapters();
		chapter(d, 0);
		int money = RV.User.money;
		start(d, 7, "SBattle");
		d.run("wait 330");
		d.run("tap 485 385");
		assertTrue(d.lines().contains("toast: 贵宾等级达到5级开启跳过未通关战斗"));
		d.run("tap 485 325");
		Session.until(d, () -> ((SBattle) IVal.scene).mWin.rund);
		assertEquals(money + 300, RV.User.money);
		d.run(WIN_OK);
		backOnChapter(d, 0);
	}
}
