package game.mini_main;

import game.data.DGet;
import game.logic.LActive;
import game.root.RV;

/**
 * Daily first-recharge gift (RV.User.dfp: 0 no recharge today, 1 claimable, 2 claimed), claimed
 * through LActive.dFirstPay; otherwise as MFirstPay.
 */
public class MDFirstPay extends MFirstPay {

	@Override
	int flag() {
		return RV.User.dfp;
	}

	@Override
	DGet claim() {
		return LActive.dFirstPay();
	}

	@Override
	String title() {
		return "每日首充";
	}

	@Override
	String text() {
		return "每日首次充值任意金额，即可领取礼包";
	}

	@Override
	String art() {
		return "main/dfirstpay_back.png";
	}
}
