package game.activity;

import game.data.DGet;
import game.logic.LActive;
import game.root.RV;

/**
 * Lifetime card: AMonth's page with one row, pay goods 3, held while RV.User.mCardAllL > 0 (as
 * SPay checks) and claimable while it is 1 (the tab's badge).
 */
public class AForever extends AMonth {

	@Override
	int[] ids() {
		return new int[] { 3 };
	}

	@Override
	String[] words() {
		return new String[] { "终生卡福利", "购买终生卡后每天可领取钻石" };
	}

	@Override
	boolean owned(int i) {
		return RV.User.mCardAllL > 0;
	}

	@Override
	boolean claimable(int i) {
		return RV.User.mCardAllL == 1;
	}

	@Override
	String state(int i) {
		return owned(i) ? "永久有效" : "未购买";
	}

	@Override
	DGet claim(int i) {
		return LActive.mCardAll();
	}
}
