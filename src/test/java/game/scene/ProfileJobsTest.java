/*
 * Plays the profile screen with taps on a simulated device: rename, nickname, custom avatar,
 * settings and gift codes, checking RV.User and RV.save after each step. profile() signs in, waits
 * until kq reaches 6 and the unlock animation has ended, then opens SSelf, so taps reach its
 * buttons. The avatar test passes its own account so Server.markPaid can pay for it. count() sums
 * item stacks, since one type-0 id may be held in several DItem entries.
 */
package game.scene;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.Device;
import game.data.DItem;
import game.logic.LUser;
import game.root.RV;
import host.Server;
import meltera.rt.IVal;

/** Job G8: the profile (rename, nickname, avatar), settings and a gift code, as a player plays them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/** The profile screen of a new demo account. */
	static Device profile(String account) throws Exception {
		// Session.main sets uc.account to this name before the device starts.
		Device d = Session.main(account);
		Session.until(d, () -> RV.save.kq == 6 && !((SMain) IVal.scene).iskq);
		d.run("tap 60 115");
		assertEquals("SSelf", d.scene());
		return d;
	}

	/**
	 * Adds num over every type-0 entry with the id, for example stacks of 3 and 2 give 5; no entry
	 * gives 0.
	 */
	static int count(int id) {
		int n = 0;
		for (DItem i : RV.User.item)
			if (i.type == 0 && i.id == id)
				n += i.num;
		return n;
	}

	@Test
	public void aPlayerRenamesAndSetsANicknameFor300GemsEach() throws Exception {
		Device d = profile("demo" + System.nanoTime());
		int gem = RV.User.gem;
		// A suffix below 100000 makes a clash with a name taken by an earlier run unlikely.
		String name = "星" + System.nanoTime() % 100000;
		d.run("tap 455 268");
		d.run("type " + name);
		d.run("tap 175 573");
		Session.until(d, () -> d.lines().contains("toast: 修改成功"));
		assertEquals(name, RV.User.name);
		d.run("tap 455 323");
		d.run("type 小星");
		d.run("tap 175 573");
		Session.until(d, () -> "小星".equals(RV.User.nickname));
		// Two changes at 300 gems each: 600 in all.
		assertEquals(gem - 600, RV.User.gem);
	}

	@Test
	public void aRenameNeedsAFreeNameAnd300GemsAndCancelKeepsTheOld() throws Exception {
		Device d = profile("demo" + System.nanoTime());
		String old = RV.User.name;
		d.run("tap 455 268");
		d.run("type 小美");
		d.run("tap 175 573");
		// A name already in use is refused with its toast.
		Session.until(d, () -> d.lines().contains("toast: 名字已被使用"));
		d.run("tap 455 268");
		d.run("type 取消名");
		// The cancel button leaves the old name in place.
		d.run("tap 365 573");
		d.run("wait 30");
		assertEquals(old, RV.User.name);
		// One gem below the 300 price is refused.
		RV.User.gem = 299;
		d.run("tap 455 268");
		d.run("type 少钻石");
		d.run("tap 175 573");
		Session.until(d, () -> d.lines().contains("toast: 钻石不足"));
		// Exactly the price is enough.
		RV.User.gem = 300;
		d.run("tap 455 323");
		d.run("type 刚好");
		d.run("tap 175 573");
		Session.until(d, () -> "刚好".equals(RV.User.nickname));
		// Below VIP 4, the avatar button only shows a toast.
		d.run("tap 455 213");
		assertTrue(d.lines().contains("toast: 贵宾4开启更换自定义头像功能"));
	}

	/**
	 * NATIVE graphics mode makes Bitmap encode and decode real pixels, which the crop checks at
	 * the end read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aVip4PlayerPicksAPictureAsAvatar() throws Exception {
		String account = "demo" + System.nanoTime();
		Device d = profile(account);
		// Two lifetime cards (256 yuan) make VIP 5.
		Server.markPaid(account, 3);
		Server.markPaid(account, 3);
		// findPay picks up the orders marked paid without going through the recharge screen.
		assertTrue(LUser.findPay());
		assertTrue(RV.User.vipLevel >= 4);
		// A 300x200 all-red PNG in a temp file serves as the picked picture.
		File pic = File.createTempFile("face", ".png");
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(pic)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		d.run("tap 455 213");
		d.run("pick " + pic.getAbsolutePath());
		// The 72 px file appearing marks the end of saving; face 100 then selects the custom
		// picture.
		Session.until(d, () -> new File(RV.SDPath + "myself_72.png").exists());
		assertEquals(100, RV.User.face);
		// The saved face is the picture, cropped to 100x100.
		Bitmap face = BitmapFactory.decodeFile(RV.SDPath + "myself_100.png");
		assertEquals(100, face.getWidth());
		// A red centre pixel shows the saved face comes from the picked picture.
		assertEquals(Color.RED, face.getPixel(50, 50));
	}

	@Test
	public void settingsSwitchMusicAndSound() throws Exception {
		Device d = profile("demo" + System.nanoTime());
		// Both are 0 or 1, so 1 minus the old value is the flipped one, for example 1 becomes 0.
		int music = RV.save.music, sound = RV.save.sound;
		d.run("tap 195 642");
		SSelf s = (SSelf) IVal.scene;
		assertTrue(s.mSet.rund);
		d.run("tap 200 450");
		d.run("tap 450 450");
		assertEquals(1 - music, RV.save.music);
		assertEquals(1 - sound, RV.save.sound);
		// The close button hides the settings panel.
		d.run("tap 478 321");
		assertFalse(s.mSet.rund);
	}

	@Test
	public void aGiftCodeGivesItsRewardOnce() throws Exception {
		Device d = profile("demo" + System.nanoTime());
		SSelf s = (SSelf) IVal.scene;
		d.run("tap 395 642");
		assertTrue(s.mCode.rund);
		d.run("tap 270 460");
		d.run("type NOPE");
		d.run("tap 270 568");
		Session.until(d, () -> d.lines().contains("toast: 兑换码无效"));
		// Count of item 70 before the valid code, which adds 5.
		int n = count(70);
		d.run("tap 270 460");
		d.run("type MUSE2024");
		d.run("tap 270 568");
		Session.until(d, () -> count(70) == n + 5);
		d.run("tap 270 658");
		// Confirming again resends the same code, which is refused and leaves the count unchanged.
		d.run("tap 270 568");
		Session.until(d, () -> d.lines().contains("toast: 已经兑换过了"));
		assertEquals(n + 5, count(70));
	}
}
